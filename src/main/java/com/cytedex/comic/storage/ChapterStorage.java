/*
 * Maps a chapter to its folder under the storage root, creating each missing level, and lists the
 * pages already in a chapter folder. DownloadService uses both to skip pages an earlier run saved.
 */
package com.cytedex.comic.storage;

import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.ComicApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloaded chapters live under the storage root in folders comicId/sourceId/index.
 */
public class ChapterStorage {
    // the chapter's folder, made when missing
    public static DocumentFile getChapterFile(int comicId, int sourceId, int index) {
        // Each level is looked up by name and made only when absent, so calling this twice for the
        // same chapter returns the same folder.
        DocumentFile comicDir = getDirectory(ComicApplication.instance.getRootDocument(), String.valueOf(comicId));
        DocumentFile sourceDir = getDirectory(comicDir, String.valueOf(sourceId));
        return getDirectory(sourceDir, String.valueOf(index));
    }

    /** The downloaded pages of a chapter's folder, listed once, keyed by their number ("3" for 3.png). */
    public static Map<String, DocumentFile> listPages(DocumentFile chapter) {
        Map<String, DocumentFile> pages = new HashMap<>();
        for (DocumentFile file : chapter.listFiles()) {
            String name = file.getName();
            int dot = name.indexOf('.');
            // Everything from the first dot is dropped: "3.png" and "3" both key as "3", and so
            // does "3.a.png".
            String num = dot < 0 ? name : name.substring(0, dot);
            // If two files share a number, as "3.png" and "3.jpg" do, the one listed first is
            // kept.
            if (!pages.containsKey(num)) {
                pages.put(num, file);
            }
        }
        return pages;
    }

    private static DocumentFile getDirectory(DocumentFile parent, String name) {
        DocumentFile dir = parent.findFile(name);
        return dir != null ? dir : parent.createDirectory(name);
    }
}
