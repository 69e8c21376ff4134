/*
 * Builds the home feed from BlockItems of five types: a horizontal strip of subjects, a comic
 * subject grid, an ad subject grid, an arbitrary view, and a native ad. onCreateViewHolder sets up
 * each nested RecyclerView once per holder, giving it a layout manager and, for the strip, a
 * spacing decoration. bindBlock then builds a fresh child adapter with its own click handling on
 * every bind. A subject click opens either a detail screen or an action URL. removeAdItems strips
 * the ad, view and native-ad blocks and keeps subjects and comic grids.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.umeng.analytics.MobclickAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.adapter.item.BlockItem;
import com.cytedex.comic.ui.adapter.item.ComicItem;
import com.cytedex.comic.ui.customview.SpaceItemDecoration;
import com.cytedex.comic.util.AppUtils;
import com.cytedex.comic.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends DecoratedMultiItemAdapter {
    public HomeAdapter() {
        super(new ArrayList<BlockItem>());
        // 1: subjects, 2: comic subject, 3: ad subject, 4: view, 5: native ad
        addItemType(1, R.layout.bn);
        addItemType(2, R.layout.cm);
        addItemType(3, R.layout.cm);
        addItemType(4, R.layout.aj);
        addItemType(5, R.layout.bh);
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int adapterCount = parent.getAdapter().getItemCount();
                int margin = DensityUtil.dpToPx(view.getContext(), 4);

                if (position == adapterCount - 1) {
                    outRect.set(margin, margin / 2, margin, margin / 2);
                }
            }
        };
    }

    protected void bindBlock(BaseViewHolder helper, final BlockItem item) {
        switch (helper.getItemViewType()) {
            case 1: {
                // The layout manager and spacing for this list were set once in
                // onCreateViewHolder, so binding only swaps in a new adapter.
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.f6);
                final ArrayList<Subject> subjects = (ArrayList<Subject>) item.getData();
                final SubjectAdapter subjectAdapter = new SubjectAdapter();
                // A fresh SubjectAdapter per bind means a recycled holder never shows the previous
                // block's subjects.
                subjectAdapter.addData(0, subjects);
                subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            Subject subject = (Subject) subjectAdapter.getItem(position);
                            // A subject without an action URL opens its first comic, shown with
                            // the subject's cover. A subject with no comics throws here, and the
                            // catch below swallows it, so the click does nothing.
                            if (TextUtils.isEmpty(subject.actionUrl)) {
                                Comic comic = subject.comics.get(0);
                                comic.cover = subject.cover;
                                DetailActivity.start(view.getContext(), comic);
                            } else {
                                AppUtils.openUrl(view.getContext(), subject.actionUrl);
                            }
                        } catch (Exception ignore) {ignore.printStackTrace(); }
                    }
                });
                recyclerView.setAdapter(subjectAdapter);
            }
                break;

            case 3: {
                // Hides the header view that onCreateViewHolder registered for child clicks, so ad
                // grids show no such control.
                helper.setVisible(R.id.fm, false);

                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.ij);
                final Subject subject = (Subject) item.getData();
                final GridLayoutManager gridLayoutManager = (android.support.v7.widget.GridLayoutManager) recyclerView.getLayoutManager();
                // The span count is reset on every bind because the holder is reused for subjects
                // with different ad counts. One or two ads give that many columns, and three or
                // more give 3. No ads keep one column, since GridLayoutManager rejects a span
                // count below 1.
                if (subject.ads.size() < 3) {
                    gridLayoutManager.setSpanCount(Math.max(1, subject.ads.size()));
                } else {
                    gridLayoutManager.setSpanCount(3);
                }
                // The span count is passed as the column count, so a subject with a single ad gets
                // AdAdapter's horizontal cover.
                final AdAdapter adAdapter = new AdAdapter(R.layout.al, gridLayoutManager.getSpanCount());
                adAdapter.addData(subject.ads);
                recyclerView.setAdapter(adAdapter);
                helper.setText(R.id.fl, subject.name);
                adAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            Ad ad = (Ad) adAdapter.getItem(position);
                            AppUtils.openUrl(view.getContext(), ad.trackUrl);
                            // Besides opening the ad's track URL, each click records an analytics
                            // event.
                            MobclickAgent.onEvent(ComicApplication.instance, "Featured_Ad_Click");
                        } catch (Exception ignore) {ignore.printStackTrace(); }
                    }
                });
            }
                break;

            case 2: {
                final RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.ij);
                final Subject subject = (Subject) item.getData();

                final SubjectItemAdapter subjectItemAdapter = new SubjectItemAdapter();
                List<ComicItem> data = new ArrayList(subject.comics.size());
                for (Comic comic : subject.comics) {
                    // Each comic is wrapped with item type 1 so SubjectItemAdapter binds it with
                    // its comic layout.
                    data.add(new ComicItem(1, comic));
                }
                subjectItemAdapter.addData(data);
                recyclerView.setAdapter(subjectItemAdapter);

                helper.setText(R.id.fl, subject.name);
                subjectItemAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            ComicItem comicItem = (ComicItem) subjectItemAdapter.getItem(position);
                            // Only comic items react to clicks; ad or view items in the same list
                            // are ignored here.
                            if (comicItem.getData() instanceof Comic) {
                                Comic comic = (Comic) comicItem.getData();
                                if (TextUtils.isEmpty(comic.actionUrl)) {
                                    DetailActivity.start(view.getContext(), comic);
                                } else {
                                    AppUtils.openUrl(view.getContext(), comic.actionUrl);
                                }
                            }
                        } catch (Exception ignore) {ignore.printStackTrace(); }
                    }
                });
            }
                break;

            case 4: {
                ViewGroup contentView = (ViewGroup) helper.getView(R.id.fc);
                // Clears whatever view a previous bind placed in this holder.
                contentView.removeAllViews();
                View view = (View) item.getData();
                // A View may have only one parent and addView throws otherwise, so the view is
                // detached from its old container first. This clears every child of that
                // container, not just this view.
                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeAllViews();
                contentView.addView(view);
            }
                break;

            case 5: {
                NativeAd ad = (NativeAd) item.getData();
                LinearLayout adContainer = (LinearLayout) helper.getView(R.id.ep);

                // A new ad layout is inflated on every bind; clearing first stops a recycled
                // holder from stacking several ad views.
                adContainer.removeAllViews();
                LinearLayout adView = (LinearLayout) LayoutInflater.from(adContainer.getContext()).inflate(R.layout.bg, adContainer, false);
                adContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.gp);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.gq);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.gt);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.gu);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.gv);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.gw);

                nativeAdTitle.setText(ad.getAdTitle());
                nativeAdBody.setText(ad.getAdBody());
                nativeAdSocialContext.setText(ad.getAdSocialContext());
                nativeAdCallToAction.setText(ad.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);

                nativeAdMedia.setNativeAd(ad);

                // Add adChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.gs);
                AdChoicesView adChoicesView = new AdChoicesView(adContainer.getContext(), ad, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(adContainer);
                // Registers the container, title and call-to-action button as the ad's clickable
                // views, so the ad library handles their clicks and impressions.
                ad.registerViewForInteraction(adContainer, clickableViews);
            }
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        // Every item must be a BlockItem, since bindBlock switches on its view type.
        bindBlock(helper, (BlockItem) data);
    }

    public void removeAdItems() {
        for (int i=0; i<getItemCount(); i++) {
            BlockItem item = (BlockItem) getItem(i);
            // Types 3, 4 and 5 are removed and types 1 and 2 stay. For types [1, 3, 4, 2], index 1
            // is removed, the loop revisits index 1 and removes the 4, leaving [1, 2].
            if (item.getItemType() == 3 || item.getItemType() == 4 || item.getItemType() == 5) {
                remove(i);
                // the next item has moved into this position
                i--;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent class creates the holder; each nested RecyclerView is configured once here
        // rather than on every bind, so decorations are never added twice.
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 1: {
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.f6);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parent.getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                int spacing = recyclerView.getResources().getDimensionPixelOffset(R.dimen.p);
                // The gap between subjects comes from a dimension resource, so it can differ per
                // screen configuration.
                recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
            }
                break;

            case 2:
            case 3:
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.ij);
                recyclerView.setHasFixedSize(true);
                // Comic and ad grids start with 3 vertical columns; ad grids reset the span count
                // on each bind.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(parent.getContext(), 3);
                gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(gridLayoutManager);

                // Makes taps on this header view reach the adapter's item-child click listener
                // instead of counting as an item click.
                holder.addOnClickListener(R.id.fm);
                break;
        }
        return holder;
    }
}
