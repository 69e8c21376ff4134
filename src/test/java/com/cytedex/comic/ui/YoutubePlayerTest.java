package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.ui.activity.YoutubePlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();

    /** The player screen is no BaseActivity: no signature check ends it, and it cues the video it is given. */
    @Test
    public void cuesTheVideoOfItsIntent() {
        Intent intent = new Intent().putExtra("VIDEO_ID", "c2e1");
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        Screens.idle();

        ViewGroup player = activity.findViewById(R.id.fb);
        assertEquals("Video c2e1", ((TextView) player.getChildAt(0)).getText().toString());
    }
}
