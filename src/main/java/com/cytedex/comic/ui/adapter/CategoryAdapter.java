/*
 * Binds categories into cells showing the name and a center-cropped cover from Glide. For covers
 * on one particular image host the request carries a Referer header; other covers are requested
 * without extra headers.
 */
package com.cytedex.comic.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.model.Category;

import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter extends SimpleQuickAdapter  {
    public CategoryAdapter() {
        super(R.layout.aq);
    }

    protected void bindCategory(BaseViewHolder helper, final Category category) {
        helper.setText(R.id.title, category.name);
        ImageView imageView = (ImageView) helper.getView(R.id.en);

        String coverUrl = category.cover;
        // An empty or null cover skips the image request completely and only the title is set.
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(imageView.getContext())
                    .load(new GlideUrl(coverUrl, new Headers() {
                        @Override
                        public Map<String, String> getHeaders() {
                            // Headers are built when Glide fetches the image, reading the
                            // category's cover at that moment rather than the coverUrl local.
                            HashMap<String, String> headers = new HashMap<>();
                            if (category.cover.contains("images.dmzj.com")) {
                                headers.put("Referer", "http://manhua.dmzj.com/");
                            }
                            return headers;
                        }
                    }))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
            bindCategory(helper, (Category) data);
    }
}
