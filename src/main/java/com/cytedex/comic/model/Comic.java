/*
 * Data for one comic with its chapters and mirrors, plus static helpers that work out the Referer
 * for its images and a lookup from chapter index to list position.
 */
package com.cytedex.comic.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comic as the server sends it (filled by Gson), also passed between screens as the
 * Serializable extra "Comic". A mirror is the same comic at another source.
 */
public class Comic implements Serializable {

    public int comicId;
    public String name;
    public String cover;
    public String author;
    public String description;
    public String genre;
    public String status;
    public String[] tags;
    /** Last update, epoch milliseconds; 0 when unknown. */
    public long updateAt;
    public int hot;
    public float ratings;
    public int chaptersCount;
    /** When set, opening the comic opens this URL instead of the detail screen. */
    public String actionUrl;
    /** The comic's page at its source, sent as the Referer of its images. */
    public String trackUrl;
    /** Display name of the source. */
    public String source;
    public ArrayList<Chapter> chapters;
    /**
     * Mirrors are full Comic objects, so each may hold chapters of its own.
     */
    public List<Comic> mirrors;

    /**
     * The Referer a source's images need when the comic has no trackUrl, or null when the source
     * needs none.
     */
    public static String defaultReferrer(String source) {
        // Case-insensitive substring test, so any string mentioning dmzj, source name or URL
        // alike, gets this page.
        if (source != null && source.toLowerCase().contains("dmzj")) {
            return "http://manhua.dmzj.com/";
        }
        return null;
    }

    /**
     * Scheme and host of the URL plus "/", e.g. "http://img.example.com/a/b.jpg" gives
     * "http://img.example.com/"; null when the URL has no host.
     */
    public static String referrerFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // A relative or schemeless string such as "img/a.jpg" has no scheme, so it gives null.
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getHost() + "/";
    }

    /**
     * Position in chapters of the chapter whose index equals chapterIndex, -1 if none.
     */
    public int positionOfIndex(int chapterIndex) {
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                // Linear scan; the first match wins, and a null chapters list gives -1.
                if (chapters.get(i).index == chapterIndex) {
                    return i;
                }
            }
        }
        return -1;
    }
}
