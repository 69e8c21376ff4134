package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.ui.activity.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();

    @Test
    public void unsignedBuildEndsTheProcessAtTheEndOfOnCreate() {
        Intent intent = new Intent().putExtra("Url", "http://localhost/");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent);
        try {
            controller.create();
            fail("an unsigned build passed the signature check");
        } catch (NoExitRule.ExitTrapped exit) {
            assertEquals(0, exit.status);
        }
        // the screen was built before the check ran
        assertTrue(controller.get().findViewById(com.acgmonster.manga.R.id.fa) != null);
    }
}
