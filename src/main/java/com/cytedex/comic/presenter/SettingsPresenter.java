/*
 * Moves the whole tree under the storage root into a chosen folder through the presenter's
 * subscribe, then tells the view whether it worked. Every top-level entry is copied first, and the
 * deletes run only after all copies return. An exception from copy therefore skips the deletion
 * loop, leaves the originals in place and reaches onStorageFailed. copy recurses: folders are
 * found or made in the target and filled child by child, while files are made anew and their bytes
 * streamed across.
 */
package com.cytedex.comic.presenter;

import android.content.ContentResolver;
import android.support.v4.provider.DocumentFile;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.ui.view.SettingsView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;

/**
 * Moves the downloaded chapter folders from the current storage root into a new folder.
 */
public class SettingsPresenter extends BasePresenter<SettingsView> {

    /** Copies every file of the current root into target, then deletes the originals. */
    public void changeStorageRoot(final DocumentFile target) {
        // The root is read once, when the move is asked for, so the listing below walks the folder
        // that was current at that moment.
        final DocumentFile root = ComicApplication.instance.getRootDocument();
        subscribe(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ContentResolver resolver = ComicApplication.instance.getContentResolver();
                DocumentFile[] files = root.listFiles();
                for (DocumentFile file : files) {
                    copy(resolver, file, target);
                }
                for (DocumentFile file : files) {
                    file.delete();
                }
                return true;
            }
        }), new Action1<Boolean>() {
            @Override
            public void call(Boolean moved) {
                view.onStorageChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onStorageFailed();
            }
        });
    }

    private static void copy(ContentResolver resolver, DocumentFile source, DocumentFile parent) throws IOException {
        if (source.isDirectory()) {
            // A folder of the same name already in the target is reused, so moving into a folder
            // that already holds, say, a "12" comic folder merges the chapters into it.
            DocumentFile dir = parent.findFile(source.getName());
            if (dir == null) {
                dir = parent.createDirectory(source.getName());
            }
            for (DocumentFile child : source.listFiles()) {
                copy(resolver, child, dir);
            }
            return;
        }
        DocumentFile copy = parent.createFile("application/octet-stream", source.getName());
        // a plain folder adds an extension to the name
        if (!source.getName().equals(copy.getName())) {
            copy.renameTo(source.getName());
        }
        InputStream in = resolver.openInputStream(source.getUri());
        OutputStream out = resolver.openOutputStream(copy.getUri());
        try {
            // Bytes move in 8192-byte chunks, and only the count returned by read is written, so
            // the last, shorter chunk is not padded.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
