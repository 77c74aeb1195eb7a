/*
 * Launches MainActivity on the LINK and HTML modules and checks the web screen: what it loads and
 * sends, the script bridge, the menu's link to WebView state, error pages, routing of clicked
 * links by scheme and MIME type, downloads, file picking, comment sign-in pages and lifecycle.
 * Most checks go through the WebViewClient and WebChromeClient the fragment installs on its
 * WebView. They also cover the screens the routing starts: the browser, the two players and the
 * web action screen.
 */
package com.wellaren.web;

import static com.wellaren.AppTestSupport.HTML;
import static com.wellaren.AppTestSupport.LINK;
import static com.wellaren.AppTestSupport.app;
import static com.wellaren.AppTestSupport.menuItem;
import static com.wellaren.AppTestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.best.of.youtube.app.R;
import com.wellaren.AppTestSupport;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * The URL the LINK module loads; the tests use it as the page to return to.
     */
    private static final String LINK_URL = "https://example.com/";

    private static WebView web(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.web);
    }

    private static WebViewClient client(MainActivity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    /** Routes a link clicked on a loaded page. */
    private static boolean route(MainActivity activity, String url) {
        // A page has to finish first: until onPageFinished, later loads count as redirects and are
        // kept in the WebView, as the end of webLinksGoByTheirTypeAndScheme shows.
        client(activity).onPageFinished(web(activity), LINK_URL);
        return client(activity).shouldOverrideUrlLoading(web(activity), url);
    }

    private static boolean visible(MainActivity activity, int id) {
        // Invalidating and idling makes the activity prepare its menu again, so visibility
        // reflects the WebView as it is now.
        activity.supportInvalidateOptionsMenu();
        AppTestSupport.idle();
        return menuItem(activity, id).isVisible();
    }

    @Test
    public void showsLinkAndHtmlModules() {
        MainActivity activity = AppTestSupport.launch(LINK).get();
        WebView web = web(activity);
        assertEquals(LINK_URL, shadowOf(web).getLastLoadedUrl());
        // The first load sends a fixed Accept-Language header and uses the app's user agent.
        assertEquals("en-US,en;q=0.8", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(app().userAgent, web.getSettings().getUserAgentString());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        String guid = app().dataManager.getModule(LINK).getGuid();
        // Each launch adds one view to module_views under the module's GUID, so one launch reads
        // 1.
        assertEquals(1, app().getSharedPreferences("module_views", Context.MODE_PRIVATE).getInt(guid, 0));
        // The page sees the fragment's bridge under the name "WellaRen".
        WebFragment.ScriptBridge bridge = (WebFragment.ScriptBridge) shadowOf(web).getJavascriptInterface("WellaRen");
        bridge.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // The bridge reports the ThemeManager theme by name, LIGHT with the config as loaded.
        assertEquals("LIGHT", bridge.getDisplayTheme());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        // With SDK_INT set to Jelly Bean, the fragment registers no bridge.
        assertNull(shadowOf(web(AppTestSupport.launch(LINK).get())).getJavascriptInterface("WellaRen"));
        // SDK_INT is raised again so the HTML launch runs on a current platform level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        MainActivity html = AppTestSupport.launch(HTML).get();
        // HTML modules are loaded as data under the app's fixed base URL, with the module's web
        // data as the page.
        assertEquals("http://wellaren_base", shadowOf(web(html)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(app().dataManager.getWeb(HTML).getData(), shadowOf(web(html)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void menuFollowsTheWebViewAndActsOnIt() {
        MainActivity activity = AppTestSupport.launch(LINK).get();
        WebView web = web(activity);
        // With no history, back and forward are hidden; refresh shows, and cancel stays hidden
        // until a page is loading.
        assertFalse(visible(activity, R.id.menu_backward));
        assertFalse(visible(activity, R.id.menu_forward));
        assertTrue(visible(activity, R.id.menu_refresh));
        assertFalse(visible(activity, R.id.menu_cancel));
        assertEquals(R.drawable.holo_light_navigation_back,
                shadowOf(menuItem(activity, R.id.menu_backward).getIcon()).getCreatedFromResId());

        // onPageStarted marks a load in progress, which shows cancel; onPageFinished hides it
        // again.
        client(activity).onPageStarted(web, "https://example.com/next", null);
        assertTrue(visible(activity, R.id.menu_cancel));
        client(activity).onPageFinished(web, "https://example.com/next");
        assertFalse(visible(activity, R.id.menu_cancel));

        // Two history entries make back possible; after one goBack, forward becomes possible.
        shadowOf(web).pushEntryToHistory(LINK_URL);
        shadowOf(web).pushEntryToHistory("https://example.com/next");
        assertTrue(visible(activity, R.id.menu_backward));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_backward));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(visible(activity, R.id.menu_forward));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_forward));
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // The back icon follows the theme, while refresh stays white on the action bar.
        app().themeManager.themeConfig.PrimaryBgColor = "DARK";
        assertTrue(visible(activity, R.id.menu_refresh));
        assertEquals(R.drawable.holo_dark_navigation_back,
                shadowOf(menuItem(activity, R.id.menu_backward).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(menuItem(activity, R.id.menu_refresh).getIcon()).getCreatedFromResId());

        MainActivity html = AppTestSupport.launch(HTML).get();
        // HTML modules have no URL to reload, so refresh is hidden.
        assertFalse(visible(html, R.id.menu_refresh));
    }

    @Test
    public void aLoadErrorShowsPageNotFoundUntilRefresh() {
        MainActivity activity = AppTestSupport.launch(LINK).get();
        WebView web = web(activity);
        web.loadUrl("https://example.com/elsewhere");
        // A load error toasts the WebView's description and replaces the page with a
        // page-not-found document.
        client(activity).onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", LINK_URL);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(activity.getString(R.string.page_not_found)));
        assertTrue(page.contains(activity.getString(R.string.page_not_found_desc)));

        // The first refresh after an error loads the module URL again rather than reloading the
        // error page; only the second is a plain reload.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_refresh));
        assertEquals(0, shadowOf(web).getReloadInvocations());
        assertEquals(LINK_URL, shadowOf(web).getLastLoadedUrl());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, R.id.menu_refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void appLinksGoToTheirScreens() {
        // From target 28 on, as before 24, a start outside an activity without a new task throws.
        app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;
        MainActivity activity = AppTestSupport.launch(LINK).get();
        // The app's video-id scheme becomes a vnd intent, with the id also in VIDEO_ID.
        assertTrue(route(activity, "wellaren.youtube:abc123"));
        Intent youtube = nextStarted();
        assertEquals("vnd.youtube:abc123", youtube.getDataString());
        assertEquals("abc123", youtube.getStringExtra("VIDEO_ID"));

        // Video links open the in-app player, with the media URL in the URL extra.
        assertTrue(route(activity, "wellaren.video:http://media.test/v.mp4"));
        Intent video = nextStarted();
        assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://media.test/v.mp4", video.getStringExtra("URL"));

        assertTrue(route(activity, "wellaren.audio:http://media.test/a.mp3"));
        // Audio links put the URL into the shared app().mediaPlayer in audio mode, and the player
        // screen reads it from there.
        assertEquals(MediaPlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("http://media.test/a.mp3", app().mediaPlayer.url);
        assertFalse(app().mediaPlayer.videoMode);

        // A link under the HTML base URL has the base prefix cut, and the rest opens in the in-app
        // browser.
        assertTrue(route(activity, "http://wellaren_basedocs.test/page"));
        Intent base = nextStarted();
        assertEquals(WebBrowserActivity.class.getName(), base.getComponent().getClassName());
        assertEquals("http://docs.test/page", base.getStringExtra("URL"));

        // wtai links dial the number after the semicolon as a tel: URI.
        assertTrue(route(activity, "wtai://wp/mc;5551234"));
        assertEquals("tel:5551234", nextStarted().getDataString());
        assertTrue(route(activity, "tel:5559876"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        assertTrue(route(activity, "mailto:someone@mail.test"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        assertTrue(route(activity, "market://details?id=app.test"));
        assertEquals("market://details?id=app.test", nextStarted().getDataString());
        // about:blank is left to the WebView, and nothing is started.
        assertFalse(route(activity, "about:blank"));
        assertNull(nextStarted());
        // Feed links and the share-intent link go to an outside viewer with ACTION_VIEW.
        assertTrue(route(activity, "http://news.test/latest.rss"));
        assertEquals("http://news.test/latest.rss", nextStarted().getDataString());
        assertTrue(route(activity, "https://twitter.com/intent/tweet?url=x"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void webLinksGoByTheirTypeAndScheme() {
        MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
        // MimeUtils looks types up through MimeTypeMap, so these mappings decide how mp4 and pdf
        // links are routed.
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The pdf link below is downloaded at once only because the storage permission is already
        // granted.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;
        MainActivity activity = AppTestSupport.launch(LINK).get();

        // An intent: link whose package is not installed sends the user to the market search for
        // that package.
        assertTrue(route(activity, "intent://scan/#Intent;scheme=zxing;package=app.scanner;end"));
        assertEquals("market://search?q=pname:app.scanner", nextStarted().getDataString());
        Intent handled = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "app.maps";
        handler.activityInfo.name = "Maps";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(handled, handler);
        assertTrue(route(activity, "geo:0,0"));
        assertNull(nextStarted());

        // Media types open WebActionActivity, which hands the URL to an outside viewer.
        assertTrue(route(activity, "https://media.test/clip.mp4"));
        Intent media = nextStarted();
        assertEquals(WebActionActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("https://media.test/clip.mp4", media.getStringExtra("URL"));

        // Document types are queued with DownloadManager instead of opening a screen.
        assertTrue(route(activity, "https://files.test/report.pdf"));
        assertEquals(1, shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // An ordinary page opens in the in-app browser.
        assertTrue(route(activity, "https://pages.test/about"));
        Intent page = nextStarted();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The same URL again before any page finishes is taken as a redirect of that click: it is
        // consumed, and nothing starts.
        assertTrue(client(activity).shouldOverrideUrlLoading(web(activity), "https://pages.test/about"));
        assertNull(nextStarted());

        // A different URL in the same state is loaded into the module's WebView.
        assertTrue(client(activity).shouldOverrideUrlLoading(web(activity), "https://pages.test/moved"));
        assertEquals("https://pages.test/moved", shadowOf(web(activity)).getLastLoadedUrl());
        assertNull(nextStarted());
    }

    @Test
    public void downloadsNeedTheStoragePermission() {
        MainActivity activity = AppTestSupport.launch(LINK).get();
        String url = "https://files.test/get?id=7";
        // The download arguments are URL, user agent, content disposition, MIME type and length.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 100);
        // Without the storage permission, the fragment asks for it with request code 123 and
        // queues nothing.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This call, after the grant, is request 0; the refused call above is not retried.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 100);
        // With the WifiOnly preference set, the next call becomes request 1, limited to Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("WifiOnly", true).commit();
        shadowOf(web(activity)).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 100);
        // The expected name comes from the same fileManager call, so the test does not pin the
        // naming rule, only that the toast and destination use it.
        String name = app().fileManager.getDownloadFileName(null, url, "application/pdf");
        assertEquals("Downloading: " + name, ShadowToast.getTextOfLatestToast());
        DownloadManager.Request first = shadowOf(downloads).getRequest(0);
        assertEquals(app().fileManager.getDownloadUri(name), shadowOf(first).getDestination());
        assertTrue(shadowOf(first).getDestination().getPath().contains(activity.getString(R.string.app_name)));
        assertEquals("application/pdf", shadowOf(first).getMimeType());
        // Without WifiOnly, both mobile and Wi-Fi networks are allowed.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI,
                shadowOf(first).getAllowedNetworkTypes());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(shadowOf(downloads).getRequest(1)).getAllowedNetworkTypes());
    }

    @Test
    public void fileUploadHandsBackThePickedFile() {
        MainActivity activity = AppTestSupport.launch(LINK).get();
        WebFragment.ChromeClient chrome = (WebFragment.ChromeClient) shadowOf(web(activity)).getWebChromeClient();
        List<Object> received = new ArrayList<>();
        // The newer chooser path starts an ACTION_CHOOSER for a result and answers with an array
        // of Uris.
        chrome.onShowFileChooser(web(activity), value -> received.add(value), null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = new Intent().setData(Uri.parse("file:///sdcard/notes.txt"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/notes.txt") }, (Uri[]) received.get(0));

        // The cast picks the one-argument legacy overload, which answers with a single Uri.
        chrome.openFileChooser((ValueCallback<Uri>) value -> received.add(value));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals(Uri.parse("file:///sdcard/notes.txt"), received.get(1));

        chrome.onShowFileChooser(web(activity), value -> received.add(value), null);
        // A cancelled pick still calls the callback, with null, so the page is not left waiting.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
    }

    @Test
    public void commentSignInPagesReloadTheModule() {
        MainActivity activity = AppTestSupport.launch(LINK).get();
        WebView web = web(activity);
        CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
        // On the comment service's login-success page, history is cleared and cookies are kept.
        client(activity).onPageFinished(web, "http://disqus.com/next/login-success/");
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertTrue(CookieManager.getInstance().hasCookies());
        web.loadUrl("https://other.test/");
        // The logout page reloads the module URL and removes all cookies.
        client(activity).onPageFinished(web, "http://disqus.com/logout");
        assertEquals(LINK_URL, shadowOf(web).getLastLoadedUrl());
        assertFalse(CookieManager.getInstance().hasCookies());
    }

    @Test
    public void pausesResumesAndRestoresThePage() {
        ActivityController<MainActivity> controller = AppTestSupport.launch(LINK);
        MainActivity activity = controller.get();
        ActionBar bar = activity.getSupportActionBar();
        // The action bar shows the home-as-up arrow.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        WebView web = web(activity);
        // Activity pause and resume are passed on to the WebView.
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        shadowOf(web).pushEntryToHistory("https://example.com/read");
        // Recreating the activity restores the WebView's history, so the last entry is current
        // again.
        MainActivity restored = controller.recreate().get();
        AppTestSupport.idle();
        WebView restoredWeb = web(restored);
        assertEquals("https://example.com/read", restoredWeb.copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void startedScreensShowTheirMedia() {
        Intent browse = new Intent(app(), WebBrowserActivity.class).putExtra("URL", "https://pages.test/");
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, browse).setup().get();
        // These screens place their view as the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pages.test/", shadowOf(page).getLastLoadedUrl());

        Intent play = new Intent(app(), ExoMediaPlayerActivity.class).putExtra("URL", "https://media.test/v.mp4");
        ExoMediaPlayerActivity exo = Robolectric.buildActivity(ExoMediaPlayerActivity.class, play).setup().get();
        VideoView video = (VideoView) ((ViewGroup) exo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://media.test/v.mp4", shadowOf(video).getVideoURIString());

        // MediaPlayerActivity is started with no extras and takes its URL and title from
        // app().mediaPlayer.
        app().mediaPlayer.setSource("https://media.test/a.mp3", "Song");
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
        assertEquals("Song", player.getTitle());
        video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://media.test/a.mp3", shadowOf(video).getVideoURIString());

        // WebActionActivity finds the type through MimeUtils, so the mp4 mapping must exist before
        // it starts.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        Intent act = new Intent(app(), WebActionActivity.class).putExtra("URL", "https://media.test/v.mp4");
        WebActionActivity action = Robolectric.buildActivity(WebActionActivity.class, act).setup().get();
        Intent viewer = shadowOf(action).getNextStartedActivity();
        assertEquals("video/mp4", viewer.getType());
        assertEquals("https://media.test/v.mp4", viewer.getDataString());
        // It only hands the URL to a viewer typed by that MIME type and then finishes.
        assertTrue(action.isFinishing());
    }
}
