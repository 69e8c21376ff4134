package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;

import comicserver.ComicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen as far as a test reaches it: onCreate adds SettingsFragment after the signature check, so the
 * preferences and their jobs are tested on the fragment itself (ui.SettingsJobsTest).
 */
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
    public void opensWithoutTheFloatingButton() {
        SettingsActivity activity = Screens.open(SettingsActivity.class, new Intent()).get();

        assertEquals(View.GONE, activity.findViewById(R.id.ef).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eh).getVisibility());
    }
}
