package com.dravenex.boringkiller.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images sampled down (power-of-two inSampleSize) to fit in maxWidth x maxHeight.
 */
public class ImageDecoder {

    public static Bitmap decode(Context context, InputStream is, int maxWidth, int maxHeight)
            throws IOException {
        // A stream can be read only once, so bounds and pixels are both decoded from the bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // file:// and content:// both open through the ContentResolver.
    public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight)
            throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return decode(context, is, maxWidth, maxHeight);
        } finally {
            is.close();
        }
    }
}
