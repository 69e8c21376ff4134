/*
 * Binds a list of comics mixed with ads: type 1 comic cards show a cover, a description, up to
 * four tags and an update badge; type 3 items are priced ads; type 2 items carry a prebuilt ad
 * View that is moved into a container; type 4 items are native ads. The update badge compares each
 * card's comic with the copy stored by setComics under the same comicId. getComicItems and
 * removeNonComicItems reduce the list to its type 1 items.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.ads.MediaView;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwipedComicHorizAdapter extends DecoratedMultiItemAdapter {

    /**
     * Latest known comics keyed by comicId, which each card is compared against on bind; setComics
     * replaces the whole map instead of merging into it.
     */
    private SparseArray<Comic> comicsById = new SparseArray<>();

    public SwipedComicHorizAdapter() {
        // The list starts empty; the types map to layouts as 1 comic, 3 priced ad, 2 prebuilt ad
        // view and 4 native ad.
        super(new ArrayList<ComicItem>());
        addItemType(1, R.layout.aw);
        addItemType(3, R.layout.al);
        addItemType(2, R.layout.aj);
        addItemType(4, R.layout.bh);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets dp4 on both sides; inner edges get half of it so neighbours end
                // up dp4 apart, while the first item's top and the last item's bottom get the full
                // dp4. With dp4 = 8px, middle items get 8, 4, 8, 4.
                int pos = parent.getChildAdapterPosition(view);
                int dp4 = DensityUtil.dpToPx(view.getContext(), 4);
                if (pos == 0) {
                    outRect.set(dp4, dp4, dp4, dp4 / 2);
                } else if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(dp4, dp4 / 2, dp4, dp4);
                } else {
                    outRect.set(dp4, dp4 / 2, dp4, dp4 / 2);
                }
            }
        };
    }

    /**
     * Returns null if no comic with that id has been stored.
     */
    public Comic getComic(int comicId) {
        return comicsById.get(comicId);
    }

    public void setComics(SparseArray<Comic> comics) {
        this.comicsById = comics;
    }

    protected void bindComicItem(BaseViewHolder holder, ComicItem item) {
        switch (holder.getItemViewType()) {
            case 1:
                final Comic c = (Comic) item.getData();
                final ImageView cover = (ImageView) holder.getView(R.id.en);
                // A missing description is replaced by a placeholder string.
                holder.setText(android.support.v4.R.id.title, c.name)
                        .setText(R.id.f8, TextUtils.isEmpty(c.description) ? mContext.getString(R.string.c_) : c.description);
                // With an empty cover URL no load is started, and the previous comic's cover and
                // load are cleared.
                if (!TextUtils.isEmpty(c.cover)) {
                    com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(c.cover,
                            new com.bumptech.glide.load.model.Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            String referrer;
                            if (TextUtils.isEmpty(c.trackUrl)) {
                                referrer = Comic.defaultReferrer(c.source);
                            } else {
                                referrer = c.trackUrl;
                            }

                            headers.put("Referer", TextUtils.isEmpty(referrer) ? Comic.referrerFromUrl(c.cover) : referrer);

                            return headers;
                        }
                    });
                    Glide.with(cover.getContext())
                            .load(glideUrl)
                            .crossFade()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(cover);
                } else {
                    Glide.clear(cover);
                }
                ViewGroup tagContainer = (ViewGroup) holder.getView(R.id.f9);
                // Tag views are rebuilt from scratch on each bind because holders are recycled.
                tagContainer.removeAllViews();
                // One LayoutParams object is shared by every tag view in this bind, so all of them
                // get the same 4dp side margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = DensityUtil.dpToPx(ComicApplication.instance, 4);
                // At most four non-empty tags are shown, and empty ones don't count toward the
                // four; e.g. [a, null, b, c, d, e] shows a, b, c and d. With no tags at all, a
                // non-empty genre is shown as a single tag.
                if (c.tags != null && c.tags.length > 0) {
                    int tagPos = 0;
                    for (String tag : c.tags) {
                        if (!TextUtils.isEmpty(tag) && tagPos < 4) {
                            View v = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.cp, null);
                            TextView t = v.findViewById(R.id.ik);
                            t.setText(tag);
                            params.setMargins(margin, 0, margin, 0);
                            t.setLayoutParams(params);
                            tagContainer.addView(v);
                            tagPos++;
                        }
                    }
                } else if (!TextUtils.isEmpty(c.genre)) {
                    View v = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.cp, null);
                    TextView t = v.findViewById(R.id.ik);
                    params.setMargins(margin, 0, margin, 0);
                    t.setLayoutParams(params);
                    t.setText(c.genre);
                    tagContainer.addView(v);
                }

                Comic fromSrc = comicsById.get(c.comicId);
                Logger.log("SwipedComicHorizAdapter", "refreshData = %s", fromSrc != null ? String.valueOf(fromSrc.hashCode()) : "null");
                if (fromSrc != null) {
                    Logger.log("SwipedComicHorizAdapter", "Update tag = %s,pos = %s,id = %s", fromSrc.updateAt > c.updateAt, holder.getAdapterPosition(), c.comicId);
                    // The badge shows only when the stored copy is newer and this card's updateAt
                    // is nonzero; e.g. stored 200 against card 150 shows it, a card with 0 never
                    // shows it, and no stored copy hides it.
                    if (fromSrc.updateAt > c.updateAt && c.updateAt != 0) {
                        holder.setVisible(R.id.fw, true);
                    } else {
                        holder.setVisible(R.id.fw, false);
                    }
                } else {
                    holder.setVisible(R.id.fw, false);
                }

                break;
            case 3:
                Ad ad = (Ad) item.getData();
                holder
                        .setText(android.support.v4.R.id.title, ad.title)
                        .setText(R.id.fj, String.format(mContext.getString(R.string.fu), String.valueOf(ad.price)))
                        .setText(R.id.fk, String.format(mContext.getString(R.string.e6), String.valueOf(ad.sales)))
                ;
                // The price and sales lines are hidden when zero, even though their text is set
                // just above.
                holder.setVisible(R.id.fj, ad.price != 0.0);
                holder.setVisible(R.id.fk, ad.sales != 0);
                ImageView adCover = (ImageView) holder.getView(R.id.en);
                String coverUrl = ad.hCover();
                Glide
                        .with(adCover.getContext())
                        .load(coverUrl)
                        .crossFade()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(adCover);
                break;
            case 2:
                ViewGroup adContainer = (ViewGroup) holder.getView(R.id.fc);
                // A View can have only one parent, so its old parent is emptied before the View is
                // added to this container.
                adContainer.removeAllViews();
                View v = (View) item.getData();
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeAllViews();
                }
                adContainer.addView(v);
                break;
            case 4:
                // Add the Native Ad to your view.
                com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) item.getData();

                // Add the AdView to your view hierarchy.
                LinearLayout adContainerFaceBook = (LinearLayout) holder.getView(R.id.ep);
                // Removing old children first keeps a recycled holder from showing two ads.
                adContainerFaceBook.removeAllViews();

                LinearLayout adView = (LinearLayout) LayoutInflater.from(adContainerFaceBook.getContext()).inflate(R.layout.bg, adContainerFaceBook, false);
                adContainerFaceBook.addView(adView);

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

                LinearLayout adChoicesContainer = (LinearLayout) adContainerFaceBook.findViewById(R.id.gs);
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(adContainerFaceBook.getContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(adContainerFaceBook);
                nativeAd.registerViewForInteraction(adContainerFaceBook, clickableViews);

                break;
        }
    }

    public List<ComicItem> getComicItems() {
        // Builds a new list, so changing it doesn't change the adapter's data, though the items
        // themselves are shared.
        List<ComicItem> comicItems = new ArrayList<>();
        for (ComicItem ci : (List<ComicItem>) getData()) {
            if (ci.getItemType() == 1) {
                comicItems.add(ci);
            }
        }
        return comicItems;
    }

    public void removeNonComicItems() {
        // getItemCount is read again on every pass, and i-- after a removal re-checks the index
        // the next item moved into; e.g. removing index 2 shifts item 3 down to 2, which is
        // checked next.
        for (int i = 0; i < getItemCount(); i++) {
            ComicItem ci = (ComicItem) getItem(i);
            if (ci.getItemType() == 3
                    || ci.getItemType() == 2
                    || ci.getItemType() == 4) {
                remove(i--);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindComicItem(helper, (ComicItem) item);
    }
}
