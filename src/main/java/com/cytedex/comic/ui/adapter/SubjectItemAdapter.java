/*
 * Binds the items of a subject list, each a ComicItem of one of three types: a comic with its
 * chapter count and cover, an embedded view, or an ad with price, sales and first image. Comic
 * cover requests carry a Referer header chosen from the comic's own data. createItemDecoration
 * spaces items so every row is separated by the same total gap.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectItemAdapter extends DecoratedMultiItemAdapter  {
    public SubjectItemAdapter() {
        super(new ArrayList<ComicItem>());
        // 1: comic, 3: ad, 2: view
        addItemType(1, R.layout.av);
        addItemType(3, R.layout.al);
        addItemType(2, R.layout.aj);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Edge items get a full margin on their outer side and half on the inner side;
                // middle items get half on top and bottom. Two neighbours therefore add up to one
                // full gap: with 4 dp, 2 + 2 = 4 between rows and 4 at the list ends.
                int position = parent.getChildAdapterPosition(view);
                int adapterCount = parent.getAdapter().getItemCount();
                int margin = DensityUtil.dpToPx(view.getContext(), 4);

                if (position == 0) {
                    outRect.set(margin, margin, margin, margin / 2);
                } else if (position == adapterCount - 1) {
                    outRect.set(margin, margin / 2, margin, margin);
                } else {
                    outRect.set(margin, margin / 2, margin, margin / 2);
                }
            }
        };
    }

    protected void bindItem(BaseViewHolder helper, final ComicItem item) {
        switch (helper.getItemViewType()) {
            case 1: {
                final Comic comic = (Comic) item.getData();

                // The template gets the chapter count as its format argument.
                String template = ComicApplication.instance.getResources().getString(R.string.c0);
                helper.setText(R.id.title, comic.name)
                        .setText(R.id.fu, String.format(template, comic.chaptersCount));

                ImageView imageView = (ImageView) helper.getView(R.id.en);
                String cover = comic.cover;
                // An empty cover skips the request; the title and count are still set.
                if (!TextUtils.isEmpty(cover)) {
                    GlideUrl glideUrl = new GlideUrl(cover, new Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            HashMap<String, String> headers = new HashMap<>();
                            // The referrer falls back in order: the comic's track URL, then the
                            // default for its source, and, if both are empty, one derived from the
                            // cover URL. Headers are built when Glide fetches, so they use the
                            // comic's values at that moment.
                            String referrer = TextUtils.isEmpty(comic.trackUrl) ? Comic.defaultReferrer(comic.source) : comic.trackUrl;
                            headers.put("Referer", TextUtils.isEmpty(referrer) ? Comic.referrerFromUrl(comic.cover) : referrer);
                            return headers;
                        }
                    });
                    Glide.with(imageView.getContext())
                            .load(glideUrl)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(imageView);
                }
            }
                break;

            case 2: {
                // The container is cleared so a recycled holder shows only this item's view.
                ViewGroup contentView = (ViewGroup) helper.getView(R.id.fc);
                contentView.removeAllViews();
                View view = (View) item.getData();
                // A View can belong to only one parent, so it is detached by clearing its previous
                // container before being added here.
                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeAllViews();
                contentView.addView(view);
            }
                break;

            case 3: {
                Ad ad = (Ad) item.getData();
                helper.setText(R.id.title, ad.title)
                        .setText(R.id.fj, "¥" + String.valueOf(ad.price))
                        .setText(R.id.fk, "销量" + String.valueOf(ad.sales));
                ImageView imageView = (ImageView) helper.getView(R.id.en);
                // Uses the first image, so an ad with an empty image list throws here.
                String cover = ad.images.get(0);
                Glide.with(imageView.getContext())
                        .load(cover)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(imageView);
            }
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        // Every item must be a ComicItem, since bindItem switches on its view type.
        bindItem(helper, (ComicItem) data);
    }
}
