package com.solbelix.genew.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Decodes the image behind uri to a new bitmap that fits width by height, or null when it can't be
     * read. options, when given, is used for the decoding (its sample size is set here).
     */
    public static Bitmap getThumbnail(Context context, Uri uri, int width, int height, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            // The largest power of two that keeps both sides at least the asked size.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            Bitmap sampled = BitmapFactory.decodeStream(input, null, options);
            input.close();
            if (sampled == null) {
                return null;
            }
            // Fits inside width by height, keeping the aspect ratio.
            float scale = Math.min((float) width / sampled.getWidth(), (float) height / sampled.getHeight());
            Bitmap thumbnail = Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
                    Math.max(1, Math.round(sampled.getHeight() * scale)), true);
            if (thumbnail != sampled) {
                sampled.recycle();
            }
            return thumbnail;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
