/*
 * Binds reader list items of three view types: type 1 pages are loaded through the image pipeline,
 * type 2 native ads are inflated and registered for clicks, and type 3 items carry a ready-made
 * View that is moved into a container. convert sends each item through bindPageItem, which
 * dispatches on view type. loadImage reads the scroll direction, display mode, progressive and
 * low-res flags, tap listener and controller builder suppliers on every bind, so the supplier
 * matching the current longImage value must be set before any page binds. displayMode also decides
 * which decoration createItemDecoration returns.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.ads.MediaView;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.image.request.ImageRequestConfig;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.ui.customview.GestureCallback;
import com.cytedex.comic.ui.customview.photo.PhotoDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays comic pages
 */

public class ComicPageAdapter extends DecoratedMultiItemAdapter<TypedItem, BaseViewHolder> {

    /**
     * Receives lazy pages whose URLs still have to be resolved; when it is null, loadImage returns
     * without requesting anything and the page stays unloaded.
     */
    private ComicPageAdapter.ImageLoadListener imageLoadListener;
    private boolean vertical;
    /**
     * Picks which controller builder supplier loadImage uses, the long one or the normal one.
     */
    private boolean longImage;
    private boolean progressiveEnabled;
    private boolean lowResFirst;
    /**
     * 0 shows pages with no gaps and tells the photo view when an image is set; 1 adds 10px gaps
     * and sizes each view to its image's aspect ratio; any other value gets no decoration and no
     * controller listener.
     */
    private int displayMode;
    private GestureCallback tapListener;
    private com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier normalControllerBuilder;
    private com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier longControllerBuilder;

    public ComicPageAdapter(List<TypedItem> data, boolean longImage) {
        super(data);
        // Type 1 is a page, 2 a native ad and 3 a prebuilt view; types 2 and 3 share the same
        // container layout.
        addItemType(1, R.layout.bs);
        addItemType(2, R.layout.bh);
        addItemType(3, R.layout.bh);
        this.longImage = longImage;
    }

