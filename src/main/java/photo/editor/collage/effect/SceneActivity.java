/*
 * Shows the image from the "imgUrl" extra and offers ten effect buttons, each of which highlights
 * itself and runs one LibMfFilter call on a background thread. Every call reads the unchanged
 * strPicUrl and writes to tmp.jpg in the directory from FileUtil.setMkdir, so picking another
 * effect replaces the earlier one instead of stacking on it. The worker decodes the output into
 * resultImg and posts message 0 to mHandler, which shows the bitmap and closes the loading dialog
 * on the thread that built the activity. Done saves resultImg and returns its path to the caller
 * as the activity result; back and the top back icon finish with no result.
 */
package photo.editor.collage.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mf.filter.LibMfFilter;

import java.io.File;

public class SceneActivity extends Activity {
	
	private ImageView toEditImg = null;
	private Button autumnBtn = null;
	private Button boneBtn =null;
	private Button winterBtn = null;
	private Button oceanBtn = null;
	private Button summerBtn = null;
	private Button springBtn = null;
	private Button pinkBtn = null;
	private Button hotBtn = null;
	private Button lomoBtn = null;
	private Button colorfulBtn = null;
	private LinearLayout effectsLayout = null;
	/**
	 * The button highlighted now; null until the first effect is chosen, so the first click has
	 * nothing to clear.
	 */
	private Button curBtn = null;
	private TextView topTitleTv = null;
	private ImageView backImg = null;
	private ImageView doneImg = null;
	/**
	 * Source path for every effect; it is never reassigned, so each effect starts from the image
	 * this screen received.
	 */
	private String strPicUrl = null;
	/**
	 * Latest decoded effect output, written by a worker thread and read by mHandler and Done; null
	 * until an effect finishes.
	 */
	private Bitmap resultImg = null;
	private LoadingDialog progressDialog = null;
	/**
	 * Handles only message 0; the bitmap is shown only if decoding produced one, but the dialog is
	 * dismissed in every case.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (resultImg != null) {
					toEditImg.setImageBitmap(resultImg);
				}
				progressDialog.dismiss();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);
		toEditImg = (ImageView)findViewById(R.id.to_edit_img);
		autumnBtn = (Button)findViewById(R.id.autumn_btn);
		boneBtn = (Button)findViewById(R.id.bone_btn);
		winterBtn = (Button)findViewById(R.id.winter_btn);
		oceanBtn = (Button)findViewById(R.id.ocean_btn);
		summerBtn = (Button)findViewById(R.id.summer_btn);
		springBtn = (Button)findViewById(R.id.spring_btn);
		pinkBtn = (Button)findViewById(R.id.pink_btn);
		hotBtn = (Button)findViewById(R.id.hot_btn);
		lomoBtn = (Button)findViewById(R.id.lomo_btn);
		colorfulBtn = (Button)findViewById(R.id.colorful_btn);
		topTitleTv = (TextView)findViewById(R.id.top_title);
		topTitleTv.setText(R.string.scene);
		backImg = (ImageView)findViewById(R.id.top_back);
		doneImg = (ImageView)findViewById(R.id.top_done);
		// An empty string skips the first preview while the buttons are still bound.
		strPicUrl = getIntent().getStringExtra("imgUrl");
		if(!strPicUrl.equals("")){
			toEditImg.setImageBitmap(BitmapFactory.decodeFile(strPicUrl, null));
		}		
		// Listeners are bound before progressDialog is created, which works because they only
		// touch it when clicked, after onCreate has returned.
		bindEvent();
		progressDialog = new LoadingDialog(SceneActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Binds the ten effect buttons plus back and done. Each effect listener follows the same
	 * steps: show the dialog, clear the old highlight, mark its own button, then start a thread
	 * that filters, decodes and posts message 0.
	 */
	private void bindEvent() {
		autumnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				// Clearing before reassigning curBtn keeps only one button highlighted; clicking
				// the same button twice clears and re-marks it.
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = autumnBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// The last argument selects the FilterColors variant; across the buttons
						// the values used are 0, 1, 3, 5, 6, 7, 10 and 11.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN, 0);
						// The decode result replaces resultImg even when it is null, so a failed
						// effect leaves Done with nothing to save.
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		
		boneBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = boneBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Same flow as autumn with index 1; every effect writes to the same
						// tmp.jpg, so only the newest output remains on disk.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN, 1);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		
		winterBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = winterBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Index 3; the values are passed straight to FilterColors and do not run
						// in sequence with the buttons.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN, 3);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();		
			}
		});
		oceanBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = oceanBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Index 5, still reading the original strPicUrl rather than the previous
						// effect's output.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN, 5);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();		
			}
		});
		summerBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = summerBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Index 6.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN, 6);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();		
			}
		});
		springBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = springBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Index 7.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN, 7);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();		
			}
		});
		pinkBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = pinkBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Index 10.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN,10);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();		
			}
		});
		hotBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = hotBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Index 11, the highest value passed here.
						String strPicUrlNew = LibMfFilter.FilterColors(strPicUrl, strPicUrlN, 11);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();		
			}
		});
		lomoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = lomoBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Lomo uses its own LibMfFilter call with no index, but follows the same
						// path and handler hand-off.
						String strPicUrlNew = LibMfFilter.LomoWithoutEllipse(strPicUrl, strPicUrlN);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();	
			}
		});
		colorfulBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog.show();
				if (curBtn != null) {
					curBtn.setBackgroundColor(Color.TRANSPARENT);
				}
				curBtn = colorfulBtn;
				curBtn.setBackgroundResource(R.drawable.selected_button);
				
				new Thread() {
					public void run() {
						super.run();
						String strPicUrlN = FileUtil.setMkdir(SceneActivity.this)+File.separator+"tmp.jpg";
						// Colorful also takes only input and output paths and shares the tmp.jpg
						// output.
						String strPicUrlNew = LibMfFilter.ColorfulEqualizeHist(strPicUrl, strPicUrlN);
						resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
						mHandler.sendEmptyMessage(0);
					}
				}.start();		
			}
		});
		// Leaves without setting a result, so the caller keeps its earlier image.
		backImg.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		doneImg.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Nothing is saved or returned until at least one effect has decoded.
				if (resultImg != null) {
					// Local here, so onBackPressed in this screen never reopens EditActivity; a
					// null or empty path keeps the screen open.
					String savePath=FileUtil.saveBitmap(SceneActivity.this, resultImg, "df_photoeditor_tmp.jpg");
					if(!TextUtils.isEmpty(savePath)) {
						Intent it=new Intent(SceneActivity.this, EditActivity.class);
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
	 * Back leaves without a result and uses the same right-slide animation as the top back icon.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
