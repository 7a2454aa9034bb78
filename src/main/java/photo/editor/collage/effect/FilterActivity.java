/*
 * Shows a picture named by the launching intent, previews one of fourteen effect buttons on it,
 * and returns the chosen result to the caller. Four buttons copy the decoded pixels into int
 * arrays and call an in-memory LibMfFilter routine; the other ten pass the source path and a
 * scratch file path to LibMfFilter and decode the file it returns. Each tap shows a LoadingDialog
 * and starts a worker thread, which writes the resultImg field and then sends message 0 to
 * mHandler. On the main thread, mHandler puts that bitmap in the preview and closes the dialog.
 * The done button saves resultImg and sets it as the activity result; back and the back key finish
 * with a slide animation.
 */
package photo.editor.collage.effect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mf.filter.LibMfFilter;

import java.io.File;

/**
 * Preview screen that applies one LibMfFilter effect at a time to the image named by the "imgUrl"
 * extra. On done, it hands a saved copy back to the caller as the activity result.
 */
public class FilterActivity extends Activity {
    
    /**
     * Preview view. It starts with the undecorated file and is replaced by each filtered result in
     * mHandler.
     */
    private ImageView toEditImg;
    /**
     * These ten buttons use the file-to-file LibMfFilter calls, each writing into the same scratch
     * file before decoding it.
     */
    private Button    sketchBtn, linenBtn, graveBtn, windBtn, hardlightBtn, frostedGlassBtn, 
                      featherBtn, nostalgicBtn, jingBtn, softlightBtn;
    /**
     * These four buttons use the int-array LibMfFilter calls, which need no scratch file.
     */
    private Button    coldBtn, warmBtn, whiteBtn, elegantBtn;
    
    /**
     * Top-bar controls: backImg leaves without a result, and doneImg returns the current
     * resultImg.
     */
    private ImageView backImg;
    private ImageView doneImg;
    
    private TextView  topTitleTv;
    
    /**
     * Source image path from the "imgUrl" extra. Every effect reads from this file, so a second
     * effect replaces the first instead of stacking on it.
     */
    private String    strPicUrl;
    private ProgressDialog progressDialog;
    
    /**
     * Button currently highlighted as the active effect. It is null until the first effect tap,
     * which is why each listener checks it before clearing it.
     */
    private Button curBtn;
    /**
     * Latest filtered bitmap, written by worker threads and read on the main thread by mHandler
     * and the done button. It is null before any effect has run and after a failed decode, and
     * then done does nothing.
     */
    private Bitmap resultImg;
    
    private LinearLayout effectsLayout;
    
    /**
     * Busy indicator shown by every effect tap and closed only from mHandler's message 0.
     */
    LoadingDialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById below, or the lookups have no view tree
        // to search.
        setContentView(R.layout.filter);
        
        // All view lookups happen here, before bindEvent, because the listeners it installs
        // dereference these fields.
        toEditImg = (ImageView)this.findViewById(R.id.to_edit_img);
        
        sketchBtn = (Button)this.findViewById(R.id.sketch_btn);
        linenBtn = (Button)this.findViewById(R.id.linen_btn);
        graveBtn = (Button)this.findViewById(R.id.grave_btn);
        windBtn = (Button)this.findViewById(R.id.wind_btn);
        hardlightBtn = (Button)this.findViewById(R.id.hardlight_btn);
        frostedGlassBtn = (Button)this.findViewById(R.id.frosted_glass_btn);
        featherBtn = (Button)this.findViewById(R.id.feather_btn);
        nostalgicBtn = (Button)this.findViewById(R.id.nostalgic_btn);
        jingBtn = (Button)this.findViewById(R.id.jing_btn);
        softlightBtn = (Button)this.findViewById(R.id.softlight_btn);
        
        coldBtn = (Button)this.findViewById(R.id.cold_btn);
        warmBtn = (Button)this.findViewById(R.id.warm_btn);
        whiteBtn = (Button)this.findViewById(R.id.white_btn);
        elegantBtn = (Button)this.findViewById(R.id.elegant_btn);
        
        backImg = (ImageView)this.findViewById(R.id.top_back);
        doneImg = (ImageView)this.findViewById(R.id.top_done);
        
        effectsLayout = (LinearLayout)this.findViewById(R.id.effects_layout);
        
        topTitleTv = (TextView)this.findViewById(R.id.top_title);
        // Uses the effect string resource as the shared top bar's title.
        topTitleTv.setText(R.string.effect); 
        
        // The caller supplies the source path under "imgUrl"; the done button sends a result back
        // under the same key.
        strPicUrl = this.getIntent().getStringExtra("imgUrl");
        
