/*
 * Runs the filter engine under Robolectric on small pictures whose layout lets a few sampled
 * pixels prove each rule. Each test starts with storage marked mounted and a fresh corner picture.
 */
package com.mf.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static photo.editor.collage.effect.Pictures.assertColor;
import static photo.editor.collage.effect.Pictures.assertSize;
import static photo.editor.collage.effect.Pictures.pixel;
import static photo.editor.collage.effect.Pictures.png;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The engine's rules that the tool screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibMfFilterTest {

    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private String corner;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the top-left 20 by 10 block is red, so every turn or flip moves it to a corner that
        // a single pixel can tell apart.
        corner = png("corner.png", 40, 20, (x, y) -> x < 20 && y < 10 ? RED : BLUE);
    }

    @Test
    public void rotationTurnsBothWaysInPlace() throws Exception {
        String file = png("turn.png", 40, 20, (x, y) -> x < 20 && y < 10 ? RED : BLUE);
        // Clockwise, (x, y) goes to (19 - y, x): red becomes columns 10..19 and rows 0..19, so
        // (15, 5) is red and (5, 5) blue. The path returned must be the file used as both source
        // and destination.
        assertEquals(file, LibMfFilter.Rotation(file, file, 1));
        assertSize(file, 20, 40);
        assertColor(RED, pixel(file, 15, 5));
        assertColor(BLUE, pixel(file, 5, 5));

        LibMfFilter.Rotation(file, file, -1);
        assertSize(file, 40, 20);
        assertColor(RED, pixel(file, 5, 5));
        assertColor(BLUE, pixel(file, 35, 15));
    }

    @Test
    public void flipsTurnUpsideDownOrMirror() {
        String out = new File(corner).getParent() + "/flip.jpg";
        // Upside down puts red in rows 10..19; mirrored, it lands in columns 20..39.
        LibMfFilter.Flip(corner, out, 0);
        assertColor(RED, pixel(out, 5, 15));
        assertColor(BLUE, pixel(out, 5, 5));
        LibMfFilter.Flip(corner, out, 1);
        assertColor(RED, pixel(out, 35, 5));
        assertColor(BLUE, pixel(out, 5, 5));
    }

    @Test
    public void grayWorldEvensTheChannelMeans() {
        int[] pix = {Color.rgb(200, 100, 50), Color.rgb(100, 60, 20), Color.rgb(150, 80, 30)};
        int[] out = new int[3];
        // Sums 450, 240 and 100 give factors near 0.585, 1.097 and 2.633. Each channel's rounded
        // outputs then sum to 264, and the delta allows half a unit of rounding per pixel.
        LibMfFilter.GrayWorld(pix, 3, 1, out);
        int r = 0, g = 0, b = 0;
        for (int c : out) {
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
        }
        assertEquals(r, g, 3);
        assertEquals(g, b, 3);
    }

    @Test
    public void colourMapEndsAndEqualisation() throws Exception {
        String halves = png("halves.png", 40, 20, (x, y) -> x < 20 ? Color.BLACK : Color.WHITE);
        String out = new File(halves).getParent() + "/map.jpg";
        // Map 0 is (1, t, 0): black gives pure red, and white gives yellow.
        LibMfFilter.FilterColors(halves, out, 0);
        assertColor(Color.rgb(255, 0, 0), pixel(out, 5, 10));
        assertColor(Color.rgb(255, 255, 0), pixel(out, 35, 10));

        String dull = png("dull.png", 40, 20, (x, y) -> x < 20 ? Color.rgb(100, 100, 100) : Color.rgb(140, 140, 140));
        // With 400 pixels at each level, 100 maps to (400 - 400) * 255 / 400 = 0 and 140 maps to
        // (800 - 400) * 255 / 400 = 255.
        LibMfFilter.ColorfulEqualizeHist(dull, out);
        assertColor(Color.BLACK, pixel(out, 5, 10));
        assertColor(Color.WHITE, pixel(out, 35, 10));
        String flat = png("flat.png", 40, 20, (x, y) -> Color.rgb(100, 100, 100));
        // A single level makes the lowest count equal the pixel total, so the division is skipped
        // and each value is kept.
        LibMfFilter.ColorfulEqualizeHist(flat, out);
        assertColor(Color.rgb(100, 100, 100), pixel(out, 5, 10));
    }

    @Test
    public void undecodableSourceGivesNull() throws Exception {
        String missing = new File(corner).getParent() + "/missing.jpg";
        assertNull(LibMfFilter.Rotation(missing, corner, 1));
        assertNull(LibMfFilter.Sumiao(missing, corner));
        // Decoding fails before anything is saved, so the corner picture given as destination
        // keeps its red.
        assertColor(RED, pixel(corner, 5, 5));
    }

    @Test
    public void frameCoversOnlyWhereOpaque() {
        // Transparent but for one red pixel, which scaling to 40 by 40 spreads over the top-left
        // corner while the blue shows through elsewhere.
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(BLUE);
        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        frame.setPixel(0, 0, RED);
        Bitmap out = LibMfFilter.FrameBitmap(frame, src, 0, 0);
        assertEquals(40, out.getWidth());
        assertColor(RED, out.getPixel(1, 1));
        assertColor(BLUE, out.getPixel(20, 20));
        // The frame is drawn on a copy, so src keeps its blue.
        assertEquals(BLUE, src.getPixel(1, 1));
    }
}
