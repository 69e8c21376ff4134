package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.ui.fragment.BillingFragment;

import comicserver.ComicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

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
    public void showsTheThreeSubscriptions() {
        BillingActivity activity = Screens.open(BillingActivity.class, new Intent()).get();
        // what onCreate does after the signature check
        activity.showFragment(BillingFragment.class, null);
        Screens.idle();

        assertEquals(View.GONE, activity.findViewById(R.id.eg).getVisibility());
        View page = activity.findViewById(R.id.e8);
        int[] buttons = {R.id.gz, R.id.h1, R.id.h3};
        int[] texts = {R.string.one_month, R.string.six_months, R.string.one_year};
        for (int i = 0; i < buttons.length; i++) {
            TextView button = page.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(activity.getString(texts[i]), button.getText().toString());
        }
    }
}
