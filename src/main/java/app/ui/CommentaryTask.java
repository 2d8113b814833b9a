/*
 * Drives the commentary search page in three steps, chosen by mode. Mode 0 reads the available
 * commentary versions into the fragment and posts mode 1 to the UI thread. Mode 1 configures the
 * WebView, registers the JavaScript bridge and loads commentary.html with the versions and the
 * current search parameters as URL-encoded JSON. Any other mode, posted by DatabaseTask after a
 * search, turns the fragment's results and total into a SEARCH message for the loaded page. Mode 1
 * relies on mode 0 having filled commentaries.
 */
package app.ui;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.commentary.CommentaryStore;
import app.util.LanguageUtils;
import app.listeners.PageLoadWebViewClient;
import app.model.CommentaryEntry;
import app.model.DisplayPrefs;
import app.util.StringUtils;

public final class CommentaryTask implements Runnable {
    public final int mode;
    public final CommentarySearchFragment owner;

    public CommentaryTask(CommentarySearchFragment target, int mode) {
        this.mode = mode;
        this.owner = target;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                CommentarySearchFragment f = this.owner;
                // The store is opened and closed around this single read, so no connection
                // outlives the step.
                CommentaryStore commentaryStore = new CommentaryStore(f.activity);
                commentaryStore.openDatabase();
                f.commentaries = commentaryStore.getCommentaryVersions();
                commentaryStore.closeDatabase();
                Activity activity = f.getActivity();
                // A null activity means the fragment is detached: the versions stay stored, but
                // the page is not built.
                if (activity != null) {
                    activity.runOnUiThread(new CommentaryTask(f, 1));
                }
                return;
            }
            case 1: {
                CommentarySearchFragment f = this.owner;
                f.webView.setWebViewClient(new WebViewClient());
                WebSettings webSettings = f.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setBuiltInZoomControls(false);
                // Pages loaded from file URLs keep their same-origin limits and cannot read other
                // origins.
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                // Debugging of WebView content is enabled only when the app carries the debuggable
                // flag.
                WebView.setWebContentsDebuggingEnabled(
                        (f.webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                CommentaryJsBridge bridge = new CommentaryJsBridge(f, f.activity);
                // The name matches the one CommentarySearchFragment.onDetach removes.
                f.webView.addJavascriptInterface(bridge, "AndroidFunction");
                // This client replaces the plain WebViewClient set at the start of this step, so
                // it is the one that receives page events.
                f.webView.setWebViewClient(new PageLoadWebViewClient(4, f));
                JSONObject commentaryVersionData = new JSONObject();
                JSONArray queryResults = new JSONArray();
                JSONObject searchUrlParams = new JSONObject();
                JSONObject searchParams = new JSONObject();

                // Each version becomes one row, and a row whose put fails is skipped while the
                // others are still sent.
                for (DisplayPrefs commentary: f.commentaries) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("ID", commentary.id);
                        item.put("Version", commentary.version);
                        item.put("LanguageID", commentary.languageId);
                        item.put("LanguageCode", commentary.languageCode);
                        item.put("LanguageDirection", commentary.languageDirection);
                        item.put("TotalDefinitions", commentary.totalDefinitions);
                        item.put("DownloadedDefinitions", commentary.downloadedDefinitions);
                        // The page receives -1 for a version queued for download and 0 for any
                        // other version.
                        item.put("ToDownload", commentary.toDownload ? -1 : 0);
                        // Status is 1 when all definitions are downloaded and 2 otherwise, and
                        // toDownload forces 3. For example, 40 of 40 gives 1, and 10 of 40 gives 2.
                        int status = (commentary.downloadedDefinitions >= commentary.totalDefinitions) ? 1 : 2;
                        status = commentary.toDownload ? 3 : status;
                        item.put("Status", status);
                        queryResults.put(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // TotalResults is sent here as a string, while the search step below sends it
                    // as a number.
                    commentaryVersionData.put("TotalResults", Integer.toString(f.commentaries.size()));
                    commentaryVersionData.put("Data", queryResults);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // searchParams holds the defaults. Both objects get their keys in the same order,
                // so their strings are equal exactly when the values match. With query "", false,
                // orderBy "" and commentaryId 0, viewSearch is false.
                try {
                    searchParams.put("query", "");
                    searchParams.put("onlyUserLanguages", false);
                    searchParams.put("orderBy", "");
                    searchParams.put("commentaryID", 0L);
                    searchUrlParams.put("query", f.searchQuery);
                    searchUrlParams.put("onlyUserLanguages", f.onlyUserLanguages);
                    searchUrlParams.put("orderBy", f.orderBy);
                    searchUrlParams.put("commentaryID", f.commentaryId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject commentaryData = new JSONObject();
                try {
                    commentaryData.put("owner", "android");
                    commentaryData.put("searchParams", searchUrlParams);
                    commentaryData.put("viewSearch", !searchUrlParams.toString().equals(searchParams.toString()));
                    commentaryData.put("commentaryVersionData", commentaryVersionData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Encoding stops quotes, ampersands and similar characters in the JSON from
                // splitting the data query parameter. If encoding failed, the raw JSON would be
                // sent, but UTF-8 is always supported.
                String data = commentaryData.toString();
                try {
                    data = URLEncoder.encode(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Besides the data, the page receives the activity's language code and text
                // direction.
                f.webView.loadUrl("file:///android_asset/html/commentary.html?languageCode=" + LanguageUtils.getLanguageCode(f.activity)
                        + "&languageDirection=" + LanguageUtils.getLanguageDirection(f.activity)
                        + "&data=" + data);
                f.webView.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                CommentarySearchFragment f = this.owner;
                JSONObject results = new JSONObject();
                JSONArray queryResults = new JSONArray();

                // Each stored result becomes one object, and Version is always sent as an empty
                // string.
                for (CommentaryEntry item: f.results) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("ID", item.id);
                        object.put("CommentaryText", item.text);
                        object.put("StartVerseID", item.startVerseId);
                        object.put("EndVerseID", item.endVerseId);
                        object.put("VersionID", item.versionId);
                        object.put("Version","");
                        object.put("LanguageCode", item.languageCode);
                        object.put("LanguageDirection", item.languageDirection);
                        object.put("Score", item.score);
                        queryResults.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    results.put("TotalResults", f.totalResults);
                    results.put("Data", queryResults);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject otherData = new JSONObject();
                try {
                    otherData.put("owner", "android");
                    otherData.put("query", f.searchQuery);
                    otherData.put("commentaryData", results);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The whole payload goes to the page's androidToJs as a SEARCH action, with its
                // JSON text inserted into the script as a literal.
                String str = StringUtils.concat("androidToJs(JSON.stringify({action:\"SEARCH\",data:", otherData.toString(), "}));");
                // The view can be gone by the time this runs on the UI thread, so a null view
                // skips the update.
                if (f.webView != null) {
                    StringUtils.loadUrl("javascript:(function(){", str, "})()", f.webView);
                }
            }
        }
    }
}
