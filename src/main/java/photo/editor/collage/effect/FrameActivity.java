/*
 * Lets the user lay one of fifteen bundled frame images over a photo and return the framed result.
 * onCreate decodes the photo whose file path arrives in the "imgUrl" extra into srcBitmap and
 * loads the fifteen frame drawables. bindEvent then wires each thumbnail so that a tap combines
 * its frame with srcBitmap through LibMfFilter.FrameBitmap and shows the output. The latest output
 * is kept in distBitmap. The done button writes it through FileUtil.saveBitmap and hands the path
 * back to the caller as a RESULT_OK extra, while back closes the screen without setting a result.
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

public class FrameActivity extends Activity {
    private ProgressDialog progressDialog;
    private ImageView toEditImg;
    /**
     * Thumbnails frame1Btn to frame15Btn pair one-to-one with bitmap1 to bitmap15 in bindEvent, so
     * adding a frame needs a view id, a drawable, one field of each kind and its own listener.
     */
    private ImageView frame1Btn, frame2Btn, frame3Btn, frame4Btn, frame5Btn, frame6Btn, frame7Btn, frame8Btn,
            frame9Btn, frame10Btn, frame11Btn, frame12Btn, frame13Btn, frame14Btn, frame15Btn;
    private ImageView backImg, doneImg;
    private TextView topTitleTv;
    private String pic1, pic2, pic3, pic4;
    /**
     * Frame images are decoded once in onCreate from frame_1 to frame_15 and reused on every tap
     * rather than reloaded.
     */
    private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6, bitmap7, bitmap8, bitmap9, bitmap10;
    private Bitmap bitmap11, bitmap12, bitmap13, bitmap14, bitmap15;
    /**
     * srcBitmap stays the untouched photo, so every tap frames the original instead of stacking
     * frames; distBitmap holds the latest framed result and stays null until a frame is tapped,
     * which the done handler checks.
     */
    private Bitmap distBitmap, srcBitmap;
    private String strPicUrl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.frame);

        toEditImg = (ImageView) findViewById(R.id.to_edit_img);
        frame1Btn = (ImageView) findViewById(R.id.frame1_btn);
        frame2Btn = (ImageView) findViewById(R.id.frame2_btn);
        frame3Btn = (ImageView) findViewById(R.id.frame3_btn);
        frame4Btn = (ImageView) findViewById(R.id.frame4_btn);
        frame5Btn = (ImageView) findViewById(R.id.frame5_btn);
        frame6Btn = (ImageView) findViewById(R.id.frame6_btn);
        frame7Btn = (ImageView) findViewById(R.id.frame7_btn);
        frame8Btn = (ImageView) findViewById(R.id.frame8_btn);
        frame9Btn = (ImageView) findViewById(R.id.frame9_btn);
        frame10Btn = (ImageView) findViewById(R.id.frame10_btn);
        frame11Btn = (ImageView) findViewById(R.id.frame11_btn);
        frame12Btn = (ImageView) findViewById(R.id.frame12_btn);
        frame13Btn = (ImageView) findViewById(R.id.frame13_btn);
        frame14Btn = (ImageView) findViewById(R.id.frame14_btn);
        frame15Btn = (ImageView) findViewById(R.id.frame15_btn);

        backImg = (ImageView) findViewById(R.id.top_back);
        doneImg = (ImageView) findViewById(R.id.top_done);

        topTitleTv = (TextView) findViewById(R.id.top_title);
        topTitleTv.setText(R.string.frame);

        // The cast holds only while each frame resource decodes to a BitmapDrawable; a nine-patch
        // or XML drawable would throw ClassCastException here.
        bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_1))
                .getBitmap();
        bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_2))
                .getBitmap();
        bitmap3 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_3))
                .getBitmap();
        bitmap4 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_4))
                .getBitmap();
        bitmap5 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_5))
                .getBitmap();
        bitmap6 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_6))
                .getBitmap();
        bitmap7 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_7))
                .getBitmap();
        bitmap8 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_8))
                .getBitmap();
        bitmap9 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_9))
                .getBitmap();
        bitmap10 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_10))
                .getBitmap();
        bitmap11 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_11))
                .getBitmap();
        bitmap12 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_12))
                .getBitmap();
        bitmap13 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_13))
                .getBitmap();
        bitmap14 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_14))
                .getBitmap();
        bitmap15 = ((BitmapDrawable) getResources().getDrawable(R.drawable.frame_15))
                .getBitmap();

        // An empty path skips decoding, leaving srcBitmap null and the preview as the layout
        // defines it.
        strPicUrl = getIntent().getStringExtra("imgUrl");
        if (!strPicUrl.equals("")) {
            // decodeFile returns null when the file is missing or cannot be decoded, and that null
            // is what the frame listeners then pass on as the photo.
            srcBitmap = BitmapFactory.decodeFile(strPicUrl, null);
            toEditImg.setImageBitmap(srcBitmap);
        }

        // Listeners are bound only after all frame bitmaps are loaded, so a tap never sees an
        // unset frame field.
        bindEvent();
    }

    private void bindEvent() {
        frame1Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The frame goes first and the photo second; every listener passes the same two
                // zero arguments and differs only in which frame bitmap it uses.
                distBitmap = LibMfFilter.FrameBitmap(bitmap1, srcBitmap, 0, 0);
                // Each tap replaces distBitmap, so the done button saves only the frame picked
                // last.
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        // Same as the first listener with the second frame bitmap; the listeners below follow the
        // pattern up to bitmap15.
        frame2Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap2, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame3Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap3, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame4Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap4, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame5Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap5, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame6Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap6, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame7Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap7, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame8Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap8, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame9Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap9, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame10Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap10, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame11Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap11, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame12Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap12, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame13Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap13, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame14Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap14, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });
        frame15Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                distBitmap = LibMfFilter.FrameBitmap(bitmap15, srcBitmap, 0, 0);
                toEditImg.setImageBitmap(distBitmap);
            }
        });

        //返回按钮
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The transition must be set right after finish to apply to this close; it slides
                // the screen out to the right.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        //	保存
        doneImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no frame picked there is nothing to save, and the tap does nothing.
                if (distBitmap == null) {

                } else {
                    // The file name is fixed, so each save overwrites the previous one; a null or
                    // empty path means the write failed and the screen stays open.
                    String savePath = FileUtil.saveBitmap(FrameActivity.this, distBitmap, "df_photoeditor_tmp.jpg");
                    if (TextUtils.isEmpty(savePath)) {

                    } else {
                        // setResult delivers this intent to whichever activity started this one
                        // for a result; only the "imgUrl" extra carries data.
                        Intent it = new Intent(FrameActivity.this, EditActivity.class);
                        it.putExtra("imgUrl", savePath);
                        setResult(RESULT_OK, it);
                        finish();
                        // Slides out to the left, the opposite direction from the back paths.
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });
    }

    /**
     * 处理返回键
     */
    public void onBackPressed() {
        // Lets the system back key close with the same slide-right animation as the on-screen back
        // button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
