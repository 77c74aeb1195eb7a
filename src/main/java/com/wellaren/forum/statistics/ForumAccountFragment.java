/*
 * Shows a forum module's account and forum options as two list cards, loading the forum and the
 * signed-in account in the background before the cards appear. onActivityCreated reads the module
 * id from the arguments, hides both cards and starts LoadAccountTask. That task fills missing
 * forum and account data through the application's account store, then builds fresh AccountCard
 * and ForumCard instances, shows them, rebuilds the options menu and fades out the progress bar.
 * Taps on card rows open other forum activities keyed by the same module id, and the sign-out row
 * clears the account after a confirmation. The menu offers refresh, which reruns the load, and a
 * search box that hands submitted queries to a search activity.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.web.BaseFragment;
import com.wellaren.util.AsyncLoadTask;
import com.best.of.youtube.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the search view's query and close listener itself, so those callbacks can use the
 * fragment's module id and search item directly.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Set in onCreate from the activity's application context; every store, theme and
     * startActivity call below goes through it.
     */
    protected ApplicationContext app;
    /**
     * Both card views are looked up in onActivityCreated and stay hidden until the first load
     * completes.
     */
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;
    /**
     * Fetched from the account store by moduleId; the load task fills its forum and account
     * fields, and the cards and menu read them each time they are built.
     */
    private ForumModule module;
    /**
     * Most recent load; the refresh menu item checks its status so that refreshes from the menu do
     * not overlap.
     */
    private LoadAccountTask loadTask;
    /**
     * Taken from the ARG_MODULE_ID argument and passed on as ARG_MODULE_ID to every activity
     * launched from here.
     */
    protected long moduleId;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after a search.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        app = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Picks the dark or light layout from the theme's primary background colour; any value other
     * than exactly "DARK" gets the light one. Inflating with a null parent means no container
     * layout params are applied to the root view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    /**
     * Runs once the activity exists, because the card views are looked up through the activity
     * rather than through this fragment's view.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be present; a missing bundle fails here, and an absent key yields 0 as
        // the module id.
        Bundle args = getArguments();
        moduleId = args.getLong("ARG_MODULE_ID");
        module = app.accountStore.getForumModule(moduleId);
        accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Hidden so that no empty card shows before LoadAccountTask builds its content.
        accountCardView.setVisibility(View.GONE);
        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);
        // First load; its onPreExecute shows the progress bar.
        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    /**
     * Called again after each load, because onPostExecute invalidates the menu, so the visibility
     * chosen here follows the loaded module state.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // The outer try also covers a null module or a missing menu item, so these are
        // logged instead of crashing menu creation.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is offered when the module supports it or the user is signed in, and only
            // when hosted by MainActivity; every other case hides the item.
            if (module.hasSearch() || module.isLoggedIn()) {
                if (getActivity() instanceof MainActivity) {
                    searchItem.setVisible(true);
                    searchView = (SearchView) searchItem.getActionView();
                    // The inner try keeps a failure in search view setup from skipping the icon
                    // choice below.
                    try {
                        searchView.setIconifiedByDefault(true);
                        searchView.setQueryHint(getString(R.string.search_hint));
                        // The searchable info is taken from the hosting activity's component.
                        SearchManager searchManager = (SearchManager) app.getSystemService(Context.SEARCH_SERVICE);
                        if (searchManager != null) {
                            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                            searchView.setSearchableInfo(info);
                        }
                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(this);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }

                    // Icons follow the action bar colour: when its contrast colour is Color.WHITE
                    // the white refresh and search icons are used, otherwise the black ones. The
                    // refresh icon is only set on this branch.
                    if (ColorUtils.getContrastColor(Color.parseColor(app.themeManager.themeConfig.ActionBarBgColor)) == Color.WHITE) {
                    	refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                        searchItem.setIcon(R.drawable.ic_search_white_24dp);
                    } else {
                    	refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                        searchItem.setIcon(R.drawable.ic_search_black_24dp);
                    }
                } else {
                    searchItem.setVisible(false);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Refresh starts a new LoadAccountTask only when none exists or the previous one has reached
     * FINISHED, so taps during a running load are ignored. The call returns super's result
     * unchanged.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            if (loadTask == null || loadTask.status == AsyncLoadTask.TaskStatus.FINISHED) {
                loadTask = new LoadAccountTask();
                loadTask.execute();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves closing to the search view's default behaviour.
     */
    @Override
    public final boolean onClose() {
        return false;
    }

    /**
     * No live filtering; returning false leaves text changes to the search view's default
     * handling.
     */
    @Override
    public final boolean onQueryTextChange(String query) {
        return false;
    }

    /**
     * Hands the query and module id to ForumSearchActivity, then collapses the search item so the
     * action bar returns to its normal state; returning true marks the submit as handled.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent i = new Intent(app, ForumSearchActivity.class);
        i.putExtra("ARG_MODULE_ID", moduleId);
        i.putExtra("ARG_SEARCH_QUERY", query);
        app.startActivity(i);
        searchItem.collapseActionView();
        return true;
    }

    /**
     * Only request code 111 triggers a reload; results for every other code are ignored here. This
     * reload starts without checking for a running task.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                loadTask = new LoadAccountTask();
                loadTask.execute();
                break;
        }
    }

    /**
     * Attached to the fade-out that onPostExecute runs on the progress bar.
     */
    final class HideProgressListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        /**
         * Setting the bar GONE when the fade ends keeps it from taking space or showing again once
         * the animation stops.
         */
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Background load of the module's forum and account, followed on the UI side by a full rebuild
     * of both cards.
     */
    private final class LoadAccountTask extends AsyncLoadTask {
        @Override
        protected final Object doInBackground() {
            return fetchAccount();
        }

        /**
         * Fetches only what is still null on the module, so a refresh after a complete load makes
         * no load calls. Returns true on success; any exception from the store calls is logged and
         * turns into false.
         */
        private Boolean fetchAccount() {
            try {
                if (module.forum == null) {
                    app.accountStore.loadForum(moduleId);
                }
                // An account load first needs credentials in the account store; when it has none,
                // the user name and password cached for this module are copied in.
                if (module.account == null) {
                    // load from cache
                    if (!app.accountStore.hasCredentials()) {
                        String userNameCache = app.credentialStore.readUserName(module);
                        String passwordCache = app.credentialStore.readPassword(module);
                        app.accountStore.saveCredentials(userNameCache, passwordCache);
                    }
                    app.accountStore.loadAccount(moduleId);
                }
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        /**
         * The result is not read, so the cards are built and shown even when fetchAccount returned
         * false; they then reflect whatever the module currently holds.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // Stops when the fragment was detached during the load, since getString, getActivity
            // and the views below need an attached fragment.
            if (!isAdded()) {
                return;
            }
            // account card
            AccountCard accountCard = new AccountCard(app);
            accountCard.A();
            // Fresh cards are built on every load so their rows match the current login state. A
            // card view gets its first card through setCard; once it already holds one, the new
            // card goes through a() instead.
            if (accountCardView.getCard() == null) {
                accountCardView.setCard(accountCard);
            } else {
                accountCardView.a(accountCard);
            }
            accountCardView.setVisibility(View.VISIBLE);
            // forum card
            ForumCard forumCard = new ForumCard(app);
            forumCard.A();
            if (forumCardView.getCard() == null) {
                forumCardView.setCard(forumCard);
            } else {
                forumCardView.a(forumCard);
            }
            forumCardView.setVisibility(View.VISIBLE);
            // The menu was built before the load; build it again for the loaded forum and account.
            getActivity().supportInvalidateOptionsMenu();
            // The progress bar is looked up in the fragment's view; the null check and the catch
            // skip the fade if that view is gone.
            try {
                if (getView() != null) {
                    ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new HideProgressListener(bar));
                    bar.startAnimation(fadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * getView may be null at this point, in which case the exception is logged and no progress
         * bar is shown.
         */
        @Override
        protected final void onPreExecute() {
            try {
                // show loading
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Clears the module's stored account and the store's cached name and token off the UI thread;
     * started from the sign-out confirmation.
     */
    private final class SignOutTask extends AsyncLoadTask {

        private boolean cleared;

        @Override
        protected final Object doInBackground() {
            cleared = app.accountStore.clear(moduleId);
            // The cached name and token are dropped whatever clear returned.
            app.accountStore.cachedName = null;
            app.accountStore.cachedToken = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                if (!isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return;
            }
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Card listing sign-in, sign-up, messages, conversations, profile and sign-out rows, chosen
     * from the module's login state and forum permissions each time the card is built.
     */
    public final class AccountCard extends a_2 {

        private List<c> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * Header title is the account's user name, with its avatar URL, only when signed in with a
         * non-empty name; otherwise it is the generic account string and avatarUrl stays null, so
         * a default avatar is shown.
         */
        protected final i a() {
            AccountCardHeader header = new AccountCardHeader(m());
            // Relies on module.account being non-null whenever isLoggedIn() returns true, because
            // the name is read right after that check.
            if (module.isLoggedIn() && !TextUtils.isEmpty(module.account.userName)) {
                header.a(module.account.userName);
                header.avatarUrl = module.account.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }
            return header;
        }

        protected final void b() {
            a(false);
        }

        /**
         * Rows come in a fixed order and the list is rebuilt on every call. For example, signed
         * out with signUpAllowed "1" gives Sign in, Sign up; signed in with canMessage true and
         * canConverse false gives Messages, Profile, Sign out.
         */
        protected final List<c> c() {
            items = new ArrayList<>();
            // sign in
            if (!module.isLoggedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_in);
                item.actionKey = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            // sign up
            if (!module.isLoggedIn() && module.forum != null
                    && module.forum.signUpAllowed != null && module.forum.signUpAllowed.equals("1")) {
                // Sign-up also needs the forum loaded and signUpAllowed to equal exactly "1"; null
                // or any other value leaves it out.
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_up);
                item.actionKey = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            // message
            if (module.isLoggedIn() && module.canMessage()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.messages);
                item.actionKey = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            // converse
            if (module.isLoggedIn() && module.canConverse()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.conversations);
                item.actionKey = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            // profile
            if (module.isLoggedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.profile);
                item.actionKey = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }
            // sign out
            if (module.isLoggedIn()) {
                AccountListItem item = new AccountListItem(this);
                item.label = getString(R.string.sign_out);
                item.actionKey = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            return items;
        }

        /**
         * Row layout follows the same DARK/light theme test as the fragment layout.
         */
        @Override
        public final int d() {
            if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Binds one row by copying label, value and icon from the item; every icon gets the same
         * tint with alpha 200 of 255. No row built here sets value, so the value text is empty.
         */
        @Override
        public final View a(c cardItem, View view) {
            TextView listRowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView listRowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView listRowIcon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            AccountListItem item = (AccountListItem) cardItem;
            listRowLabel.setText(item.label);
            listRowValue.setText(item.value);
            listRowIcon.setImageResource(item.iconRes);
            listRowIcon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Header that loads an avatar into card_header_ico and colours the title by theme.
         */
        public final class AccountCardHeader extends i {

            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * With an empty avatarUrl the theme's bundled default avatar is loaded from a
             * resource; otherwise the URL is parsed and fetched. Each branch passes the view's
             * current controller into the builder before setting the new one. A failure while
             * building the image request is logged and the title is still set.
             */
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        try {
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
                                    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
                                    builder.d_3 = false;
                                    iconView.setController(builder.a(iconView.getController()).c());
                                } else {
                                    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
                                    builder.d_3 = false;
                                    iconView.setController(builder.a(iconView.getController()).c());
                                }
                            } else {
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(avatarUrl)).a());
                                builder.d_3 = false;
                                iconView.setController(builder.a(iconView.getController()).c());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    // Title colour comes from theme_dark_title or theme_light_title, matching the
                    // DARK/light test used elsewhere.
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
                        	title.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                        	title.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row whose actionKey the click handler dispatches on; label, value and iconRes are read
         * by the card when it binds the row.
         */
        public final class AccountListItem extends a_3 {

            public String actionKey;
            public String value;
            public int iconRes;
            public String label;

            /**
             * Each row gets its own click handler; the handler reads the key from the clicked
             * item, so one body serves every kind of row.
             */
            public AccountListItem(b_2 parentCard) {
                super(parentCard);
                a(new d() {
                    @Override
                    public final void a(c cardItem) {
                        AccountListItem item = (AccountListItem) cardItem;
                        // Every row built by this card sets actionKey, so equals is never called
                        // on null here; a key matching no branch does nothing.
                        if (item.actionKey.equals("MESSAGE")) {
                            Intent i = new Intent(app, ForumMessageActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(i);
                        } else if (item.actionKey.equals("CONVERSATION")) {
                            Intent i = new Intent(app, ForumConversationActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(i);
                        } else if (item.actionKey.equals("SETTINGS")) {
                            Intent i = new Intent(app, ForumSettingsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(i);
                        } else if (item.actionKey.equals("PEOPLE")) {
                            // People
                            Intent i = new Intent(app, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(i);
                        } else if (item.actionKey.equals("PROFILE")) {
                            // Profile
                            if (module.isLoggedIn()) {
                                // Login is checked again at click time, and the profile activity
                                // also receives the account's user name and id.
                                Intent i = new Intent(app, ForumProfileActivity.class);
                                i.putExtra("ARG_MODULE_ID", moduleId);
                                i.putExtra("ARG_USER_NAME", module.account.userName);
                                i.putExtra("ARG_USER_ID", module.account.userId);
                                app.startActivity(i);
                            }
                        } else if (item.actionKey.equals("SIGNIN")) {
                            // Sign-in and sign-up are started through the hosting activity, so
                            // their results go to it, with request codes 3 and 7.
                            Intent i = new Intent(app, ForumSignInActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 3);
                        } else if (item.actionKey.equals("SIGNUP")) {
                            Intent i = new Intent(app, ForumSignUpActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(i, 7);
                        } else if (item.actionKey.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the negative button has no
                            // listener and only closes the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // The in-memory account and the stored user name and
                                                    // password are cleared on the UI thread before
                                                    // SignOutTask clears the store in the background,
                                                    // and then the hosting MainActivity is told to
                                                    // refresh.
                                                    module.account = null;
                                                    app.credentialStore.writeUserName(module, null);
                                                    app.credentialStore.writePassword(module, null);
                                                    new SignOutTask().execute();
                                                    ((MainActivity) getActivity()).refresh();
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Card of forum-wide rows: People when permitted, plus Statistics in every case.
     */
    public final class ForumCard extends a_2 {

        private List<c> items;

        public ForumCard(Context context) {
            super(context);
        }

        /**
         * Header title is the fixed forum string; avatarUrl is never set, so ForumCardHeader hides
         * its icon.
         */
        protected final i a() {
            ForumCardHeader header = new ForumCardHeader(m());
            header.a(getString(R.string.forum));
            return header;
        }

        protected final void b() {
            a(false);
        }

        /**
         * People needs a loaded, unrestricted forum where either guestPeopleAllowed equals exactly
         * "1" or the user is signed in. For example, signed out with guestPeopleAllowed "0" yields
         * only Statistics, while signed in on an unrestricted forum yields People then Statistics.
         * A null forum always yields only Statistics.
         */
        protected final List<c> c() {
            items = new ArrayList<>();
            // People
            if (module.forum != null && !module.isRestricted()
                    && ((module.forum.guestPeopleAllowed != null && module.forum.guestPeopleAllowed.equals("1"))
                    || module.isLoggedIn())) {
                ForumListItem item = new ForumListItem(this);
                item.label = getString(R.string.people);
                item.actionKey = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Statistics
            ForumListItem item = new ForumListItem(this);
            // Statistics has no condition, so this list is never empty.
            item.label = getString(R.string.statistics);
            item.actionKey = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        /**
         * Same themed row layout as AccountCard.
         */
        @Override
        public final int d() {
            if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Same binding and tint as AccountCard rows; value is never set here either, so the value
         * text is empty.
         */
        @Override
        public final View a(c cardItem, View view) {
            TextView listRowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView listRowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView listRowIcon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
            ForumListItem item = (ForumListItem) cardItem;
            listRowLabel.setText(item.label);
            listRowValue.setText(item.value);
            listRowIcon.setImageResource(item.iconRes);
            listRowIcon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Its click handler acts only on the STATISTICS and PEOPLE keys, each opening an activity
         * with the module id.
         */
        public final class ForumListItem extends a_3 {

            public String actionKey;
            public String value;
            public int iconRes;
            public String label;

            public ForumListItem(b_2 parentCard) {
                super(parentCard);
                a(new d() {
                    @Override
                    public final void a(c cardItem) {
                        ForumListItem item = (ForumListItem) cardItem;
                        if (item.actionKey.equals("STATISTICS")) {
                            // Statistics
                            Intent i = new Intent(app, ForumStatisticsActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(i);
                        } else if (item.actionKey.equals("PEOPLE")) {
                            // People
                            Intent i = new Intent(app, ForumPeopleActivity.class);
                            i.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(i);
                        }
                    }
                });
            }
        }

        public final class ForumCardHeader extends i {

            public String avatarUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Unlike the account header there is no default avatar: an empty avatarUrl hides the
             * icon view. A failure while building the image request is logged and the title is
             * still set.
             */
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconView != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            try {
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(avatarUrl)).a());
                                builder.d_3 = false;
                                iconView.setController(builder.a(iconView.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        if (app.themeManager.themeConfig.PrimaryBgColor.equals("DARK")) {
                        	title.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                        	title.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

}
