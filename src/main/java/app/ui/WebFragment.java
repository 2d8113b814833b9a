/*
 * Hosts the app's user data web page in a WebView. onCreateView binds the WebView, and
 * onActivityCreated configures it, adds a JavaScript bridge and builds the page URL from the base
 * URL, config values and the first stored user. The page loads at once if record-audio and camera
 * permissions are already held; otherwise they are requested and onRequestPermissionsResult loads
 * it or shows a message. loadPage shows an offline message instead of the page when there is no
 * connection, and onPause and onDetach notify or unload the page.
 */
package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Locale;

import app.bible.db.UserDataSync;
import app.commentary.AppUtils;
import androidx.core.content.ContextCompat;
import app.listeners.UrlOverrideClient;
import app.model.AppConfig;
import app.model.DeviceRecord;
import app.util.AppLogger;
import net.quavivo.learnstudy.R;

public final class WebFragment extends Fragment {
    /**
     * Set in onActivityCreated and read by loadPage, including the later call after a permission
     * request.
     */
    public String url = "";
    public WebView webView;
    public Activity activity;
    public View rootView;
    /**
     * Tasks posted by the JavaScript bridge run on the thread this handler was created on.
     */
    public final Handler handler = new Handler();

    /**
     * Appends the fixed app version, the server's version number, the app id and the device
     * language with its text direction. For example, an English locale gives language_code=en and
     * language_direction=ltr, and Arabic gives ar and rtl. If reading the locale throws, the
     * default string resources are used.
     */
    public String buildUrl(String hardcodedUrl) {
        String lang;
        String langDir;
        try {
            lang = Locale.getDefault().getLanguage().toLowerCase();
            langDir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR ?
                    "ltr" : "rtl";
        } catch (Exception e) {
            lang = activity.getResources().getString(R.string.defaultLang);
            langDir = activity.getResources().getString(R.string.defaultLangDir);
        }

        AppConfig dbCon = new AppConfig(activity);
        String onlineVersion = dbCon.findConfig("VersionNumber").value;

        return Uri.parse(hardcodedUrl).buildUpon()
                .appendQueryParameter("app_version_code", Integer.toString(101))
                .appendQueryParameter("app_version_name", "3.0.0.0")
                .appendQueryParameter("online_version_number", onlineVersion)
                .appendQueryParameter("app_id", activity.getResources().getString(R.string.appId))
                .appendQueryParameter("language_code", lang)
                .appendQueryParameter("language_direction", langDir)
                .build()
                .toString();
    }

    public void loadPage() {
        if(AppLogger.isOnline(activity)) {
            webView.loadUrl(url);
        } else {
            // Offline, the no-connection message is shown as HTML in place of the page.
            String data = getResources().getString(R.string.no_connection_message);
            String encoder = "UTF-8";
            webView.loadData(data, "text/html; charset=" + encoder, null);
        }
    }

    // called when the UI is complete
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            args.getLong("meetingID");
        }

        final WebView localwebView = webView;
        localwebView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = localwebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBuiltInZoomControls(false);

        // Pages loaded from file URLs cannot read other files or other origins, and remote
        // debugging is on only in debuggable builds.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebFragmentJsBridge webFragmentJsBridge = new WebFragmentJsBridge(this, activity);
        // The page calls this bridge as AndroidFunction; onDetach removes it under the same name.
        localwebView.addJavascriptInterface(webFragmentJsBridge, "AndroidFunction");

        localwebView.setWebViewClient(new UrlOverrideClient(1));
        // Kind 0 makes the chrome client check permission requests from the page against the app's
        // base URL.
        localwebView.setWebChromeClient(new WebChromeDelegate(this, 0));

        // get user and serial number
        UserDataSync sql = new UserDataSync(activity);
        sql.reopen();
        ArrayList<DeviceRecord> users = sql.listUsers();
        sql.closeHelper();
        // The first stored user supplies the serial and id, so at least one user must exist.
        String serial = users.get(0).serial;
        long userid = users.get(0).id;

        // get appAPIKey
        final AppConfig dbCon = new AppConfig(activity);
        String appAPIKey = dbCon.findConfig("AppAPIKey").value;
        // An empty stored key falls back to the default key resource.
        if(appAPIKey.equalsIgnoreCase("")) appAPIKey = activity.getResources().getString(R.string.defaultAppAPIKey);

        // build the page URL
        String redirect = buildUrl(AppUtils.getBaseUrl(activity) + activity.getResources().getString(R.string.translation_page));
        url = AppUtils.getBaseUrl(activity) + activity.getResources().getString(R.string.user_data_address);
        // Every match of the api.version placeholder becomes the API version resource before
        // buildUrl adds its parameters.
        url = url.replaceAll("api.version", getResources().getString(R.string.api_version));
        url = buildUrl(url);

        // add various other parameters
        url = Uri.parse(url).buildUpon()
                .appendQueryParameter("redirect", redirect)
                .appendQueryParameter("key", appAPIKey)
                .appendQueryParameter("serial", serial)
                .appendQueryParameter("userid", Integer.toString((int) userid))
                .build()
                .toString();

        localwebView.setVisibility(View.VISIBLE);

        // ask for permissions
        String[] perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // Both permissions must already be granted for the page to load now; otherwise request
        // code 123 leads to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, perms[1]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, perms[0]) == PackageManager.PERMISSION_GRANTED) {
            loadPage();
        } else {
            requestPermissions(perms, 123);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // set up the layout
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        activity = getActivity();
        webView = rootView.findViewById(R.id.webViewMedia);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(webView != null) {
            webView.removeJavascriptInterface("AndroidFunction");
            // Loading a blank page stops the current page before the reference is dropped, and
            // later calls then see null and skip the WebView.
            webView.loadUrl("about:blank");
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the page a paused action through its androidToJs function.
        if(webView != null) webView.loadUrl("javascript:(function(){androidToJs(JSON.stringify({action:\"paused\",data:\"\"}));})()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, for record audio, decides whether the page loads; an empty result
        // array counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPage();  // finalize firing up the web page
        } else {
            String data = getResources().getString(R.string.no_permissions_message);
            String encoder = "UTF-8";
            webView.loadData(data, "text/html; charset=" + encoder, null);
        }
    }
}
