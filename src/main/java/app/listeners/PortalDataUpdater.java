/*
 * Applies a string delivered to the portal to its UI, with mode choosing how. Mode 0 reads it as a
 * last-update timestamp and decides whether to show an update notice. Any other mode loads it as
 * data into the portal's news page with the JavaScript bridge attached. A null string changes
 * nothing in either mode, and run touches views, so it belongs on the UI thread.
 */
package app.listeners;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.LanguageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Portal;

public final class PortalDataUpdater implements Runnable {
    public final int mode;
    public final Portal portal;
    public final String data;

    public PortalDataUpdater(Portal portal, String str, int i) {
        this.mode = i;
        this.portal = portal;
        this.data = str;
    }

    @Override
    public final void run() {
        String str = this.data;
        Portal portal = this.portal;
        switch (this.mode) {
            // The notice is hidden first and shown again only when a rule below matches. Example:
            // with waitBeforeUpdatePrompting set to 30 and a timestamp 45.7 days old, days
            // truncates to 45, which meets the threshold, so the notice shows the format text with
            // {days} replaced by 45.
            case 0: {
                int tab = Portal.defaultTab;
                if (str != null) {
                    try {
                        portal.updateNoticeText.setVisibility(View.GONE);
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str);
                        long elapsed = new Date().getTime() - date.getTime();
                        int waitDays = Integer.parseInt(portal.getResources().getString(R.string.waitBeforeUpdatePrompting));
                        long days = TimeUnit.DAYS.convert(elapsed, TimeUnit.MILLISECONDS);
                        if (days >= waitDays) {
                            portal.updateNoticeText.setText(portal.getResources().getString(R.string.messagePromptUpdatingFormat).replace("{days}", Long.toString(days)));
                            portal.updateNoticeText.setVisibility(View.VISIBLE);
                        }
                        // Placeholder date: the app has never been updated
                        if (str.equals("1800-01-01 00:00:00")) {
                            portal.updateNoticeText.setText(portal.getResources().getString(R.string.messagePromptFirstTimeUpdate));
                            portal.updateNoticeText.setVisibility(View.VISIBLE);
                        }
                        return;
                    } catch (ParseException e) {
                        // A timestamp that does not parse leaves the notice hidden.
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            default:
                if (str == null) {
                    int tab = Portal.defaultTab;
                    return;
                }
                // Without a WebView nothing is loaded.
                WebView webView = portal.webView;
                if (webView != null) {
                    webView.setWebViewClient(new WebViewClient());
                    WebSettings settings = portal.webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowFileAccess(true);
                    settings.setDomStorageEnabled(true);
                    settings.setMediaPlaybackRequiresUserGesture(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    // WebView remote debugging is enabled only in debuggable builds.
                    WebView.setWebContentsDebuggingEnabled((portal.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    JsInterfaceBridge bridge = new JsInterfaceBridge(portal, portal.activity);
                    // Registered as AndroidFunction, the name the page scripts' jsToAndroid calls;
                    // it is added before loadUrl so the loaded page can reach it.
                    portal.webView.addJavascriptInterface(bridge, "AndroidFunction");
                    // Kind 0 hides the portal loading bar when the page finishes and routes the
                    // page's links.
                    portal.webView.setWebViewClient(new PageLoadWebViewClient(0, portal));
                    // Each query value goes through Uri.encode, so characters such as & or # in
                    // the data cannot break or cut short the query string.
                    portal.webView.loadUrl("file:///android_asset/html/news.html?languageCode=" + Uri.encode(LanguageUtils.getLanguageCode(portal.activity)) + "&languageDirection=" + Uri.encode(LanguageUtils.getLanguageDirection(portal.activity)) + "&data=" + Uri.encode(str));
                    portal.webView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
        }
    }
}
