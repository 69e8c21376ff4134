/*
 * Binds a mixed list of search results into a RecyclerView. Items of view type 1 show a YouTube
 * video's title, a fixed "Youtube" label and its high-resolution thumbnail. Items of view type 0
 * inflate a native ad layout and register it for ad clicks. convert casts each list item to
 * SearchItem and passes it to bindSearchItem, which picks the binding by the holder's view type
 * and casts the item's data to match. The item decoration it supplies spaces cards evenly with a 4
 * dp gutter.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.api.services.youtube.model.SearchResult;
import com.cytedex.comic.model.SearchItem;
import com.cytedex.comic.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends DecoratedMultiItemAdapter {

    /**
     * Starts with an empty list; the two type-to-layout mappings must match the view types that
     * bindSearchItem switches on.
     */
    public SearchAdapter() {
        super(new ArrayList<SearchItem>());
        addItemType(1, R.layout.cz);
        addItemType(0, R.layout.bh);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Edge items get the full space on their outer side and half on the inner one, so
                // two neighbours' halves add up to the same gap as the edges: if 4 dp is 8 px, the
                // first item gets 8,8,8,4, a middle one 8,4,8,4 and the last 8,4,8,8.
                int space = DensityUtil.dpToPx(view.getContext(), 4);
                if (position == 0) {
                    outRect.set(space, space, space, space / 2);
                } else if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(space, space / 2, space, space);
                } else {
                    outRect.set(space, space / 2, space, space / 2);
                }
            }
        };
    }

    protected void bindSearchItem(BaseViewHolder holder, SearchItem item) {
        switch (holder.getItemViewType()) {
            case 0: {
                NativeAd nativeAd = (NativeAd) item.getData();
                LinearLayout view = holder.getView(R.id.ep);
                // The holder may be recycled from an earlier ad, so old ad views are cleared
                // before a fresh layout is inflated into the container.
                view.removeAllViews();
                LinearLayout adRoot = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.bg, view, false);
                view.addView(adRoot);
                ImageView adIcon = (ImageView) adRoot.findViewById(R.id.gp);
                TextView adTitle = (TextView) adRoot.findViewById(R.id.gq);
                MediaView adMedia = (MediaView) adRoot.findViewById(R.id.gt);
                TextView adBody = (TextView) adRoot.findViewById(R.id.gu);
                TextView adSocialContext = (TextView) adRoot.findViewById(R.id.gv);
                Button adCallToAction = (Button) adRoot.findViewById(R.id.gw);

                adTitle.setText(nativeAd.getAdTitle());
                adBody.setText(nativeAd.getAdBody());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                adMedia.setNativeAd(nativeAd);

                LinearLayout adChoiceContainer = (LinearLayout) view.findViewById(R.id.gs);
                AdChoicesView adChoicesView = new AdChoicesView(view.getContext(), nativeAd, true);
                adChoiceContainer.addView(adChoicesView);
                // The title, the call-to-action button and the whole container respond to taps on
                // the ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                clickableViews.add(view);
                nativeAd.registerViewForInteraction(view, clickableViews);
                break;
            }
            case 1: {
                // For this view type the data must be a YouTube SearchResult, or the cast fails.
                SearchResult result = (SearchResult) item.getData();
                holder.setText(android.support.v4.R.id.title, result.getSnippet().getTitle()).setText(R.id.fu, "Youtube");
                ImageView imageView = holder.getView(R.id.en);
                Glide.with(imageView.getContext()).load(result.getSnippet().getThumbnails().getHigh().getUrl()).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imageView);
                break;
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        bindSearchItem(holder, (SearchItem) o);
    }
}
