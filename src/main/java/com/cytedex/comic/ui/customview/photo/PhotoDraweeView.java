/*
 * Zooms and pans a reader page through a matrix that onDraw applies before the drawee draws. Touch
 * events go to a ScaleGestureDetector for pinches and a GestureDetector for taps, double taps and
 * drags. Both paths end in zoomTo or moveBy, which share the scale and translation fields and
 * rebuild the matrix. Scale stays between 1 and 3, and translation stays between the view size
 * times (1 - scale) and 0, so the content always covers the view. The host sets the scroll mode
 * and calls onImageLoaded with each page id, so a new image starts unzoomed.
 */
package com.cytedex.comic.ui.customview.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.cytedex.comic.ui.customview.GestureCallback;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A reader page: a Fresco drawee that zooms (pinch, or double tap between 1x and 2x), pans while
 * zoomed, and reports taps. While zoomed it keeps the list from scrolling until the page's edge
 * is reached along the scroll axis (scroll mode 0 vertical, 1 horizontal).
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    /**
     * Rebuilt only in moveBy, from the scale and translation fields.
     */
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private int scrollMode;
    /**
     * Starts at -1 so the first image loaded counts as new.
     */
    private int imageId = -1;
    private GestureCallback tapListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onDoubleTap(e.getX(), e.getY());
                }
                // A double tap toggles the zoom: a zoomed page goes back to 1x, and an unzoomed
                // one zooms to 2x around the tap.
                if (scale > 1f) {
                    zoomTo(1f, e.getX(), e.getY());
                } else {
                    zoomTo(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onLongPress(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Only a zoomed page pans; the detector's distances point opposite to the finger's
                // movement, hence the negation.
                if (scale > 1f && moveBy(-dx, -dy)) {
                    // at the edge the list takes the drag on to the next page
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so multiplying accumulates
                // the total zoom; zoomTo then clamps it to the range 1 to 3.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setTapListener(GestureCallback tapListener) {
        this.tapListener = tapListener;
    }

    /** A new image (another page id) is shown unzoomed. */
    public void onImageLoaded(int imageId) {
        // The same id again, for example when the drawee reloads the page, keeps the current zoom.
        if (imageId != this.imageId) {
            this.imageId = imageId;
            zoomTo(1f, 0, 0);
        }
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        // Example: at scale 1 with translation 0, a double tap at (300, 400) zooming to 2x gives
        // translation (-300, -400), which keeps that point under the finger.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        // keeps the content point under the focus in place
        translateX = focusX - (focusX - translateX) * newScale / scale;
        translateY = focusY - (focusY - translateY) * newScale / scale;
        scale = newScale;
        // Clamps the new translation and redraws; zooming out to 1 forces translation to 0, since
        // the minimum and maximum are then both 0.
        moveBy(0, 0);
    }

    /** Pans within the zoomed content; true when the scroll-axis edge stopped the move. */
    private boolean moveBy(float dx, float dy) {
        // The lowest allowed offset; for example, width 1000 at 2x gives -1000, which lines the
        // content's right edge up with the view's right edge.
        float minX = getWidth() * (1 - scale);
        float minY = getHeight() * (1 - scale);
        float x = Math.max(minX, Math.min(0, translateX + dx));
        float y = Math.max(minY, Math.min(0, translateY + dy));
        // A clamped value differs from the requested one, and only the list's scroll axis counts:
        // y in mode 0, x otherwise.
        boolean atEdge = scrollMode == 0 ? y != translateY + dy : x != translateX + dx;
        translateX = x;
        translateY = y;
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        invalidate();
        return atEdge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // && binds tighter than ||, so a second finger always claims the touch, while a first
        // finger claims it only on a zoomed page; drags on an unzoomed page still scroll the list.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN && scale > 1f) {
            // a pinch, or a drag on a zoomed page, is the page's until it pans to an edge
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, whatever the detectors
        // did with the event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the zoom matrix from affecting later drawing on the same
        // canvas.
        int saved = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
