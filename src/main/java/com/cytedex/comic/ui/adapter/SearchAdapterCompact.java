/*
 * Binds a mixed list of search results into a RecyclerView in a compact form. Items of view type 1
 * show a YouTube video's title and high-resolution thumbnail with the source label hidden. Items
 * of view type 0 inflate a native ad layout and register it for ad clicks. convert casts each list
 * item to SearchItem and hands it to bindSearchItem, which chooses the binding by the holder's
 * view type. The supplied item decoration spaces cards with a 4 dp gutter.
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

public class SearchAdapterCompact extends DecoratedMultiItemAdapter {

    /**
     * The type 1 and type 0 layouts registered here are the only view types bindSearchItem binds;
     * any other type is left unbound.
     */
    public SearchAdapterCompact() {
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
                // Inner edges get half the space, so neighbouring items together match the outer
                // margin. Integer halving means an odd size such as 5 px leaves inner gaps of 4 px
                // against 5 px edges. A list of one item counts as first and gets a half bottom
                // offset.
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
                // Clearing first keeps a recycled holder from stacking a second ad layout next to
                // the old one.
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

                // Searched through the container, which finds it inside the freshly added ad
                // layout.
                LinearLayout adChoiceContainer = (LinearLayout) view.findViewById(R.id.gs);
                AdChoicesView adChoicesView = new AdChoicesView(view.getContext(), nativeAd, true);
                adChoiceContainer.addView(adChoicesView);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                clickableViews.add(view);
                nativeAd.registerViewForInteraction(view, clickableViews);
                break;
            }
            case 1: {
                SearchResult result = (SearchResult) item.getData();
                holder.setText(android.support.v4.R.id.title, result.getSnippet().getTitle());
                // Hides the source label entirely rather than setting text on it.
                holder.setVisible(R.id.fu, false);
                ImageView imageView = holder.getView(R.id.en);
                // Glide caches both source and resized images on disk, crops to fill the view and
                // fades in when loaded.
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
