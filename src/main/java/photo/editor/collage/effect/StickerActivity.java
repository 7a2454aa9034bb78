/*
 * Lays one of six bundled sticker images over a photo loaded from the "imgUrl" extra and returns
 * the result to the calling screen. onCreate decodes the photo into srcBitmap and the six sticker
 * drawables into bitmap1 to bitmap6. Each sticker button passes its own bitmap and srcBitmap to
 * LibMfFilter.FrameBitmap, shows the output and stores it in distBitmap. srcBitmap is never
 * reassigned, so every tap starts from the bitmap loaded at creation, and distBitmap holds only
 * the latest choice. The done button saves distBitmap to a file and hands back its path through
 * setResult, so the caller is expected to open this screen for a result.
 */
package photo.editor.collage.effect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mf.filter.LibMfFilter;

@SuppressWarnings("deprecation")
public class StickerActivity extends Activity {

	private TextView topTitleTv;
	private ImageView doneImg;
	private ImageView backImg;
	private ImageView toEditImg;
	private ProgressDialog progressDialog;
	private ImageView sticker1Btn;
	private ImageView sticker2Btn;
	private ImageView sticker3Btn;
	private ImageView sticker4Btn;
	private ImageView sticker5Btn;
	private ImageView sticker6Btn;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;
	private String strPicUrl;
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private Bitmap srcBitmap;
	private Bitmap distBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker);
		toEditImg = (ImageView) findViewById(R.id.to_edit_img);

		sticker1Btn = (ImageView) findViewById(R.id.sticker1_btn);
		sticker2Btn = (ImageView) findViewById(R.id.sticker2_btn);
		sticker3Btn = (ImageView) findViewById(R.id.sticker3_btn);
		sticker4Btn = (ImageView) findViewById(R.id.sticker4_btn);
		sticker5Btn = (ImageView) findViewById(R.id.sticker5_btn);
		sticker6Btn = (ImageView) findViewById(R.id.sticker6_btn);

		backImg = (ImageView) findViewById(R.id.top_back);
		doneImg = (ImageView) findViewById(R.id.top_done);
		topTitleTv = (TextView) findViewById(R.id.top_title);

		// The header reuses the frame title string.
		topTitleTv.setText(R.string.frame);

		// getBitmap returns the resource's decoded bitmap directly. The cast requires each sticker
		// drawable to be a plain bitmap, or it throws ClassCastException.
		bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.sticker_1)).getBitmap();
		bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.sticker_2)).getBitmap();
		bitmap3 = ((BitmapDrawable) getResources().getDrawable(R.drawable.sticker_3)).getBitmap();
		bitmap4 = ((BitmapDrawable) getResources().getDrawable(R.drawable.sticker_4)).getBitmap();
		bitmap5 = ((BitmapDrawable) getResources().getDrawable(R.drawable.sticker_5)).getBitmap();
		bitmap6 = ((BitmapDrawable) getResources().getDrawable(R.drawable.sticker_6)).getBitmap();

		Intent it = getIntent();
		strPicUrl = it.getStringExtra("imgUrl");

		// With an empty path, srcBitmap stays null and the image view keeps its layout content.
		if (!strPicUrl.equals("")) {
			srcBitmap = BitmapFactory.decodeFile(strPicUrl, null);
			toEditImg.setImageBitmap(srcBitmap);
		}

		bindEvent();
	}

	private void bindEvent() {
		

		sticker1Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two zero arguments are the same in all six handlers, so the sticker bitmap
				// is the only thing that changes between buttons.
				distBitmap = LibMfFilter.FrameBitmap(bitmap1,srcBitmap,0,0);
				toEditImg.setImageBitmap(distBitmap);
			}
		});
		sticker2Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distBitmap = LibMfFilter.FrameBitmap(bitmap2,srcBitmap,0,0);
				toEditImg.setImageBitmap(distBitmap);
			}
		});
		sticker3Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distBitmap = LibMfFilter.FrameBitmap(bitmap3,srcBitmap,0,0);
				toEditImg.setImageBitmap(distBitmap);
			}
		});
		sticker4Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distBitmap = LibMfFilter.FrameBitmap(bitmap4,srcBitmap,0,0);
				toEditImg.setImageBitmap(distBitmap);
			}
		});
		sticker5Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distBitmap = LibMfFilter.FrameBitmap(bitmap5,srcBitmap,0,0);
				toEditImg.setImageBitmap(distBitmap);
			}
		});
		sticker6Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				distBitmap = LibMfFilter.FrameBitmap(bitmap6,srcBitmap,0,0);
				toEditImg.setImageBitmap(distBitmap);
			}
		});

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing without setResult gives the caller RESULT_CANCELED and no new path.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		doneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done does nothing until a sticker has been tapped, because only the sticker
				// handlers set distBitmap.
				if(distBitmap != null) {
					// Every save passes the same fixed file name. A null or empty returned path
					// leaves the screen open and sends nothing back.
					String savePath = FileUtil.saveBitmap(StickerActivity.this, distBitmap, "df_photoeditor_tmp.jpg");
					if(!TextUtils.isEmpty(savePath)) {
						Intent it = new Intent(StickerActivity.this, EditActivity.class);
						// This intent only carries data to the caller's onActivityResult. It is
						// never started, so naming EditActivity opens no new screen.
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
	 * System back also leaves the result unset, as the back arrow does, and plays the same right
	 * slide.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
