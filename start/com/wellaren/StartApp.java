/*
 * Boots the app under Robolectric as a single JUnit test and reports what it shows. It starts a
 * ForumServer for each module that has a forum account, then launches MainActivity for one module
 * id and hands each screen to show. show waits through settle until no visible ProgressBar is
 * left, prints the visible texts and the toolbar's visible menu items, then draws the window into
 * a PNG. The optional tap and sign-in steps run strictly after the first screen is shown, and each
 * new screen is shown the same way.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.best.of.youtube.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import forumserver.ForumServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start command: starts the forum server stand-in, launches MainActivity for the module
 * given by -Dmodule (default: the config's first), waits for its loads, prints the screen's
 * visible texts and the action bar's menu items, and saves the screen as target/screen-N.png.
 * With -Dtap=TEXT it then taps the view showing TEXT and shows the screen that the tap starts; with
 * -Dtap="Sign in" -Duser=NAME -Dpassword=PASSWORD it also signs in there and shows MainActivity again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        for (Module module : app.dataManager.modules) {
            // Only modules with a forum account get a server. A serverUrl with no explicit port
            // makes Uri.getPort return -1, and that value is passed on as is.
            if (app.accountStore.getForumModule(module.getId()) != null) {
                ForumServer.start(Uri.parse(app.accountStore.getForumModule(module.getId()).serverUrl).getPort());
            }
        }
        // The default is computed even when -Dmodule is set, so an empty module list fails here
        // either way. A value that is not a whole number throws NumberFormatException.
        long moduleId = Long.parseLong(System.getProperty("module", String.valueOf(app.dataManager.modules.get(0).getId())));
        Intent intent = new Intent(app, MainActivity.class).putExtra("ModuleId", moduleId);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        show(activity, "screen-" + moduleId);
        String tap = System.getProperty("tap");
        if (tap != null) {
            // The text must equal a view's whole text. Hidden views can match too. If nothing
            // matches, find returns null and the loop below throws.
            View target = find(activity.getWindow().getDecorView(), tap);
            // Climbs from a plain label to the nearest clickable container, such as the row that
            // holds it.
            while (!target.isClickable()) {
                target = (View) target.getParent();
            }
            target.performClick();
            settle(activity);
            // Robolectric records a start on the shadow of whichever context called startActivity,
            // so the application is checked first and then the activity. getNextStartedActivity
            // also removes the intent it returns.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Tapped \"" + tap + "\", which started " + (started == null ? "nothing" : started));
            if (started != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                // Passing the started intent gives the new activity the same extras it would have
                // received on a device.
                Activity screen = Robolectric.buildActivity(type, started).setup().get();
                show(screen, "screen-" + moduleId + "-tap");
                if (System.getProperty("user") != null) {
                    // Fills in the sign-in screen and hands its result back to MainActivity.
                    ((TextView) screen.findViewById(R.id.user_name)).setText(System.getProperty("user"));
                    ((TextView) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
                    screen.findViewById(R.id.sign_in_button).performClick();
                    // Runs up to 100 settle calls and stops once the screen is finishing or any
                    // toast exists. A toast left over from earlier in the run ends the loop at
                    // once.
                    for (int i = 0; i < 100 && !screen.isFinishing() && ShadowToast.getTextOfLatestToast() == null; i++) {
                        settle(screen);
                    }
                    System.out.println("Signed in: " + screen.isFinishing() + ", toast: " + ShadowToast.getTextOfLatestToast());
                    // Robolectric matches the started intent to its request code and calls
                    // MainActivity's onActivityResult with the screen's result code and no data.
                    shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), null);
                    show(activity, "screen-" + moduleId + "-after-sign-in");
                }
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        settle(activity);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        // Every shown activity must hold a Toolbar with this id, otherwise findViewById gives null
        // and getMenu throws.
        Toolbar bar = (Toolbar) root.findViewById(R.id.action_bar);
        Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("menu: " + menu.getItem(i).getTitle());
            }
        }
        // The fixed 480×800 size makes screenshots independent of the emulated display. The NATIVE
        // graphics mode on the class is what makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, otherwise FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    /** Runs the main looper until no progress bar shows, for ten seconds at most. */
    private static void settle(Activity activity) throws InterruptedException {
        // Each round sleeps 50 ms of real time so background threads, such as image downloads, can
        // progress. It then advances the paused main looper by 250 ms of simulated time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The earliest return is at i = 5, the sixth round. This gives loads at least 1.5 s of
            // looper time to start and show their progress bar before its absence counts as done.
            if (i > 4 && !progressShows(activity.getWindow().getDecorView())) {
                return;
            }
        }
    }

    private static boolean progressShows(View view) {
        // Skipping INVISIBLE and GONE subtrees means a hidden ProgressBar inside a hidden parent
        // never holds settle up.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        // The instanceof test in the condition makes a non-group view run zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (progressShows(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The output is depth-first in child order. Buttons and edit fields are TextViews, so
        // their texts print too, while empty texts and hidden subtrees are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares characters only, so styled text matches its plain form. The first
        // match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
