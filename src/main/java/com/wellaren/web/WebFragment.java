/*
 * Shows one module's web content, either a remote link or inline HTML, inside a WebView and
 * decides where each navigation from it goes. onCreate looks up the Web and Module records for the
 * "ModuleId" argument. onViewCreated configures the WebView, attaches WebClient, ChromeClient, a
 * download listener and ScriptBridge, then either loads the content or restores saved state.
 * WebClient routes each URL to the WebView, an intent, a media activity, the in-app browser or
 * DownloadManager. It shares the initialLoad, redirected, lastUrl and reloadPending flags with the
 * options menu, which drives back, forward, cancel and refresh. ChromeClient stores upload
 * callbacks, and onActivityResult answers and clears them after the picker returns.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helpers.LocaleUtils;
import com.wellaren.util.MimeUtils;
import com.best.of.youtube.app.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment
{
    /**
     * Created in onViewCreated and null before then, which is why onPause, onResume and
     * onPrepareOptionsMenu check it before use.
     */
    private WebView webView;
        /**
         * Page-load bar in the fragment layout, range 0..100, updated by
         * ChromeClient.onProgressChanged and hidden once a load reaches 100.
         */
        private ProgressBar progressBar;
        /**
         * Callback handed over by the openFileChooser overloads, which expect a single Uri; set
         * before the picker starts and nulled in onActivityResult.
         */
        private ValueCallback<Uri> uploadCallback;
        /**
         * Callback handed over by onShowFileChooser, which expects an array of Uri; nulled
         * together with uploadCallback once the picker result arrives.
         */
        private ValueCallback<Uri[]> uploadCallbacks;
	
	/**
	 * Application object cast from the activity's application context; it supplies the data
	 * manager, file manager, preferences, theme manager, module tracker and media player used
	 * throughout.
	 */
	private ApplicationContext appContext;
	private Module module;
	private Web web;
    /**
     * URL most recently accepted by shouldOverrideUrlLoading; a repeat of the same URL is
     * swallowed until onPageFinished or onResume sets this back to null.
     */
    private String lastUrl;

    /**
     * True while no navigation has started since the last page finished without a redirect;
     * together with redirected it chooses between the refresh and cancel menu items.
     */
    boolean initialLoad = true;
    /**
     * Set when shouldOverrideUrlLoading runs again before initialLoad was reset, i.e. a second
     * navigation during one load; cleared by onPageFinished. While set, URLs are loaded inside
     * this WebView instead of being handed off.
     */
    boolean redirected  = false;
        /**
         * Set when a load error replaced the page with the inline error page, so refresh reloads
         * the module's own content; reload() would only repeat the error page.
         */
        private boolean reloadPending;
        /**
         * Base URL for inline HTML and the error page, so relative links in that markup resolve
         * under it; shouldOverrideUrlLoading recognises that prefix and rebuilds a real address
         * from it.
         */
        private String baseUrl = "http://wellaren_base";
	
	/**
	 * Read once from the arguments and used for both the Web and Module lookups.
	 */
	private Long moduleId;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The arguments bundle must be present; getLong yields 0 when the "ModuleId" key is
        // absent, and that 0 is then passed to both lookups.
        super.onCreate(savedInstanceState);

        // Get Application Context
        appContext = (ApplicationContext) getActivity().getApplicationContext();

        // Get Arguments
        moduleId = this.getArguments().getLong("ModuleId");
        // The Web record's type picks the load path everywhere: "Link" means its data is a URL,
        // any other type means its data is HTML markup.
        web = appContext.dataManager.getWeb(moduleId);
        module = appContext.dataManager.getModule(moduleId);

        // Set Title
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // The action bar starts with the application name and is replaced by the page title once
        // ChromeClient.onReceivedTitle receives a non-empty one.
        actionBar.setTitle(com.firebase.ui.auth.R.string.app_name);

        // Enable Menu Options
        setHasOptionsMenu(true);
    }
	
	@Override
  	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated without a parent; the fragment manager attaches the returned view to the
    	// container afterwards.
    	return inflater.inflate(R.layout.web_toolbar, null);
  	}
	
	@Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Any exception during setup is logged and swallowed, so a broken module leaves an
        // unconfigured or blank page instead of crashing the activity.
        try
        {
		// Progress Bar
                this.progressBar = (ProgressBar)view.findViewById(R.id.web_progress);
                // WebChromeClient reports progress as a percentage, so a maximum of 100 maps it
                // directly onto the bar.
                this.progressBar.setMax(100);

		// WebView
        	this.webView = (WebView) view.findViewById(R.id.web);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    this.webView.getSettings().setDomStorageEnabled(true);
                }
                // Form entries and passwords are never stored; scripts run but cannot open windows
                // on their own, and multiple-window support is off, so popup requests do not
                // create new views.
                this.webView.getSettings().setSaveFormData(false);
                this.webView.getSettings().setSavePassword(false);
                this.webView.getSettings().setJavaScriptEnabled(true);
                this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                // Every request from this WebView carries appContext.userAgent instead of the
                // WebView default.
                this.webView.getSettings().setUserAgentString(this.appContext.userAgent);
                this.webView.getSettings().setSupportZoom(false);
                this.webView.getSettings().setBuiltInZoomControls(false);
                this.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
                this.webView.getSettings().setSupportMultipleWindows(false);
                this.webView.getSettings().setLoadWithOverviewMode(false);
                this.webView.getSettings().setGeolocationEnabled(false);
                // setDisplayZoomControls only exists from API 11, hence the version guard;
                // built-in zoom is already off above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    this.webView.getSettings().setDisplayZoomControls(false);
                }
        	// With wide viewport and overview mode off, pages are not zoomed out to fit a
        	// desktop-width layout.
        	this.webView.getSettings().setUseWideViewPort(false);
        	this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                // The hosting activity must be an AppCompatActivity; a failed cast is caught by
                // the surrounding try and logged.
                this.webView.setWebChromeClient(new ChromeClient((AppCompatActivity) getActivity()));

            // WebClient owns link routing, error handling and the load-state flags read by the
            // options menu.
            this.webView.setWebViewClient(new WebClient());
            this.webView.setFocusableInTouchMode(true);
                this.webView.setFocusable(true);
                this.webView.setHorizontalScrollBarEnabled(false);

            // In case when user clicks a textarea in the middle
            // of WebView, the view should request focus
            this.webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch to the WebView as usual; the listener only
                    // grabs focus first so a tapped text field can receive keyboard input.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
                // Called when the WebView gets a response it will not display itself, such as a
                // file attachment.
                this.webView.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype, long contentLength) {
                        // Before API 9 there is no DownloadManager, so the URL is handed to
                        // whatever app can view it.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                        else
                        {
                            String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            // The download is queued only when b_2.a returns true for the storage
                            // permission array; otherwise the other b_2.a overload is called with
                            // request code 123 and this download is dropped, so the user must
                            // start it again.
                            if (pub.devrel.easypermissions.b_2.a(getActivity(), perms)) {

                                // Initialize download folder if needed
                                appContext.fileManager.initDownloadFolder();

                                // The request is configured step by step below and only sent to
                                // the system by enqueue at the end.
                                DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                                // File title
                                String title = appContext.fileManager.getDownloadFileName(null, url, mimetype);

                                // Setup Destination
                                request.setDestinationUri(appContext.fileManager.getDownloadUri(title));

                                // Show notification when download
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                {
                                    // From API 11 the notification stays after completion; older
                                    // versions only show it while the download runs.
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                }
                                else
                                {
                                    request.setShowRunningNotification(true);
                                }

                                // Allowed networks follow the Wi-Fi-only preference; roaming is
                                // disallowed in both cases.
                                if (appContext.preferences.isWifiOnly())
                                {
                                    // WiFi only
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                }
                                else
                                {
                                    // WiFi and Mobile
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                }
                                request.setAllowedOverRoaming(false);

                                // Set title and description
                                request.setTitle(title);
                                // The notification description shows the source URL under the file
                                // name.
                                request.setDescription(url);

                                // Set mime type
                                request.setMimeType(mimetype);

                                // The download id returned by enqueue is not kept; the toast reads
                                // the localized "downloading" string, a colon and the file name.
                                dm.enqueue(request);
                                Toast.makeText(appContext, getString(R.string.downloading) + ": " + title, Toast.LENGTH_LONG).show();
                            } else {
                                // Do not have permissions, request them now
                                pub.devrel.easypermissions.b_2.a(getActivity(), 123,
                                        perms);
                            }
                        }
                    }
                });

        	// Below API 17 a page reaches every public method of the bridge, so it is added from 17 on
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        	{
        		// Page scripts reach the bridge as the global object WellaRen; only its
        		// @JavascriptInterface methods are callable from API 17 on.
        		this.webView.addJavascriptInterface(new ScriptBridge(getActivity()), "WellaRen");
        	}

                // Cookie setup failures are logged and do not stop the content from loading below.
                try
                {
                        // Enable Cookies
                        CookieSyncManager.createInstance(getActivity());
                        // CookieSyncManager.createInstance has to run before
                        // CookieSyncManager.getInstance further down, which throws
                        // IllegalStateException when no instance exists yet.
                        CookieManager cookieManager = CookieManager.getInstance();

                        // From Lollipop third-party cookies are refused by default; enabling them
                        // lets frames from other hosts inside the page keep their cookies.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                                cookieManager.setAcceptThirdPartyCookies(this.webView, true);
                        }

                        // Pushes the current cookie state to persistent storage.
                        CookieSyncManager.getInstance().sync();
                }
                catch (Exception ex)
                {
                        ErrorLogger.log(ex);
                }

            // On recreation the WebView history and page come back from the bundle written by
            // onSaveInstanceState, so module content is not reloaded and reloadPending keeps its
            // default.
            if (savedInstanceState != null)
			{
				this.webView.restoreState(savedInstanceState);
			}
			else
			{
				// Load web content
                                if (web.getType().equals("Link"))
				{
					// Use LoadUrl Link
                                        Map<String, String> extraHeaders = new HashMap<String, String>();
                                        // The same Accept-Language header is added on every
                                        // explicit loadUrl in this class: initial load,
                                        // reloadContent, refresh and redirected loads.
                                        extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                                        // For a "Link" module the stored data is the start URL.
                                        this.webView.loadUrl(web.getData(), extraHeaders);
				} else {
                                        // Load HTML page
                                        this.webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                                }
                                // Content was just loaded from the module itself, so refresh needs
                                // no forced reload.
                                this.reloadPending = false;
                        }

            // The module's guid is tracked on every view creation, including restores; any earlier
            // exception skips it.
            appContext.moduleTracker.track(module.getGuid());
        }
        catch (Exception ex)
        {
            // Logged only; the fragment stays with whatever setup completed.
            ErrorLogger.log(ex);
        }
    }

	/**
	 * Handles load errors, decides for each requested URL whether the WebView loads it, and
	 * maintains the initialLoad, redirected and lastUrl flags that the options menu reads.
	 */
	final class WebClient extends WebViewClient
	{		
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // The error description from the WebView is shown briefly before the error page
                // replaces the content.
                Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
                // Marks that the current page is the error page, so the next refresh reloads the
                // module's content.
                reloadPending = true;

                // Built from three localized strings; the media query enlarges the container and
                // text on screens at least 990 pixels wide.
                String htmlErrorPage =
                        "<html>" +
                                "<head>" +
                                "<meta charset=\"utf-8\"> " +
                                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> " +
                                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> " +
                                "<title>" + getString(R.string.page_not_found) + "</title> " +
                                "<style type=\"text/css\"> " +
                                "body{" +
                                "padding-top:40px;" +
                                "background-color:#F7F7F7;" +
                                "-webkit-font-smoothing:antialiased;" +
                                "font-style:normal;" +
                                "font-family:sans-serif" +
                                "} " +
                                ".material404{" +
                                "background-color:#757575;" +
                                "box-shadow:0px 4px 6px rgba(187, 187, 187, 1);" +
                                "padding:25px;" +
                                "} " +
                                ".container{" +
                                "width:95%;" +
                                "vertical-align:middle;" +
                                "} " +
                                "div.material404 h1{" +
                                "color:#FFFFFF;" +
                                "font-size:1.75em;" +
                                "} " +
                                "div.material404 p{" +
                                "color:#FFFFFF;" +
                                "font-size:1.4em;" +
                                "} " +
                                "@media only screen and (min-width : 990px) { " +
                                ".container{" +
                                "width:80%;" +
                                "}" +
                                "div.material404 h1{" +
                                "color:#FFFFFF;" +
                                "font-size:3em;" +
                                "}" +
                                "div.material404 p{" +
                                "color:#FFFFFF;" +
                                "font-size:2.0em;" +
                                "} " +
                                "} " +
                                "</style> " +
                                "</head> " +
                                "<body> " +
                                "<center> " +
                                "<div class=\"container\"> " +
                                "<center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> " +
                                "<br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> " +
                                "<br /> " +
                                "</div> " +
                                "</center> " +
                                "</body> " +
                                "</html>";
            // Loaded under baseUrl like inline HTML, so relative links in it are treated as
            // base-URL links by shouldOverrideUrlLoading.
            webView.loadDataWithBaseURL(baseUrl, htmlErrorPage, "text/html", "UTF-8", "");
        }

		/**
		 * Returning true means the URL was handled here and the WebView will not load it; false
		 * lets the WebView load it. The checks run in order: fixed patterns, the repeat guard, app
		 * schemes, base-URL links, phone and mail, redirected loads, non-web intents, web content
		 * by type, then an external viewer.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            // Worked case: after a page finishes initialLoad is true, so a link tap only clears
            // it; a server redirect then calls this again with initialLoad false and sets
            // redirected.
            if (!initialLoad) {
                redirected = true;
            }

            initialLoad = false;

            // Placeholder loading pages are swallowed: returning true with no action keeps the
            // current page.
            if (url.endsWith("simple-loading.html"))
            {
                return true;
            }
            else if (url.endsWith("/latest.rss")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php")
                    || url.startsWith("https://twitter.com/intent/tweet?url=") || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb"))
            {
                // A protocol-relative address such as "//host/path" gets "http:" prepended so the
                // intent has a scheme; the listed share and comment addresses always open outside
                // the app.
                if (url.startsWith("//")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http:" + url));
                            startActivity(intent);
                    return true;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

                    if (url == null) {
                        return false;
                    }

                    // Prevent too many simulaneous load
                    if (lastUrl != null && lastUrl.equals(url))
                    {
                        // A URL equal to the last accepted one is swallowed, e.g. a double tap on
                        // a link before its page finishes starts only one load.
                        return true;
                    }

                    // Cleared again by onPageFinished and onResume so the same link can later be
                    // followed.
                    lastUrl = url;

                    // Exceptions that escape the inner handlers are logged here and the URL falls
                    // through to the external-viewer fallback at the end.
                    try {
                        if (url != null && url.startsWith("market://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }

                        try {
                            if (url.startsWith("wellaren.youtube:")) {
                                // Everything after "wellaren.youtube:" is the id, e.g.
                                // "wellaren.youtube:abc" opens "vnd.youtube:abc" with "abc" as the
                                // VIDEO_ID extra; with nothing after the prefix the URL falls
                                // through to later checks.
                                if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                                    final String videoID = url.substring("wellaren.youtube:".length());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
                                    intent.putExtra("VIDEO_ID", videoID);
                                    startActivity(intent);
                                    return true;
                                }
                            }
                        } catch (Exception ex) {
                            // Logged, and routing continues with the next scheme.
                            ErrorLogger.log(ex);
                        }

                        try {
                            if (url.startsWith("wellaren.video:")) {
                                // replace strips every occurrence of the prefix, not only the
                                // leading one; the rest is passed as the "URL" extra to the player
                                // activity.
                                final String videoUrl = url.replace("wellaren.video:", "");
                                final Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                                intent.putExtra("URL", videoUrl);
                                startActivity(intent);
                                return true;
                            }
                        } catch (Exception ex) {
                            // A failure still returns true, so the WebView never tries to load the
                            // custom scheme.
                            ErrorLogger.log(ex);
                            return true;
                        }

                        try {
                            if (url.startsWith("wellaren.audio:")) {
                                final String audioUrl = url.replace("wellaren.audio:", "");
                                // The shared media player is configured before MediaPlayerActivity
                                // starts, because the activity receives no extras and reads the
                                // source from the player; both source arguments get the same URL.
                                appContext.mediaPlayer.setSource(audioUrl, audioUrl);
                                appContext.mediaPlayer.setVideoMode(false);
                                final Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                                startActivity(intent);
                                return true;
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            return true;
                        }

                        try {
                            if (url.startsWith("http://wellaren_base")) {
                                Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                                intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                                getActivity().startActivity(intent);
                                return true;
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }

                        try {
                            if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
                                startActivity(intent);
                                return true;
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            return false;
                        }

                        try {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call.
                            if (url.startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                startActivity(intent);
                                return true;
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            return false;
                        }

                        // about: pages are left to the WebView.
                        if (url.startsWith("about:")) {
                            return false;
                        }

                        // ACTION_SENDTO with the mailto URI lets a mail app compose the message.
                        if (url.startsWith("mailto:")) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }

                        // During a redirect every remaining URL, web or not, is loaded inside this
                        // WebView with the language header, so intermediate redirects never open
                        // other activities.
                        if (redirected) {

                            try {

                                // Load later pages in this WebView with the Accept-Language header
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                                view.loadUrl(url, extraHeaders);
                                return true;
                            } catch (Exception ex) {
                                // If that load throws, the URL continues to the scheme and
                                // content-type routing below.
                                ErrorLogger.log(ex);
                            }

                        }

                        // Any scheme other than http and https is parsed as an intent URI, which
                        // also accepts the "intent:" syntax with extras and package.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            Intent intent;
                            try {
                                // Malformed URIs are logged and returned as false, so the WebView
                                // attempts the load itself.
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            } catch (URISyntaxException ex) {
                                Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                                return false;
                            }

                            try {
                                if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                                    String packagename = intent.getPackage();
                                    if (packagename != null) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        startActivity(intent);
                                        return true;
                                    }
                                }
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                                return false;
                            }

                            // The browsable category and the cleared component, and on API 15+ the
                            // cleared selector component, mean only activities that accept browser
                            // links can receive the intent, never a component named in the URI.
                            if (intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    Intent selector = intent.getSelector();
                                    if (selector != null) {
                                        selector.addCategory(Intent.CATEGORY_BROWSABLE);
                                        selector.setComponent(null);
                                    }
                                }
                            }
                            try {

                                // startActivityIfNeeded returns false when the current activity is
                                // the best match; the URL then reaches the external-viewer
                                // fallback.
                                if (getActivity().startActivityIfNeeded(intent, -1)) {
                                    return true;
                                }

                            } catch (ActivityNotFoundException ex) {
                                ErrorLogger.log(ex);
                            }
                        } else {

                            try {

                                // The type is guessed from the URL, not read from a server
                                // response; null means unknown and leads to the in-app browser.
                                String contentType = MimeUtils.getMimeType(url);

                                // Example routes: "video/mp4" or "image/png" open
                                // WebActionActivity, "application/pdf" downloads,
                                // "application/xhtml+xml" and "text/html" open WebBrowserActivity.
                                if (contentType != null && (contentType.contains("video") || contentType.contains("audio") || contentType.contains("image"))) {
                                    // For media files, use WebActionActivity
                                    Intent intent = new Intent(getActivity(), WebActionActivity.class);
                                    intent.putExtra("URL", url);
                                    getActivity().startActivity(intent);
                                } else if (contentType != null && contentType.contains("application") && !contentType.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                    // For application content types, download
                                    String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                    // Same permission flow as the download listener: queue the
                                    // download when b_2.a returns true, otherwise call b_2.a with
                                    // request code 123 and drop this download.
                                    if (pub.devrel.easypermissions.b_2.a(getActivity(), perms)) {
                                        // Initialize download folder if needed
                                        appContext.fileManager.initDownloadFolder();

                                        // Unlike the download listener, the service comes from the
                                        // activity and the MIME type is the guessed contentType.
                                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                                        // File title
                                        String title = appContext.fileManager.getDownloadFileName(null, url, contentType);

                                        // Setup Destination
                                        request.setDestinationUri(appContext.fileManager.getDownloadUri(title));

                                        // Show notification when download
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        } else {
                                            request.setShowRunningNotification(true);
                                        }

                                        if (appContext.preferences.isWifiOnly()) {
                                            // WiFi only
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                        } else {
                                            // WiFi and Mobile
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                        }
                                        request.setAllowedOverRoaming(false);

                                        // Set title and description
                                        request.setTitle(title);
                                        request.setDescription(url);

                                        // Set mime type
                                        request.setMimeType(contentType);

                                        dm.enqueue(request);
                                        Toast.makeText(appContext, getString(R.string.downloading) + ": " + title, Toast.LENGTH_LONG).show();
                                    } else {
                                        // Do not have permissions, request them now
                                        pub.devrel.easypermissions.b_2.a(getActivity(), 123,
                                                perms);
                                    }
                                } else {
                                    // For other files, open in Web Browser
                                    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                                    intent.putExtra("URL", url);
                                    getActivity().startActivity(intent);
                                }
                                // Every web URL reaching this point is handled outside this
                                // WebView, including a download dropped for lack of permission.
                                return true;
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    } catch (Exception ex) {
                        // Logged, then the fallback below runs.
                        ErrorLogger.log(ex);
                    }

                    // Fall back to an external viewer
                    try {
                        // Reached by non-web intents that were not started and by URLs whose
                        // handling threw; if even this fails, false lets the WebView load the URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(intent);
                        return true;
                    } catch (Exception ex)
                    {
                        ErrorLogger.log(ex);
                        return false;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Clearing initialLoad makes the rebuilt menu show cancel instead of refresh
                    // while the page loads.
                    initialLoad = false;

                    // Page callbacks can arrive after the fragment has been detached, when
                    // getActivity returns null.
                    if (getActivity() != null) {
                        getActivity().supportInvalidateOptionsMenu();
                    }

                    // A start reported for exactly the base URL returns before the checks below.
                    if (url.equals("http://wellaren_base"))
                    {
                        // Do nothing for base url 
                        return;
                    }

                    if (url.startsWith("http://comment"))
                    {
                        reloadContent(view);
                    }

                    // Only these login callback pages reach the superclass implementation.
                    if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/"))
                    {
                        // Do nothing for Google and Facebook login callback
                        super.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The load has ended, so the same link may be followed again
                    lastUrl = null;

                    // Trace: tap, start and finish with no redirect sets initialLoad true and the
                    // menu shows refresh; with a redirect, the first finish only clears redirected
                    // and cancel stays visible until the next finish restores initialLoad.
                    if (!redirected)
                    {
                        initialLoad = true;
                    }

                    if (initialLoad && !redirected)
                    {
                        if (getActivity() != null)
                        {
                            getActivity().supportInvalidateOptionsMenu();
                        }
                    }
                    else
                    {
                        redirected = false;
                    }

                    // After logging out, all cookies are removed, the module content is reloaded
                    // and history is cleared so Back cannot return to earlier pages.
                    if (url.startsWith("http://disqus.com/logout"))
                    {
                        // Remove all cookies after log out
                        CookieManager.getInstance().removeAllCookie();
                        reloadContent(view);
                        webView.clearHistory();
                        return;
                    }

                    // After a successful login the module content is reloaded so it shows the
                    // logged-in state, and earlier history is dropped.
                    if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/"))
                    {
                        reloadContent(view);
                        webView.clearHistory();
                    }
                }

                /**
                 * Repeats the initial load path of onViewCreated: a "Link" module loads its URL
                 * with the language header, any other type loads its HTML under baseUrl; failures
                 * are logged.
                 */
                private void reloadContent(WebView view) {
                    try
                    {
                        if (web.getType().equals("Link"))
                        {
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                            view.loadUrl(web.getData(), extraHeaders);
                        } else {
                            view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.log(ex);
                    }
                }
            }

	@Override
        public final void onPause()
        {
                // Pausing the WebView stops its timers and media while the fragment is hidden.
                super.onPause();

                if (this.webView != null)
                {
                        // WebView.onPause is public only from API 11; older versions look the
                        // method up by name and only print a failure.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                                this.webView.onPause();
                        }
                        else
                        {
                                try
                                {
                                        Class.forName("android.webkit.WebView").getMethod("onPause").invoke(this.webView);
                                }
                                catch (Exception ex)
                                {
                                        ThrowableExtension.printStackTrace(ex);
                                }
                        }
                }
        }

	@Override
    public final void onResume()
    {
		// Reset lastUrl
                this.lastUrl = null;
                if (this.webView != null)
                {
                        // Same API 11 split as onPause, this time for WebView.onResume.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                                this.webView.onResume();
                        }
                        else
                        {
                                try
                                {
                                        Class.forName("android.webkit.WebView").getMethod("onResume").invoke(this.webView);
                                }
                                catch (Exception ex)
                                {
                                        ThrowableExtension.printStackTrace(ex);
                                }
                        }
                }

                // This cast requires MainActivity as host; unlike onViewCreated there is no try
                // here, so any other host throws ClassCastException.
                final MainActivity mainActivity = (MainActivity) getActivity();
                ActionBar actionBar = mainActivity.getSupportActionBar();
                // Enables the up button in the action bar on every resume.
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);

        	super.onResume();
        }
	
	@Override
    public final void onDestroy()
	{		
		// Only delegates to the superclass.
		super.onDestroy();
	}
	
	@Override
    public final boolean onOptionsItemSelected(MenuItem item)
	{
        // Every action rebuilds the menu afterwards so onPrepareOptionsMenu recomputes back,
        // forward, cancel and refresh visibility.
        switch (item.getItemId())
        {
            case R.id.menu_backward:
            	webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_forward:
            	webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_cancel:
            	webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_refresh:
                // After an error the current page is the inline error page, so the module content
                // is loaded again and the flag cleared.
                if (reloadPending)
                {
                    if (web.getType().equals("Link"))
                    {
                        // Use LoadUrl Link
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleUtils.getAcceptLanguage(appContext));
                        this.webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        this.webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");                    }
                    reloadPending = false;
                }
                else
                {
                    // Without an error, a "Link" module repeats whatever page is current, which
                    // may be a followed link, while HTML modules are reloaded from their stored
                    // markup.
                    if (web.getType().equals("Link"))
                    {
                        webView.reload();
                    } else {
                        this.webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
        }
        
        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Item visibility and icons are set later in onPrepareOptionsMenu, which runs after each
		// invalidate.
		inflater.inflate(R.menu.web_fragment_option_menu, menu);
    	super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
    public final void onPrepareOptionsMenu(Menu menu)
	{
        // Back and forward are shown only when the WebView history allows them; before the view
        // exists both stay hidden.
        if (this.webView != null && webView.canGoBack())
        {
                menu.findItem(R.id.menu_backward).setVisible(true);
        }
        else
        {
                menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (this.webView != null && webView.canGoForward())
        {
                menu.findItem(R.id.menu_forward).setVisible(true);
        }
        else
        {
                menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Idle (initialLoad true, no redirect) shows refresh; a load in progress shows cancel.
        if (this.initialLoad && !redirected)
        {
                menu.findItem(R.id.menu_cancel).setVisible(false);
                menu.findItem(R.id.menu_refresh).setVisible(true);
        }
        else
        {
                menu.findItem(R.id.menu_cancel).setVisible(true);
                menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        MenuItem cancel = menu.findItem(R.id.menu_cancel);
        MenuItem forward = menu.findItem(R.id.menu_forward);
        MenuItem backward = menu.findItem(R.id.menu_backward);
        // Icons follow the theme: white or dark-theme variants for DARK, black or light variants
        // otherwise.
        if (appContext.themeManager.getTheme() == ColorUtils.Theme.DARK)
        {
                refresh.setIcon(R.drawable.ic_refresh_white_24dp);
                cancel.setIcon(R.drawable.holo_dark_navigation_cancel);
                forward.setIcon(R.drawable.holo_dark_navigation_forward);
                backward.setIcon(R.drawable.holo_dark_navigation_back);
        }
        else
        {
                refresh.setIcon(R.drawable.ic_refresh_black_24dp);
                cancel.setIcon(R.drawable.holo_light_navigation_cancel);
                forward.setIcon(R.drawable.holo_light_navigation_forward);
                backward.setIcon(R.drawable.holo_light_navigation_back);
        }

        // Disable refresh for HTML type
        if (web.getType().equals("Link"))
        {
                // This overrides the refresh visibility chosen above: non-Link modules never show
                // refresh, and Link modules show it even next to cancel during a load.
                refresh.setVisible(true);
        }
        else
        {
                refresh.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

        @Override
	public final void onSaveInstanceState(final Bundle outState)
	{
    	// Writes the WebView history into the bundle that onViewCreated later passes to
    	// restoreState; it needs the view to exist.
    	this.webView.saveState(outState);
    	super.onSaveInstanceState(outState);
	}

    /**
     * Owns the activity and its application context, forwards load progress and titles to the
     * fragment's views, and starts the system file picker whenever the page asks for an upload.
     */
    final class ChromeClient extends WebChromeClient {
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        /**
         * Created on first request and reused afterwards.
         */
        private ProgressBar progressView;
        private AppCompatActivity activity;
        private ApplicationContext appContext;

        /**
         * The application context is taken from the given activity rather than from the outer
         * fragment.
         */
        public ChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            this.appContext = (ApplicationContext)this.activity.getApplicationContext();
        }

        // Legacy file chooser callbacks
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These openFileChooser overloads are not overrides; older WebView versions look them
            // up by name. Each stores its callback and opens a picker for any type, ignoring
            // accept type and capture hints.
            WebFragment.this.uploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    WebFragment.this.FILE_CHOOSER_REQUEST);
        }

        /**
         * Same picker flow; the raw ValueCallback is assigned to the single-Uri field.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            WebFragment.this.uploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    WebFragment.this.FILE_CHOOSER_REQUEST);
        }

        /**
         * Same picker flow; capture is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            WebFragment.this.uploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    WebFragment.this.FILE_CHOOSER_REQUEST);

        }

        /**
         * Lollipop-and-later entry point; returning true promises the callback will be called,
         * which onActivityResult does even on cancel by passing null. fileChooserParams is not
         * consulted.
         */
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams)
        {
            WebFragment.this.uploadCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    WebFragment.this.FILE_CHOOSER_REQUEST);
            return true;
        }

        @Override
        public View getVideoLoadingProgressView()
        {
            // Created lazily once and returned on every later request.
            if (progressView == null)
            {
                progressView = new ProgressBar(appContext);
            }
            return progressView;
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // E.g. 40 shows the bar at 40 percent; 100 hides it and resets it to 0 so the next
            // load starts from empty.
            if (newProgress < 100)
            {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view,  String title)
        {
            super.onReceivedTitle(view, title);

            try {
                // Set Title
                if (!TextUtils.isEmpty(title))
                {
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    actionBar.setTitle(title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
	
    /**
     * Request code shared by all four chooser entry points and checked in onActivityResult.
     */
    private static final int FILE_CHOOSER_REQUEST=1;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Both callbacks are answered: a cancelled pick or missing data gives null, otherwise the
        // content Uri is turned into a file path by UriUtils.getPath and wrapped in a file Uri.
        if (requestCode == FILE_CHOOSER_REQUEST) {
            if (uploadCallback != null)
            {
                Uri result = (intent == null || resultCode !=Activity.RESULT_OK) ? null : intent.getData();

                if (result == null)
                {
                    uploadCallback.onReceiveValue(null);
                }
                else
                {
                    // Real file path
                    String path = com.wellaren.util.UriUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadCallback.onReceiveValue(uri);
                }

            }
            // The array callback gets a one-element array, since the picker returns a single item.
            if (uploadCallbacks != null) {
                Uri result = (intent == null || resultCode !=Activity.RESULT_OK) ? null : intent.getData();

                if (result == null)
                {
                    uploadCallbacks.onReceiveValue(null);
                }
                else
                {
                    // Real file path
                    String path = com.wellaren.util.UriUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    uploadCallbacks.onReceiveValue(new Uri[]{uri});
                }
            }

            // Clearing both callbacks ensures a later result can never reach one that has already
            // been answered.
            uploadCallback = null;
            uploadCallbacks = null;
        }
    }

    /**
     * Object exposed to page scripts in onViewCreated; both methods read state from the enclosing
     * fragment or the given context.
     */
    public final class ScriptBridge {

        /**
         * Set from the fragment's activity at construction; used for toasts.
         */
        Context context;

        ScriptBridge(final Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Shows the text a page script passes in as a short toast.
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            // Hands page scripts the primary background color from the current theme config so
            // pages can match the app.
            return appContext.themeManager.themeConfig.PrimaryBgColor;
        }
    }
}
