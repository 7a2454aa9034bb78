package com.mf.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The app's filter engine: the effects, colour maps, flips, rotations and overlays that the edit
 * tools call. Pixels are packed ARGB ints. The file effects decode src, write the result to dst
 * as a JPEG and return dst; src and dst may be the same file. An undecodable src or an unwritable
 * dst gives null.
 */
public class LibMfFilter {

    private interface PixelOp {
        void run(int[] pix, int w, int h, int[] out);
    }

    /** A muted, lighter tone: a third of the way to gray, then a quarter of the way to white. */
    public static void Elegant(int[] pix, int w, int h, int[] out) {
        for (int i = 0; i < pix.length; i++) {
            int c = pix[i], y = gray(c);
            out[i] = rgb(lift((2 * r(c) + y) / 3), lift((2 * g(c) + y) / 3), lift((2 * b(c) + y) / 3));
        }
    }

    public static void Cold(int[] pix, int w, int h, int[] out) {
        for (int i = 0; i < pix.length; i++) {
            int c = pix[i];
            out[i] = rgb(r(c) * 7 / 8, g(c), lift(b(c)));
        }
    }

    public static void Warm(int[] pix, int w, int h, int[] out) {
        for (int i = 0; i < pix.length; i++) {
            int c = pix[i];
            out[i] = rgb(lift(r(c)), g(c) + (255 - g(c)) / 8, b(c) * 7 / 8);
        }
    }

    /** Gray-world white balance: each channel is scaled so that its mean is the mean of all three. */
    public static void GrayWorld(int[] pix, int w, int h, int[] out) {
        long sr = 0, sg = 0, sb = 0;
        for (int c : pix) {
            sr += r(c);
            sg += g(c);
            sb += b(c);
        }
        double avg = (sr + sg + sb) / 3.0;
        double kr = avg / Math.max(sr, 1), kg = avg / Math.max(sg, 1), kb = avg / Math.max(sb, 1);
        for (int i = 0; i < pix.length; i++) {
            int c = pix[i];
            out[i] = rgb((int) Math.round(r(c) * kr), (int) Math.round(g(c) * kg), (int) Math.round(b(c) * kb));
        }
    }

