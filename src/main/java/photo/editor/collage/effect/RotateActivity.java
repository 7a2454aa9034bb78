/*
 * Shows the image whose path arrives in the "imgUrl" extra and lets the user chain flips and
 * rotations from LibMfFilter, each run on a background thread, then hands the saved result back to
 * EditActivity. Each operation reads the image at strPicUrl, writes to tmp.jpg in the directory
 * given by FileUtil.setMkdir, decodes that file into resultImg, and then moves strPicUrl to the
 * new path so the next operation starts from the previous output. The worker thread posts message
 * 0 to mHandler, which shows the bitmap and closes the loading dialog. Done saves resultImg and
 * returns its path as the activity result.
 */
package photo.editor.collage.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mf.filter.LibMfFilter;

import java.io.File;

public class RotateActivity extends Activity {
	
	private ImageView toEditImg = null;
	private Button rotateLeftBtn = null;
	private Button rotateRightBtn =null;
	private Button rotateFhBtn = null;
	private Button rotateFvBtn = null;
	private TextView topTitleTv = null;
	private ImageView backImg = null;
	private ImageView doneImg = null;
	private String strPicUrl = null;
	/**
	 * Set to the same path strPicUrl first receives, and not reassigned afterwards.
	 */
	private String oriPicUrl = null;
	/**
	 * Latest decoded output, written by worker threads and read on the main thread; stays null
	 * until an operation finishes, and Done does nothing while it is null.
	 */
	private Bitmap resultImg = null;
	private LoadingDialog progressDialog = null;
	/**
	 * Filled only by Done; onBackPressed reads it to decide whether to open EditActivity with the
	 * saved file.
	 */
	String savePath=null;
	/**
	 * Built while the activity is constructed, so handleMessage runs on that thread and can touch
	 * the views that the worker threads must not.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (resultImg != null) {
					toEditImg.setImageBitmap(resultImg);
				}
				// Dismissed even when decoding failed, so the dialog never stays up; the view then
				// keeps whatever bitmap it showed before.
				progressDialog.dismiss();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotate);
		toEditImg = (ImageView)findViewById(R.id.to_edit_img);
		rotateLeftBtn = (Button)findViewById(R.id.rotate_left);
		rotateRightBtn = (Button)findViewById(R.id.rotate_right);
		rotateFhBtn = (Button)findViewById(R.id.rotate_fh);
		rotateFvBtn = (Button)findViewById(R.id.rotate_fv);
		
		topTitleTv = (TextView)findViewById(R.id.top_title);
		topTitleTv.setText(R.string.rotate);
		backImg = (ImageView)findViewById(R.id.top_back);
		doneImg = (ImageView)findViewById(R.id.top_done);
		// Both paths begin equal; an empty string skips the first preview.
		oriPicUrl = strPicUrl = getIntent().getStringExtra("imgUrl");
		if(!strPicUrl.equals("")){
			toEditImg.setImageBitmap(BitmapFactory.decodeFile(strPicUrl, null));
		}	
		progressDialog = new LoadingDialog(RotateActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		backImg.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// The four listeners differ only in the LibMfFilter call and its last argument: Flip with
		// 0 or 1, Rotation with -1 or 1.
		rotateFvBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				progressDialog.show();
				new Thread() {
					public void run() {
						super.run();
						// The output name never changes, so each operation overwrites the last
						// one; from the second operation on, strPicUrl already names this same
						// file.
						String strPicUrlN = FileUtil.setMkdir(RotateActivity.this)+File.separator+"tmp.jpg";
						String strPicUrlNew = LibMfFilter.Flip(strPicUrl, strPicUrlN, 0);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						// Advancing the path is what makes operations stack: for example, Rotation
						// with 1 followed by Flip with 0 runs the flip on the already rotated
						// file.
						strPicUrl = strPicUrlNew;
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		rotateFhBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				progressDialog.show();
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(RotateActivity.this)+File.separator+"tmp.jpg";
						String strPicUrlNew = LibMfFilter.Flip(strPicUrl, strPicUrlN, 1);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						strPicUrl = strPicUrlNew;
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		rotateLeftBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				progressDialog.show();
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(RotateActivity.this)+File.separator+"tmp.jpg";
						String strPicUrlNew = LibMfFilter.Rotation(strPicUrl, strPicUrlN, -1);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						strPicUrl = strPicUrlNew;
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		rotateRightBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				progressDialog.show();
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(RotateActivity.this)+File.separator+"tmp.jpg";
						String strPicUrlNew = LibMfFilter.Rotation(strPicUrl, strPicUrlN, 1);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						strPicUrl = strPicUrlNew;
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		doneImg.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Without any finished operation there is nothing to save, so the screen stays
				// open.
				if (resultImg != null) {
					// A null or empty path from saveBitmap leaves the activity open with no result
					// set.
					savePath=FileUtil.saveBitmap(RotateActivity.this, resultImg, "df_photoeditor_tmp.jpg");
					if(!TextUtils.isEmpty(savePath)) {
						Intent it=new Intent(RotateActivity.this, EditActivity.class);
						it.putExtra("imgUrl", savePath);
						setResult(RESULT_OK, it);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
	}
	 /**
	  * After the default back handling, a path saved earlier by Done is opened in a new
	  * EditActivity rather than returned as a result.
	  */
	 public void onBackPressed() {
		super.onBackPressed();
		finish();
		if(!TextUtils.isEmpty(savePath)) {
			Intent it=new Intent(this, EditActivity.class);
			it.putExtra("imgUrl", savePath);
			startActivity(it);
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
