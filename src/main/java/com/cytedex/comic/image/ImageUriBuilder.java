/*
 * Immutable per-pipeline rule, handed to ImageFetcher, for the Referer header of each image
 * request.
 */
package com.cytedex.comic.image;

import android.text.TextUtils;

import com.cytedex.comic.model.Comic;

/**
 * Tells the Referer that the image requests of one pipeline send: the page the images belong to (a
 * chapter's trackUrl) when there is one, else the source's default, else the image's own site.
 */
public class ImageUriBuilder {

    private final String trackUrl;

    private ImageUriBuilder(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public static ImageUriBuilder build(String trackUrl) {
        return new ImageUriBuilder(trackUrl);
    }

    public static ImageUriBuilder build() {
        // No trackUrl, so every referrer comes from the image URL alone.
        return new ImageUriBuilder(null);
    }

    /** The Referer of the image at url, or null for none. */
    public String getReferrer(String url) {
        if (!TextUtils.isEmpty(trackUrl)) {
            return trackUrl;
        }
        // an image's address names its source, e.g. images.dmzj.com
        String referrer = Comic.defaultReferrer(url);
        return TextUtils.isEmpty(referrer) ? Comic.referrerFromUrl(url) : referrer;
    }
}
