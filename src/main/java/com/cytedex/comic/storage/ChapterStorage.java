package com.cytedex.comic.storage;

import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.ComicApplication;

/**
 * Downloaded chapters live under the storage root in folders comicId/sourceId/index.
 */
public class ChapterStorage {
    // the chapter's folder, made when missing
    public static DocumentFile getChapterFile(int comicId, int sourceId, int index) {
        DocumentFile comicDir = getDirectory(ComicApplication.instance.getRootDocument(), String.valueOf(comicId));
        DocumentFile sourceDir = getDirectory(comicDir, String.valueOf(sourceId));
        return getDirectory(sourceDir, String.valueOf(index));
    }

    private static DocumentFile getDirectory(DocumentFile parent, String name) {
        DocumentFile dir = parent.findFile(name);
        return dir != null ? dir : parent.createDirectory(name);
    }
}