    /**
     * A View can have only one parent, so before the item's View is added here its old parent is
     * emptied completely, which removes that parent's other children too.
     */
    private void bindViewContainer(BaseViewHolder holder, TypedItem item) {
        ViewGroup adContainer = (ViewGroup) holder.getView(R.id.ep);
        adContainer.removeAllViews();
        View view = (View) item.getData();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        adContainer.addView(view);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        // A new decoration is built on each call, and null comes back for display modes other than
        // 0 and 1.
        RecyclerView.ItemDecoration decoration = null;
        switch (displayMode) {
            case 0:
                if (decoration == null) {
                    decoration = new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            outRect.set(0, 0, 0, 0);
                        }
                    };
                }
                break;
            case 1:
                if (decoration == null) {
                    decoration = new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // vertical is read on every layout pass, so the gap follows the
                            // current direction: 10px above and below when vertical, left and
                            // right otherwise.
                            if (vertical) {
                                outRect.set(0, 10, 0, 10);
                            } else {
                                outRect.set(10, 0, 10, 0);
                            }
                        }
                    };
                }
                break;
        }
        return decoration;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void loadImage(BaseViewHolder holder, final ImageUrl imageUrl) {
        // A lazy page has no usable URL yet, so the listener is asked once; setting loading first
        // keeps repeated binds during scrolling from sending duplicate requests, and no controller
        // is set on this pass.
        if (imageUrl.isLazy()) {
            if (!imageUrl.isLoading() && imageLoadListener != null) {
                imageUrl.setLoading(true);
                imageLoadListener.onLazyImageRequested(imageUrl);
            }
            return;
        }

        final PhotoDraweeView photoView = (PhotoDraweeView) holder.getView(R.id.h9);
        // Scroll mode 0 is vertical reading and 1 is horizontal.
        photoView.setScrollMode(vertical ? 0 : 1);
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder;
        if (longImage) {
            // get() hands back a builder from the supplier; its listener, old controller and
            // requests are set below before build().
            controllerBuilder = longControllerBuilder.get();
            Logger.log(TAG, "Long Image...");
        } else {
            controllerBuilder = normalControllerBuilder.get();
            Logger.log(TAG, "Normal Image...");
        }
        photoView.setTapListener(tapListener);
        switch (displayMode) {
            // onImageLoaded receives the page id only when a final image actually arrives, not on
            // failure.
            case 0:
                photoView.setScrollMode(vertical ? 0 : 1);
                controllerBuilder.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            photoView.onImageLoaded(imageUrl.getId());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        Logger.log(ComicPageAdapter.class.getSimpleName(), "failure = %s", id);
                    }
                });
                break;
            case 1:
                controllerBuilder.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            // Mode 1 sets the size along the scroll axis to wrap and gives the
                            // view the image's width divided by height, e.g. 800x1200 gives about
                            // 0.667, so a 1080px-wide vertical page becomes about 1620px tall.
                            if (vertical) {
                                photoView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            } else {
                                photoView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            }
                            photoView.setAspectRatio(imageInfo.getWidth() / (float) imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        Logger.log(ComicPageAdapter.class.getSimpleName(), "failure = %s", id);
                    }
                });
                break;
            default:
                break;
        }

        // Each candidate URL becomes one request, and setFirstAvailableImageRequests shows the
        // first one in order that can be served.
        String[] imageUrls = imageUrl.getUrl();

        com.facebook.imagepipeline.request.ImageRequest[] imageRequests = new com.facebook.imagepipeline.request.ImageRequest[imageUrls.length];
        for (int i = 0; i != imageUrls.length; i++) {
            final String url = imageUrls[i];
            com.facebook.imagepipeline.request.ImageRequestBuilder reqBuilder = com.facebook.imagepipeline.request.ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url));
            ImageRequestConfig config = new ImageRequestConfig(imageUrl);
            config.setProgressiveEnabled(progressiveEnabled);
            config.setLowResFirst(lowResFirst);
            reqBuilder.setPostprocessor(config);
            // Pages whose getSize() is above ComicApplication.screenArea are decoded at screen
            // size, with width and height swapped for horizontal reading.
            if (imageUrl.getSize() > ComicApplication.screenArea) {
                reqBuilder.setResizeOptions(vertical ?
                        new com.facebook.imagepipeline.common.ResizeOptions(ComicApplication.screenWidth, ComicApplication.screenHeight) :
                        new com.facebook.imagepipeline.common.ResizeOptions(ComicApplication.screenHeight, ComicApplication.screenWidth));
            }
            reqBuilder.setRequestListener(new com.facebook.imagepipeline.listener.BaseRequestListener() {
                @Override
                public void onRequestSuccess(com.facebook.imagepipeline.request.ImageRequest request, String callerContext, boolean isFinal) {
                    // Stores the candidate that succeeded back on the ImageUrl.
                    imageUrl.setUrl(url);
                }
            });
            imageRequests[i] = reqBuilder
                    .build();
        }
        // Passing the view's old controller lets a recycled view reuse it, and tap-to-retry lets a
        // failed page be reloaded by tapping it.
        controllerBuilder.setOldController(photoView.getController()).setTapToRetryEnabled(true);
        photoView.setController(
                controllerBuilder
                        .setFirstAvailableImageRequests(imageRequests)
                        .build());
    }

    protected void bindPageItem(BaseViewHolder holder, TypedItem item) {
        // Switches on the view types registered in the constructor; any other type binds nothing.
        switch (holder.getItemViewType()) {
            case 1:
                ImageUrl imageUrl = (ImageUrl) item.getData();
                loadImage(holder, imageUrl);
                break;
            case 2:
                bindAdItem(holder, item);
                break;
            case 3:
                bindViewContainer(holder, item);
                break;
        }
    }

    public void setNormalControllerBuilder(com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier normalControllerBuilder) {
        this.normalControllerBuilder = normalControllerBuilder;
    }

    public void setTapListener(GestureCallback tapListener) {
        this.tapListener = tapListener;
    }

    public void setLongImage(Boolean longImage) {
        this.longImage = longImage;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Linear scan that skips non-page items; the first page with a matching id wins, and -1 means
     * no page has that id.
     */
    public int findPositionById(int id) {
        for (int i = 0, size = getItemCount(); i < size; i++) {
            if (getItem(i).getData() instanceof ImageUrl
                    && ((ImageUrl) getItem(i).getData()).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void bindAdItem(BaseViewHolder holder, TypedItem item) {
        // Add the Native Ad to your view.
        com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) item.getData();

        // Add the AdView to your view hierarchy.
        LinearLayout adContainer = (LinearLayout) holder.getView(R.id.ep);
        // Horizontal reading stretches the ad to the full page height, while vertical reading lets
        // it take its natural height.
        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        if (!vertical) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Clears the ad left over from a recycled holder before a fresh ad layout is inflated.
        adContainer.removeAllViews();

        LinearLayout adView = (LinearLayout) LayoutInflater.from(adContainer.getContext()).inflate(R.layout.bg, adContainer, false);
        adContainer.addView(adView);

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.gp);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.gq);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.gt);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.gu);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.gv);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.gw);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Download and display the ad icon.
        com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // Download and display the cover image.
        nativeAdMedia.setNativeAd(nativeAd);

        // The AdChoices view goes into the freshly inflated layout, so rebinding doesn't pile up
        // AdChoices views from earlier binds.
        LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.gs);
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(adContainer.getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // The container itself is in the list too, so a tap anywhere on the ad counts as a click.
        clickableViews.add(adContainer);
        nativeAd.registerViewForInteraction(adContainer, clickableViews);
    }

    public void setLongControllerBuilder(com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier longControllerBuilder) {
        this.longControllerBuilder = longControllerBuilder;
    }

    public void setProgressiveEnabled(boolean progressiveEnabled) {
        this.progressiveEnabled = progressiveEnabled;
    }

    public void setLowResFirst(boolean lowResFirst) {
        this.lowResFirst = lowResFirst;
    }

    /**
     * Lets the reader resolve a lazy page; loadImage calls it at most once per page for as long as
     * isLoading stays true.
     */
    public interface ImageLoadListener {
        void onLazyImageRequested(ImageUrl imageUrl);
    }

    @Override
    protected void convert(BaseViewHolder helper, TypedItem item) {
        bindPageItem(helper, item);
    }

}
