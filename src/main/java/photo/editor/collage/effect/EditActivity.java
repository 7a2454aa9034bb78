package photo.editor.collage.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

/**
 * Edit screen. It shows the image at the "imgUrl" path, opens each tool screen with it and takes
 * the "imgUrl" that a tool returns as its new image. Save writes a timestamped copy and opens
 * ShareActivity with it.
 */
public class EditActivity extends Activity {

	private static final int ACTION_REQUEST_TOOL = 1;
	private ImageView toEditImg;
	private ImageView backImg;
	private ImageView doneImg;
	private String strPicUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		toEditImg = (ImageView) findViewById(R.id.to_edit_img);
		backImg = (ImageView) findViewById(R.id.top_back);
		doneImg = (ImageView) findViewById(R.id.top_done);

		strPicUrl = getIntent().getStringExtra("imgUrl");
		toEditImg.setImageBitmap(BitmapFactory.decodeFile(strPicUrl, null));

		bindTool(R.id.filter_btn, FilterActivity.class);
		bindTool(R.id.scene_btn, SceneActivity.class);
		bindTool(R.id.frame_btn, FrameActivity.class);
		bindTool(R.id.sticker_btn, StickerActivity.class);
		bindTool(R.id.rotate_btn, RotateActivity.class);

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		doneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a name, saveBitmap writes mf_photoeditor_<timestamp>.jpg in the works
				// folder. An empty path means the save failed, so the screen stays open.
				String savePath = FileUtil.saveBitmap(EditActivity.this, BitmapFactory.decodeFile(strPicUrl, null), null);
				if (!TextUtils.isEmpty(savePath)) {
					Intent it = new Intent(EditActivity.this, ShareActivity.class);
					it.putExtra("savePath", savePath);
					startActivity(it);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	/**
	 * The tool screen gets the current image as "imgUrl" and answers in onActivityResult.
	 */
	private void bindTool(int btnId, final Class<? extends Activity> tool) {
		findViewById(btnId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(EditActivity.this, tool);
				it.putExtra("imgUrl", strPicUrl);
				startActivityForResult(it, ACTION_REQUEST_TOOL);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled tool returns no data, and the current image stays.
		if (requestCode == ACTION_REQUEST_TOOL && resultCode == RESULT_OK) {
			strPicUrl = data.getStringExtra("imgUrl");
			toEditImg.setImageBitmap(BitmapFactory.decodeFile(strPicUrl, null));
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
