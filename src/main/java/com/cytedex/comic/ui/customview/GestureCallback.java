/*
 * Receives taps, double taps and long presses from a reader page, in view coordinates.
 */
package com.cytedex.comic.ui.customview;

/**
 * Taps on a reader page (PhotoDraweeView), at view coordinates.
 */
public interface GestureCallback {

    void onSingleTap(float x, float y);

    void onDoubleTap(float x, float y);

    void onLongPress(float x, float y);
}
