/*
 * Connects drawee views to a pipeline built by ImageFetcher instead of Fresco's global one, so
 * their loads go through that pipeline's Referer fetcher.
 */
package com.cytedex.comic.image;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class ImagePipelineHelper {

    /** Controller builders for drawee views that load through the given pipeline. */
    public static PipelineDraweeControllerBuilderSupplier newControllerBuilder(Context context, ImagePipelineFactory pipeline) {
        return new PipelineDraweeControllerBuilderSupplier(context, pipeline, null);
    }
}
