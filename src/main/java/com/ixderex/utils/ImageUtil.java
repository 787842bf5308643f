package com.ixderex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ixderex.music.onlinedata.ServiceUrls;

import java.io.FileOutputStream;
import java.io.IOException;

/** Image addresses of the catalogue, and bitmap scaling, copying and saving. */
public class ImageUtil {

    /** A path on the image server becomes a full address; a full address stays as it is. */
    public static String createImageUrl(String path) {
        if (TextUtil.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = ServiceUrls.getInstance().imageBaseUrl;
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    /** Address of the picture of an item: type "album" and size "-JPG-240X240-" give ".../album/ID-JPG-240X240-ALBUM.jpg". */
    public static String createUrl(String id, String type, String size) {
        return createImageUrl(type + "/" + id + size + type.toUpperCase() + ".jpg");
    }

    /** Cache file name of an address, without the postfix the caller adds. */
    public static String getImageNameFromUrl(String url, String postfix) {
        return MD5Util.encode(url);
    }

    /** Decodes the file at about w x h and fits it (see the Bitmap form); null when it cannot be read. */
    public static Bitmap revise(String path, int w, int h, int cropMode, boolean keepRatio, boolean forceToRgb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : revise(bitmap, w, h, cropMode, false, keepRatio, forceToRgb);
    }

    /**
     * Fits the bitmap to w x h: inside it keeping the ratio (keepRatio), cut from the centre
     * (cropMode other than 0), or stretched. rotate turns a bitmap whose orientation differs from
     * the target's by 90 degrees first; forceToRgb drops the alpha channel. Returns the same
     * bitmap when nothing changes.
     */
    public static Bitmap revise(Bitmap bitmap, int w, int h, int cropMode, boolean rotate,
            boolean keepRatio, boolean forceToRgb) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return bitmap;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (rotate && (bw > bh) != (w > h)) {
            matrix.postRotate(90);
            int t = bw;
            bw = bh;
            bh = t;
        }
        int x = 0;
        int y = 0;
        int cw = bitmap.getWidth();
        int ch = bitmap.getHeight();
        float sx = (float) w / bw;
        float sy = (float) h / bh;
        if (keepRatio) {
            sx = sy = Math.min(sx, sy);
        } else if (cropMode != 0) {
            float s = Math.max(sx, sy);
            sx = sy = s;
            boolean turned = !matrix.isIdentity();
            cw = Math.min(cw, Math.round((turned ? h : w) / s));
            ch = Math.min(ch, Math.round((turned ? w : h) / s));
            x = (bitmap.getWidth() - cw) / 2;
            y = (bitmap.getHeight() - ch) / 2;
        }
        matrix.preScale(sx, sy);
        Bitmap result = matrix.isIdentity() && x == 0 && y == 0 ? bitmap
                : Bitmap.createBitmap(bitmap, x, y, cw, ch, matrix, true);
        if (forceToRgb && result.getConfig() != Bitmap.Config.RGB_565) {
            Bitmap rgb = result.copy(Bitmap.Config.RGB_565, false);
            if (result != bitmap) {
                result.recycle();
            }
            result = rgb;
        }
        return result;
    }

    public static Bitmap copy(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, false);
    }

    public static void clear(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Saves as JPEG at quality, or as PNG when png is set. */
    public static void writeToFile(Bitmap bitmap, String path, int quality, boolean png) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("ImageUtil", e);
        }
    }
}
