/*
 * Drives the edit screen and the share screen under Robolectric, reading the intents each one
 * starts instead of running the next screen. The tests check that the tool buttons hand on the
 * current picture and that only an accepted tool result replaces it. They check that Save writes
 * the shown picture to the works folder, or stays put when storage is gone. They also check that
 * the share screen sends the saved file and reopens the editor with it.
 */
package photo.editor.collage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.editor.collage.effect.Pictures.png;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The edit screen between the tools, and the share screen that its Save opens. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void toolsGetThePictureAndItsResultIsSaved() throws Exception {
        // A red and a blue picture, so the saved file's colour shows which path the editor held
        // last.
        String first = png("first.png", 40, 30, (x, y) -> Color.RED);
        String second = png("second.png", 40, 30, (x, y) -> Color.BLUE);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("imgUrl", first)).setup().get();

        int[] buttons = {R.id.filter_btn, R.id.scene_btn, R.id.frame_btn, R.id.sticker_btn, R.id.rotate_btn};
        Class<?>[] tools = {FilterActivity.class, SceneActivity.class, FrameActivity.class, StickerActivity.class, RotateActivity.class};
        IntentForResult started = null;
        // Each button must start its own tool for a result, passing the unchanged first picture.
        for (int i = 0; i < buttons.length; i++) {
            edit.findViewById(buttons[i]).performClick();
            started = shadowOf(edit).getNextStartedActivityForResult();
            assertEquals(tools[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(first, started.intent.getStringExtra("imgUrl"));
        }
        // All tools share one request code, so the result for the last started tool stands for any
        // of them. Its "imgUrl" becomes the current picture.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("imgUrl", second));
        edit.findViewById(R.id.filter_btn).performClick();
        started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(second, started.intent.getStringExtra("imgUrl"));
        // A cancelled result with no data: the result-code check keeps the blue picture and never
        // reads the null intent.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        edit.findViewById(R.id.top_done).performClick();
        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("savePath");
        // Save without a name lands in the works folder under a fourteen-digit timestamp. The blue
        // centre proves the file holds the tool's picture, not the first one.
        assertTrue(saved, saved.matches(".*/works/mf_photoeditor_\\d{14}\\.jpg"));
        Pictures.assertColor(Color.BLUE, Pictures.pixel(saved, 20, 15));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void saveWithoutStorageStaysAndBackLeaves() throws Exception {
        String picture = png("picture.png", 40, 30, (x, y) -> Color.RED);
        // Storage is marked removed only after the picture is made, so it is Save that meets the
        // missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("imgUrl", picture)).setup().get();

        edit.findViewById(R.id.top_done).performClick();
        // The empty save path starts nothing and keeps the screen open, while Back still leaves.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.top_back).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void shareSendsTheSavedFileAndBackReopensEditor() throws Exception {
        String saved = png("saved.jpg", 40, 30, (x, y) -> Color.GREEN);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("savePath", saved)).setup().get();
        // The share screen shows the path it was given.
        assertTrue(((TextView) share.findViewById(R.id.save_path)).getText().toString().endsWith(saved));

        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(saved)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.top_back).performClick();
        Intent edit = shadowOf(share).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Back opens a new editor on the saved file and finishes the share screen.
        assertEquals(saved, edit.getStringExtra("imgUrl"));
        assertTrue(share.isFinishing());
    }
}
