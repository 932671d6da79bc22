/*
 * Loads a photo downscaled by a power of two and encodes a bitmap as Base64 JPEG text.
 * getSmallBitmap first decodes only the bounds, picks a sample size from them, and then decodes
 * the pixels.
 */
package com.renlelia.daikuanapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles the size while both halved dimensions stay at least 480 by 800. For a 4000 by
        // 3000 image the result is 2, because 1500 ≥ 800 but 750 < 800, so the decode is 2000 by
        // 1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static String bitmaptoString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Quality 60 trades detail for size. Base64.DEFAULT inserts line breaks into the encoded
        // text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bStream);
        return Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
    }
}
