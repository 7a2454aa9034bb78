/*
 * Shows the saved image whose path comes in the "savePath" intent extra, prints that path, and
 * lets the user send the file to another app through the system share chooser. onCreate reads the
 * path into strPicUrl, and both click handlers set up in bindEvent reuse it. Sharing wraps the
 * path as a file Uri, while the back arrow reopens EditActivity with the path as "imgUrl". The
 * system back key just closes the screen with a right-slide animation.
 */
package photo.editor.collage.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class ShareActivity extends Activity {

	private Button shareBtn;
	private ImageView backImg;
	private TextView savePathTv;
	private ImageView previewImg;
	private String strPicUrl;
	private Bitmap resultImg;
	private LinearLayout effectsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		shareBtn = (Button) findViewById(R.id.share_btn);
		backImg = (ImageView) findViewById(R.id.top_back);
		savePathTv = (TextView) findViewById(R.id.save_path);
		previewImg = (ImageView) findViewById(R.id.preview_img);
		Intent it = getIntent();
		strPicUrl = it.getStringExtra("savePath");
		
		// An empty path skips decoding, so the preview keeps whatever the layout gives it, but the
		// path label below is still filled in.
		if(!strPicUrl.equals("")){
			previewImg.setImageBitmap(BitmapFactory.decodeFile(strPicUrl,null));
		}
		
		savePathTv.setText(getString(R.string.save_path) +it.getStringExtra("savePath"));
		
		bindEvent();
	}

	private void bindEvent() {
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(strPicUrl)));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				startActivity(Intent.createChooser(intent, getString(R.string.share_subject)));
			}
		});
		
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing before starting EditActivity takes this screen off the back stack, so
				// the editor opens fresh on the saved file instead of returning here.
				finish();
				Intent it = new Intent(ShareActivity.this, EditActivity.class);
				it.putExtra("imgUrl", strPicUrl);
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
