/*
 * Writes generated PNG pictures to the mounted external storage, decodes them back for pixel and
 * size checks, and pumps the Robolectric main looper while background work finishes. A test calls
 * png to make an input, passes its path to a screen, then checks the path that the screen returns
 * with pixel, assertColor or assertSize.
 */
package photo.editor.collage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

/** Test pictures written to the mounted external storage, and waits on the main looper. */
public final class Pictures {

    public static String png(String name, int w, int h, IntBinaryOperator colour) throws IOException {
        // Pixels are row-major, so index i is (i % w, i / w); with w of 40, index 85 is (5, 2).
        int[] pix = new int[w * h];
        for (int i = 0; i < pix.length; i++)
            pix[i] = colour.applyAsInt(i % w, i / w);
        Bitmap bmp = Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back exactly as colour gave them.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    public static int pixel(String path, int x, int y) {
        return BitmapFactory.decodeFile(path).getPixel(x, y);
    }

    /** Each channel within 16, enough for a JPEG of flat colour blocks. */
    public static void assertColor(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Alpha is not compared, only red, green and blue.
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= 16);
        assertTrue(msg, Math.abs(Color.green(expected) - Color.green(actual)) <= 16);
        assertTrue(msg, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 16);
    }

    public static void assertSize(String path, int w, int h) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        assertEquals(w, bmp.getWidth());
        assertEquals(h, bmp.getHeight());
    }

    /** Runs the main looper until done holds, for the screens' worker threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The 20-second limit counts from the first call, not from each pass of the loop.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs what background threads posted to the main thread, so their results reach the
            // views.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
