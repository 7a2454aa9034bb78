/*
 * A home screen that takes a photo from the camera, the gallery, or another app's share or view
 * intent, and opens EditActivity on a shrunken copy of it. Every source ends in startFeature. That
 * method reads the image bounds, picks a sample size aiming at about 1.2 million pixels, decodes
 * the image and writes it through saveBitmap. onResume starts the MbappSS gift button callback and
 * the analytics session, and onPause stops both. Views are looked up in onContentChanged, which
 * setContentView triggers, so the click listeners set in onCreate find them already assigned.
 */
package photo.editor.collage.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mbapp.smartsystem.MbappSS;
import com.mbapp.smartsystem.SpriteButtonListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int ACTION_REQUEST_FEATURE = 2;
    private static final int ACTION_REQUEST_GALLERY = 3;
    private static final int ACTION_TAKE_PHOTO = 4;
    private static final String FOLDER_NAME = "PhotoEditor";
    public static final String LOG_TAG = "fotorsdk_demo";
    ImageView mImage;
    /**
     * 输出文件目录
     */
    Uri mOutputFilePath;
    ImageButton mGalleryButton;
    ImageButton mCameraButton;
    Button mEditButton;
    private File mGalleryFolder;
    /**
     * 会话号
     */
    private String mSessionId;
    private TextView mSDKVersionLabel;

    FrameLayout giftLayout;
    DisplayMetrics dm;

    private Uri mSampleUri;
    /**
     * Remembers where the camera was told to write, because the camera result is read from this
     * file rather than from the returned intent.
     */
    private Uri mImgUri;
    Uri mImageUri;
    private SpriteButtonListener giftButtonListener = null;
    private TextView giftNum = null;
    private static InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This call triggers onContentChanged, which fills mCameraButton, mGalleryButton and
        // giftLayout; the listeners below depend on that happening first.
        setContentView(R.layout.main);
        MbappSS.getInstance().init(this);

        //interstitial广告
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(adListener);
        interstitial.loadAd(new AdRequest.Builder().build());


        mCameraButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // With EXTRA_OUTPUT set, the camera writes the full-size picture to that file
                // instead of returning a thumbnail; the fixed name tmp.jpg means each capture
                // overwrites the last.
                final Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定拍照完所拍照片的路径
                String strPath = FileUtil.setTmpMkdir(MainActivity.this);
                String strFile = strPath + "/tmp.jpg";
                mImgUri
                        = Uri.fromFile(new File(strFile));
                cameraintent.putExtra(
                        MediaStore.EXTRA_OUTPUT, mImgUri);
                startActivityForResult(cameraintent, ACTION_TAKE_PHOTO);

            }
        });

        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
            }
        });
        // Taps on the gift area go to MbappSS, while the area's visibility is driven by the
        // callback registered in onResume.
        giftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//点击浮点事件
                MbappSS.getInstance().clickSpriteButton(MainActivity.this);

            }
        });

    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "Choose a Picture");

        startActivityForResult(chooser, ACTION_REQUEST_GALLERY);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the screen is left as it was.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case ACTION_REQUEST_FEATURE:

                    uri = data.getData();

                    break;
                case ACTION_REQUEST_GALLERY:
                    uri = data.getData();
                    // 开启特效图片处理
                    if(uri != null) {
                        startFeature(uri);
                    }
                    break;
                case ACTION_TAKE_PHOTO:

                    // 开启特效图片处理
                    if(mImgUri != null) {
                        startFeature(mImgUri);
                    }
                    break;
                default:

                    break;
            }
        }

    }

    // 显示特效处理完的图片
    private void startFeature(Uri uri) {
        Bitmap sourceBitmap = null;
        // 获得图片的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode the decoder returns null and allocates no pixels, but fills outWidth
        // and outHeight.
        options.inJustDecodeBounds = true;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            sourceBitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // 求出最大缩放倍数
        int multiple = 1;
        // Sampling by n divides each side by n, so the pixel count drops by n squared. For a
        // 4000x3000 image (12,000,000 pixels), multiple 2 gives 3,000,000, 3 gives about 1,333,333
        // and 4 gives 750,000, so the loop stops at 4.
        while(true) {
            double scale = 1 / Math.pow(multiple, 2);
            double imageSize = options.outWidth * options.outHeight * scale;
            // 图片缩放后总像素数大于120万时
            if(imageSize > 1.2E06) {
                // 倍数加一
                multiple ++;
            } else {
                break;
            }
        }

        // BitmapFactory rounds a sample size down to a power of two, so a multiple of 3 decodes as
        // 2 and the result can stay above 1.2 million pixels.
        options.inSampleSize = multiple;

        options.inJustDecodeBounds = false;
        try {
            // A new stream is opened because the bounds pass has already consumed the first one.
            InputStream in = getContentResolver().openInputStream(uri);
            // Returns null when the data cannot be decoded, which the check below uses to skip
            // saving.
            sourceBitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }

        // The copy always has the same name, so each new pick overwrites the last one. A pick that
        // cannot be decoded is not saved, and if the result is null, this screen stays open.
        String imgUrl = sourceBitmap == null ? null : saveBitmap(sourceBitmap, "mf_photoeditor_tmp.jpg");
        if (imgUrl == null) {

        } else {
            Intent it = new Intent(this, EditActivity.class);
            it.putExtra("imgUrl", imgUrl);
            // EditActivity is started without expecting a result, and this screen stays underneath
            // it.
            startActivity(it);
        }
    }

    /**
     * 点击返回键时
     */
    @Override
    public void onBackPressed() {
        // The back key does not close the screen directly; the decision is left to MbappSS
        // showQuitRate.
        MbappSS.getInstance().showQuitRate(this);
    }

    protected void onResume() {
        Log.i(LOG_TAG, "onResume");
        super.onResume();
        // When isShow is false the whole gift area is hidden; when it is true the area is shown
        // and the count badge appears only for newNum above 0, for example 3 shows "3" and 0 hides
        // the badge. The null checks cover callbacks that arrive before the views are looked up.
        MbappSS.getInstance().spriteButtonResume(new SpriteButtonListener() {
            @Override
            public void onChange(boolean isShow, int newNum) {
                if (null != giftNum && null != giftLayout) {
                    if (isShow) {
                        if (newNum > 0) {
                            giftNum.setText(newNum + "");
                            giftNum.setVisibility(View.VISIBLE);
                        } else {
                            giftNum.setVisibility(View.GONE);
                        }
                        giftLayout.setVisibility(View.VISIBLE);
                    } else {
                        giftLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        MobclickAgent.onResume(this);
        final Intent intent = getIntent();
        if (null != intent) {
            handleIntent(intent);
            // The intent is replaced by an empty one with a null action, so the same shared image
            // is not processed again on the next resume, for example after returning from
            // EditActivity.
            setIntent(new Intent());
        }

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pairs with spriteButtonResume and MobclickAgent.onResume in onResume.
        MbappSS.getInstance().spriteButtonPause();
    }

    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        super.onDestroy();
        mOutputFilePath = null;
    }

    /**
     * 根据action获取Intent中的数据
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            // A share passes the image Uri in the EXTRA_STREAM extra, while a view request passes
            // it as the intent data; a share without that extra does nothing.
            if (Intent.ACTION_SEND.equals(action)) // 分享
            {
                final Bundle extras = intent.getExtras();
                if (null != extras) {
                    if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        // 从其他应用程序传来的图片的Uri
                        final Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
                        loadAsync(uri);
                    }
                }
            } else if (Intent.ACTION_VIEW.equals(action))
            {
                final Uri data = intent.getData();
                Log.d(LOG_TAG, "data: " + data);
                loadAsync(data);
            }
        }
    }


    private void loadAsync(Uri uri) {
        Log.i(LOG_TAG, "loadAsync: " + uri);
        // Runs startFeature on the calling thread, so when reached from onResume the decoding and
        // file write happen on the main thread.
        startFeature(uri);
    }

    @Override
        public void onContentChanged() {
            super.onContentChanged();
            System.out.println("context:" + getPackageName());
            // These ids must exist in the main layout, or the fields stay null and onCreate's
            // setOnClickListener calls throw.
            mGalleryButton = (ImageButton) findViewById(R.id.gallery);
            mCameraButton = (ImageButton) findViewById(R.id.camera);
            giftLayout = (FrameLayout) findViewById(R.id.gift_area);
            giftNum = (TextView) findViewById(R.id.gift_count);
        }
    private AdListener adListener = new AdListener(){
        @Override
        public void onAdLoaded() {
            // The same gate as in InitActivity: the interstitial is shown only while the "admob"
            // config is "on".
            if(MbappSS.getInstance().getConfig(MainActivity.this,"admob").equals("on")){
                //interstitial广告
                interstitial.show();
            }
        }
        @Override
        public void onAdFailedToLoad(int errorcode) {
            Log.i("load ad","fail");
        }
    };
    /**
     * Writes the bitmap as a quality-100 JPEG into the folder from FileUtil.setSaveMkdir and
     * creates that folder if needed. It returns the folder path plus "/" plus the name, or null
     * when external storage is not mounted or the write throws.
     */
    private String saveBitmap(Bitmap bitmap, String fileName){
        // 判断sd是否有效
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            
            File fileFolder = new File(FileUtil.setSaveMkdir(this));
            if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
                fileFolder.mkdirs();
            }
            Date myDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = "";
            // A null or empty name falls back to the same default name startFeature passes, so
            // either way the file is overwritten on each save.
            if(fileName != null && !fileName.equals("")) {
                filename = fileName;
            } else {
                filename = "mf_photoeditor_tmp.jpg";
            }

            File jpgFile = new File(fileFolder.getAbsolutePath(), filename);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(jpgFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                outputStream.flush();

                outputStream.close();
                // The path is returned only after compress, flush and close all complete without
                // an exception.
                return fileFolder.getAbsolutePath() + "/" + filename;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            Utils.MyLog("external storage is not mounted");
            return null;
        }
        // Reached only when writing threw, after the finally block has tried to close the stream.
        return null;

    }
}
