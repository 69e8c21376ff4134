package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.ui.activity.FavoriteActivity;
import com.cytedex.comic.ui.activity.HistoryActivity;

import comicserver.ComicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();
    private ComicServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void favoritesListTheStoredFavorites() throws Exception {
        Favorite favorite = new Favorite();
        favorite.setComicId(3);
        favorite.setTitle("Paper Hearts");
        favorite.setDesc("Kept from the detail screen");
        // older than the server's copy, so the row is marked as updated
        favorite.setComicUpdateTime(1000);
        DatabaseMaster.instance().getFavoriteDao().insert(favorite);

        View row = firstComicRow(FavoriteActivity.class);
        assertEquals("Paper Hearts", ((TextView) row.findViewById(android.support.v4.R.id.title)).getText().toString());
        assertEquals("Kept from the detail screen", ((TextView) row.findViewById(R.id.f8)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fw).getVisibility());
    }

    @Test
    public void historyListsTheReadComicsFromTheServer() throws Exception {
        History history = new History();
        history.setComicId(6);
        history.setComicUpdateTime(1544380000000L);
        DatabaseMaster.instance().getHistoryDao().insert(history);

        View row = firstComicRow(HistoryActivity.class);
        assertEquals("Lunch Break Heroes", ((TextView) row.findViewById(android.support.v4.R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.fw).getVisibility());
    }

    private static View firstComicRow(Class<? extends Activity> screen) throws Exception {
        Activity activity = Screens.open(screen, null).get();
        final RecyclerView list = activity.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() > 0
                && activity.findViewById(R.id.ea).getVisibility() == View.GONE, 5000));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0);
    }
}
