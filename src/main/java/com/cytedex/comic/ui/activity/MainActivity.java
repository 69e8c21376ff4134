/*
 * Runs the home screen: a navigation drawer swaps content fragments or opens other screens, a
 * search action view stores queries and hands them to MainPresenter, and the drawer header can
 * show an image the user picks and crops. The header image is a chain of calls. onClick opens a
 * chooser with request code 1, onActivityResult passes the picked Uri to startCrop, and the crop
 * result is saved in AppPreferences and loaded with Glide. onCreate sets up a BillingManager whose
 * purchase callback sets or clears the stored premium code, and onResume queries purchases again.
 * initViews, initData and the menu callbacks all use mainPresenter, which createPresenter assigns.
 */
package com.cytedex.comic.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.billing.BillingManager;
import com.cytedex.comic.billing.PremiumChecker;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Search;
import com.cytedex.comic.dao.SearchDao;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.CustomAction;
import com.cytedex.comic.model.Order;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.MainPresenter;
import com.cytedex.comic.ui.view.MainView;
import com.cytedex.comic.ui.fragment.AllFragment;
import com.cytedex.comic.ui.fragment.CategoryFragment;
import com.cytedex.comic.ui.fragment.FeatureFragment;
import com.cytedex.comic.ui.fragment.LatestUpdatesFragment;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, MainView {

    /**
     * Log tag for the launch payload message written in onCreate.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Package-private so that MainActivity_ViewBinding can assign it directly; it is null again
     * after unbind.
     */
    @BindView(R.id.e3)
    DrawerLayout drawer;
    /**
     * First header view of the NavigationView, set in initViews; it is both the source of the crop
     * aspect ratio and the view that receives the loaded background.
     */
    View navHeader;
    View premiumButton;
    /**
     * Time in milliseconds of the last back press made while the drawer was closed; it starts at
     * 0, so the first press always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Created in initData; onClick reads it, so header clicks depend on initData having run.
     */
    private RxPermissions permissionChecker;
    /**
     * Created in onCreate and released in onDestroy; both onResume and onDestroy guard against
     * null.
     */
    private BillingManager billingManager;
    private MainPresenter mainPresenter;
    /**
     * Built by the presenter in initData; the SearchView, loadSuggestions on expand and the
     * suggestion click lookup all share this one instance.
     */
    private SimpleCursorAdapter suggestionsAdapter;

    /**
     * Locks the crop to the navigation header's aspect ratio once its size is known.
     *
     * @param uCrop uCrop instance
     */
    private UCrop applyAspectRatio(@NonNull final UCrop uCrop) {
        float width = navHeader.getWidth();
        float height = navHeader.getHeight();
        // Before layout the header measures 0x0, so the crop stays free-ratio; after layout a
        // 1080x600 header gives a 1080:600 crop box.
        if (width > 0 && height > 0) {
            return uCrop.withAspectRatio(width, height);
        }
        return uCrop;
    }

    /**
     * Saves the cropped image path and shows it as the header background.
     *
     * @param intent Result intent
     */
    private void handleCropResult(@NonNull final Intent intent) {
        // The path is persisted so that initViews can reload the same background on the next
        // launch.
        final Uri resultUri = UCrop.getOutput(intent);
        if (resultUri != null) {
            AppPreferences.getInstance(this).setHeaderImagePath(resultUri.getPath());
            loadHeaderBackground(resultUri.getPath());
        } else {
            showToast(getString(R.string.c5));
        }
    }

    /**
     * Starts cropping the picked image into a new file in the cache directory.
     *
     * @param uri input uri
     */
    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = "comic_head";
        // Appending the current milliseconds gives every crop a distinct file name, so a new crop
        // never overwrites the file behind the saved path.
        destinationFileName = destinationFileName + System.currentTimeMillis() + ".png";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // The aspect ratio is applied first and then the options; the crop screen reports back
        // through onActivityResult with UCrop.REQUEST_CROP.
        uCrop = applyCropOptions(applyAspectRatio(uCrop));
        uCrop.start(this);
    }

    /**
     * Applies the crop screen colors and lossless PNG output.
     *
     * @param uCrop uCrop instance
     */
    private UCrop applyCropOptions(@NonNull final UCrop uCrop) {
        final UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.ab));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.ab));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        // Free-style mode lets the user drag the crop box edges instead of only moving the image.
        options.setFreeStyleCropEnabled(true);
        return uCrop.withOptions(options);
    }

    /**
     * Reports a failed crop to the user.
     *
     * @param intent Result intent
     */
    private void handleCropError(@NonNull final Intent intent) {
        showToast(getString(R.string.c5));
    }

    private void loadHeaderBackground(final String imageUrl) {
        // Loading through the application context ties the request to the app lifecycle rather
        // than this activity; imageUrl is a local file path here.
        Glide.with(getApplication()).load(imageUrl).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                navHeader.setBackground(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // On failure the user sees a toast and the header falls back to its default
                // drawable, so a deleted or unreadable file never leaves it blank.
                showToast(getString(R.string.c6));
                navHeader.setBackgroundResource(R.drawable.f6);
            }
        });
    }

    private void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public ComicApplication getApp() {
        return ComicApplication.instance;
    }

    /**
     * Dispatches a payload from the launch intent: action 2 opens the URL in WebViewActivity under
     * extra "Url", 1 hands it to any viewer in a new task, and 3 opens DetailActivity for the
     * attached comic. Any other code does nothing.
     */
    void handleCustomAction(final CustomAction customAction) {
        if (customAction.action == 2) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("Url", customAction.url);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (customAction.action == 1) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(customAction.url));
            startActivity(intent);
        } else if (customAction.action == 3) {
            // Action 3 without a comic is ignored rather than opening an empty detail screen.
            if (customAction.comic == null) {
                return;
            }
            final Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("Comic", customAction.comic);
            startActivity(intent);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The floating button opens the presenter's visit page and logs an analytics event.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainPresenter.openVisitPage(MainActivity.this);
                MobclickAgent.onEvent(ComicApplication.instance, "Action_Time_Visit");
            }
        });
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.dp, R.string.eo);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.es);
        navigationView.setNavigationItemSelectedListener(this);

        navHeader = navigationView.getHeaderView(0);
        navHeader.setOnClickListener(this);
        // The home screen starts on FeatureFragment, the same fragment the jb drawer item shows.
        showFragment(FeatureFragment.class, null);

        premiumButton = navHeader.findViewById(R.id.hg);
        // Premium users never see the button, but its click listener is still attached.
        if (PremiumChecker.isPremium()) {
            premiumButton.setVisibility(View.GONE);
        }
        premiumButton.setOnClickListener(this);
        // An empty or missing path leaves the layout's default header background.
        String background = AppPreferences.getInstance(this).getHeaderImagePath();
        if (!TextUtils.isEmpty(background)) {
            loadHeaderBackground(background);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        mainPresenter = new MainPresenter();
        // Attaching before returning lets the presenter call back into this MainView as soon as
        // the base class holds it.
        mainPresenter.attachView(this);
        return mainPresenter;
    }

    @Override
    protected void initData() {
        permissionChecker = new RxPermissions(this);
        // Permissions are requested up front; onClick asks again if READ_EXTERNAL_STORAGE is still
        // missing when the header is tapped.
        mainPresenter.requestPermissions(permissionChecker);
        // Target views for the suggestion layout: text1 holds the query text and closeButton is
        // the second mapped view.
        int[] to = new int[]{android.R.id.text1, android.R.id.closeButton};
        suggestionsAdapter = mainPresenter.createSuggestionsAdapter(this, to, R.layout.cn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Code 1 is the image chooser started from onClick; a result without a data Uri is
            // dropped.
            if (requestCode == 1) {
                if (data.getData() != null) {
                    startCrop(data.getData());
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority: back closes it and leaves the exit timer untouched.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // a second press within one second leaves the app
            final long currentTime = System.currentTimeMillis();
            // Presses at 5000 and 5600 ms differ by 600, so the app leaves; at 5000 and 6200 the
            // toast shows and the stamp moves to 6200, so the next press within a second exits.
            if (currentTime - lastBackPressTime < 1000) {
                super.onBackPressed();
            } else {
                showToast(getString(R.string.cd));
            }
            lastBackPressTime = currentTime;
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // One Intent is shared by both branches and configured differently in each.
        final Intent intent = new Intent();
        switch (id) {
            case R.id.hg:
                intent.setClass(this, BillingActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getApplication(), "Action_Sliding_Premium");
                break;
            // The only other view that uses this listener is navHeader, so a click here means the
            // header itself was tapped.
            default:
                // the header itself: pick a new background image
                if (!permissionChecker.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    mainPresenter.requestPermissions(permissionChecker);
                } else {
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Request code 1 brings the picked image back to onActivityResult, which then
                    // starts the crop.
                    startActivityForResult(
                            Intent.createChooser(intent, getString(R.string.eb)), 1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Gson gson = new Gson();
                boolean isPayed = false;
                // Each purchase's JSON is parsed into Order; the first one with purchaseState 0
                // counts as paid. An empty list leaves isPayed false and clears the code.
                for (Purchase purchase : purchases) {
                    Order order = gson.fromJson(purchase.getOriginalJson(), Order.class);
                    if (order.purchaseState == 0) {
                        isPayed = true;
                        break;
                    }
                }
                // The status is read before the code is updated, so event 133 is posted only when
                // a user becomes premium, not on every refresh.
                boolean wasPremium = PremiumChecker.isPremium();
                if (isPayed) {
                    String code = AppUtils.getPremiumCode(ComicApplication.instance);
                    AppPreferences.getInstance(ComicApplication.instance).setPremiumCode(code);
                    if (!wasPremium) {
                        EventBus.getInstance().post(new BusEvent(133));
                    }
                } else {
                    AppPreferences.getInstance(ComicApplication.instance).setPremiumCode("");
                }
            }
        });
        // Until the audit flag is set, AuditActivity is opened on top of this screen without
        // finishing it.
        boolean auditPassed = AppPreferences.getInstance(this).isAuditPassed();
        if (!auditPassed) {
            Intent intent = new Intent();
            intent.setClass(this, AuditActivity.class);
            startActivity(intent);
        }
        final AppPreferences prefs = AppPreferences.getInstance(getApplication());
        // The rating prompt appears from the fourth launch on (count above 3). The dismiss
        // listener marks it shown whichever way it closes, so it appears at most once.
        if (!prefs.isRateDialogShown()) {
            if (prefs.getLaunchCount() > 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.ct).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        prefs.setRateDialogShown(true);
                    }
                }).setPositiveButton(R.string.cu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppUtils.rateApp(MainActivity.this);
                    }
                }).setNegativeButton(R.string.cs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        }

        try {
            // The "data" extra holds a JSON CustomAction; any cast or parse failure is caught and
            // printed, so a malformed payload never stops the launch.
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                final String action = (String) extras.get("data");
                Logger.log(TAG, "paylod data = %s", action);
                final CustomAction customAction = new Gson().fromJson(action, CustomAction.class);
                if (customAction != null) {
                    handleCustomAction(customAction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.f, menu);
        MenuItem visitItem = menu.findItem(R.id.jp);
        // The visit item is shown only when a store URL has been saved.
        visitItem.setVisible(!TextUtils.isEmpty(AppPreferences.getInstance(getApplication()).getStoreUrl()));

        final MenuItem searchItem = menu.findItem(R.id.jo);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // The SearchView's inner text field is found by its resource name at runtime, so its
        // suggestion threshold can be changed.
        final int autoCompleteTextViewID = getResources().getIdentifier("search_src_text", "id", getPackageName());
        final AppCompatAutoCompleteTextView autoCompleteTextView =
                (AppCompatAutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);
        autoCompleteTextView.setThreshold(0);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search view, so tapping elsewhere closes it.
                if (!hasFocus)
                    MenuItemCompat.collapseActionView(searchItem);
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true stops the SearchView from rewriting the query text while
                // suggestions are highlighted.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                MobclickAgent.onEvent(getApplication(), "Action_Suggestion_Click");
                // The adapter's cursor at the clicked row is handed to the presenter, which
                // extracts the query string; an empty result does nothing.
                MatrixCursor cursor = (MatrixCursor) suggestionsAdapter.getItem(position);
                String query = mainPresenter.getSuggestion(cursor, position);
                if (!TextUtils.isEmpty(query)) {
                    mainPresenter.search(MainActivity.this, query);
                    MenuItemCompat.collapseActionView(searchItem);
                }
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MobclickAgent.onEvent(getApplication(), "Action_Search_Submit");
                MenuItemCompat.collapseActionView(searchItem);
                // The query is upserted by its text: an existing row is reused and only its time
                // refreshed, so repeating a search moves it to the newest time without adding a
                // row.
                Search search = DatabaseMaster.instance().getSearchDao().queryBuilder()
                        .where(SearchDao.Properties.Query.eq(query)).unique();
                if (search == null) {
                    search = new Search();
                    search.setQuery(query);
                }
                search.setCreateTime(new Date());
                DatabaseMaster.instance().getSearchDao().insertOrReplace(search);
                mainPresenter.search(MainActivity.this, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true on text change keeps the SearchView from doing anything while the
                // user types.
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                MobclickAgent.onEvent(getApplication(), "Action_Search_Expand");
                // Suggestions are reloaded on every expand, so a search submitted moments earlier
                // already appears.
                mainPresenter.loadSuggestions(suggestionsAdapter);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each branch sets the name of the analytics event logged after the chain.
        String eventName = "";
        final int id = item.getItemId();

        if (id == R.id.be) {
            eventName = "Menu_All_Click";
            showFragment(AllFragment.class, null);
            closeDrawer();
        } else if (id == R.id.jc) {
            eventName = "Menu_Latest_Click";
            showFragment(LatestUpdatesFragment.class, null);
            closeDrawer();
        } else if (id == R.id.jb) {
            eventName = "Menu_Hot_Click";
            showFragment(FeatureFragment.class, null);
            closeDrawer();
        } else if (id == R.id.jd) {
            eventName = "Menu_Category_Click";
            showFragment(CategoryFragment.class, null);
            closeDrawer();
        } else if (id == R.id.eb) {
            eventName = "Menu_Favorite_Click";
            Intent intent = new Intent();
            intent.setClass(this, FavoriteActivity.class);
            ComicApplication.launchActivity(this, intent);
        } else if (id == R.id.ec) {
            eventName = "Menu_History_Click";
            Intent intent = new Intent();
            intent.setClass(this, HistoryActivity.class);
            ComicApplication.launchActivity(this, intent);
        } else if (id == R.id.ji) {
            eventName = "Menu_Share_Click";
            mainPresenter.share(MainActivity.this, "https://play.google.com/store/apps/details?id=com.acgmonster.manga");
        } else if (id == R.id.jf) {
            eventName = "Menu_Settings_Click";
            MainPresenter.openSettings(MainActivity.this);
        } else if (id == R.id.je) {
            eventName = "Menu_Download";
            Intent intent = new Intent();
            intent.setClass(this, DownloadActivity.class);
            startActivity(intent);
        } else if (id == R.id.jj) {
            MobclickAgent.onEvent(this, "Menu_Visit_Web");
            AppUtils.openUrl(this, "http://comic-portal.example/");
        } else if (id == R.id.jh) {
            MobclickAgent.onEvent(this, "Menu_Lick_Facebook");
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(AppUtils.getFacebookUrl(this)));
            startActivity(browserIntent);
        } else if (id == R.id.jg) {
            final Intent intent = new Intent(this, BackupActivity.class);
            startActivity(intent);
        }

        MobclickAgent.onEvent(getApplication(), eventName);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.jk) {
            drawer.openDrawer(GravityCompat.END);
        } else if (item.getItemId() == R.id.jp) {
            AppUtils.openUrl(this, AppPreferences.getInstance(getApplication()).getStoreUrl());
            MobclickAgent.onEvent(getApplication(), "Action_Open_Store");
        } else if (item.getItemId() == R.id.jq) {
            startActivity(new Intent(this, BillingActivity.class));
            MobclickAgent.onEvent(getApplication(), "Action_Option_Premium");
        } else {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingManager != null) {
            // Purchases are queried only once the billing client reports OK; before setup
            // finishes, resume skips the query.
            if (billingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
                billingManager.queryPurchases();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a9;
    }
}
