/*
 * Hosts a Cordova web page in a fragment, with an optional native title bar and progress bar above
 * it. onCreate reads config.xml preferences, plugins and the launch URL. onCreateView builds the
 * layout and calls loadPage, which creates the web view once and loads the resolved page. onResume
 * then chooses between resuming, reloading and a first load. Lifecycle callbacks, message events
 * and reloadUrl share shouldReload, reloadPending, currentUrl and launchUrl, and page scripts
 * queue in pendingJs until jsReady. Below Android N no web view is made and a text notice is
 * shown, so many methods check webView for null.
 */
package com.dradator.shopcore.ui;

import app.ui.AppContextHolder;
import app.ui.ErrorDialogRunnable;
import app.ui.ErrorRunnable;
import app.FragmentCordovaInterface;
import app.ui.PermissionChromeClient;
import app.RedirectRunnable;
import app.ui.TitleBarClickListener;
import app.ui.WebViewClientImpl;
import app.ui.WebViewLongClickListener;

import statusbar.StatusBarHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.dradator.shopcore.R;
import com.dradator.shopcore.manager.ConsoleMessageStore;
import com.dradator.shopcore.manager.PagesManager;
import com.dradator.shopcore.manager.SkinManager;
import com.dradator.shopcore.manager.Tracker;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.Debug;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.AppInfoUtil;
import com.dradator.shopcore.utils.CommonUtil;
import com.dradator.shopcore.utils.PageInfoComparator;
import com.dradator.shopcore.utils.PagePaths;
import com.dradator.shopcore.utils.UrlBuilder;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.CoreAndroid;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaFragment extends BaseFragment implements IAppJsEvent, ISALog,
        IProdDetail {
    public static final int MODE_INIT = 0;

    public LinearLayout contentLayout;
    // The webview for our app
    public CordovaWebViewImpl webView;
    /**
     * Parsed from config.xml in onCreate and overlaid with the host activity's intent extras;
     * loadPage reads it without a null check, and reloadUrl only loads once it is set.
     */
    public CordovaPreferences preferences;
    public ArrayList<PluginEntry> pluginEntries;
    /**
     * Created in onCreate; it receives activity results, permission results and saved state, and
     * must exist before loadPage initialises the web view.
     */
    public FragmentCordovaInterface cordovaInterface;
    /**
     * The page this fragment was asked for; currentUrl is what PagesManager resolves it to at load
     * time.
     */
    public String launchUrl;
    /**
     * Passed to handlePause and handleResume, and read again from the KeepRunning preference,
     * default true, on every load.
     */
    public boolean keepRunning = true;
    /**
     * Set by reloadUrl, even before preferences exist, and cleared only through
     * clearReloadPending.
     */
    public boolean reloadPending;
    public ProgressBar progressBar;
    /**
     * Marks the page as stale when it could not be reloaded at once; onResume consumes it for
     * non-http pages, and a load into the web view clears it.
     */
    public boolean shouldReload;
    /**
     * Resolved address of the last page loaded; it stays empty until a load happens, which several
     * onResume and loadPage branches test.
     */
    public String currentUrl;
    /**
     * The value "custom" drops the native title bar and applies the status bar style instead; any
     * other value shows the default bar.
     */
    public String titleStyle = "default";
    public CommonTitleBar titleBar = null;
    public String title;
    /**
     * Analytics properties for this page; getTrackProperties creates the object lazily and adds
     * the title to it.
     */
    public JSONObject trackProperties;

    // Set once queued scripts may be flushed into the page
    public boolean jsReady = false;

    /**
     * Scripts waiting for the page; flushJavascript empties it, and it keeps growing while jsReady
     * is false or webView is null.
     */
    public ArrayList<String> pendingJs = new ArrayList<>();

    /**
     * A public no-argument constructor lets Android re-create the fragment; the launch URL then
     * comes from arguments, config.xml or the saved state.
     */
    public CordovaFragment() {

    }

    public CordovaFragment(String url, String titleStyle) {
        this.launchUrl = url;
        // An empty style keeps "default".
        if (!titleStyle.isEmpty()) {
            this.titleStyle = titleStyle;
        }
    }

    /**
     * Shows the second left view only when the web view has history to go back to; INVISIBLE
     * rather than GONE keeps its space in the bar.
     */
    public static void updateBackButton(CordovaFragment cordovaFragment) {
        if (cordovaFragment.titleBar != null) {
            cordovaFragment.titleBar
                    .getSecondLeftView()
                    .setVisibility(cordovaFragment.webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public final boolean isProdDetail() {
        // The same item.html test picks the home icon for the title bar in loadPage.
        if (!TextUtils.isEmpty(launchUrl) && launchUrl.contains("item.html")) {
            Log.i("CordovaFragment", "isProdDetail: " + launchUrl);
            return true;
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LOG.i("CordovaFragment", "Apache Cordova native platform version 9.1.0 is starting");
        LOG.d("CordovaFragment", "CordovaFragment.onCreate()");
        // Sets the shared application context only once, and only at that first time warns with a
        // toast when getCurrentMchId returns 0.
        if (AppContextHolder.getAppContext() == null && getContext() != null) {
            AppContextHolder.setAppContext(getContext().getApplicationContext());
            if (AppConfig.getCurrentMchId() == 0) {
                Toast.makeText(getContext(), "店铺ID不能为空", Toast.LENGTH_LONG).show();
            }

        }

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        preferences = parser.getPreferences();
        // Intent extras of the host activity override config.xml preferences of the same name.
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());

        // A URL from the constructor wins over config.xml here, and a url argument below wins over
        // both; for example a url argument of a.html replaces a constructor value of b.html.
        if (launchUrl == null || launchUrl.isEmpty()) {
            launchUrl = parser.getLaunchUrl();
        }

        pluginEntries = parser.getPluginEntries();

        if (getArguments() != null) {
            String tmpLaunchUrl = getArguments().getString("url");
            if (tmpLaunchUrl != null && !tmpLaunchUrl.isEmpty()) {
                launchUrl = tmpLaunchUrl;
            }
        }

        super.onCreate(savedInstanceState);

        //Bind the activity to the cordova interface field
        cordovaInterface = new FragmentCordovaInterface(this, getActivity());
        // Restore state from bundle if it exists
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }


    }

    @Override
    public final void onPause() {
        super.onPause();

        LOG.d("CordovaFragment", "Paused the fragment.");

        if (webView != null) {
            // keepRunning decides whether Cordova also pauses the page's timers.
            this.webView.handlePause(this.keepRunning);
            // Logs the hide with the resolved URL, falling back to launchUrl before any load.
            ConsoleMessageStore.getInstance().logMessage("<-pages onHide-> " + launchUrl,
                    TextUtils.isEmpty(currentUrl) ? launchUrl : currentUrl);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        LOG.d("CordovaFragment", "Resumed the fragment.");

        // Nothing to resume before a web view exists, for example below Android N.
        if (webView == null) {
            return;
        }
        ConsoleMessageStore.getInstance().logMessage("<-page onshow-> " + launchUrl,
                TextUtils.isEmpty(currentUrl) ? launchUrl : currentUrl);

        // Only remote pages outside the local pages base are reported here; later branches can
        // report again when trackProperties is set.
        if (!TextUtils.isEmpty(currentUrl) && CommonUtil.isHttpUrl(currentUrl)
                && !currentUrl.startsWith(PagePaths.INSTANCE.getLocalPagesBase())) {
            Tracker.getInstance().trackFragment(this);
        }

        if (!getActivity().getWindow().getDecorView().hasFocus()) {
            getActivity().getWindow().getDecorView().requestFocus();
        }

        // An internal page whose URL lacks the current merchant id: tab pages just resume, and any
        // other page is loaded again from launchUrl.
        if (!TextUtils.isEmpty(currentUrl) && UrlBuilder.isInternalUrl(currentUrl) &&
                !currentUrl.contains(String.valueOf(AppConfig.getCurrentMchId()))) {
            String[] tabNames = PagePaths.INSTANCE.getTabNames();
            // The first tab name found in the URL ends onResume without a load.
            for (String tabName : tabNames) {
                if (currentUrl.contains(tabName)) {
                    // A tab page resumes without loading again
                    if (webView != null) {
                        this.webView.handleResume(this.keepRunning);
                        if (trackProperties != null && trackProperties.length() > 0) {
                            Tracker.getInstance().trackFragment(this);
                        }
                    }
                    return;
                }
            }
            this.webView.handleResume(this.keepRunning);
            loadPage(1, launchUrl);
        } else if (!TextUtils.isEmpty(currentUrl) && CommonUtil.isHttpUrl(currentUrl) &&
                UrlBuilder.isInternalUrl(currentUrl) &&
                !PageInfoComparator.isSamePage(currentUrl, PagesManager.getInstance().getPageInfo(launchUrl))
        ) {
            // An internal http page that no longer matches what PagesManager now resolves
            // launchUrl to is reloaded.
            this.webView.handleResume(this.keepRunning);
            reloadUrl(launchUrl);
        } else if (!TextUtils.isEmpty(currentUrl) && !CommonUtil.isHttpUrl(currentUrl) && shouldReload) {
            // A non-http page flagged by a message event is reloaded once; the flag is cleared
            // first.
            shouldReload = false;
            this.webView.handleResume(this.keepRunning);
            reloadUrl(launchUrl);
        } else {
            // Mode 3 loads only inside a TabActivity with no page loaded yet, which is how a tab
            // gets its first load after onCreateView skipped it with mode 2.
            loadPage(3, launchUrl);

            if (this.webView == null) {
                return;
            }
            this.webView.handleResume(this.keepRunning);
            if (trackProperties != null && trackProperties.length() > 0) {
                Tracker.getInstance().trackFragment(this);
            }
        }
    }

    @Override
    public final void reloadUrl(String url) {

        // An empty URL reloads the current launchUrl.
        if (!TextUtils.isEmpty(url)) {
            this.launchUrl = url;
        }
        // Set before the preferences check so a reload asked for before onCreate is still
        // recorded.
        reloadPending = true;
        // Before onCreate there are no preferences, and loadPage needs them to read KeepRunning.
        if (preferences == null) {
            return;
        }
        loadPage(1, launchUrl);
    }

    @Override
    public final void setSATrackProperties(JSONObject trackProperties) {
        this.trackProperties = trackProperties;
        // Reports the page as soon as properties arrive, in addition to the reports from onResume.
        Tracker.getInstance().trackFragment(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.d("CordovaFragment", "Incoming Result. Request code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The cordova interface matches the result with the request code recorded in
        // startActivityForResult.
        cordovaInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webView == null) {
            return;
        }
        PluginManager pm = this.webView.getPluginManager();
        if (pm != null) {
            pm.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (webView != null) {
            // Plugins see the menu before the default handling.
            webView.getPluginManager().postMessage("onCreateOptionsMenu", menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built once per fragment instance; later calls return the same view with
        // the web view already inside and skip loadPage.
        if (contentLayout == null) {
            contentLayout = new LinearLayout(getActivity().getBaseContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            // Saved launchUrl and titleStyle replace the values from onCreate only on this first
            // build.
            if (savedInstanceState != null) {
                launchUrl = savedInstanceState.getString("launchUrl");
                titleStyle = savedInstanceState.getString("titleStyle");
            }
            // Mode 2 builds the web view but leaves loading to onResume when hosted by a
            // TabActivity.
            loadPage(2, launchUrl);
        }
        return contentLayout;
    }

    /**
     * Builds the web view on first use and loads the page.
     *
     * @param reloadMode 2 skips loading inside a TabActivity; 3 loads only inside a
     *                   TabActivity that has not loaded a page yet; other values always load
     * @param url        The page to load
     */
    public final void loadPage(int reloadMode, String url) {
        // The web view is created only once; later calls go straight to the load step.
        if (webView == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(getActivity(), preferences));
                webView.getView().setOnLongClickListener(new WebViewLongClickListener());

                // A fixed view id, with layout params that fill the parent.
                this.webView.getView().setId(100);
                this.webView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                View webviewView = this.webView.getView();
                // Clears any previous content so the title bar, progress bar and web view are
                // added in that order.
                contentLayout.removeAllViews();

                if (!"custom".equals(titleStyle)) {
                    // An existing title bar is reused as it was first set up.
                    if (titleBar == null) {
                        titleBar = (CommonTitleBar) LayoutInflater
                                .from(getActivity())
                                .inflate(R.layout.shop_core_titlebar_default, null);
                        titleBar.setListener(new TitleBarClickListener(this));
                        if (launchUrl.contains("item.html")) {
                            titleBar.setRightImageResource(SkinManager.getInstance().getLuxuryLevel() == 1 ?
                                    R.drawable.shop_core_prod_home_luxury : R.drawable.shop_core_prod_home);
                        }
                        if (titleBar.getLeftView() != null) {
                            // The back arrow is hidden inside a TabActivity unless IS_SDK is 1,
                            // and always inside a FacadeActivity.
                            titleBar.getLeftView().setVisibility((getActivity() instanceof TabActivity && AppConfig.IS_SDK != 1) ||
                                    getActivity() instanceof FacadeActivity ? View.INVISIBLE : View.VISIBLE);
                        }
                    }
                    contentLayout.addView(titleBar);
                } else {
                    titleBar = null;
                    StatusBarHelper.applyStyle(getActivity().getWindow());
                }
                // Only http launch URLs get a progress bar, 5 pixels high, scaled 0 to 100 and
                // tinted with the skin's theme color.
                if (CommonUtil.isHttpUrl(launchUrl)) {
                    progressBar = new ProgressBar(getContext(), null,
                            android.R.attr.progressBarStyleHorizontal);
                    progressBar.setMax(100);
                    progressBar.setProgressTintList(ColorStateList.valueOf(SkinManager.getInstance().getThemeColor()));
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
                    progressBar.setLayoutParams(layoutParams);
                    contentLayout.addView(progressBar);
                }

                contentLayout.addView(webviewView);
                // A BackgroundColor value that does not parse as an integer is logged, and the
                // default background is kept.
                if (preferences.contains("BackgroundColor")) {
                    try {
                        int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                        webView.getView().setBackgroundColor(backgroundColor);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Initialize webview and plugins
                this.webView.getView().requestFocusFromTouch();
                // init runs once per web view; the plugin manager handed to the cordova interface
                // next comes from it.
                if (!this.webView.isInitialized()) {
                    this.webView.init(cordovaInterface, pluginEntries, preferences);
                }
                cordovaInterface.onCordovaInit(webView.getPluginManager());

                // Check if original volume stream with default flag is set
                if ("media".equals(preferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH))) {
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }

                // The settings and clients below are applied after init, so they take the place of
                // what the engine set during init.
                WebSettings settings = ((WebView) this.webView.getView()).getSettings();
                // Append the app marker and version to the user agent
                String userAgent = settings.getUserAgentString();
                // Appends a space, a fixed marker, a hyphen and the version name; for example
                // version 2.3 makes the agent end in the marker followed by -2.3.
                userAgent += " SHOP2CNCOM-" + AppInfoUtil.getVersionName(getContext());
                settings.setUserAgentString(userAgent);

                ((WebView) this.webView.getView()).setWebViewClient(
                        new WebViewClientImpl(this, (SystemWebViewEngine) webView.getEngine()));

                ((WebView) this.webView.getView()).setWebChromeClient(
                        new PermissionChromeClient(this, (SystemWebViewEngine) webView.getEngine()));

                // Remote debugging of web contents is turned on only when Debug.isDebug returns 1.
                if (Debug.isDebug() == 1) {
                    try {
                        WebView.setWebContentsDebuggingEnabled(true);
                    } catch (IllegalArgumentException e) {
                        LOG.d("CordovaFragment", "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
                        e.printStackTrace();
                    }
                }

            } else {
                // Below Android N only a centred text notice is shown; webView stays null, so this
                // build step runs again on every call.
                TextView textView = new TextView(getActivity());
                textView.setText("当前手机系统版本过低，暂无法使用功能");
                textView.setGravity(Gravity.CENTER);
                textView.setId(R.id.shop_core_tv_low_version);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(layoutParams);

                contentLayout.removeAllViews();
                contentLayout.addView(textView);
            }
        }
        // A TabActivity host defers mode 2 loads to onResume.
        if (getContext() != null && getContext() instanceof TabActivity && reloadMode == 2) {
            return;
        }

        // Mode 3 goes on only for a TabActivity whose currentUrl is still empty; any other host,
        // or a page already loaded, returns here.
        if (reloadMode == 3) {
            if (getContext() == null) {
                return;
            }
            if (getContext() instanceof TabActivity &&
                    !TextUtils.isEmpty(currentUrl)) {
                return;
            }
            if (!(getContext() instanceof TabActivity)) {
                return;
            }
        }

        Log.d("CordovaFragment", " loadUrl : " + url);
        keepRunning = this.preferences.getBoolean("KeepRunning", true);
        // PagesManager resolves the requested URL to the real address, which becomes currentUrl
        // even when webView is null.
        currentUrl = PagesManager.getInstance().getPageInfo(url);
        Log.d("CordovaFragment", " loadUrl realUrl : " + currentUrl);
        if (webView != null) {
            this.webView.loadUrlIntoView(currentUrl, true);
            // A completed load answers any pending reload request from message events.
            shouldReload = false;
        }
    }

    @Override
    public final void onDestroy() {
        LOG.d("CordovaFragment", "CordovaFragment.onDestroy()");

        if (getActivity() != null)
            super.onDestroy();

        if (this.webView != null) {
            this.webView.handleDestroy();
        }
    }

    @Override
    public final void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);

        // Codes 12, 9 and 11 are handled here; other codes reach only the base class.
        switch (event.code) {
            case 12:
                // Code 12 acts only when the loaded page differs from what launchUrl now resolves
                // to.
                if (!PageInfoComparator.isSamePage(currentUrl, PagesManager.getInstance().getPageInfo(launchUrl))
                ) {
                    FragmentActivity curActivity = getActivity();
                    Activity latestActivity = ActivityLifecycleHelper.getLatestActivity();
                    // Reloads at once only while this fragment's activity is the newest one;
                    // otherwise shouldReload marks the page for later.
                    if (curActivity != null && latestActivity != null && curActivity == latestActivity) {
                        shouldReload = false;
                        reloadUrl(launchUrl);
                    } else {
                        shouldReload = true;
                    }
                }
                break;
            case 9:
                // Code 9 returns without change unless a page is loaded and PagesManager reports
                // that it needs a hot reload; in that case it falls through to the code 11
                // handling.
                if (TextUtils.isEmpty(currentUrl) || !PagesManager.getInstance().needReloadByHot(currentUrl)) {
                    return;
                }
            case 11:
                // Code 11, and code 9 by fall-through, only mark the page for reload.
                shouldReload = true;
                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (webView != null) {
            webView.getPluginManager().postMessage("onOptionsItemSelected", item);
        }
        // Always reports the menu item and returns true, so the selection counts as handled even
        // without plugins.
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return true;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        if (webView != null) {
            webView.getPluginManager().postMessage("onPrepareOptionsMenu", menu);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A JSONException from the cordova interface is logged and not passed on.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.d("CordovaFragment", "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }

    }

    /**
     * Handles a posted message; only onReceivedError is acted on.
     *
     * @param id   The message id
     * @param data The message data
     */
    public final void onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            try {
                int errorCode = d.getInt("errorCode");
                String description = d.getString("description");
                String url = d.getString("url");
                // errorUrl is an optional preference; without it the error is shown in place.
                String errorUrl = preferences.getString("errorUrl", null);
                // Redirects to errorUrl unless errorUrl is the page that failed, which stops a
                // redirect loop.
                if ((errorUrl != null) && (!url.equals(errorUrl)) && (webView != null)) {
                    getActivity().runOnUiThread(new RedirectRunnable(this, errorUrl));
                } else {
                    // For example ERROR_HOST_LOOKUP gives false here, and any other code gives
                    // true.
                    boolean notHostLookupError = errorCode != WebViewClient.ERROR_HOST_LOOKUP;
                    getActivity().runOnUiThread(new ErrorRunnable(notHostLookupError, this, description, errorCode));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("exit".equals(id)) {
        }
    }

    /**
     * Save the state of the fragment.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The cordova interface saves its own state before the fragment's; onCreate restores it.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
        // These two keys are what onCreateView reads back when it first builds the layout of a
        // re-created fragment.
        outState.putString("launchUrl", launchUrl);
        outState.putString("titleStyle", titleStyle);
    }

    /**
     * Called when the fragment is becoming visible to the user.
     */
    @Override
    public final void onStart() {
        super.onStart();
        LOG.d("CordovaFragment", "Started the fragment.");
        if (this.webView == null) {
            return;
        }
        this.webView.handleStart();
    }

    /**
     * Called when the fragment is no longer visible to the user.
     */
    @Override
    public final void onStop() {
        super.onStop();
        LOG.d("CordovaFragment", "Stopped the fragment.");
        if (this.webView == null) {
            return;
        }
        this.webView.handleStop();
    }

    /**
     * Sends a JavaScript event to the page; resume and pause are also logged
     * as front and back stage.
     *
     * @param statement The event name
     */
    @Override
    public final void sendAppJavascriptEvent(String statement) {
        if (webView != null) {
            Log.d("CordovaFragment", "sendAppJavascriptEvent: " + statement);
            ((CoreAndroid) this.webView.getPluginManager().getPlugin(CoreAndroid.PLUGIN_NAME)).fireJavascriptEvent(statement);
            // Only resume and pause also queue a log script, front_stage for resume and back_stage
            // for pause, with the name wrapped in single quotes before it goes to buildLogScript.
            if (TextUtils.equals("resume", statement) || TextUtils.equals("pause", statement)) {
                addLog(UrlBuilder.buildLogScript("'" +
                        (TextUtils.equals("resume", statement) ? "front_stage" : "back_stage") +
                        "'"));
            }
        }
    }

    /**
     * Launch an activity for which you would like a result when it finished. When this activity exits,
     * your onActivityResult() method will be called.
     *
     * @param intent        The intent to start
     * @param requestCode   The request code that is passed to callback to identify the activity
     */
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Recorded before launching so the result can be matched in onActivityResult.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    public final void showErrorDialog(String message, boolean finishOnClose) {
        // Posted to the UI thread, so callers need not be on it.
        getActivity().runOnUiThread(new ErrorDialogRunnable(this, this, message, finishOnClose));
    }

    public static boolean isReloadPending(CordovaFragment cordovaFragment) {
        return cordovaFragment.reloadPending;
    }

    public static void clearReloadPending(CordovaFragment cordovaFragment) {
        cordovaFragment.reloadPending = false;
    }

    public static ProgressBar getProgressBar(CordovaFragment cordovaFragment) {
        return cordovaFragment.progressBar;
    }

    /**
     * Only sets the flag; scripts already queued go out with the next addLog or flushJavascript
     * call.
     */
    public static void markJsReady(CordovaFragment cordovaFragment) {
        cordovaFragment.jsReady = true;
    }

    @Override
    public final String getCurUrl() {
        return currentUrl;
    }

    @Override
    public final String getScreenUrl() {
        return null;
    }

    @Override
    public final JSONObject getTrackProperties() throws JSONException {
        // Created lazily and kept, so $title and any later puts stay on the stored object.
        if (trackProperties == null) {
            trackProperties = new JSONObject();
        }
        if (!TextUtils.isEmpty(title)) {
            trackProperties.put("$title", title);
        }
        return trackProperties;
    }

    @Override
    public final Fragment getCurFragment() {
        return this;
    }

    public final void flushJavascript() {
        // Without a web view or queued scripts nothing is sent, and the queue is kept.
        if (webView == null) return;

        if (pendingJs.size() == 0) return;

        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");

        // Each script is followed by a semicolon and removed as it is appended; for example a()
        // and b() become javascript:a();b(); and leave the queue empty.
        for (Iterator<String> it = pendingJs.iterator(); it.hasNext(); ) {
            sb.append(it.next()).append(";");
            it.remove();
        }

        webView.loadUrl(sb.toString());
    }

    @Override
    public final void addLog(String log) {
        // Queued first, so scripts added before the page is ready keep their order when flushed.
        pendingJs.add(log);

        if (jsReady) {
            flushJavascript();
        }
    }

    public final void forwardNewIntent(Intent intent) {
        // The intent is dropped when no web view exists.
        if (webView == null) return;
        webView.onNewIntent(intent);
    }
}
