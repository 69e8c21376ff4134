package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.util.AppPreferences;

import comicserver.ComicServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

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
    public void showsThePreferencesWithTheServersLanguages() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLanguages("{\"en\":\"English\"}");
        SettingsActivity activity = Screens.open(SettingsActivity.class, new Intent()).get();
        // what onCreate does after the signature check
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.e8, new SettingsActivity.SettingsFragment())
                .commit();
        Screens.idle();

        assertEquals(View.GONE, activity.findViewById(R.id.ef).getVisibility());
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.e8);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListPreference language = (ListPreference) screen.findPreference("PREF_LANGUAGE");
        assertEquals(Arrays.asList("Auto", "English"), Arrays.asList(language.getEntries()));
        assertEquals(Arrays.asList("auto", "en"), Arrays.asList(language.getEntryValues()));

        ListView list = activity.findViewById(R.id.e8).findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.dx), activity.getString(R.string.pref_theme),
                activity.getString(R.string.pref_storage), activity.getString(R.string.pref_feedback),
                activity.getString(R.string.pref_backup)), shown);
    }
}
