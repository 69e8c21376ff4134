/*
 * Shows one comic's detail screen. It reads the Comic passed in the launch intent and loads its
 * cover with Glide. Theme colors are taken from the cover by a Palette, which is handed from
 * Glide's callback to a worker thread through a SettableFuture. DetailPresenter fetches the full
 * data, preferring the most recently used source, and calls back into showComic, which rebinds the
 * header and rebuilds the source menu. The chapter and video tabs are fragments in a ViewPager,
 * and the activity reaches them only by posting numbered BusEvents on the shared EventBus.
 * initData uses views that initViews looks up, so it must run after initViews.
 */
package com.cytedex.comic.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.common.util.concurrent.SettableFuture;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.FavoriteDao;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.manager.FavoriteManager;
import com.cytedex.comic.manager.HistoryManager;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.DetailPresenter;
import com.cytedex.comic.ui.adapter.TabPagerAdapter;
import com.cytedex.comic.ui.fragment.ChapterFragment;
import com.cytedex.comic.ui.fragment.VideoFragment;
import com.cytedex.comic.ui.view.DetailView;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;
import com.cytedex.comic.util.DensityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailActivity extends BaseActivity implements View.OnClickListener, DetailView {

    /**
     * Hidden in initViews and not touched anywhere else in this class.
     */
    @BindView(R.id.adContainer)
    LinearLayout adContainer;
    /**
     * Continue-reading button; applyPalette tints it and makes it visible once the palette
     * resolves or the wait times out.
     */
    @BindView(R.id.read_continue)
    FloatingActionButton mReadContinue;
    @BindView(R.id.tab)
    TabLayout tab;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    private TextView updateTimeView;
    private TextView authorView;
    private TextView tagsView;
    private TextView descriptionView;
    private TextView sourceSwitchView;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Starts as the intent's Comic and is replaced on each non-null showComic, so after a source
     * switch it holds the chosen mirror with a different comicId.
     */
    private Comic comic;
    /**
     * The id from the intent, handed to the presenter; unlike comic.comicId it is not changed by
     * switching source.
     */
    private int comicId;
    /**
     * One item per mirror, with the mirror's comicId as the item id; created in initData and
     * refilled by showComic.
     */
    private PopupMenu sourcePopupMenu;
    private View loadingView;
    private ShareDialog shareDialog;
    // handle facebook response when share
    private CallbackManager callbackManager;
    /**
     * Cached by onPrepareOptionsMenu so onResume can refresh the icon; it stays null until the
     * menu has been prepared.
     */
    MenuItem favoriteMenuItem;
    private DetailPresenter detailPresenter;

    /**
     * Completed once from generatePalette's async callback and read by the waitForPalette thread
     * with a one-second timeout.
     */
    private SettableFuture<Palette> paletteFuture = SettableFuture.create();

    /**
     * The extra key "Comic" must match the key initData reads, or the activity finishes at once.
     */
    public static final void start(Context context, Comic comic) {
        Intent intent = new Intent();
        intent.putExtra("Comic", comic);
        intent.setClass(context, DetailActivity.class);
        ComicApplication.launchActivity(context, intent);
    }

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    @Override
    public void applyThemeColor(int color) {

    }

    /**
     * Halves each side before analysis, for example 600x800 becomes 300x400, so Palette scans a
     * quarter of the pixels; the async result completes paletteFuture.
     */
    private void generatePalette(Drawable drawable) {
        Bitmap bitmap = DensityUtil.drawableToBitmap(drawable);

        int w = bitmap.getWidth() / 2;
        int h = bitmap.getHeight() / 2;

        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, w, h);
        Palette.from(thumb).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                paletteFuture.set(palette);
            }
        });
    }

    /**
     * A null swatch falls back to the fab_default color. The list has a single state_enabled entry
     * holding that one color.
     */
    private void applyButtonTint(Palette.Swatch swatch) {
        int color;
        if (swatch != null) {
            color = swatch.getRgb();
        } else {
            color = getResources().getColor(R.color.fab_default);
        }

        Logger.log(DetailActivity.class.getSimpleName(), "color = %s", Integer.toHexString(color));
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[] { color
        };

        ColorStateList tintList = new ColorStateList(states, colors);

        mReadContinue.setBackgroundTintList(tintList);
    }

    /**
     * Runs from the waitForPalette worker thread, so the view changes are posted to the UI thread;
     * a null palette (timeout) gives both default colors.
     */
    private void applyPalette(final Palette palette) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DensityUtil.showView(mReadContinue);
                Palette.Swatch buttonSwatch = null;
                Palette.Swatch darkMutedSwatch = null;
                Palette.Swatch lightVibrantSwatch = null;
                Palette.Swatch backgroundSwatch = null;

                if (palette != null) {
                    backgroundSwatch = palette.getDarkVibrantSwatch();
                    darkMutedSwatch = palette.getDarkMutedSwatch();
                    lightVibrantSwatch = palette.getLightVibrantSwatch();
                    buttonSwatch =  palette.getVibrantSwatch();

                    // Button falls back from the vibrant swatch to the light vibrant one, then to
                    // the default inside applyButtonTint.
                    if (buttonSwatch == null) {
                        buttonSwatch = lightVibrantSwatch;
                    }

                    // Background falls back from dark vibrant to dark muted, then to theme_default
                    // inside applyBackgroundColor.
                    if (backgroundSwatch == null) {
                        backgroundSwatch = darkMutedSwatch;
                    }
                }

                applyButtonTint(buttonSwatch);
                applyBackgroundColor(backgroundSwatch);
            }
        });
    }

    /**
     * Reads the favorite state from the database on every call rather than caching it; uses the
     * current comic.comicId, which may be a mirror's id.
     */
    private void updateFavoriteIcon(MenuItem menuItem) {
        FavoriteDao favoriteDao = DatabaseMaster.instance().getFavoriteDao();
        Favorite favorite = favoriteDao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq(comic.comicId)).unique();

        int iconId = favorite == null ? R.drawable.ic_favorite_unchecked : R.drawable.ic_favorite_checked;
        Drawable favoriteIcon = getResources().getDrawable(iconId);
        favoriteIcon.setBounds(0, 0, favoriteIcon.getIntrinsicWidth(), favoriteIcon.getIntrinsicHeight());
        menuItem.setIcon(favoriteIcon);
    }

    /**
     * The shown flag is saved as soon as the overlay appears, not when it is dismissed, so the
     * guide is never repeated even if the user leaves without touching it.
     */
    private void showGuide(View v) {
        ViewTarget target = new ViewTarget(v);

        ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setTarget(target)
                .setStyle(R.style.ShowcaseTheme)
                .setContentTitle(getString(R.string.guide_change_source))
                .build();

        showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                AppPreferences.getInstance(ComicApplication.instance).setSourceGuideShown(true);
            }
        });

        showcaseView.setHideOnTouchOutside(true);
        showcaseView.hideButton();
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.show();
    }

    @Override
    public void showComic(Comic comic) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (comic != null) {
            Favorite favorite = FavoriteManager.getInstance().getFavorite(comic.comicId);
            if (favorite != null) {
                favorite.setComicUpdateTime(comic.updateAt);
                FavoriteManager.getInstance().update(favorite);
            }

            History history = HistoryManager.getInstance().getHistory(comic.comicId);
            if (history != null) {
                history.setComicUpdateTime(comic.updateAt);
                HistoryManager.getInstance().update(history);
            }


            this.comic = comic;
            List<Comic> mirrors = this.comic.mirrors;
            // Cleared first so repeated loads don't append duplicate mirror entries.
            sourcePopupMenu.getMenu().clear();
            for (Comic mirror : mirrors) {
                // Only the mirror matching the loaded comic is checkable and checked; for mirrors
                // 10 and 11 with comic 11 loaded, only item 11 shows a check.
                boolean checked = this.comic.comicId == mirror.comicId;
                sourcePopupMenu.getMenu().add(Menu.NONE, mirror.comicId, Menu.NONE, mirror.source).setCheckable(checked).setChecked(checked);
            }

            bindComicInfo();
            EventBus.getInstance().post(new BusEvent(123, this.comic));
            Logger.log(DetailActivity.class.getSimpleName(), "body = %s", comic.comicId);
        }
    }

    @Override
    public void showError(Throwable e) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Logger.log(DetailActivity.class.getSimpleName(), "error = %s", e.getMessage());
    }

    @Override
    public void showTasks(ArrayList<Task> tasks) {
        EventBus.getInstance().post(new BusEvent(130, tasks));
    }

    @Override
    protected void initViews() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbar.setBackgroundColor(Color.WHITE);
        updateTimeView = (TextView) findViewById(R.id.update_time);
        authorView = (TextView) findViewById(R.id.author);
        tagsView = (TextView) findViewById(R.id.tags);
        descriptionView = (TextView) findViewById(R.id.desc);
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 5 and 20 lines; descriptionExpanded keeps the state between
                // taps.
                if (!descriptionExpanded) {
                    descriptionView.setMaxLines(20);
                } else {
                    descriptionView.setMaxLines(5);
                }
                descriptionExpanded = !descriptionExpanded;
            }
        });

        backgroundLayout = (ViewGroup) findViewById(R.id.background_layout);
        coverView = (ImageView) findViewById(R.id.cover);
        loadingView = findViewById(R.id.loading);

        adContainer.setVisibility(View.GONE);

        // Tab order fixes the positions: 0 is chapters and 1 is videos, which the listener below
        // relies on.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addTab(new TabPagerAdapter.TabInfo(getString(R.string.tab_chapters), com.cytedex.comic.ui.fragment.ChapterFragment.class.getCanonicalName()));
        adapter.addTab(new TabPagerAdapter.TabInfo(getString(R.string.tab_videos), com.cytedex.comic.ui.fragment.VideoFragment.class.getCanonicalName()));
        viewPager.setAdapter(adapter);
        tab.setupWithViewPager(viewPager);

        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selecting the videos tab posts event 131 with the current comic; the
                // chapters tab posts nothing.
                if (tab.getPosition() == 1) {
                    EventBus.getInstance().post(new BusEvent(131, comic));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void showLoadError(Throwable e) {
        showToast(getString(R.string.load_error));
    }

    @Override
    protected BasePresenter createPresenter() {
        detailPresenter = new DetailPresenter();
        detailPresenter.attachView(this);
        return detailPresenter;
    }

    ViewGroup backgroundLayout;
    ImageView coverView;
    ProgressDialog progressDialog;

    // collapse runs of blank lines, then strip pipes and tabs
    public static String normalizeText(String text) {
        if (text != null) {
            try {
                Pattern p;

                // Two or more line breaks, with only whitespace between them, collapse to one
                // CRLF; for example "a\n\n  \nb" becomes "a\r\nb", while a single "\n" is left
                // alone.
                p = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
                Matcher m = p.matcher(text);
                text = m.replaceAll("\r\n");

                // For example "x|y\tz" becomes "xyz". Any exception leaves the text as processed
                // so far, and null passes through as null.
                p = Pattern.compile("[|\t]");
                m = p.matcher(text);
                text = m.replaceAll("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     * False means the description is collapsed to 5 lines.
     */
    boolean descriptionExpanded = false;

    /**
     * The color goes to the background and the collapsed toolbar scrim, and is posted as event 127
     * so listeners can match it.
     */
    private void applyBackgroundColor(Palette.Swatch swatch) {
        int themeColor = getResources().getColor(R.color.theme_default);

        if (swatch != null) {
            themeColor = swatch.getRgb();
        }

        backgroundLayout.setBackgroundColor(themeColor);
        collapsingToolbar.setContentScrimColor(themeColor);
        EventBus.getInstance().post(new BusEvent(127, themeColor));
    }

    /**
     * Called twice: from initData with the intent's partial comic, and from showComic with the
     * loaded one. Each icon is sized to 20dp.
     */
    void bindComicInfo() {
        authorView.setText(comic.author);
        authorView.setOnClickListener(this);
        Drawable drawableAuthorIcon = getResources().getDrawable(R.drawable.ic_author);
        int iconSize = DensityUtil.dpToPx(this, 20);
        drawableAuthorIcon.setBounds(0, 0, iconSize, iconSize);
        authorView.setCompoundDrawables(drawableAuthorIcon, null, null, null);

        // An updateAt of 0 shows the status text instead of a formatted time.
        if (comic.updateAt != 0)
            updateTimeView.setText(AppUtils.formatTime(comic.updateAt));
        else
            updateTimeView.setText(comic.status);
        Drawable drawableTimeIcon = getResources().getDrawable(R.drawable.ic_update_time);
        drawableTimeIcon.setBounds(0, 0, iconSize, iconSize);
        updateTimeView.setCompoundDrawables(drawableTimeIcon, null, null, null);

        String tags = AppUtils.join(",", comic.tags);
        // Falls back to the genre when the joined tags are empty.
        if (TextUtils.isEmpty(tags)) {
            tags = comic.genre;
        }

        tagsView.setText(tags);
        Drawable drawableTagIcon = getResources().getDrawable(R.drawable.ic_tags);
        drawableTagIcon.setBounds(0, 0, iconSize, iconSize);
        tagsView.setCompoundDrawables(drawableTagIcon, null, null, null);

        // The placeholder is written into comic.description itself, so a favorite saved afterwards
        // stores the placeholder text.
        if (TextUtils.isEmpty(comic.description)) {
            comic.description = getString(R.string.no_description);
        }
        descriptionView.setText(normalizeText(comic.description));
    }

    @Override
    protected void initData() {
        super.initData();

        comic = (Comic) getIntent().getSerializableExtra("Comic");
        if (this.comic == null) {
            finish();
            return;
        }

        loadCover();
        // The one-second timeout starts here, so a cover slower than that leaves the default
        // colors.
        waitForPalette();
        SourceHistory sourceHistory = querySourceHistory();

        comicId = comic.comicId;
        detailPresenter.setComicId(comicId);
        // For example, if comic 10 was last read through source 12, source 12 is loaded while
        // setComicId still receives 10.
        if (sourceHistory != null) {
            detailPresenter.loadComic(sourceHistory.getSourceId());
        } else {
            detailPresenter.loadComic(comicId);
        }

        bindComicInfo();
        int iconSize = DensityUtil.dpToPx(this, 20);

        sourceSwitchView = (TextView) findViewById(R.id.change_source);
        Drawable drawableChangeSourceIcon = getResources().getDrawable(R.drawable.ic_change_source);
        drawableChangeSourceIcon.setBounds(0, 0, iconSize, iconSize);

        // The guide appears only until the saved flag is set, which happens in showGuide's show
        // callback.
        if (!AppPreferences.getInstance(ComicApplication.instance).isSourceGuideShown()) {
            showGuide(sourceSwitchView);
        }

        sourceSwitchView.setCompoundDrawables(drawableChangeSourceIcon, null, null, null);
        sourceSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sourcePopupMenu is assigned just below; this runs only on a click, after
                // initData has finished.
                sourcePopupMenu.show();
            }
        });

        sourcePopupMenu = new PopupMenu(this, sourceSwitchView);
        sourcePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids are mirror comicIds added by showComic.
                int comicId = item.getItemId();

                // Compared with the loaded comic, not the comicId field; picking the current
                // source returns false and loads nothing.
                if (comicId != DetailActivity.this.comic.comicId) {
                    progressDialog  =  ProgressDialog.show(DetailActivity.this,  getString(R.string.change_source), getString(R.string.loading));
                    // The dialog stays up until showComic or showError dismisses it.
                    progressDialog.setCanceledOnTouchOutside(false);
                    detailPresenter.loadComic(comicId);
                    return true;
                }
                return false;
            }
        });

        collapsingToolbar.setTitle(comic.name);
        collapsingToolbar.setExpandedTitleMargin(DensityUtil.dpToPx(this, 16), 0, 0, DensityUtil.dpToPx(this, 16));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    ArrayList chapters = data.getParcelableArrayListExtra("CHAPTERS");
                    detailPresenter.downloadChapters(comic, chapters);
                    break;
                default:
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        Intent intent = new Intent();
        switch (vId) {
            case R.id.read_continue:
                MobclickAgent.onEvent(getApplication(), "Action_Read");

                if (comic.chapters == null || comic.chapters.size() <= 0) {
                    Toast.makeText(getApplication(), R.string.no_chapter, Toast.LENGTH_SHORT).show();
                    break;
                }

                Logger.log(DetailActivity.class.getSimpleName(), "onClick Read...");
                EventBus.getInstance().post(new BusEvent(125, new Object()));
                break;
            case R.id.author: {
                String displayName = authorView.getText().toString();

                try {
                    // URL-encodes the author name, for example "A B" becomes "A+B", giving
                    // "comics?q[author_eq]=A+B"; if encoding fails, the raw text is used.
                    displayName = URLEncoder.encode(displayName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                intent.putExtra("query", "comics?q[author_eq]=" + displayName);
                intent.setClass(v.getContext(), SearchActivity.class);
                ComicApplication.launchActivity(v.getContext(), intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mReadContinue is a bound view, so super.onCreate must have bound it by this point.
        mReadContinue.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared before inflating so a rebuilt menu does not hold duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int menuId = item.getItemId();
        if (menuId == R.id.favorite) {
            try {
                MobclickAgent.onEvent(getApplication(), "Action_Favorite");
                toggleFavorite();
                // Re-reads the database after toggling, so the icon matches what was actually
                // stored.
                updateFavoriteIcon(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (menuId == R.id.download) {
                MobclickAgent.onEvent(getApplication(), "Action_Download");
                EventBus.getInstance().post(new BusEvent(128));
            } else if (menuId == R.id.refresh) {
                EventBus.getInstance().post(new BusEvent(126));
                return handled;
            } else if (menuId == R.id.share) {
                MobclickAgent.onEvent(this, "Action_Share_In_DetailPage");

                // Falls back to a toast when no share dialog can show link content.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://www.facebook.com/examplecomics"))
                            .build();
                    shareDialog.show(linkContent);
                } else {
                    showToast("Can not share");
                }
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for (int i = 0; i < menu.size(); i ++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.favorite) {
                favoriteMenuItem = menuItem;
                updateFavoriteIcon(menuItem);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (favoriteMenuItem != null) {
            updateFavoriteIcon(favoriteMenuItem);
        }
    }

    /**
     * Newest entry by UpdateTime for this comic, limited to one row; returns null when none
     * exists.
     */
    private com.cytedex.comic.dao.SourceHistory querySourceHistory() {
        return DatabaseMaster.instance().getSourceHistoryDao()
                .queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comic.comicId))
                .orderDesc(SourceHistoryDao.Properties.UpdateTime)
                .limit(1)
                .unique();
    }

    private void waitForPalette() {
        // Blocks a plain background thread, not the UI thread, for at most 1000 ms. A timeout
        // applies the default colors. An interrupt or execution failure applies nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Palette palette = null;
                try {
                    palette = paletteFuture.get(1000, TimeUnit.MILLISECONDS);
                    applyPalette(palette);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    applyPalette(null);
                }
                Logger.log(DetailActivity.class.getSimpleName(), "mFuture get");
            }
        }).start();
    }

    private void loadCover() {
        // An empty cover skips loading, so loadingView stays visible and paletteFuture is never
        // set; the colors then fall back after the timeout.
        if (!TextUtils.isEmpty(comic.cover)) {
            GlideUrl glideUrl = new GlideUrl(comic.cover, new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The Referer is the track URL, else the source's default referrer, else one
                    // derived from the cover URL; it is computed when Glide asks for headers.
                    String referrer = TextUtils.isEmpty(comic.trackUrl) ? Comic.defaultReferrer(comic.source) : comic.trackUrl;

                    headers.put("Referer", TextUtils.isEmpty(referrer) ? Comic.referrerFromUrl(comic.cover) : referrer);
                    return headers;
                }
            });

            Glide.with(this)
                    .load(glideUrl)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.IMMEDIATE)
                    .centerCrop()
                    .listener(new RequestListener<GlideUrl, GlideDrawable>() {

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Both success and failure hide loadingView. Returning false
                            // lets Glide put the result into coverView as usual.
                            loadingView.setVisibility(View.GONE);
                            // The only place palette generation starts, and so the only path that
                            // completes paletteFuture.
                            generatePalette(resource);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On failure no palette is made, so waitForPalette falls back to
                            // defaults on timeout.
                            loadingView.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(coverView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    /**
     * Inserts a snapshot of the current comic when no favorite exists, otherwise deletes it. The
     * favorite is keyed by the loaded comic's id, so it follows the selected source.
     */
    private void toggleFavorite() {
        FavoriteDao favoriteDao = DatabaseMaster.instance().getFavoriteDao();
        Favorite favorite = favoriteDao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq(comic.comicId)).unique();

        if (favorite == null) {
            Favorite collection = new Favorite();
            collection.setComicId(comic.comicId);
            collection.setCoverUrl(comic.cover);
            collection.setTitle(comic.name);
            collection.setAuthor(comic.author);
            collection.setDesc(comic.description);
            collection.setGenre(comic.genre);
            collection.setStatus(comic.status);
            collection.setTrackUrl(comic.trackUrl);
            collection.setScore(comic.ratings);
            collection.setComicUpdateTime(comic.updateAt);
            // Creation time is stored in epoch milliseconds.
            collection.setCreateTime(System.currentTimeMillis());

            favoriteDao.insert(collection);
            Toast.makeText(getApplication(), R.string.favorite_added, Toast.LENGTH_SHORT).show();
        } else {
            favoriteDao.delete(favorite);
            Toast.makeText(getApplication(), R.string.favorite_removed, Toast.LENGTH_SHORT).show();
        }
    }
}
