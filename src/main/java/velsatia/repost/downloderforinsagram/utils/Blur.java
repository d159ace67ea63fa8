package velsatia.repost.downloderforinsagram.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Software blur on the pixel array: two passes of a separable box blur, which together weigh the
 * neighbours like a tent (close pixels count more than far ones).
 */
public class Blur {

    private static final int PASSES = 2;

    private Blur() {
    }

    /**
     * Returns a new ARGB_8888 bitmap holding a blurred copy of source; source itself is left
     * untouched, so the caller may recycle it. radius is in pixels, and radius < 1 returns an
     * unblurred copy. context is not used; it is kept for the callers' signature.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int pass = 0; pass < PASSES; pass++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, tmp, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                blurLine(tmp, pixels, x, w, h, radius);
            }
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel of one row or column with the radius pixels on each side, keeping a
     * running sum per channel. Positions past either end repeat the edge pixel.
     */
    private static void blurLine(int[] src, int[] dst, int start, int stride, int len,
                                 int radius) {
        int window = radius * 2 + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = src[start + clamp(i, len) * stride];
            sa += p >>> 24;
            sr += (p >> 16) & 0xff;
            sg += (p >> 8) & 0xff;
            sb += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            dst[start + i * stride] = ((sa / window) << 24) | ((sr / window) << 16)
                    | ((sg / window) << 8) | (sb / window);

            int out = src[start + clamp(i - radius, len) * stride];
            int in = src[start + clamp(i + radius + 1, len) * stride];
            sa += (in >>> 24) - (out >>> 24);
            sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            sb += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
