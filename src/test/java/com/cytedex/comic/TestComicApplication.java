/*
 * Switches SoLoader to test mode and installs heap-backed image pools before calling
 * super.onCreate(), so the parent's start already sees both.
 */
package com.cytedex.comic;

import com.cytedex.comic.image.ImageFetcher;
import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric (which picks a Test-prefixed subclass by itself): Fresco's
 * native code can't load in a JVM, so SoLoader runs in test mode and every pipeline keeps its
 * bytes on the Java heap. Nothing decodes in the default graphics mode; tests see requests.
 */
public class TestComicApplication extends ComicApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ImageFetcher.poolFactory = new HeapPoolFactory();
        super.onCreate();
    }
}
