package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.acgmonster.manga.R;
import com.cytedex.comic.NoExitRule;
import com.cytedex.comic.Screens;
import com.cytedex.comic.util.AppPreferences;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import comicserver.ComicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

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
    public void showsTheSavedSwitchesAndTheSignedOutAccount() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setFavoriteSync(false);
        preferences.setHistorySync(true);

        BackupActivity activity = Screens.open(BackupActivity.class, new Intent()).get();

        assertFalse(((SwitchCompat) activity.findViewById(R.id.eb)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.ec)).isChecked());
        assertEquals(activity.getString(R.string.bj), ((TextView) activity.findViewById(R.id.e9)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.e_).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ef).getVisibility());
        // with no account, the start asks for sign-in
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
