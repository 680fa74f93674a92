package com.jalreto.mmusia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Helpers shared by the cross-promotion screens.
 */
public final class MCommon {

    /**
     * Name of the drawable meant for the library's notifications; the host sets it before Init.
     */
    public static String iconFileName = null;

    private MCommon() {
    }

    /**
     * Reads a picture from the assets; null when it cannot be read.
     */
    public static Drawable getAssetDrawable(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            try {
                Bitmap b = BitmapFactory.decodeStream(is);
                // decodeStream gives null for data that is not a picture; that too returns null.
                return b == null ? null : new BitmapDrawable(context.getResources(), b);
            } finally {
                // Closed in finally, so the stream is freed even when decoding throws.
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the drawable into a new width x height picture; null in, null out.
     */
    public static Drawable getAssetDrawableResize(Context context, Drawable d, int width, int height) {
        if (d == null) {
            return null;
        }
        // Width and height must be above 0, or createBitmap throws.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The bounds are set for the drawing only, then given back.
        Rect old = new Rect(d.getBounds());
        // getBounds returns the drawable's own Rect, so without the copy old would change with
        // this call.
        d.setBounds(0, 0, width, height);
        d.draw(c);
        d.setBounds(old);
        return new BitmapDrawable(context.getResources(), b);
    }
}
