/*
 * Runs the home screen under Robolectric and follows what it starts. Gallery picks, camera photos
 * and shared or viewed pictures must each start the editor with a path to that picture. An
 * unreadable pick, Back, the gift preference and a pause each have their own visible effect.
 * Storage is marked mounted before every test.
 */
package photo.editor.collage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.editor.collage.effect.Pictures.png;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The home screen: gallery, camera and shared pictures open the editor; Back quits; the gift button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void galleryPickIsDownsampledAndOpensEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 1300 by 1000: the editor gets a working copy of half that size, 650 by 500, under the
        // fixed name mf_photoeditor_tmp.jpg.
        String big = png("big.png", 1300, 1000, (x, y) -> Color.RED);

        main.findViewById(R.id.gallery).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The pick comes back as a file URI in the result's data.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(big))));

        String imgUrl = editorImage(main);
        assertTrue(imgUrl.endsWith("works/mf_photoeditor_tmp.jpg"));
        Pictures.assertSize(imgUrl, 650, 500);
    }

    @Test
    public void undecodablePickStaysHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        // A text file that cannot decode as a picture.
        java.nio.file.Files.writeString(text.toPath(), "not a picture");

        main.findViewById(R.id.gallery).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // Nothing is started, so the home screen stays.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The device's media provider, absent under Robolectric: its scan of the camera's file hands the file back. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The scanned file's path arrives as the second argument and goes back as a file URI under
         * EXTRA_STREAM.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * The remaining members only return empty defaults to satisfy the abstract class.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoOpensEditor() throws Exception {
        // Registered under the media authority before the home screen starts.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is asked to write into tmp/tmp.jpg.
        assertTrue(output.getPath().endsWith("tmp/tmp.jpg"));
        // Moving a blue picture to that path plays the camera's part. The result carries no data,
        // so the home screen must read the output file itself.
        new File(png("photo.png", 40, 30, (x, y) -> Color.BLUE)).renameTo(new File(output.getPath()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        Pictures.assertColor(Color.BLUE, Pictures.pixel(editorImage(main), 20, 15));
    }

    @Test
    public void sharedOrViewedPictureOpensEditor() throws Exception {
        Uri uri = Uri.fromFile(new File(png("shared.png", 40, 30, (x, y) -> Color.GREEN)));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
        // A shared picture arrives as EXTRA_STREAM and goes straight to the editor.
        Pictures.assertColor(Color.GREEN, Pictures.pixel(editorImage(Robolectric.buildActivity(MainActivity.class, send).setup().get()), 5, 5));

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // editorImage takes the first start off the queue, so the null after pause and resume
        // shows that the viewed picture is not opened a second time.
        editorImage(main);
        main.onPause();
        main.onResume();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backQuits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Back finishes the home screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void giftButtonFollowsThePromotionService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no "gifts" count in the "mbapp" preferences, the gift area is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.gift_area).getVisibility());

        RuntimeEnvironment.getApplication().getSharedPreferences("mbapp", Context.MODE_PRIVATE)
                .edit().putInt("gifts", 3).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.gift_area).getVisibility());
        // With a count of 3, the area shows and its label reads 3.
        assertEquals("3", ((TextView) main.findViewById(R.id.gift_count)).getText().toString());

        main.findViewById(R.id.gift_area).performClick();
        // A click writes one log line under MbappSS.
        assertEquals(1, ShadowLog.getLogsForTag("MbappSS").size());
    }

    @Test
    public void eachVisitReachesAnalytics() throws InterruptedException {
        // Debug mode makes the analytics library log, and setup must log a line naming
        // UMENG_APPKEY.
        MobclickAgent.setDebugMode(true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("UMENG_APPKEY")));
        home.pause();
        // MobclickAgent logs on its own thread: wait for it, at most five seconds.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("MobclickAgent").isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Pausing reports the visit exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("MobclickAgent").size());
    }

    /**
     * Takes the next started activity, requires it to be the editor and returns its picture path.
     * The start is consumed, so a later check sees only newer starts.
     */
    private static String editorImage(Activity main) {
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        return edit.getStringExtra("imgUrl");
    }
}
