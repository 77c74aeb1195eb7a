/*
 * Shared test helpers for the app's Robolectric tests. They reach the live ApplicationContext,
 * start the forum server on the port of the forum module's URL, launch MainActivity on a module
 * id, and drive the paused main looper. await() and idle() are how tests wait for AsyncLoadTask
 * results, which only arrive when the main looper runs. The card and menu helpers read and tap
 * rows the way a user would.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.best.of.youtube.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the app, its forum server stand-in, and waiting for loads. */
public final class AppTestSupport {
    /**
     * Module ids the tests launch; FORUM is looked up in accountStore, LINK and HTML in
     * dataManager.
     */
    public static final long LINK = 1, HTML = 2, FORUM = 3;

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static ForumModule forum() {
        // The module's fields, such as serverUrl and forum settings, are shared objects that tests
        // edit in place.
        return app().accountStore.getForumModule(FORUM);
    }

    public static void startForumServer() throws Exception {
        // The server listens on the port in the forum module's configured URL, so the app's
        // requests reach it without changing serverUrl.
        ForumServer.start(Uri.parse(forum().serverUrl).getPort());
    }

    public static ActivityController<MainActivity> launch(long moduleId) {
        // MainActivity picks the module from the "ModuleId" extra.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("ModuleId", moduleId);
        // setup() runs create, start and resume; the idle that follows lets posted fragment work
        // run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Runs the main looper, with time passing, until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        // Each pass sleeps so the worker thread can finish, then idles so its posted results run;
        // 500 passes of 20 ms give the ten seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            idle();
        }
        // Checked once more because the condition may have turned true during the final idle.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle() {
        // Advances the paused main looper's clock by 300 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static CardViewNative card(MainActivity activity, int id) {
        return (CardViewNative) activity.findViewById(id);
    }

    /** The header title and then each row's label. */
    public static List<String> texts(CardViewNative card) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // Child 0 is the card header, so its title id differs from the rows' label id.
            TextView text = (TextView) card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    public static void tapRow(CardViewNative card, String label) {
        // Starts at 1 to skip the header; the first row whose label matches is clicked.
        for (int i = 1; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    public static MenuItem menuItem(MainActivity activity, int id) {
        // Reads items from the toolbar with id action_bar, the menu the activity inflates.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    public static Intent nextStarted() {
        // Each call removes one start from the queue, so a null result means nothing else was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
