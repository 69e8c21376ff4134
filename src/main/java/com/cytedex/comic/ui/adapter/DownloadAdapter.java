/*
 * Binds downloaded comics as a title plus a center-cropped cover from Glide. Each cover request
 * sends a Referer header built from the download's track URL.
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
import com.cytedex.comic.dao.Download;

import java.util.HashMap;
import java.util.Map;

public class DownloadAdapter extends SimpleQuickAdapter  {
    public DownloadAdapter() {
        super(R.layout.bf);
    }

    protected void bindDownload(BaseViewHolder helper, final Download download) {
        ImageView imageView = (ImageView) helper.getView(R.id.en);
        GlideUrl glideUrl = new GlideUrl(download.getCover(), new Headers() {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Headers are built when Glide fetches the cover, so they reflect the download's
                // values at that moment.
                String trackUrl = download.getTrackUrl();
                // A fixed referrer is used only when there is no track URL and the cover is on the
                // listed image host; every other case sends the track URL as Referer.
                if (TextUtils.isEmpty(trackUrl) && download.getCover().contains("images.dmzj.com")) {
                    headers.put("Referer", "http://manhua.dmzj.com/");
                } else {
                    headers.put("Referer", trackUrl);
                }
                return headers;
            }
        });

        Glide.with(imageView.getContext())
                .load(glideUrl)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
        helper.setText(R.id.title, download.getTitle());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        bindDownload(helper, (Download) data);
    }
}
