/*
 * Drives the main screen and the screens it leads to (drawer, toolbar search, header picture,
 * more, search, audit) against the rule's test server, checking what the lists show and which
 * intents they start. Helpers lay lists out at a fixed 720 by 4000 size and collect their texts,
 * read comic ids from the adapter data, take started intents while skipping permission requests,
 * and advance the main looper so flings and drawer slides finish. Started intents are consumed in
 * order, so each check must take the intent its own action started before the next action.
 * Preferences and the database carry state between steps within a test, such as the store URL and
 * the stored searches.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.Screens;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Search;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.activity.AuditActivity;
import com.cytedex.comic.ui.activity.BackupActivity;
import com.cytedex.comic.ui.activity.BillingActivity;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.DownloadActivity;
import com.cytedex.comic.ui.activity.FavoriteActivity;
import com.cytedex.comic.ui.activity.HistoryActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.MoreActivity;
import com.cytedex.comic.ui.activity.SearchActivity;
import com.cytedex.comic.ui.activity.SettingsActivity;
import com.cytedex.comic.ui.activity.WebViewActivity;
import com.cytedex.comic.ui.adapter.item.TypedItem;
import com.cytedex.comic.ui.fragment.AllFragment;
import com.cytedex.comic.ui.fragment.CategoryFragment;
import com.cytedex.comic.ui.fragment.FeatureFragment;
import com.cytedex.comic.util.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Gives each test the server whose URL, request log and notification the tests read and set.
     */
    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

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

    /**
     * Recurses through view groups depth first. Every TextView subclass, buttons included, adds
     * its text; other leaf views add nothing.
     */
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

    /**
     * Grants both storage permissions before the launch; headerPicksCropsSavesAndShowsAPicture
     * opens without them to see the request.
     */
    private static MainActivity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Screens.open(MainActivity.class, new Intent()).get();
    }

    /** The next screen the activity started, past permission requests. */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Throws a NullPointerException, failing the test, when no screen was started.
     */
    private static String screen(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    private static View row(RecyclerView list, int position) {
        // Idles first so pending adapter changes are laid out. findViewHolderForAdapterPosition
        // gives null for a position that is not laid out, which fails here.
        Screens.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Keeps adapter order and collects only Comic payloads, so ad and header rows add no id.
     */
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            Object data = ((TypedItem) row).getData();
            if (data instanceof Comic) {
                ids.add(((Comic) data).comicId);
            }
        }
        return ids;
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.es)).getMenu().performIdentifierAction(item, 0);
        Screens.idle();
    }

    private static String toast() {
        // ShadowToast gives null when no toast has been shown, which the back-press test relies on
        // for its first press.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls the list to its end the way a fling does; true once it shows that many comics. */
    private static boolean fling(RecyclerView list, int comics) throws InterruptedException {
        list.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Screens.until(() -> ids(list).size() == comics, 5000);
    }

    /** Lets a drawer's slide end: the frame that follows it ends the slide. */
    private static void slide(DrawerLayout drawer) {
        // One second of looper time runs the settle animation, and the single computeScroll call
        // delivers the frame that completes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        Screens.idle();
    }

    @Test
    public void mainShowsTheFeaturePage() throws Exception {
        // Enabled before launch so the screen starts with the Facebook setting on.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFacebookEnabled(true);
        // The launch must open this notification in WebViewActivity, at the server URL plus
        // "notice".
        rule.server.notification = "notice";
        MainActivity main = openMain();
        // the app counted this launch, which the rate dialog reads
        assertEquals(1, AppPreferences.getInstance(main).getLaunchCount());
        // the header carousel, three subjects with their comics, the shop's ad subject, a native ad and a banner
        RecyclerView list = main.findViewById(R.id.gy);
        // Seven rows at least: carousel, three subjects, shop subject, native ad and banner.
        List<String> texts = shown(list, 7);
        for (String text : Arrays.asList("Night Market Detective", "Popular", "Shop", "Lunch Break Heroes",
                "Fox plush toy", "Placeholder ad", "Ad placeholder")) {
            assertTrue(texts.toString(), texts.contains(text));
        }
        Intent notice = next(main);
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(rule.server.getUrl() + "notice", notice.getStringExtra("Url"));

        // a header card and a subject's comic open Detail; a subject's "more" opens its query
        ((RecyclerView) row(list, 0).findViewById(R.id.f6)).getChildAt(0).performClick();
        Comic comic = (Comic) next(main).getSerializableExtra("Comic");
        assertEquals("Fox of the Northern Woods", comic.name);
        assertEquals(rule.server.getUrl() + "images/header/1.png", comic.cover);
        // Row 1 is the "Popular" subject; child 1 of its inner list is the second comic, "Iron
        // Tide".
        View popular = row(list, 1);
        ((RecyclerView) popular.findViewById(R.id.ij)).getChildAt(1).performClick();
        Intent detail = next(main);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Iron Tide", ((Comic) detail.getSerializableExtra("Comic")).name);
        popular.findViewById(R.id.fm).performClick();
        Intent more = next(main);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("comics?q[s]=hot+desc", more.getStringExtra("query"));

        // a null page only stops the spinner; search results get the next native ad after them
        FeatureFragment feature = (FeatureFragment) main.getSupportFragmentManager().findFragmentById(R.id.e8);
        // The refresh spinner is started first so the null page is seen to stop it.
        feature.showLoading();
        feature.showFeaturePage(null);
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.gj)).isRefreshing());
        feature.showSearchResults(Collections.singletonList(new SearchResult().setSnippet(new SearchResultSnippet()
                .setThumbnails(new ThumbnailDetails().setHigh(new Thumbnail().setUrl(rule.server.getUrl() + "images/v.png"))))));
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == 2
                && ((TypedItem) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getItem(1)).getItemType() == 0, 5000));
    }

    @Test
    public void drawerShowsAllLatestHotAndCategories() throws Exception {
        MainActivity main = openMain();
        drawer(main, R.id.be);
        AllFragment all = (AllFragment) main.getSupportFragmentManager().findFragmentById(R.id.e8);
        final RecyclerView grid = all.getView().findViewById(R.id.gy);
        // The all-comics grid has three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(Screens.until(() -> grid.getAdapter().getItemCount() >= 3, 5000));
        // the next page at the bottom, up to the last one, which says so
        while (grid.getAdapter().getItemCount() < 10) {
            final int count = grid.getAdapter().getItemCount();
            grid.scrollBy(0, 100000);
            assertTrue(Screens.until(() -> grid.getAdapter().getItemCount() > count, 5000));
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids(grid));
        grid.scrollBy(0, 100000);
        // Scrolling past the last page shows the dr toast instead of loading.
        assertEquals(main.getString(R.string.dr), toast());
        // pull to refresh starts again from the first page
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(all.getView().findViewById(R.id.gj))).onRefresh();
        // After the refresh the list falls below ten again, back to the first page.
        assertTrue(Screens.until(() -> grid.getAdapter().getItemCount() < 10, 5000));
        assertEquals(Arrays.asList(1, 2, 3), ids(grid).subList(0, 3));

        drawer(main, R.id.jc);
        final RecyclerView latest = main.findViewById(R.id.gy);
        // latest is looked up once after the switch; latest != grid shows the drawer replaced the
        // fragment and its list.
        assertTrue(Screens.until(() -> latest != grid && latest.getAdapter().getItemCount() >= 3, 5000));
        // The latest list starts with ids 1, 8, 6, unlike the 1, 2, 3 order of all comics.
        assertEquals(Arrays.asList(1, 8, 6), ids(latest).subList(0, 3));

        drawer(main, R.id.jb);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.e8) instanceof FeatureFragment);

        drawer(main, R.id.jd);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.e8) instanceof CategoryFragment);
        RecyclerView categories = main.findViewById(R.id.gy);
        assertTrue(shown(categories, 6).contains("Mystery"));
        // Row 2 is the "Mystery" category, which opens MoreActivity with a genre query.
        row(categories, 2).performClick();
        Intent more = next(main);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("comics?q[genre_eq]=Mystery", more.getStringExtra("query"));
        // Row 5 opens the store page as data rather than a screen class.
        row(categories, 5).performClick();
        assertEquals(Uri.parse(rule.server.getUrl() + "store"), next(main).getData());
    }

    @Test
    public void drawerHeaderAndMenuOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        // Menu items and expected screens are paired by position.
        int[] items = {R.id.eb, R.id.ec, R.id.jf, R.id.je, R.id.jg};
        Class<?>[] screens = {FavoriteActivity.class, HistoryActivity.class, SettingsActivity.class,
                DownloadActivity.class, BackupActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(screens[i].getName(), screen(main));
        }
        drawer(main, R.id.ji);
        // The share item starts a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT;
        // its text carries the package name.
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.acgmonster.manga"));
        drawer(main, R.id.jj);
        assertEquals("http://comic-portal.example/", next(main).getDataString());
        drawer(main, R.id.jh);
        assertEquals("https://www.facebook.com/comic-portal.example", next(main).getDataString());

        ((NavigationView) main.findViewById(R.id.es)).getHeaderView(0).findViewById(R.id.hg).performClick();
        assertEquals(BillingActivity.class.getName(), screen(main));

        // the store item shows only with the store URL the feature page gives, and opens it
        assertTrue(Screens.until(() -> AppPreferences.getInstance(main).getStoreUrl() != null, 5000));
        Toolbar bar = main.findViewById(R.id.eh);
        // Invalidation plus idle re-runs menu preparation, which reads the stored store URL to
        // decide the item's visibility.
        main.invalidateOptionsMenu();
        Screens.idle();
        assertTrue(bar.getMenu().findItem(R.id.jp).isVisible());
        shadowOf(main).clickMenuItem(R.id.jp);
        assertEquals(rule.server.getUrl() + "store", next(main).getDataString());
        // With the store URL cleared, the same re-run must hide the item.
        AppPreferences.getInstance(main).setStoreUrl(null);
        main.invalidateOptionsMenu();
        Screens.idle();
        assertFalse(bar.getMenu().findItem(R.id.jp).isVisible());
    }

    @Test
    public void searchBoxStoresQueriesAndSuggestsThem() throws Exception {
        MainActivity main = openMain();
        MenuItem item = ((Toolbar) main.findViewById(R.id.eh)).getMenu().findItem(R.id.jo);
        SearchView box = (SearchView) item.getActionView();
        Intent results = null;
        for (String query : new String[]{"Iron", "Re:Zero"}) {
            // Expanded again each time, because submitting a query leaves for SearchActivity.
            item.expandActionView();
            box.setQuery(query, true);
            results = next(main);
            assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
            // The query is placed in the URL with ':' encoded as %3A, so "Re:Zero" becomes
            // "Re%3AZero".
            assertEquals("comics?q[name_cont]=" + query.replace(":", "%3A"), results.getStringExtra("query"));
            // Keeps the two stored searches from being made in the same millisecond, since the
            // suggestions below are checked newest first.
            Thread.sleep(5);
        }
        // Opens the results of the last query, "Re:Zero".
        RecyclerView found = Screens.open(SearchActivity.class, results).get().findViewById(R.id.ei);
        assertTrue(shown(found, 1).contains("The Clockmaker's Apprentice: Re:Zero"));
        List<String> stored = new ArrayList<>();
        for (Search search : DatabaseMaster.instance().getSearchDao().loadAll()) {
            stored.add(search.getQuery());
        }
        // loadAll returns the searches in the order they were stored.
        assertEquals(Arrays.asList("Iron", "Re:Zero"), stored);
        // the newest first; picking one searches it
        item.expandActionView();
        // Column 1 of the cursor holds the query text; row 0 is the newest, "Re:Zero".
        Cursor suggestions = box.getSuggestionsAdapter().getCursor();
        assertEquals(2, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Re:Zero", suggestions.getString(1));
        AutoCompleteTextView text = box.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Position 1 is the older suggestion, so picking it searches "Iron".
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("comics?q[name_cont]=Iron", next(main).getStringExtra("query"));
    }

    @Test
    public void headerPicksCropsSavesAndShowsAPicture() throws Exception {
        // Opened without openMain, so no storage permission is held.
        MainActivity main = Screens.open(MainActivity.class, new Intent()).get();
        ShadowActivity shadow = shadowOf(main);
        View header = ((NavigationView) main.findViewById(R.id.es)).getHeaderView(0);
        while (shadow.getNextStartedActivity() != null) {
            // the permission request of the launch
        }
        header.performClick();
        // Without the read permission, the header tap only requests it.
        Intent ask = shadow.getNextStartedActivity();
        assertTrue(Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        header.performClick();
        // With the permission, the tap starts a chooser wrapping ACTION_GET_CONTENT for images.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri picked = Uri.parse("content://media/picture/1");
        // The picked picture goes straight to UCropActivity under REQUEST_CROP, with the picked
        // URI as its input.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        File cropped = new File(main.getCacheDir(), "cropped.png");
        // A real 32 by 20 PNG is written, so the output URI points to a readable image that Glide
        // can load as the background.
        ImageIO.write(new BufferedImage(32, 20, BufferedImage.TYPE_INT_RGB), "png", cropped);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        assertEquals(cropped.getPath(), AppPreferences.getInstance(main).getHeaderImagePath());
        assertTrue(Screens.until(() -> header.getBackground() instanceof GlideBitmapDrawable, 5000));

        // A crop error only shows the c5 toast.
        shadow.receiveResult(crop.intent, UCrop.RESULT_ERROR, new Intent());
        assertEquals(main.getString(R.string.c5), toast());
        File missing = new File(main.getCacheDir(), "missing.png");
        // An output file that does not exist shows the c6 toast and leaves the header without a
        // Glide bitmap background.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(missing)));
        assertTrue(Screens.until(() -> main.getString(R.string.c6).equals(toast()), 5000));
        assertFalse(header.getBackground() instanceof GlideBitmapDrawable);
    }

    @Test
    public void backClosesTheDrawerThenWarnsThenLeaves() throws Exception {
        MainActivity main = openMain();
        DrawerLayout drawer = main.findViewById(R.id.e3);
        drawer.openDrawer(GravityCompat.START, false);
        // First press only closes the open drawer, with no toast. The second shows the cd warning
        // without finishing, and the third finishes. The null on the first press holds only
        // because no toast was shown earlier in this test.
        for (int press = 0; press < 3; press++) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(press == 2, main.isFinishing());
            assertEquals(press == 0 ? null : main.getString(R.string.cd), toast());
        }
    }

    @Test
    public void moreSortsSwitchesToListAndPagesToTheEnd() throws Exception {
        // Starts sorted ascending by comicId; the first page has three comics in a grid.
        Intent intent = new Intent().putExtra("query", "comics?q[s]=comicId+asc");
        MoreActivity more = Screens.open(MoreActivity.class, intent).get();
        RecyclerView list = more.findViewById(R.id.ei);
        RecyclerView filters = more.findViewById(R.id.e5);
        assertTrue(Screens.until(() -> list.getAdapter().getItemCount() == 3, 5000));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The menu item opens the filter drawer on the end side.
        shadowOf(more).clickMenuItem(R.id.jk);
        DrawerLayout drawer = more.findViewById(R.id.e3);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        // list layout, latest last: each further page comes sorted the same way
        row(filters, 7).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        row(filters, 2).performClick();
        assertEquals(Arrays.asList(3, 2, 1), ids(list));
        // the end reached again while the next page is on its way asks for it once
        CountDownLatch answer = new CountDownLatch(1);
        // Server answers wait on the latch, so both flings reach the end while the first page
        // request is still pending. fling returns false here and is ignored.
        Screens.holdAnswers(answer);
        fling(list, 3);
        fling(list, 3);
        answer.countDown();
        // After release the list must reach six comics and stay there for a further second, so the
        // pending page was asked for only once.
        assertTrue(Screens.until(() -> ids(list).size() == 6, 5000) && !Screens.until(() -> ids(list).size() > 6, 1000));
        assertTrue(fling(list, 9) && fling(list, 10));
        assertEquals(Arrays.asList(3, 2, 1, 4, 5, 6, 9, 7, 8, 10), ids(list));
        fling(list, 10);
        assertEquals(more.getString(R.string.dr), toast());
        // every field both ways
        int[] rows = {1, 1, 2, 2, 3};
        List<List<Integer>> orders = Arrays.asList(Arrays.asList(1, 5, 8, 2, 7, 6, 10, 3, 9, 4),
                Arrays.asList(4, 9, 3, 10, 6, 2, 7, 1, 5, 8), Arrays.asList(9, 3, 4, 7, 5, 2, 10, 6, 8, 1),
                Arrays.asList(1, 8, 6, 10, 2, 5, 7, 4, 3, 9), Arrays.asList(8, 7, 5, 6, 9, 3, 4, 10, 2, 1));
        for (int i = 0; i < rows.length; i++) {
            row(filters, rows[i]).performClick();
            assertEquals(orders.get(i), ids(list));
        }
        // Row 3 clicked again reverses its previous order, 8, 7, 5, 6, 9, 3, 4, 10, 2, 1.
        row(filters, 3).performClick();
        assertEquals(Arrays.asList(1, 2, 10, 4, 3, 9, 6, 5, 7, 8), ids(list));

        Screens.open(MoreActivity.class, new Intent().putExtra("query", "comics?q[genre_eq]=Horror"));
        // The Horror genre query ends with the dq toast.
        assertTrue(Screens.until(() -> more.getString(R.string.dq).equals(toast()), 5000));
    }

    @Test
    public void searchShowsResultsWithAdRowsAndPagesInTheGrid() throws Exception {
        SearchActivity search = Screens.open(SearchActivity.class, new Intent().putExtra("query", "comics?q[name_cont]=Iron")).get();
        RecyclerView list = search.findViewById(R.id.ei);
        // Six rows at least, holding only comics matching "Iron" alongside the ad rows.
        List<String> texts = shown(list, 6);
        assertTrue(texts.toString(), texts.contains("Iron Tide"));
        assertFalse(texts.toString(), texts.contains("Paper Hearts"));
        assertEquals("Night Market poster", ((TextView) row(list, 3).findViewById(R.id.title)).getText());
        // an ad row opens its track URL
        row(list, 3).performClick();
        assertEquals(rule.server.getUrl() + "store?ad=2", next(search).getDataString());
        // the banner loading again (a refresh) stays one row
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        assertTrue(Screens.until(() -> ((TypedItem) rows.get(1)).getData() instanceof AdView, 5000));
        AdView banner = (AdView) ((TypedItem) rows.get(1)).getData();
        banner.loadAd(new AdRequest.Builder().build());
        // The condition never holds, so this only waits 500 ms for any reload to add rows.
        Screens.until(() -> false, 500);
        // Exactly one row may hold the banner after it loads again.
        assertEquals(1, rows.stream().filter(row -> ((TypedItem) row).getData() == banner).count());

        SearchActivity all = Screens.open(SearchActivity.class, new Intent().putExtra("query", "comics?q[name_cont]=e")).get();
        RecyclerView results = all.findViewById(R.id.ei);
        assertTrue(Screens.until(() -> ids(results).size() == 3, 5000));
        shadowOf(all).clickMenuItem(R.id.jk);
        Screens.idle();
        // Filter row 6 sets the grid layout, and one fling must then bring the list from three
        // comics to six.
        row((RecyclerView) all.findViewById(R.id.e5), 6).performClick();
        assertTrue(results.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(fling(results, 6));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), ids(results));

        // a query that fails is tried three times in all, then says the server can't be reached
        Screens.open(SearchActivity.class, new Intent().putExtra("query", "missing"));
        assertTrue(Screens.until(() -> all.getString(R.string.b6).equals(toast()), 10000));
        assertEquals(3, Collections.frequency(rule.server.requests, "/missing null"));
    }

    @Test
    public void everyFloatingButtonShowsAShapeAndSaysWhatItDoes() {
        LayoutInflater inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getLayoutInflater();
        // Six layouts are checked. The detail layout's button has the read_continue id, the others
        // ef; each must draw a GradientDrawable and carry a content description.
        for (int layout : new int[]{R.layout.a9, R.layout.activity_detail, R.layout.a4, R.layout.ag, R.layout.a3, R.layout.an}) {
            FloatingActionButton button = inflater.inflate(layout, null).findViewById(layout == R.layout.activity_detail ? R.id.read_continue : R.id.ef);
            assertTrue(button.getDrawable() instanceof GradientDrawable);
            assertNotNull(button.getContentDescription());
        }
    }

    @Test
    public void auditPassesAfterFiveTapsAndIsRecorded() throws Exception {
        AuditActivity audit = Screens.open(AuditActivity.class, new Intent()).get();
        Button button = audit.findViewById(R.id.e6);
        // Four taps leave the screen open and the audit preference unset; only the fifth finishes
        // the screen and records the pass.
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
