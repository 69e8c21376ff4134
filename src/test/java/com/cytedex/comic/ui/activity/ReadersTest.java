package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.api.RestClient;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.facebook.drawee.view.DraweeView;

import comicserver.ComicServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The readers open a chapter as the chapter list opens it and show its pages: the items of the
 * chapter, and their image requests reaching the server with the chapter's page as Referer.
 * Under Robolectric's default graphics Fresco decodes nothing, so no pixels are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();

    private ComicServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pageReaderShowsTheChapterPages() throws Exception {
        // "Iron Tide" at Paperboat, its second chapter (index 2, 4 pages; the server lists the newest first)
        BaseReaderActivity reader = open(0, 2, 2);
        assertTrue(reader instanceof PageReaderActivity);
        assertPagesShown(reader, 2, 2, 4);
    }

    @Test
    public void streamReaderShowsTheChapterPages() throws Exception {
        // "Fox of the Northern Woods" at Lantern, its first chapter (index 1, 4 pages), the last listed
        BaseReaderActivity reader = open(1, 1, 2);
        assertTrue(reader instanceof StreamReaderActivity);
        assertPagesShown(reader, 1, 1, 4);
    }

    @Test
    public void readerSettingsOpenWithTheirControls() {
        ReaderSettingsActivity settings = Screens.open(ReaderSettingsActivity.class,
                new Intent(app, ReaderSettingsActivity.class).putExtra("section", 0)).get();
        assertEquals(app.getResources().getStringArray(R.array.f).length, settings.spinnerRotation.getAdapter().getCount());
        assertFalse(settings.seekBar.isEnabled());
        settings.switchCompat.setChecked(true);
        assertTrue(settings.seekBar.isEnabled());
        settings.confirm.performClick();
        assertEquals(10000, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().hasExtra("SCREEN_ORIENTION"));
        assertTrue(settings.isFinishing());
    }

    /** Opens a chapter (its position in the comic's chapters) as ChapterFragment does, in the reader mode set. */
    private BaseReaderActivity open(int readerMode, int comicId, int position) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("READER_MODE", readerMode).commit();
        Comic comic = new RestClient().createService().comic(comicId).toBlocking().first();
        Intent intent = new Intent(app, BaseReaderActivity.getReaderClass());
        intent.putExtra("ChapterIndex", position);
        intent.putExtra("Comic", comic);
        intent.putExtra("OriginComicId", comic.comicId);
        return Screens.open(BaseReaderActivity.getReaderClass(), intent).get();
    }

    private void assertPagesShown(final BaseReaderActivity reader, int comicId, int chapter, int pages) throws Exception {
        assertTrue(Screens.until(() -> pages(reader).size() == pages, 5000));
        for (int i = 0; i < pages; i++) {
            assertEquals(i + 1, pages(reader).get(i).getNum());
            assertEquals(chapter, pages(reader).get(i).getChapterIndex());
        }
        reader.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        reader.recyclerView.layout(0, 0, 480, 800);
        // Robolectric keeps the window GONE: show the pages laid out as a visible window shows them
        for (int i = 0; i < reader.recyclerView.getChildCount(); i++) {
            View page = reader.recyclerView.getChildAt(i).findViewById(R.id.h9);
            if (page != null) {
                ((DraweeView) page).getTopLevelDrawable().setVisible(true, false);
            }
        }
        // the first page and those laid out ahead of it are requested, with the chapter's page as Referer
        final String first = "/images/pages/" + comicId + "/" + chapter + "/1.png " + server.getUrl() + "comics/" + comicId + "/chapters/" + chapter;
        final String second = first.replace("/1.png", "/2.png");
        assertTrue(server.requests.toString(), Screens.until(() -> server.requests.contains(first) && server.requests.contains(second), 5000));
    }

    private static List<ImageUrl> pages(BaseReaderActivity reader) {
        List<ImageUrl> pages = new ArrayList<>();
        for (TypedItem item : reader.adapter.getData()) {
            if (item.getData() instanceof ImageUrl) {
                pages.add((ImageUrl) item.getData());
            }
        }
        return pages;
    }
}
