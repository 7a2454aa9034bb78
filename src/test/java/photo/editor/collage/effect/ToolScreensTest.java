/*
 * Drives each tool screen under Robolectric with an imgUrl extra naming a generated picture, then
 * checks its preview and the picture that its Done button returns. start builds and resumes the
 * screen, choose clicks an effect and waits for the preview bitmap to be replaced, and done clicks
 * Done, requires a finish with RESULT_OK and returns the imgUrl of the result intent. Each test
 * mounts external storage first, so pictures can be written and read.
 */
package photo.editor.collage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.editor.collage.effect.Pictures.assertColor;
import static photo.editor.collage.effect.Pictures.png;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The tool screens that the edit screen opens: each applies its choice and Done returns it. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    /**
     * The two colours differ by 140 in red and in blue, far past the tolerance of 16, so the
     * halves can't be mistaken for each other.
     */
    private static final int RED = Color.rgb(200, 60, 60), BLUE = Color.rgb(60, 60, 200);

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void filterAppliesEachEffectToTheOriginal() throws Exception {
        // Columns 0 to 19 are RED and columns 20 to 39 are BLUE.
        FilterActivity filter = start(FilterActivity.class, png("halves.png", 40, 30, (x, y) -> x < 20 ? RED : BLUE));

        choose(filter, R.id.cold_btn);
        int cold = preview(filter).getPixel(5, 5);
        // (5, 5) starts RED, so cold must lower its red or raise its blue.
        assertTrue(Color.red(cold) < 200 && Color.blue(cold) > 60);
        choose(filter, R.id.jing_btn);
        // (35, 15) starts BLUE, yet it must read RED after jing.
        assertColor(RED, preview(filter).getPixel(35, 15));
        assertTrue(filter.findViewById(R.id.cold_btn).getBackground() instanceof ColorDrawable);
        GradientDrawable selected = (GradientDrawable) filter.findViewById(R.id.jing_btn).getBackground();
        // The selected button gets an orange GradientDrawable, while the others keep a plain
        // ColorDrawable.
        assertEquals(0xFFFF9800, selected.getColor().getDefaultColor());

        assertColor(RED, Pictures.pixel(done(filter), 35, 15));
    }

    @Test
    public void anUnreadablePictureKeepsTheToolScreensUsable() throws Exception {
        // An empty path gives a picture that can't be decoded.
        FilterActivity filter = start(FilterActivity.class, "");
        filter.findViewById(R.id.elegant_btn).performClick();
        // Waits until the latest dialog is dismissed; after that, Done must leave the screen open.
        Pictures.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        filter.findViewById(R.id.top_done).performClick();
        assertFalse(filter.isFinishing());

        FrameActivity frame = start(FrameActivity.class, "");
        frame.findViewById(R.id.frame1_btn).performClick();
        frame.findViewById(R.id.top_done).performClick();
        assertFalse(frame.isFinishing());
    }

    @Test
    public void sceneMapsTheGrayLevel() throws Exception {
        SceneActivity scene = start(SceneActivity.class, png("gray.png", 40, 30, (x, y) -> Color.rgb(128, 128, 128)));
        choose(scene, R.id.autumn_btn);
        // A grey of 128 in every channel must map to (255, 128, 0).
        assertColor(Color.rgb(255, 128, 0), Pictures.pixel(done(scene), 20, 15));
    }

    @Test
    public void frameAndStickerLieOverThePicture() throws Exception {
        String white = png("white.png", 100, 100, (x, y) -> Color.WHITE);
        FrameActivity frame = start(FrameActivity.class, white);
        frame.findViewById(R.id.frame1_btn).performClick();
        String framed = done(frame);
        // The frame covers the corner at (2, 2) but leaves the centre white; the sticker likewise
        // covers (72, 72) but not (20, 20).
        assertColor(Color.rgb(229, 57, 53), Pictures.pixel(framed, 2, 2));
        assertColor(Color.WHITE, Pictures.pixel(framed, 50, 50));

        StickerActivity sticker = start(StickerActivity.class, white);
        sticker.findViewById(R.id.sticker1_btn).performClick();
        String stuck = done(sticker);
        assertColor(Color.rgb(244, 67, 54), Pictures.pixel(stuck, 72, 72));
        assertColor(Color.WHITE, Pictures.pixel(stuck, 20, 20));
    }

    @Test
    public void rotationsAndFlipsStack() throws Exception {
        RotateActivity rotate = start(RotateActivity.class, png("corner.png", 40, 20, (x, y) -> x < 20 && y < 10 ? RED : BLUE));
        choose(rotate, R.id.rotate_left);
        choose(rotate, R.id.rotate_fv);
        String result = done(rotate);
        // Width and height swap from 40×20 to 20×40, and the checked points require the flip to
        // act on the rotated picture rather than replace the rotation.
        Pictures.assertSize(result, 20, 40);
        assertColor(RED, Pictures.pixel(result, 5, 5));
        assertColor(BLUE, Pictures.pixel(result, 5, 35));
        assertColor(BLUE, Pictures.pixel(result, 15, 5));
    }

    @Test
    public void doneWithNothingChosenStaysAndBackReturnsNothing() throws Exception {
        String picture = png("picture.png", 40, 30, (x, y) -> RED);
        for (Class<? extends Activity> tool : java.util.List.of(FilterActivity.class, SceneActivity.class,
                FrameActivity.class, StickerActivity.class, RotateActivity.class)) {
            Activity screen = start(tool, picture);
            screen.findViewById(R.id.top_done).performClick();
            assertFalse(tool.getName(), screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            // Back finishes with RESULT_CANCELED, so no picture is returned.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }

    private static <T extends Activity> T start(Class<T> tool, String imgUrl) {
        // setup takes the screen through create, start and resume, so its views exist when the
        // test clicks them.
        return Robolectric.buildActivity(tool, new Intent().putExtra("imgUrl", imgUrl)).setup().get();
    }

    private static Bitmap preview(Activity screen) {
        // Assumes the preview ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.to_edit_img)).getDrawable()).getBitmap();
    }

    /** Clicks an effect and waits until its worker thread has put the result in the preview. */
    private static void choose(Activity screen, int button) throws InterruptedException {
        Bitmap before = preview(screen);
        screen.findViewById(button).performClick();
        // Compares by reference, so an effect must set a new Bitmap object; otherwise the wait
        // fails after 20 seconds.
        Pictures.await(() -> preview(screen) != before);
    }

    private static String done(Activity screen) {
        screen.findViewById(R.id.top_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("imgUrl");
    }
}
