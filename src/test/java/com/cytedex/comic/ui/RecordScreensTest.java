/*
 * Drives the favorites and history screens under Robolectric with the test server rule in place.
 * Each test writes rows straight into the DAOs, opens the screen, and waits in comicRows until the
 * list holds the expected count and the view ea has gone. It then reads row texts through title.
 * The indices passed to title and getChildAt are child indices of the laid-out list, so they equal
 * adapter positions only while the list is unscrolled. Ad loading is forced to fail around every
 * test so no extra row shifts those indices.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.manager.FavoriteManager;
import com.cytedex.comic.manager.HistoryManager;
import com.cytedex.comic.ui.activity.FavoriteActivity;
import com.cytedex.comic.ui.activity.HistoryActivity;
import com.cytedex.comic.ui.adapter.SubjectItemAdapter;
import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    @Before
    public void setUp() throws Exception {
        // no ad row among the records
        NativeAd.setLoadFailure(true);
    }

    @After
    public void tearDown() {
        // The failure flag is set on the class rather than on an instance, so it is reset here to
        // keep it from reaching later tests in the same run.
        NativeAd.setLoadFailure(false);
    }

    @Test
    public void favoritesAreListedSortedShownAsGridAndRemovedOnLongPress() throws Exception {
        // older than the server's copy, so the row is marked as updated
        favorite(3, "Paper Hearts", 1000, 1);
        // With create times 1 and 2 and update times 1000 and the larger value, the opening order
        // puts Lunch Break Heroes at row 0 and Paper Hearts at row 1, which the asserts below
        // check.
        favorite(6, "Lunch Break Heroes", 1544380000000L, 2);

        Activity activity = Screens.open(FavoriteActivity.class, null).get();
        RecyclerView list = comicRows(activity, 2);
        assertEquals("Lunch Break Heroes", title(list, 0, android.support.v4.R.id.title));
        View row = list.getChildAt(1);
        // Every favorite gets the same description from favorite, so this checks that the stored
        // text reaches the row, not which row it is.
        assertEquals("Kept from the detail screen", ((TextView) row.findViewById(R.id.f8)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fw).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.fw).getVisibility());

        // the drawer's filters: update time, oldest first (decades apart), then the grid and back
        shadowOf(activity).clickMenuItem(R.id.jk);
        // Filter rows are picked by child index 2, 6 and 7, so reordering the drawer's list breaks
        // these steps; layout must run first or getChildAt returns null.
        RecyclerView filters = activity.findViewById(R.id.e5);
        Screens.layout(filters);
        filters.getChildAt(2).performClick();
        Screens.layout(list);
        assertEquals("Paper Hearts", title(list, 0, android.support.v4.R.id.title));
        filters.getChildAt(6).performClick();
        // Child 6 swaps in a SubjectItemAdapter, whose rows use R.id.title instead of the support
        // title id; the oldest-first order survives the switch, so Lunch Break Heroes sits at
        // position 1.
        assertTrue(list.getAdapter() instanceof SubjectItemAdapter);
        Screens.layout(list);
        assertEquals("Lunch Break Heroes", title(list, 1, R.id.title));
        filters.getChildAt(7).performClick();
        Screens.layout(list);

        // a long press asks, then the favorite goes
        assertTrue(list.getChildAt(0).performLongClick());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Paper Hearts was at row 0 under the oldest-first sort, so confirming drops the count
        // from 2 to 1 and comic 3 is gone from FavoriteManager.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(FavoriteManager.getInstance().getFavorite(3));
    }

    @Test
    public void historyListsTheReadComicsFromTheServerAndRemovesOnLongPress() throws Exception {
        // Only the comic id and update time are stored, yet row 0 shows the title, so the title
        // comes from the server's copy of comic 6 and not from this row.
        History history = new History();
        history.setComicId(6);
        history.setComicUpdateTime(1544380000000L);
        DatabaseMaster.instance().getHistoryDao().insert(history);

        Activity activity = Screens.open(HistoryActivity.class, null).get();
        RecyclerView list = comicRows(activity, 1);
        assertEquals("Lunch Break Heroes", title(list, 0, android.support.v4.R.id.title));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.fw).getVisibility());
        assertTrue(list.getChildAt(0).performLongClick());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Confirming empties the list and deletes the history row for comic 6 as well.
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(HistoryManager.getInstance().getHistory(6));
    }

    /**
     * Only comic id, title, update time and create time differ between the rows this writes; the
     * description is the same for all.
     */
    private static void favorite(int comicId, String title, long updateTime, long createTime) {
        Favorite favorite = new Favorite();
        favorite.setComicId(comicId);
        favorite.setTitle(title);
        favorite.setDesc("Kept from the detail screen");
        favorite.setComicUpdateTime(updateTime);
        favorite.setCreateTime(createTime);
        DatabaseMaster.instance().getFavoriteDao().insert(favorite);
    }

    private static RecyclerView comicRows(Activity activity, int count) throws Exception {
        // The wait passes only when the count matches and the view ea is GONE together, so a list
        // still filling fails the assert after 5000; the layout afterwards creates the child views
        // that title reads.
        final RecyclerView list = activity.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == count
                && activity.findViewById(R.id.ea).getVisibility() == View.GONE, 5000));
        Screens.layout(list);
        return list;
    }

    private static String title(RecyclerView list, int position, int id) {
        // Reads the laid-out child at that index, not the adapter position, and throws
        // NullPointerException when the list has fewer children.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

}
