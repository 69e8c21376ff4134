/*
 * Builds Fresco pipeline configurations whose network layer is an OkHttp fetcher. newConfig wires
 * a RefererFetcher for the given ImageUriBuilder and applies the shared poolFactory, create wraps
 * that config in a factory of its own, and each fetch asks the builder for a Referer before
 * queueing the request on RestClient.CLIENT.
 */
package com.cytedex.comic.image;

import android.content.Context;

import com.cytedex.comic.api.RestClient;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds Fresco image pipelines whose network requests send the Referer an ImageUriBuilder gives.
 */
public class ImageFetcher {


    /** The memory pools of every pipeline built here; null keeps Fresco's own (native memory). */
    public static PoolFactory poolFactory;

    /**
     * A pipeline of its own, e.g. for one chapter's pages; downsampleEnabled lets it decode pages
     * larger than the screen at the ResizeOptions they ask for.
     */
    public static ImagePipelineFactory create(Context context, ImageUriBuilder uriBuilder, boolean downsampleEnabled) {
        return new ImagePipelineFactory(newConfig(context, uriBuilder, downsampleEnabled));
    }

    public static ImagePipelineConfig newConfig(Context context, ImageUriBuilder uriBuilder, boolean downsampleEnabled) {
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(downsampleEnabled)
                .setNetworkFetcher(new RefererFetcher(uriBuilder));
        // poolFactory is read at build time, so assigning it later leaves pipelines built earlier
        // on their old pools.
        if (poolFactory != null) {
            builder.setPoolFactory(poolFactory);
        }
        return builder.build();
    }

    /**
     * Fresco network fetcher that issues every image request through OkHttp, adding a Referer
     * header when the ImageUriBuilder supplies one.
     */
    private static class RefererFetcher extends BaseNetworkFetcher<FetchState> {

        private final ImageUriBuilder uriBuilder;

        RefererFetcher(ImageUriBuilder uriBuilder) {
            this.uriBuilder = uriBuilder;
        }

        @Override
        public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
            return new FetchState(consumer, context);
        }

        @Override
        public void fetch(FetchState fetchState, final Callback callback) {
            String url = fetchState.getUri().toString();
            Request.Builder request = new Request.Builder().url(url);
            // null means no header, e.g. a URL with no host and no trackUrl.
            String referrer = uriBuilder.getReferrer(url);
            if (referrer != null) {
                request.header("Referer", referrer);
            }
            // enqueue runs the call on OkHttp's threads and reports back through the Fresco
            // callback.
            RestClient.CLIENT.newCall(request.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Any status outside 200–299 becomes an IOException naming the code and
                        // URL, e.g. "HTTP 403 for ...".
                        if (!response.isSuccessful()) {
                            callback.onFailure(new IOException("HTTP " + response.code() + " for " + call.request().url()));
                        } else {
                            // contentLength is -1 when the server sends no length, and that -1 is
                            // passed on as is.
                            callback.onResponse(response.body().byteStream(), (int) response.body().contentLength());
                        }
                    } catch (IOException e) {
                        callback.onFailure(e);
                    } finally {
                        // The response is closed once onResponse returns, so the stream must be
                        // read fully within that call.
                        response.close();
                    }
                }
            });
        }
    }
}
