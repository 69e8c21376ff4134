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

    /**
     * The downloaded file of page num (1-based) in a chapter's folder, null when it is not there.
     * DownloadService names it num, to which the storage may add the extension of its type.
     */
    public static DocumentFile findPage(DocumentFile chapter, int num) {
        for (DocumentFile file : chapter.listFiles()) {
            String name = file.getName();
            if (name.equals(String.valueOf(num)) || name.startsWith(num + ".")) {
                return file;
            }
        }
        return null;
    }

    private static DocumentFile getDirectory(DocumentFile parent, String name) {
        DocumentFile dir = parent.findFile(name);
        return dir != null ? dir : parent.createDirectory(name);
    }
}
