/*
 * Drives the forum module's screen in MainActivity and checks its account and forum cards: the
 * rows a guest or a member sees, what each row starts, the search item, theme colours and reloads.
 * Each test starts the forum server, opens the module and waits on the cards, since results only
 * arrive when await idles the main looper. Tests change shared app state (credentialStore,
 * themeManager, the module's forum settings) and then refresh or reopen so the fragment rebuilds
 * from it.
 */
package com.wellaren.forum.statistics;

import static com.wellaren.AppTestSupport.FORUM;
import static com.wellaren.AppTestSupport.app;
import static com.wellaren.AppTestSupport.await;
import static com.wellaren.AppTestSupport.card;
import static com.wellaren.AppTestSupport.forum;
import static com.wellaren.AppTestSupport.menuItem;
import static com.wellaren.AppTestSupport.nextStarted;
import static com.wellaren.AppTestSupport.tapRow;
import static com.wellaren.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.best.of.youtube.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.util.AsyncLoadTask;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test, including the one that later points serverUrl at an unreachable
        // port.
        AppTestSupport.startForumServer();
    }

    private static MainActivity open() {
        MainActivity activity = AppTestSupport.launch(FORUM).get();
        // The forum card only gets a Card object when the load ends, so this waits out the first
        // load.
        await(() -> card(activity, R.id.card_forum).getCard() != null);
        return activity;
    }

    private static MainActivity openSignedIn() {
        // Credentials are written before launch so the first load signs in from them.
        app().credentialStore.writeUserName(forum(), "alice");
        app().credentialStore.writePassword(forum(), "wonderland");
        MainActivity activity = open();
        assertTrue(forum().isLoggedIn());
        return activity;
    }

    private static void refresh(MainActivity activity) {
        CardViewNative forumCard = card(activity, R.id.card_forum);
        // The old card stays bound until the reload ends, so this waits for a different object;
        // waiting for non-null would return at once.
        Object before = forumCard.getCard();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_refresh));
        await(() -> forumCard.getCard() != before);
    }

    /** Shows the module anew and waits for the new screen's cards. */
    private static void reopen(MainActivity activity) {
        // refresh() builds a new fragment with new views, so a different account view marks the
        // new screen, and the bound forum card marks its load as done.
        CardViewNative before = card(activity, R.id.card_account);
        activity.refresh();
        await(() -> card(activity, R.id.card_account) != before && card(activity, R.id.card_forum).getCard() != null);
    }

    private static String headerIcon(MainActivity activity) {
        SimpleDraweeView icon = (SimpleDraweeView) card(activity, R.id.card_account).findViewById(R.id.card_header_ico);
        return icon.getController().getRequest().getSourceUri().toString();
    }

    @Test
    public void guestSeesAccountAndForumCardsInTheTheme() {
        MainActivity activity = open();
        CardViewNative account = card(activity, R.id.card_account);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(account));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(activity, R.id.card_forum)));
        // The light default avatar and title colour follow because ThemeManager reports LIGHT
        // unless PrimaryBgColor is "DARK".
        assertEquals("res:///" + R.drawable.default_avatar_light, headerIcon(activity));
        TextView title = (TextView) account.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());

        // No theme JSON is reloaded: getTheme reads this field on each call, so reopening the
        // screen is enough.
        app().themeManager.themeConfig.PrimaryBgColor = "DARK";
        reopen(activity);
        title = (TextView) card(activity, R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals("res:///" + R.drawable.default_avatar_dark, headerIcon(activity));
    }

    @Test
    public void rowsFollowTheForumSettings() {
        MainActivity activity = open();
        // Flags are the strings "0" and "1"; with both off, Sign up leaves the account card and
        // People leaves the forum card.
        forum().forum.signUpAllowed = "0";
        forum().forum.guestPeopleAllowed = "0";
        refresh(activity);
        assertEquals(Arrays.asList("Account", "Sign in"), texts(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));

        forum().forum.guestPeopleAllowed = "1";
        // restricted "1" hides People even though guests are now allowed to see it.
        forum().forum.restricted = "1";
        refresh(activity);
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));
    }

    @Test
    public void unreachableServerLeavesGuestRows() {
        // Nothing listens on port 1, so the load fails and the cards fall back to the same rows as
        // both flags off.
        forum().serverUrl = "http://localhost:1/forum/main";
        MainActivity activity = open();
        assertEquals(Arrays.asList("Account", "Sign in"), texts(card(activity, R.id.card_account)));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));
    }

    @Test
    public void signInKeepsTheMemberAcrossStarts() {
        MainActivity activity = open();
        tapRow(card(activity, R.id.card_account), "Sign in");
        // The sign-in row starts its screen for a result with request code 3 and the module id;
        // receiveResult below answers that same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        Intent request = started.intent;
        assertEquals(ForumSignInActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(FORUM, request.getLongExtra("ARG_MODULE_ID", 0));

        // Robolectric does not run the started screen, so it is built from the captured intent.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request).setup().get();
        EditText name = (EditText) signIn.findViewById(R.id.user_name);
        EditText password = (EditText) signIn.findViewById(R.id.password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        // An empty submit is refused before any request and marks the user-name field.
        assertEquals(signIn.getString(R.string.field_required), name.getError().toString());

        name.setText("alice");
        password.setText("wrong");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The check goes through the server off the main thread, so the test waits for the toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        // A refused sign-in stores no credentials and leaves the screen open.
        assertNull(app().credentialStore.readUserName(forum()));

        password.setText("wonderland");
        signIn.findViewById(R.id.sign_in_button).performClick();
        await(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app().credentialStore.readUserName(forum()));

        CardViewNative before = card(activity, R.id.card_account);
        // Returning RESULT_OK to MainActivity makes it rebuild the account card; the wait needs
        // both a new view and a bound card.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        await(() -> card(activity, R.id.card_account) != before && card(activity, R.id.card_account).getCard() != null);
        // A member's card shows the user name as its header and member rows in place of Sign in
        // and Sign up.
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
                texts(card(activity, R.id.card_account)));
        assertTrue(headerIcon(activity).endsWith("/avatars/alice.png"));

        // Running the application's onCreate again rebuilds app state, so the member rows after
        // the next open come from the stored credentials.
        app().onCreate();
        MainActivity later = open();
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
                texts(card(later, R.id.card_account)));
    }

    @Test
    public void signOutAsksThenForgetsTheMember() {
        MainActivity activity = openSignedIn();
        tapRow(card(activity, R.id.card_account), "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Sign-out asks first; the negative button leaves the session and the stored name alone.
        assertEquals(activity.getString(R.string.sign_out_prompt), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(forum().isLoggedIn());
        assertEquals("alice", app().credentialStore.readUserName(forum()));

        tapRow(card(activity, R.id.card_account), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Account" is the guest header, so the wait ends once the card is rebuilt for a guest.
        await(() -> card(activity, R.id.card_account).getCard() != null
                && texts(card(activity, R.id.card_account)).get(0).equals("Account"));
        // Sign-out clears both the credential store and the account store's cached name and token.
        assertNull(app().credentialStore.readUserName(forum()));
        assertNull(app().credentialStore.readPassword(forum()));
        assertFalse(app().accountStore.hasCredentials());
        assertNull(app().accountStore.cachedName);
        assertNull(app().accountStore.cachedToken);
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
    }

    @Test
    public void rowsStartTheirScreens() {
        MainActivity activity = open();
        tapRow(card(activity, R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(FORUM, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
        // Sign up is also started for a result, with request code 7.
        assertEquals(7, signUp.requestCode);
        assertEquals("Sign up", Robolectric.buildActivity(ForumSignUpActivity.class, signUp.intent).setup().get().getTitle());

        app().credentialStore.writeUserName(forum(), "alice");
        app().credentialStore.writePassword(forum(), "wonderland");
        // Credentials written first, so the reopened fragment's load signs in and shows member
        // rows.
        reopen(activity);
        String[][] rows = { { "Messages", ForumMessageActivity.class.getName() },
                { "Conversations", ForumConversationActivity.class.getName() },
                { "Profile", ForumProfileActivity.class.getName() } };
        for (String[] row : rows) {
            tapRow(card(activity, R.id.card_account), row[0]);
            // nextStarted consumes one start per tap, so each row is checked against exactly its
            // own start.
            Intent started = nextStarted();
            assertEquals(row[1], started.getComponent().getClassName());
            assertEquals(FORUM, started.getLongExtra("ARG_MODULE_ID", 0));
        }
        tapRow(card(activity, R.id.card_account), "Profile");
        Intent profile = nextStarted();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The Profile intent names the signed-in member by both name and id, and the profile
        // screen uses the name as its title.
        assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
        assertEquals("alice", Robolectric.buildActivity(ForumProfileActivity.class, profile).setup().get().getTitle());

        // People and Statistics live on the forum card and carry the same module id extra.
        tapRow(card(activity, R.id.card_forum), "People");
        Intent people = nextStarted();
        assertEquals(ForumPeopleActivity.class.getName(), people.getComponent().getClassName());
        assertEquals(FORUM, people.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("People", Robolectric.buildActivity(ForumPeopleActivity.class, people).setup().get().getTitle());
        tapRow(card(activity, R.id.card_forum), "Statistics");
        Intent statistics = nextStarted();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(FORUM, statistics.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void searchShowsForMembersAndHandsOnTheQuery() {
        MainActivity activity = open();
        // The first menu is built for a guest, with search hidden.
        assertFalse(menuItem(activity, R.id.menu_search).isVisible());

        // The menu is built as a guest's; a refresh that signs in from the stored credentials
        // ends after it and must bring search and the theme's icons.
        app().credentialStore.writeUserName(forum(), "alice");
        app().credentialStore.writePassword(forum(), "wonderland");
        refresh(activity);
        assertTrue(forum().isLoggedIn());
        MenuItem search = menuItem(activity, R.id.menu_search);
        assertTrue(search.isVisible());
        // The default action-bar colour gives white icons for both search and refresh.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(menuItem(activity, R.id.menu_refresh).getIcon()).getCreatedFromResId());
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        assertEquals(activity.getString(R.string.search_hint), searchView.getQueryHint().toString());
        // Submitting with true fires the query listener, which starts the search screen and
        // collapses the item, as the next asserts show.
        searchView.setQuery("kind", true);
        Intent started = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FORUM, started.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("kind", started.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
        // The search screen shows the query as its title.
        assertEquals("kind", Robolectric.buildActivity(ForumSearchActivity.class, started).setup().get().getTitle());

        // Icon colour follows ActionBarBgColor when the menu is built, so after the reopen search
        // uses the black icon.
        app().themeManager.themeConfig.ActionBarBgColor = "#FFEB3B";
        reopen(activity);
        assertEquals(R.drawable.ic_search_black_24dp,
                shadowOf(menuItem(activity, R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshReloadsOnceAtATime() throws Exception {
        MainActivity activity = open();
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // loadTask is private, so reflection reads the fragment's current task.
        Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        Object account = card(activity, R.id.card_account).getCard();

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_refresh));
        // Both clicks come before the main looper is idled, and onPostExecute is posted to that
        // looper, so the first task cannot have finished; the second click must leave it in place
        // instead of starting another.
        AsyncLoadTask running = (AsyncLoadTask) loadTask.get(fragment);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_refresh));
        assertSame(running, loadTask.get(fragment));
        // FINISHED is set after onPostExecute, so by then the cards have been rebound.
        await(() -> running.status == AsyncLoadTask.TaskStatus.FINISHED);
        assertNotSame(account, card(activity, R.id.card_account).getCard());
        assertNotNull(card(activity, R.id.card_forum).getCard());
    }
}
