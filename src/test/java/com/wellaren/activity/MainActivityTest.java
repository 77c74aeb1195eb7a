/*
 * Checks MainActivity's default start and its refresh of the shown module screen.
 */
package com.wellaren.activity;

import static com.wellaren.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.best.of.youtube.app.R;
import com.wellaren.AppTestSupport;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheFirstModuleAndRefreshesIt() {
        // No module extra is given, so the activity opens the first entry of dataManager.modules.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebFragment);
        WebView web = (WebView) activity.findViewById(R.id.web);
        // For that module, the web entry's data is loaded into the WebView as a URL.
        assertEquals(app().dataManager.getWeb(app().dataManager.modules.get(0).getId()).getData(),
                shadowOf(web).getLastLoadedUrl());

        // refresh() puts a new fragment into the container rather than reloading the old one;
        // assertNotSame below proves it is a fresh instance.
        activity.refresh();
        AppTestSupport.idle();
        Fragment refreshed = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(refreshed instanceof WebFragment);
        assertNotSame(shown, refreshed);
    }
}