    /** Pencil sketch: the gray picture colour-dodged with its inverted blur. */
    public static String Sumiao(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            int[] inv = new int[pix.length];
            for (int i = 0; i < pix.length; i++)
                inv[i] = 255 - gray(pix[i]);
            int[] blur = blur(inv, w, h, 4);
            for (int i = 0; i < pix.length; i++) {
                int v = blur[i] >= 255 ? 255 : (255 - inv[i]) * 255 / (255 - blur[i]);
                out[i] = rgb(v, v, v);
            }
        });
    }

    /** Sharpens by amount percent of each channel's difference from its blur of the given radius. */
    public static String UnsharpMask(String src, String dst, int radius, float amount) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int i = 0; i < pix.length; i++)
                out[i] = 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int[] ch = new int[pix.length];
                for (int i = 0; i < pix.length; i++)
                    ch[i] = (pix[i] >> shift) & 0xFF;
                int[] blur = blur(ch, w, h, radius);
                for (int i = 0; i < pix.length; i++)
                    out[i] |= clamp(ch[i] + Math.round((ch[i] - blur[i]) * amount / 100)) << shift;
            }
        });
    }

    /** Engraving: the gray difference from the upper-left neighbour, around mid-gray. */
    public static String DiaoKe(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int v = gray(pix[y * w + x]) - gray(pix[Math.max(y - 1, 0) * w + Math.max(x - 1, 0)]) + 128;
                    out[y * w + x] = rgb(v, v, v);
                }
        });
    }

    /** Horizontal streaks: light runs on to the right and fades out over some twenty pixels. */
    public static String Wind(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int y = 0; y < h; y++) {
                int pr = 0, pg = 0, pb = 0;
                for (int x = 0; x < w; x++) {
                    int c = pix[y * w + x];
                    pr = Math.max(r(c), pr - 12);
                    pg = Math.max(g(c), pg - 12);
                    pb = Math.max(b(c), pb - 12);
                    out[y * w + x] = rgb(pr, pg, pb);
                }
            }
        });
    }

    /** The picture blended with itself in hard-light mode. */
    public static String HardLight(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int i = 0; i < pix.length; i++) {
                int c = pix[i];
                out[i] = rgb(hardLight(r(c)), hardLight(g(c)), hardLight(b(c)));
            }
        });
    }

    /** The picture blended with itself in soft-light mode: v * v * (3 - 2v) on the 0..1 scale. */
    public static String SoftLight(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int i = 0; i < pix.length; i++) {
                int c = pix[i];
                out[i] = rgb(softLight(r(c)), softLight(g(c)), softLight(b(c)));
            }
        });
    }

    /** Each pixel is taken from a random neighbour up to three pixels away. */
    public static String FrostedGlass(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            Random rnd = new Random();
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int nx = Math.min(Math.max(x + rnd.nextInt(7) - 3, 0), w - 1);
                    int ny = Math.min(Math.max(y + rnd.nextInt(7) - 3, 0), h - 1);
                    out[y * w + x] = pix[ny * w + nx];
                }
        });
    }

    /** The edges fade to white in a soft oval; the middle of the picture is kept. */
    public static String Feather(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            float cx = w / 2f, cy = h / 2f;
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    float dx = (x - cx) / cx, dy = (y - cy) / cy;
                    float t = Math.min(1, Math.max(0, (dx * dx + dy * dy - 0.5f) * 2));
                    int c = pix[y * w + x];
                    out[y * w + x] = rgb(Math.round(r(c) + (255 - r(c)) * t), Math.round(g(c) + (255 - g(c)) * t),
                            Math.round(b(c) + (255 - b(c)) * t));
                }
        });
    }

    /** Sepia. */
    public static String NostalgicColor(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int i = 0; i < pix.length; i++) {
                int c = pix[i], r = r(c), g = g(c), b = b(c);
                out[i] = rgb((int) (0.393 * r + 0.769 * g + 0.189 * b), (int) (0.349 * r + 0.686 * g + 0.168 * b),
                        (int) (0.272 * r + 0.534 * g + 0.131 * b));
            }
        });
    }

    /** Mirror (jing): the left half is reflected onto the right half. */
    public static String Jing1(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    out[y * w + x] = pix[y * w + Math.min(x, w - 1 - x)];
        });
    }

    /** Lomo colours without the oval vignette: stronger contrast and a warm, yellow cast. */
    public static String LomoWithoutEllipse(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int i = 0; i < pix.length; i++) {
                int c = pix[i];
                out[i] = rgb(contrast(r(c)) + 16, contrast(g(c)) + 8, contrast(b(c)) - 24);
            }
        });
    }

    /** Histogram equalisation of each colour channel. */
    public static String ColorfulEqualizeHist(String src, String dst) {
        return file(src, dst, (pix, w, h, out) -> {
            for (int i = 0; i < pix.length; i++)
                out[i] = 0xFF000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int[] cdf = new int[256];
                for (int c : pix)
                    cdf[(c >> shift) & 0xFF]++;
                for (int v = 1; v < 256; v++)
                    cdf[v] += cdf[v - 1];
                int min = 0;
                while (cdf[min] == 0)
                    min++;
                int low = cdf[min], n = pix.length;
                for (int i = 0; i < pix.length; i++) {
                    int v = (pix[i] >> shift) & 0xFF;
                    out[i] |= (n == low ? v : (int) ((cdf[v] - low) * 255L / (n - low))) << shift;
                }
            }
        });
    }

    /** The gray level through a colour map, numbered as OpenCV's colour maps. */
    public static String FilterColors(String src, String dst, int map) {
        final int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            float[] c = colorMap(map, v / 255f);
            lut[v] = rgb(Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255));
        }
        return file(src, dst, (pix, w, h, out) -> {
            for (int i = 0; i < pix.length; i++)
                out[i] = lut[gray(pix[i])];
        });
    }

    /** Mode 0 turns the picture upside down, 1 mirrors it left to right. */
    public static String Flip(String src, String dst, int mode) {
        Matrix m = new Matrix();
        m.postScale(mode == 0 ? 1 : -1, mode == 0 ? -1 : 1);
        return transform(src, dst, m);
    }

    /** Direction -1 turns the picture 90 degrees counter-clockwise, 1 clockwise. */
    public static String Rotation(String src, String dst, int direction) {
        Matrix m = new Matrix();
        m.postRotate(90 * direction);
        return transform(src, dst, m);
    }

    /**
     * A new bitmap of src's size: src with frame, scaled to that size, drawn over it at (x, y).
     * Null when there is no src, as the path-based effects give null for an unreadable picture.
     */
    public static Bitmap FrameBitmap(Bitmap frame, Bitmap src, int x, int y) {
        if (src == null)
            return null;
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(Bitmap.createScaledBitmap(frame, src.getWidth(), src.getHeight(), true), x, y, null);
        return out;
    }

    private static float[] colorMap(int map, float t) {
        float[] hot = {unit(3 * t), unit(3 * t - 1), unit(3 * t - 2)};
        switch (map) {
            case 0: // autumn
                return new float[]{1, t, 0};
            case 1: // bone: seven parts gray, one part hot with its channels reversed
                return new float[]{(7 * t + hot[2]) / 8, (7 * t + hot[1]) / 8, (7 * t + hot[0]) / 8};
            case 3: // winter
                return new float[]{0, t, 1 - t / 2};
            case 5: // ocean
                return new float[]{unit(3 * t - 2), unit((3 * t - 1) / 2), t};
            case 6: // summer
                return new float[]{t, 0.5f + t / 2, 0.4f};
            case 7: // spring
                return new float[]{1, t, 1 - t};
            case 10: // pink
                return new float[]{(float) Math.sqrt((2 * t + hot[0]) / 3), (float) Math.sqrt((2 * t + hot[1]) / 3),
                        (float) Math.sqrt((2 * t + hot[2]) / 3)};
            default: // 11, hot
                return hot;
        }
    }

    private static String file(String src, String dst, PixelOp op) {
        Bitmap img = BitmapFactory.decodeFile(src);
        if (img == null)
            return null;
        int w = img.getWidth(), h = img.getHeight();
        int[] pix = new int[w * h], out = new int[w * h];
        img.getPixels(pix, 0, w, 0, 0, w, h);
        op.run(pix, w, h, out);
        return save(Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888), dst);
    }

    private static String transform(String src, String dst, Matrix m) {
        Bitmap img = BitmapFactory.decodeFile(src);
        if (img == null)
            return null;
        return save(Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, false), dst);
    }

    private static String save(Bitmap bmp, String dst) {
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return dst;
        } catch (IOException e) {
            return null;
        }
    }

    /** A separable box blur of one channel; the edges repeat their last pixel. */
    private static int[] blur(int[] ch, int w, int h, int radius) {
        int[] tmp = new int[ch.length], out = new int[ch.length];
        int n = 2 * radius + 1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -radius; k <= radius; k++)
                    sum += ch[y * w + Math.min(Math.max(x + k, 0), w - 1)];
                tmp[y * w + x] = sum / n;
            }
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int sum = 0;
                for (int k = -radius; k <= radius; k++)
                    sum += tmp[Math.min(Math.max(y + k, 0), h - 1) * w + x];
                out[y * w + x] = sum / n;
            }
        return out;
    }

    private static int hardLight(int v) {
        return v < 128 ? 2 * v * v / 255 : 255 - 2 * (255 - v) * (255 - v) / 255;
    }

    private static int softLight(int v) {
        return v * v * (765 - 2 * v) / 65025;
    }

    private static int contrast(int v) {
        return (v - 128) * 7 / 5 + 128;
    }

    private static int lift(int v) {
        return v + (255 - v) / 4;
    }

    private static float unit(float v) {
        return Math.min(1, Math.max(0, v));
    }

    private static int gray(int c) {
        return (r(c) * 299 + g(c) * 587 + b(c) * 114) / 1000;
    }

    private static int r(int c) {
        return (c >> 16) & 0xFF;
    }

    private static int g(int c) {
        return (c >> 8) & 0xFF;
    }

    private static int b(int c) {
        return c & 0xFF;
    }

    private static int clamp(int v) {
        return Math.min(255, Math.max(0, v));
    }

    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }
}
