/*
 * Base screen for the app's activities. onCreate runs in a fixed order: it inflates the subclass
 * layout, binds views, picks up an optional toolbar and floating button by fixed ids, then calls
 * initViews, paints the saved theme colour, subscribes to colour events on the bus, creates the
 * presenter and calls initData. onDestroy releases the bus subscription and the presenter.
 * showFragment swaps the single fragment slot in the layout, image loading is paused and resumed
 * with visibility, and the immersive helpers hide the system bars for subclasses that ask.
 */
package com.cytedex.comic.ui.activity;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.event.BusEvent;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.util.AppPreferences;
import com.cytedex.comic.util.AppUtils;

import rx.Subscription;
import rx.functions.Action1;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null when the subclass layout has no view with that id; every user checks for null first.
     */
    protected FloatingActionButton fab;
    protected Toolbar toolbar;

    /**
     * Set from createPresenter after initViews and before initData; it is null by default, so
     * onDestroy checks it before destroying.
     */
    BasePresenter presenter;
    /**
     * Kept so onDestroy can unsubscribe; until then the bus keeps the listener, and with it this
     * activity, alive.
     */
    private Subscription themeSubscription;

    /**
     * 检查apk签名是否合法的私有方法
     * <p/>
     */
    private static void checkSignature() {

        // Compares the signature MD5 with a fixed string. Any mismatch ends the whole process, and
        // so does a null result, since the literal never equals null.
        if (!"04d75e3819b4d539b5c928991371f446".equals(AppUtils.getSignatureMd5(ComicApplication.instance))) {
            System.exit(0);
        }
    }

    public void applyThemeColor(int color) {

        // Integer.MAX_VALUE means "no colour" and leaves every bar untouched. Any other int is
        // used as an ARGB colour.
        if (color != Integer.MAX_VALUE) {

            // setStatusBarColor exists only from Lollipop, so older devices recolour just the
            // toolbar and the button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置状态栏颜色
                getWindow().setStatusBarColor(color);//设置颜色
            }
            if (null != toolbar) {
                //设置toolbar 颜色
                toolbar.setBackgroundColor(color);
            }
            if (null != fab) {
                //设置浮动按钮的颜色
                fab.setBackgroundTintList(ColorStateList.valueOf(color));

            }
        }
    }

    /**
     * The slot is replaced only when the requested class differs from the one shown. Calling
     * showFragment(X) while X is displayed keeps the old instance, drops the new args and only
     * logs.
     */
    void showFragment(Class<? extends Fragment> clazz, Bundle args) {
        Fragment fragment = currentFragment();
        if (null == fragment || !clazz.getCanonicalName().equals(fragment.getClass().getCanonicalName())) {
            // Creates the fragment by class name with the application context, so the class needs
            // a public no-argument constructor.
            fragment = Fragment.instantiate(getApplication(), clazz.getCanonicalName(), args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.e8, fragment);
            // commit is scheduled rather than immediate, so currentFragment may still return the
            // old fragment right after this call.
            ft.commit();
        } else {

            Logger.error("BaseActivity", "fragment %s can not be replaced,because already has one instance of it", clazz.getCanonicalName());
        }
    }

    Fragment currentFragment() {
        // Null until a fragment has been added to the slot.
        return getSupportFragmentManager().findFragmentById(R.id.e8);
    }

    /**
     * Hook called after toolbar and fab are looked up and before the theme colour is painted, so
     * views set up here get coloured too.
     */
    protected void initViews() {
        // nothing
    }

    /**
     * Hook called last in onCreate, after createPresenter, so the presenter is already available
     * here.
     */
    protected void initData() {
        // nothing
    }


    protected void showToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before binding and the id lookups below, or they find
        // nothing.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.eh);
        fab = (FloatingActionButton) findViewById(R.id.ef);


        if (null != toolbar) {
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so the action bar is not null
            // here; the up arrow is handled in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();

        // Paints the stored colour once at startup; later changes arrive through the bus
        // subscription below.
        applyThemeColor(AppPreferences.getInstance(this).getThemeColor());
        // a colour picked in the settings (event 122) repaints every open screen
        themeSubscription = EventBus.getInstance().toObservable().subscribe(new Action1<BusEvent>() {
            @Override
            public void call(BusEvent event) {
                if (event.getCode() == 122) {
                    // An event with code 122 must carry an Integer colour, because the data is
                    // cast straight to Integer.
                    applyThemeColor((Integer) event.getData());
                }
            }
        });

        presenter = createPresenter();
        initData();

        // Runs after the screen is fully set up; on a mismatch the process exits right here.
        checkSignature();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always non-null here, because onCreate assigns it unconditionally.
        themeSubscription.unsubscribe();


        if (null != presenter) {
            presenter.destroy();
        }
    }

    protected abstract int getLayoutId();

    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The up arrow closes this screen; every other item falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                //表示返回的按钮
                finish();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Stays 0 until setupImmersiveMode runs, so applyImmersiveMode does nothing before that call.
     */
    private int sdkVersion;

    /**
     * 开启全屏的方法
     */
    protected void setupImmersiveMode() {
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(fullScreenFlags);
            final View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // If the system shows the status bar again, the full-screen bit is
                            // cleared, so the flags are applied once more to hide it.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(fullScreenFlags);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. The sticky immersive
     * flag lets a swipe show the bars only briefly.
     */
    final int fullScreenFlags = 0 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Meant to be called on window focus changes; it reapplies the flags only when focus is
     * gained, for example after a dialog closes.
     */
    protected void applyImmersiveMode(boolean hasFocus) {

        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(fullScreenFlags);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Image requests follow visibility: they resume on start and pause on stop.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onStop() {
        super.onStop();


        Glide.with(this).pauseRequests();
    }
}
