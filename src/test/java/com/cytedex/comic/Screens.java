/*
 * Test helpers that run real screens under Robolectric against a local ComicServer. ServerRule
 * wraps each test in NoExitRule's exit trap, starts the server and points the app's settings at
 * it, then resets the RxJava hooks and stops the server. open drives an activity through its
 * lifecycle past the exit raised in onCreate. openBeforeAnswers, holdAnswers and holdDownloads use
 * RxJavaHooks with a CountDownLatch to delay background work. idle and until pump the paused main
 * looper so callbacks posted from other threads run.
 */
package com.cytedex.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cytedex.comic.util.AppPreferences;

import comicserver.ComicServer;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Test helpers: the comic server stand-in, screens opened behind the signature check, waiting for work. */
public final class Screens {

    /**
     * Static helpers only; never instantiated.
     */
    private Screens() {
    }

    /** Starts the server stand-in on a free port and points the app's settings at it. */
    private static ComicServer startServer() throws Exception {
        ComicServer server = new ComicServer();
        // Port 0 lets the system pick a free port, so getUrl() reports the address actually bound.
        server.start(0);
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Both base URLs point at the same server, so comic and YouTube requests are answered
        // locally.
        preferences.setServerUrl(server.getUrl());
        preferences.setYoutubeRootUrl(server.getUrl());
        return server;
    }

    /**
     * Around each test: System.exit trapped as {@link NoExitRule} does, the server stand-in started ({@link #server}) with
     * the settings pointed at it; after it, the server stopped and the Rx hooks reset.
     */
    public static final class ServerRule extends NoExitRule {
        /**
         * Assigned just before each test body runs, so tests can reach the running server through
         * it.
         */
        public ComicServer server;

        @Override
        public Statement apply(final Statement base, Description description) {
            // The server statement is passed to super.apply, so the exit trap is installed first
            // and covers the server start, the test and the cleanup.
            return super.apply(new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    server = startServer();
                    try {
                        base.evaluate();
                    } finally {
                        // The hooks are reset even when the test fails, so schedulers installed by
                        // holdAnswers or holdDownloads do not carry into the next test.
                        RxJavaHooks.reset();
                        server.stop();
                    }
                }
            }, description);
        }
    }

    /**
     * Opens the screen as {@link #open} does, its background work held until then: as on a phone, the answers come
     * after the first layout.
     */
    public static <T extends Activity> ActivityController<T> openBeforeAnswers(Class<T> screen, Intent intent) {
        // A single count, released once the screen has been opened.
        final CountDownLatch shown = new CountDownLatch(1);
        // Installed before open, so IO work subscribed during create or resume is already held.
        holdAnswers(shown);
        ActivityController<T> controller = open(screen, intent);
        // Released only after open returns, and open has already run one idle pass while the
        // answers were held.
        shown.countDown();
        return controller;
    }

    /** Until hold opens, background (IO) work waits before it runs (undone by RxJavaHooks.reset()). */
    public static void holdAnswers(final CountDownLatch hold) {
        // Each IO task gets its own new thread, which blocks on the latch and then runs the task,
        // so the main thread never waits. Once the latch opens, every waiting thread goes on.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(command -> new Thread(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting becomes an unchecked error on that worker thread, and
                // the task does not run.
                throw new IllegalStateException(e);
            }
            command.run();
        }).start()));
    }

    /**
     * Creates the screen as a phone would; an unsigned build is refused by the signature check at the end of
     * BaseActivity.onCreate (needs {@link NoExitRule}), then the screen goes on from start().
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        try {
            // create() is expected to reach System.exit through the signature check. NoExitRule
            // turns that call into ExitTrapped, which the catch below accepts.
            controller.create();
            fail("the signature check let an unsigned build through");
        } catch (NoExitRule.ExitTrapped refused) {
            // Any exit code other than 0 fails the test.
            assertEquals(0, refused.status);
        }
        // Continues the lifecycle the exit cut short, then drains the main looper so work posted
        // so far runs.
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    /** Lays a view out on a 480x800 screen, since Robolectric draws no frames; its children exist then. */
    public static <V extends View> V layout(V view) {
        // EXACTLY specs force 480 by 800 pixels whatever the view's layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    public static void idle() {
        // Runs the tasks on the paused main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps the paused main looper while background threads work; true once done holds. */
    public static boolean until(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Polls every 20 ms. Each round drains the main looper first so callbacks posted by
        // background threads land, then tests done. For example, a timeout of 100 allows five
        // rounds.
        for (long waited = 0; waited < timeoutMs; waited += 20) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // One last drain and check, so work that finished during the final sleep still counts.
        idle();
        return done.getAsBoolean();
    }

    /** Until hold opens, the download service's thread waits before it asks the server (undone by RxJavaHooks.reset()). */
    public static void holdDownloads(final CountDownLatch hold) {
        // Only observables subscribed on threads whose name starts with "pool-" are held; that is
        // the name Executors' default thread factory gives. Any other subscribe passes through
        // unchanged. A held subscribe blocks its own thread on the latch, then subscribes as
        // usual.
        RxJavaHooks.setOnObservableStart((observable, onSubscribe) -> !Thread.currentThread().getName().startsWith("pool-") ? onSubscribe
                : subscriber -> {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    onSubscribe.call(subscriber);
                });
    }
}
