/*
 * Opens the main screen under Robolectric with a launcher intent while the ServerRule answers the
 * app's requests, waits for the home list to fill, then prints each of its blocks. The rule is in
 * place before the test body runs, so the screen's first requests reach it.
 */
package com.cytedex.comic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.acgmonster.manga.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.adapter.item.TypedItem;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the comic server stand-in and opens MainActivity from the launcher intent, as a phone
 * would (`mvn -B test -Dtest=Start`; not part of the test suite). An unsigned build is refused by the app's
 * signature check at the end of MainActivity's creation; the start goes on behind it, as the tests do, and
 * prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    @Test
    public void openMainActivity() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Screens.open(MainActivity.class, launch).get();
        System.out.println("The signature check refused the unsigned build (System.exit trapped); going on behind it.");
        RecyclerView home = main.findViewById(R.id.gy);
        // The home list fills asynchronously from the server's answer; waiting up to 5000 ms for
        // an adapter holding at least one item keeps the loop below from walking an empty list.
        Screens.until(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0, 5000);
        System.out.println("The home screen shows from the server stand-in at " + rule.server.getUrl() + ":");
        for (Object block : ((BaseQuickAdapter<?, ?>) home.getAdapter()).getData()) {
            Object data = ((TypedItem) block).getData();
            // A block's data is either one Subject, printed by name, or a List of Subjects,
            // printed by title as headers; any other kind is skipped.
            if (data instanceof Subject) {
                System.out.println("  " + ((Subject) data).name);
            } else if (data instanceof List) {
                for (Object header : (List<?>) data) {
                    System.out.println("  header: " + ((Subject) header).title);
                }
            }
        }
    }
}
