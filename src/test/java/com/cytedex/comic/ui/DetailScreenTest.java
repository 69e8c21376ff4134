package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.YoutubePlayerActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import comicserver.ComicServer;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Rule
    public final NoExitRule noExit = new NoExitRule();
    private ComicServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // a phone starts the SDK's init provider before any screen
        if (!FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.acgmonster.manga.FacebookInitProvider");
        }
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        server.stop();
    }

    @Test
    public void showsTheLoadedComicItsChaptersAndItsVideos() throws Exception {
        Comic comic = new Comic();
        comic.comicId = 2;
        comic.name = "Iron Tide";
        // as on a phone, the comic's answer comes after the first layout, where the pager makes the tabs
        final CountDownLatch shown = new CountDownLatch(1);
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(command -> new Thread(() -> {
            try {
                shown.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            command.run();
        }).start()));
        final DetailActivity activity = Screens.open(DetailActivity.class, new Intent().putExtra("Comic", comic)).get();
        shown.countDown();

        final RecyclerView chapters = activity.findViewById(R.id.gy);
        assertTrue(Screens.until(() -> chapters.getAdapter().getItemCount() == 4, 5000));
        assertEquals("Dario Velez", ((TextView) activity.findViewById(R.id.author)).getText().toString());
        assertEquals("action,sea,war", ((TextView) activity.findViewById(R.id.tags)).getText().toString());
        layout(chapters);
        assertEquals("4", ((TextView) chapters.getChildAt(0).findViewById(R.id.title)).getText().toString());

        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select();
        final RecyclerView videos = activity.findViewById(R.id.video_list);
        assertTrue(Screens.until(() -> videos.getAdapter().getItemCount() > 0, 5000));
        layout(videos);
        assertEquals("Iron Tide - Episode 1", ((TextView) videos.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
        videos.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c2e1", started.getStringExtra("VIDEO_ID"));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
