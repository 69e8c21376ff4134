package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.ui.activity.AuditActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.MoreActivity;
import com.cytedex.comic.ui.activity.SearchActivity;
import com.cytedex.comic.ui.fragment.FeatureFragment;
import com.cytedex.comic.util.AppPreferences;

import comicserver.ComicServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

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

    /** Lays the list out once its adapter holds at least count rows; the texts of its shown rows. */
    private static List<String> shown(final RecyclerView list, final int count) throws InterruptedException {
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count, 5000));
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Test
    public void mainShowsTheFeaturePage() throws Exception {
        MainActivity main = Screens.open(MainActivity.class, new Intent()).get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.e8) instanceof FeatureFragment);
        // the header carousel, three subjects with their comics, and the shop's ad subject
        List<String> texts = shown((RecyclerView) main.findViewById(R.id.gy), 5);
        assertTrue(texts.toString(), texts.contains("Night Market Detective"));
        assertTrue(texts.toString(), texts.contains("Popular"));
        assertTrue(texts.toString(), texts.contains("Shop"));
        assertTrue(texts.toString(), texts.contains("Lunch Break Heroes"));
    }

    @Test
    public void searchShowsTheComicsWhoseNameHoldsTheQuery() throws Exception {
        Intent intent = new Intent().putExtra("query", "Iron");
        SearchActivity search = Screens.open(SearchActivity.class, intent).get();
        List<String> texts = shown((RecyclerView) search.findViewById(R.id.ei), 2);
        assertTrue(texts.toString(), texts.contains("Iron Tide"));
        assertFalse(texts.toString(), texts.contains("Paper Hearts"));
    }

    @Test
    public void moreShowsTheComicsOfASubjectsQuery() throws Exception {
        Intent intent = new Intent().putExtra("query", "comics?q[genre_eq]=Mystery");
        MoreActivity more = Screens.open(MoreActivity.class, intent).get();
        List<String> texts = shown((RecyclerView) more.findViewById(R.id.ei), 2);
        assertTrue(texts.toString(), texts.contains("Night Market Detective"));
        assertTrue(texts.toString(), texts.contains("The Clockmaker's Apprentice"));
        assertFalse(texts.toString(), texts.contains("Iron Tide"));
    }

    @Test
    public void auditPassesAfterFiveTapsAndIsRecorded() throws Exception {
        AuditActivity audit = Screens.open(AuditActivity.class, new Intent()).get();
        Button button = (Button) audit.findViewById(R.id.e6);
        for (int taps = 1; taps < 5; taps++) {
            button.performClick();
        }
        assertFalse(audit.isFinishing());
        assertFalse(AppPreferences.getInstance(audit).isAuditPassed());
        button.performClick();
        assertTrue(audit.isFinishing());
        assertTrue(AppPreferences.getInstance(audit).isAuditPassed());
    }
}
