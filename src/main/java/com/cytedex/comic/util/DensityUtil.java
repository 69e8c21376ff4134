/*
 * View and drawable helpers: dp-to-pixel conversion, rendering any Drawable into a Bitmap, making
 * a view visible, and hit-testing a touch against a rectangle.
 */
package com.cytedex.comic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel, e.g. 16 dp at density 2.625 is 42.0, which gives 42.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The drawable's bitmap, or the drawable drawn at its intrinsic size (at least 1x1). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a copy, so drawing on it changes the
            // drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain colour, report -1. The floor of 1
        // keeps createBitmap from getting a size of zero or less.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the drawable's bounds, so they are set to the bitmap's size first. The
        // drawable keeps these bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /** Whether the touch lies in the region (window pixels). */
    public static boolean isInRegion(MotionEvent event, RectF region) {
        // getX and getY are relative to the view that received the event. RectF.contains counts
        // the left and top edges as inside and the right and bottom edges as outside.
        return region.contains(event.getX(), event.getY());
    }
}