        // An empty path skips the initial decode, leaving the preview showing whatever the layout
        // gives it.
        if (!strPicUrl.equals("")) {
            toEditImg.setImageBitmap(BitmapFactory.decodeFile(strPicUrl, null));
        }
        
        // Listeners are installed before the dialog below is created, but no tap can be handled
        // until onCreate returns, so dialog is set by the time a listener reads it.
        bindEvent();
        
        dialog = new LoadingDialog(FilterActivity.this);
        // A tap outside the dialog cannot close it, so it stays up until mHandler receives message
        // 0 at the end of a filter run.
        dialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and handleMessage may touch views even though the messages come from worker threads.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every worker sends only message 0, whether it succeeded or failed; other codes are
            // ignored.
            switch (msg.what) {
                case 0:
                    // The filters set resultImg to null when their input or output file cannot
                    // be decoded. The old preview then stays, but the dialog is still dismissed so
                    // the screen is not left blocked.
                    if (resultImg != null)
                        toEditImg.setImageBitmap(resultImg);
                    
                    // Dismissing here, after setImageBitmap, keeps the dialog up until the new
                    // preview is in place.
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Every effect follows the same order: show the dialog, move the highlight to the clicked
     * button, then filter on a new thread so decoding and filtering stay off the main thread.
     */
    private void bindEvent() {
        // First of the four int-array effects. The cold, warm and white listeners below follow the
        // same steps and differ only in the LibMfFilter call.
        elegantBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is shown on the main thread before the worker starts, so it is
                // already visible when the worker's message asks mHandler to dismiss it.
                dialog.show();  
                
                // Clears the previous highlight. For example, tapping cold then warm makes cold
                // transparent and gives warm the selected drawable; on the first tap nothing is
                // cleared.
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = elegantBtn;
                
                // Highlighting happens at tap time, before the filter finishes, so the button
                // shows the choice even when the run later fails.
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                // Decoding and filtering run here instead of in onClick; the only way back to the
                // UI is mHandler.
                new Thread() {
                    public void run() {
                        super.run();

                        // Decodes the original file afresh on every tap, so the effect is always
                        // applied to the unfiltered picture.
                        Bitmap img1 = BitmapFactory.decodeFile(strPicUrl);
                        // A picture that cannot be decoded gives no result; mHandler then keeps
                        // the old preview and still dismisses the dialog.
                        if (img1 == null) {
                            resultImg = null;
                            mHandler.sendEmptyMessage(0);
                            return;
                        }

                        //得到像素数组
                        int w = img1.getWidth();
                        // Sizes both buffers at one int per pixel. For a 1000x800 picture each
                        // array holds 800,000 ints, about 3.2 MB, and the output bitmap needs the
                        // same again at 4 bytes per pixel.
                        int h = img1.getHeight();
                        int[] pix = new int[w * h];
                        int[] pix2 = new int[w * h];
                        // Stride w and offset 0 lay the pixels out row after row, so the pixel at
                        // (x, y) sits at index y * w + x in pix; the filter reads pix and fills
                        // pix2 in that layout.
                        img1.getPixels(pix, 0, w, 0, 0, w, h);

                        //调用LibMfFilter处理数据
                        LibMfFilter.Elegant(pix, w, h, pix2);

                        // A new ARGB_8888 bitmap of the same size receives pix2. setPixels uses
                        // the same offset and stride as getPixels, so rows line up.
                        resultImg = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                        resultImg.setPixels(pix2,0,w,0,0,w,h);

                        // Sent only after resultImg is fully filled, so mHandler never shows a
                        // half-written bitmap.
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same steps as the elegant listener, with LibMfFilter.Cold as the pixel routine.
        coldBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = coldBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        Bitmap img1 = BitmapFactory.decodeFile(strPicUrl);
                        if (img1 == null) {
                            resultImg = null;
                            mHandler.sendEmptyMessage(0);
                            return;
                        }

                        //得到像素数组
                        int w = img1.getWidth();
                        int h = img1.getHeight();
                        int[] pix = new int[w * h];
                        int[] pix2 = new int[w * h];
                        img1.getPixels(pix, 0, w, 0, 0, w, h);

                        //调用LibMfFilter处理数据
                        LibMfFilter.Cold(pix, w, h, pix2);

                        resultImg = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                        resultImg.setPixels(pix2,0,w,0,0,w,h);

                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same steps as the elegant listener, with LibMfFilter.Warm as the pixel routine.
        warmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = warmBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        Bitmap img1 = BitmapFactory.decodeFile(strPicUrl);
                        if (img1 == null) {
                            resultImg = null;
                            mHandler.sendEmptyMessage(0);
                            return;
                        }

                        //得到像素数组
                        int w = img1.getWidth();
                        int h = img1.getHeight();
                        int[] pix = new int[w * h];
                        int[] pix2 = new int[w * h];
                        img1.getPixels(pix, 0, w, 0, 0, w, h);

                        //调用LibMfFilter处理数据
                        LibMfFilter.Warm(pix, w, h, pix2);

                        resultImg = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                        resultImg.setPixels(pix2,0,w,0,0,w,h);

                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // The white button runs LibMfFilter.GrayWorld. Otherwise its steps match the elegant
        // listener.
        whiteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = whiteBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        Bitmap img1 = BitmapFactory.decodeFile(strPicUrl);
                        if (img1 == null) {
                            resultImg = null;
                            mHandler.sendEmptyMessage(0);
                            return;
                        }

                        //得到像素数组
                        int w = img1.getWidth();
                        int h = img1.getHeight();
                        int[] pix = new int[w * h];
                        int[] pix2 = new int[w * h];
                        img1.getPixels(pix, 0, w, 0, 0, w, h);

                        //调用LibMfFilter处理数据
                        LibMfFilter.GrayWorld(pix, w, h, pix2);

                        resultImg = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
                        resultImg.setPixels(pix2,0,w,0,0,w,h);

                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // First of the ten file-based effects. Highlighting and the dialog match the pixel
        // effects, but the worker hands paths to LibMfFilter and decodes its output file.
        sketchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = sketchBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        // All path-based filters write to the same tmp.jpg, so each run overwrites
                        // the previous effect's file. The path returned by LibMfFilter, not
                        // this one, is what gets decoded.
                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.Sumiao(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        // No null check is needed before sending: mHandler already skips a null
                        // resultImg and still dismisses the dialog.
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch. This button is the only one that passes extra arguments
        // to LibMfFilter, namely 3 and 80.0f to UnsharpMask.
        linenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = linenBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.UnsharpMask(strPicUrl, strPicUrlN, 3, 80.0f);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch, using LibMfFilter.DiaoKe.
        graveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = graveBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.DiaoKe(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch, using LibMfFilter.Wind.
        windBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = windBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.Wind(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch, using LibMfFilter.HardLight.
        hardlightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = hardlightBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.HardLight(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch, using LibMfFilter.FrostedGlass.
        frostedGlassBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = frostedGlassBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.FrostedGlass(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch, using LibMfFilter.Feather.
        featherBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = featherBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.Feather(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch, using LibMfFilter.NostalgicColor.
        nostalgicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = nostalgicBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.NostalgicColor(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Same file-based steps as sketch, using LibMfFilter.Jing1.
        jingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = jingBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.Jing1(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        // Last file-based effect, identical to sketch apart from calling LibMfFilter.SoftLight.
        softlightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.show();  
                
                if (curBtn != null)
                    curBtn.setBackgroundColor(Color.TRANSPARENT);
                
                curBtn = softlightBtn;
                
                curBtn.setBackgroundResource(R.drawable.selected_button);
                
                new Thread() {
                    public void run() {
                        super.run();

                        String strPicUrlN = FileUtil.setMkdir(FilterActivity.this) + File.separator + "tmp.jpg";
                        String strPicUrlNew = LibMfFilter.SoftLight(strPicUrl, strPicUrlN);
                        resultImg = BitmapFactory.decodeFile(strPicUrlNew, null);
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }
            
        });
        
        
        // Leaving through the top-bar back image sets no result, so the caller gets the default
        // cancelled result and the picture stays as it was.
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FilterActivity.this.finish();
                // The transition is overridden right after finish so the screen slides out to the
                // right, the same animation the back key uses below.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
            }
            
        });
        
        doneImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With no effect applied yet, or after a failed decode, resultImg is null and the
                // tap does nothing, so the screen stays open.
                if (resultImg != null) {
                    // Saves under a fixed file name, so each confirmed result takes the place of
                    // the last one FileUtil saved under that name.
                    String savePath = FileUtil.saveBitmap(FilterActivity.this, resultImg, "df_photoeditor_tmp.jpg");
                    
                    // If saving returns a null or empty path the screen stays open and no result
                    // is set.
                    if (!TextUtils.isEmpty(savePath)) {
                        // This intent is only a carrier for the result extras: setResult hands it
                        // to the caller and does not start EditActivity.
                        Intent it = new Intent(FilterActivity.this, EditActivity.class);
                        it.putExtra("imgUrl", savePath);
                        
                        // setResult must come before finish so the result is delivered with
                        // RESULT_OK and the saved path under "imgUrl".
                        setResult(RESULT_OK, it);
                        finish();
                        // The left-slide animation marks a confirmed result, in contrast to the
                        // right-slide used when leaving without one.
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
                    }
                }
            }
            
        });
    }
    /**
     * The back key leaves without a result, like the top-bar back image, and plays the same
     * right-slide animation.
     */
    public void onBackPressed() {
    	super.onBackPressed();
    	this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
    }
}
