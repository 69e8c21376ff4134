/*
 * Opens the chapter picker with three chapters, the second marked as downloaded, and checks the
 * grid, the toast for an empty choice, the menu's invert and reverse items, and the result. The
 * chosen chapters come back in the result intent under the same CHAPTERS key they went in under.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.acgmonster.manga.R;
import com.cytedex.comic.Screens;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.ui.activity.ChapterActivity;
import com.cytedex.comic.ui.customview.ChapterButton;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChapterPickerTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    @Test
    public void listsTheChaptersAndReturnsTheChosenOnes() {
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (int index = 1; index <= 3; index++) {
            Chapter chapter = new Chapter();
            chapter.index = index;
            chapter.title = "Iron Tide " + index;
            // Only chapter 2 is downloaded, which leaves its button disabled and unselectable.
            chapter.isDownload = index == 2;
            chapters.add(chapter);
        }
        Intent intent = new Intent().putExtra("COMIC_NAME", "Iron Tide").putParcelableArrayListExtra("CHAPTERS", chapters);
        ChapterActivity activity = Screens.open(ChapterActivity.class, intent).get();

        RecyclerView grid = activity.findViewById(R.id.ei);
        // The grid is laid out by hand so its children exist before they are read. It is laid out
        // again after the order is turned.
        Screens.layout(grid);
        assertEquals(3, grid.getChildCount());
        ChapterButton first = (ChapterButton) grid.getChildAt(0);
        ChapterButton downloaded = (ChapterButton) grid.getChildAt(1);
        assertEquals("1", first.getText().toString());
        assertFalse(downloaded.isEnabled());

        // nothing chosen: a toast, no result
        activity.findViewById(R.id.ef).performClick();
        Screens.idle();
        assertEquals("请选择需要下载的章节", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // a downloaded chapter can't be chosen: the result holds the third chapter alone
        first.performClick();
        downloaded.performClick();
        // the menu inverts the choice of the chapters not downloaded, and turns the order over
        shadowOf(activity).clickMenuItem(R.id.jr);
        shadowOf(activity).clickMenuItem(R.id.js);
        Screens.layout(grid);
        ChapterButton last = (ChapterButton) grid.getChildAt(0);
        assertEquals("3", last.getText().toString());
        assertTrue(last.isSelected());
        assertFalse(grid.getChildAt(1).isSelected());
        assertFalse(grid.getChildAt(2).isSelected());

        // Write access to external storage is granted before confirming. With it, the picker
        // finishes with RESULT_OK and a list holding chapter 3 alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ef).performClick();
        Screens.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Chapter> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("CHAPTERS");
        assertEquals(1, chosen.size());
        assertEquals(3, chosen.get(0).index);
    }

}
