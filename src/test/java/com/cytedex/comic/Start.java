package com.cytedex.comic;

import android.content.Intent;

import com.cytedex.comic.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the comic server stand-in and opens MainActivity from the launcher intent, as a phone
 * would (`mvn -B test -Dtest=Start`; not part of the test suite). An unsigned build is ended by the app's
 * signature check at the end of MainActivity's creation.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void openMainActivity() throws Exception {
        Screens.startServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
    }
}
