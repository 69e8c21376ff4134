package com.cytedex.comic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.util.AppPreferences;

import comicserver.ComicServer;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private ComicServer server;

    @Before
    public void startServer() throws Exception {
        server = new ComicServer();
        server.start(0);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerUrl(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void nameAndPagedAuthorQueriesReachTheClientAsComicPages() throws Exception {
        ComicService service = new RestClient().createService();

        ComicPage byName = (ComicPage) await(service.search("comics?q[name_cont]=fox", 1));
        assertEquals(1, byName.currentPage);
        assertEquals(1, byName.totalPage);
        Set<String> sources = new HashSet<>();
        for (Comic comic : byName.entries) {
            assertEquals("Fox of the Northern Woods", comic.name);
            assertTrue(comic.cover.startsWith(server.getUrl()));
            sources.add(comic.source);
        }
        assertEquals(Set.of("Lantern", "Paperboat", "Inkwell"), sources);
        assertEquals(3, byName.ads.size());

        // the query of the author link, as DetailActivity builds it
        String query = "comics?q[author_eq]=" + URLEncoder.encode("Mira Tanaka", "UTF-8");
        ComicPage byAuthor = (ComicPage) await(service.search(query, 2));
        assertEquals(2, byAuthor.currentPage);
        assertEquals(2, byAuthor.totalPage);
        assertEquals(1, byAuthor.entries.size());
        assertEquals(8, byAuthor.entries.get(0).comicId);
        assertEquals("Mira Tanaka", byAuthor.entries.get(0).author);
    }

    @Test
    public void unknownComicIsRetriedThenReachesTheErrorPathAs404() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        long start = System.currentTimeMillis();

        Object answer = await(new RestClient().createService().comic(999)
                .doOnSubscribe(requests::incrementAndGet)
                .retryWhen(new RetryWithDelay(2, 300)));

        assertEquals(404, ((HttpException) answer).code());
        assertEquals(3, requests.get());
        assertTrue(System.currentTimeMillis() - start >= 600);
    }

    /** Subscribes as the app does (io thread, answer on the main thread); idles the main looper until the value or error comes. */
    private static Object await(Observable<?> observable) throws InterruptedException {
        Object[] answer = new Object[1];
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> answer[0] = value, error -> answer[0] = error);
        for (int i = 0; i < 1000 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer[0];
    }
}
