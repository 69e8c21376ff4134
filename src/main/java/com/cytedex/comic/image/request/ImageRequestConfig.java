/*
 * Fresco postprocessor that crops a decoded page bitmap by ImageUrl's state, so one downloaded
 * long image can be shown as two reader pages.
 */
package com.cytedex.comic.image.request;

import android.graphics.Bitmap;

import com.cytedex.comic.model.ImageUrl;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * How one reader page is requested: shown whole (state 0), or as the upper (1) or lower (2) half of
 * a long page split in two (ImageUrl.getState()). The progressive and low-res-first settings are
 * kept with it; a Fresco 1.10 postprocessor has no say over either.
 */
public class ImageRequestConfig extends BasePostprocessor {

    private final ImageUrl imageUrl;
    private boolean progressiveEnabled;
    private boolean lowResFirst;

    public ImageRequestConfig(ImageUrl imageUrl) {
        // The ImageUrl is read on every process call, so its state at decode time decides the
        // crop.
        this.imageUrl = imageUrl;
    }

    public void setProgressiveEnabled(boolean progressiveEnabled) {
        this.progressiveEnabled = progressiveEnabled;
    }

    public void setLowResFirst(boolean lowResFirst) {
        this.lowResFirst = lowResFirst;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        int state = imageUrl.getState();
        if (state != 1 && state != 2) {
            // Any other state keeps BasePostprocessor's handling of the whole bitmap.
            return super.process(source, bitmapFactory);
        }
        // Integer halving gives the lower half the odd row: height 1001 yields an upper part of
        // rows 0 to 499 and a lower part of 501 rows starting at 500.
        int half = source.getHeight() / 2;
        return state == 1
                ? bitmapFactory.createBitmap(source, 0, 0, source.getWidth(), half)
                : bitmapFactory.createBitmap(source, 0, half, source.getWidth(), source.getHeight() - half);
    }
}
