/*
 * Receives the bitmap that ImageLoadTask has just set on its still-present view.
 */
package com.dravenex.boringkiller.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onLoaded(Bitmap bitmap);
}
