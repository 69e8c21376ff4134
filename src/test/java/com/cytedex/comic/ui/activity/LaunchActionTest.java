/*
 * Opens the home screen, drains whatever it started, and then passes one CustomAction through
 * handleCustomAction several times. Between calls the test changes the action code and finally
 * adds a comic, and it reads each resulting launch from the activity's shadow. The same object is
 * mutated throughout, so each step inherits the url set once at the start. Only the last call has
 * a comic attached.
 */
package com.cytedex.comic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cytedex.comic.Screens;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.CustomAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The actions a launch's "data" extra carries, as MainActivity.onCreate hands them on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionTest {

    @Rule
    public final Screens.ServerRule rule = new Screens.ServerRule();

    @Test
    public void actionsOpenTheWebViewAUrlOrAComic() throws Exception {
        MainActivity main = Screens.open(MainActivity.class, new Intent()).get();
        ShadowActivity shadow = shadowOf(main);
        // Empties the started-activity queue so the getNextStartedActivity calls below see only
        // what handleCustomAction starts.
        while (shadow.getNextStartedActivity() != null) {
            // what the launch itself started
        }
        CustomAction action = new CustomAction();
        action.url = rule.server.getUrl() + "store";
        action.action = 2;
        main.handleCustomAction(action);
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(action.url, web.getStringExtra("Url"));
        action.action = 1;
        main.handleCustomAction(action);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(action.url, view.getDataString());
        action.action = 3;
        main.handleCustomAction(action);
        // With code 3 and no comic yet, nothing is started. The same code with a comic set opens
        // the detail screen and carries the comic as a serializable extra.
        assertNull(shadow.getNextStartedActivity());
        action.comic = new Comic();
        action.comic.name = "Iron Tide";
        main.handleCustomAction(action);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Iron Tide", ((Comic) detail.getSerializableExtra("Comic")).name);
    }
}
