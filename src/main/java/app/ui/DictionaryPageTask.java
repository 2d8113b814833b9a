/*
 * Drives the SearchFragment dictionary WebView in stages: a background read of dictionary
 * versions, then a UI-thread page load whose URL carries the initial state as URL-encoded JSON,
 * then later pushes of Strong's word lists into the loaded page through runJs and androidToJs.
 * State is shared through fragment fields. dictionaryVersions, relatedStrongs and strongsResults
 * are written on a background thread before this task is posted, and the mode that reads one needs
 * it set and non-null.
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

import app.bible.db.LearningDatabase;
import app.listeners.PageLoadWebViewClient;
import app.model.ReaderSettings;
import app.model.ReadingProgress;
import app.util.LanguageUtils;

/**
 * Mode 0 loads dictionary versions off the UI thread, then posts mode 1. Mode 1 builds and loads
 * the dictionary page. Mode 2 sends relatedStrongs to the page as RELATED. Any other mode sends
 * strongsResults as STRONGS. Modes 1 and above touch the WebView, so they must run on the UI
 * thread.
 */
public final class DictionaryPageTask implements Runnable {

    public final int mode;

    public final SearchFragment fragment;

    public DictionaryPageTask(SearchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override public final void run() {
        switch (mode) {
            case 0:
                SearchFragment searchFragment = this.fragment;
                // Versions are read with the database reopened and then closed again before
                // posting, so mode 1 does no database work on the UI thread. If the fragment has
                // detached, mode 1 is never posted and the page stays unbuilt.
                LearningDatabase learningDatabase = new LearningDatabase(searchFragment.activity, 0);
                learningDatabase.reopen();
                searchFragment.dictionaryVersions = learningDatabase.getDictionaryVersions();
                learningDatabase.close();
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new DictionaryPageTask(this.fragment, 1));
                    return;
                }
                return;
            case 1:
                SearchFragment searchFragment2 = this.fragment;
                searchFragment2.webView.setWebViewClient(new WebViewClient());

                // Configure WebView settings
                WebSettings webSettings = searchFragment2.webView.getSettings();
                // JavaScript is needed for the page script and the bridge. Scripts in file URLs
                // may not read other file URLs or other origins.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                // Remote WebView debugging is switched on only when the app is built debuggable.
                if ((searchFragment2.webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                // Add JavaScript interface
                SearchJsBridge jsBridge = new SearchJsBridge(searchFragment2, searchFragment2.activity);
                // The page calls back as window.AndroidFunction into a SearchJsBridge tied to this
                // fragment. An added interface appears only after the next page load, so it must
                // be added before loadUrl.
                searchFragment2.webView.addJavascriptInterface(jsBridge, "AndroidFunction");

                searchFragment2.webView.setWebViewClient(new PageLoadWebViewClient(1, searchFragment2));

                JSONObject resultObject = new JSONObject();
                JSONArray dataArray = new JSONArray();
                JSONObject searchParamsJson = new JSONObject();
                JSONObject defaultSearchParamsJson = new JSONObject();

                // Each dictionary version becomes one JSON entry. If a put throws for one version,
                // that version is left out and the loop continues with the rest.
                for (ReaderSettings dictVersion : searchFragment2.dictionaryVersions) {
                    JSONObject versionData = new JSONObject();
                    try {
                        versionData.put("ID", dictVersion.id);
                        versionData.put("Version", dictVersion.version);
                        versionData.put("LanguageID", dictVersion.languageId);
                        versionData.put("LanguageCode", dictVersion.languageCode);
                        versionData.put("LanguageDirection", dictVersion.languageDirection);
                        versionData.put("TotalDefinitions", dictVersion.totalDefinitions);
                        versionData.put("DownloadedDefinitions", dictVersion.downloadedDefinitions);
                        versionData.put("ToDownload", dictVersion.toDownload ? -1 : 0);
                        int status = (dictVersion.downloadedDefinitions < dictVersion.totalDefinitions) ? 2 : 1;
                        if (dictVersion.toDownload) status = 3;
                        versionData.put("Status", status);
                        dataArray.put(versionData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // TotalResults is the count as a string, for example "3" for three versions.
                    // It matches the number of entries unless a put failed.
                    resultObject.put("TotalResults", Integer.toString(searchFragment2.dictionaryVersions.size()));
                    resultObject.put("Data", dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The defaults describe an empty search. onlyUserLanguages is copied from the
                    // fragment into both objects, so it never makes them differ on its own.
                    defaultSearchParamsJson.put("query", "");
                    defaultSearchParamsJson.put("onlyTopic", false);
                    defaultSearchParamsJson.put("onlyUserLanguages", searchFragment2.onlyUserLanguages);
                    defaultSearchParamsJson.put("orderBy", "");
                    defaultSearchParamsJson.put("dictionaryID", 0L);
                    searchParamsJson.put("query", searchFragment2.searchQuery);
                    searchParamsJson.put("onlyTopic", searchFragment2.onlyTopic);
                    searchParamsJson.put("onlyUserLanguages", searchFragment2.onlyUserLanguages);
                    searchParamsJson.put("orderBy", searchFragment2.orderBy);
                    searchParamsJson.put("dictionaryID", searchFragment2.dictionaryId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject configObject = new JSONObject();
                try {
                    configObject.put("owner", "android");
                    configObject.put("searchParams", searchParamsJson);
                    // viewSearch compares the two serialized objects. An empty query, onlyTopic
                    // false, orderBy "" and dictionaryID 0 give false, while a query such as
                    // "grace" gives true.
                    configObject.put("viewSearch", !searchParamsJson.toString().equals(defaultSearchParamsJson.toString()));
                    configObject.put("dictionaryVersionData", resultObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String configEncoded = configObject.toString();
                try {
                    // Encoding stops the JSON's &, = and other reserved characters from splitting
                    // the query string. If encoding throws, the raw JSON is appended instead.
                    configEncoded = URLEncoder.encode(configEncoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // languageCode and languageDirection come from LanguageUtils, and the whole state
                // goes last as data.
                String pageUrl = "file:///android_asset/html/bible_dictionary.html?languageCode="
                        + LanguageUtils.getLanguageCode(searchFragment2.activity)
                        + "&languageDirection="
                        + LanguageUtils.getLanguageDirection(searchFragment2.activity)
                        + "&data="
                        + configEncoded;
                searchFragment2.webView.loadUrl(pageUrl);
                // The WebView is made visible as soon as the load is requested, not when the page
                // finishes.
                searchFragment2.webView.setVisibility(View.VISIBLE);
                return;
            case 2:
                SearchFragment searchFragment3 = this.fragment;

                // Mode 2 wraps relatedStrongs as bibleStrongsData, with the fragment's
                // strongsQuery as strongsNo. relatedStrongs must already be set by
                // DefinitionLoader.
                JSONObject dataObj = new JSONObject();
                JSONArray wordsArray = new JSONArray();
                for (ReadingProgress item : searchFragment3.relatedStrongs) {
                    JSONObject wordObj = new JSONObject();
                    try {
                        wordObj.put("StrongsNo", item.strongsNo);
                        wordObj.put("Transliteration", item.transliteration);
                        wordObj.put("ShortDefinition", item.shortDefinition);
                        wordObj.put("Definition", item.definition);
                        wordObj.put("Pronunciation", item.pronunciation);
                        wordObj.put("Lexeme", item.lexeme);
                        // In org.json, put with a null value removes the key, so Language never
                        // appears in an entry.
                        wordObj.put("Language", null);
                        wordObj.put("GroupsRef", item.groupsRef);
                        wordsArray.put(wordObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // As with the versions, TotalResults is the list size as a string, for example
                    // "12".
                    dataObj.put("TotalResults", Integer.toString(searchFragment3.relatedStrongs.size()));
                    dataObj.put("Data", wordsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject cfgObj = new JSONObject();
                try {
                    cfgObj.put("owner", "android");
                    cfgObj.put("strongsNo", searchFragment3.strongsQuery);
                    cfgObj.put("bibleStrongsData", dataObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // cfgObj's JSON text is placed in the script as an object literal. JSON.stringify
                // turns it back into a string, so androidToJs receives one string argument.
                searchFragment3.runJs("androidToJs(JSON.stringify({action:\"RELATED\",data:" + cfgObj.toString() + "}));");
                return;
            // Reached with mode 3 from DefinitionLoader. It builds the same payload shape as mode
            // 2, but from strongsResults and with action STRONGS.
            default:
                SearchFragment searchFragment4 = this.fragment;

                JSONObject dataObj2 = new JSONObject();
                JSONArray wordsArray2 = new JSONArray();
                for (ReadingProgress item2 : searchFragment4.strongsResults) {
                    JSONObject wordObj2 = new JSONObject();
                    try {
                        wordObj2.put("StrongsNo", item2.strongsNo);
                        wordObj2.put("Transliteration", item2.transliteration);
                        wordObj2.put("ShortDefinition", item2.shortDefinition);
                        wordObj2.put("Definition", item2.definition);
                        wordObj2.put("Pronunciation", item2.pronunciation);
                        wordObj2.put("Lexeme", item2.lexeme);
                        wordObj2.put("Language", null);
                        wordObj2.put("GroupsRef", item2.groupsRef);
                        wordsArray2.put(wordObj2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // strongsResults, set by DefinitionLoader mode 0, is read here. The count is
                    // its size as a string.
                    dataObj2.put("TotalResults", Integer.toString(searchFragment4.strongsResults.size()));
                    dataObj2.put("Data", wordsArray2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject cfgObj2 = new JSONObject();
                try {
                    cfgObj2.put("owner", "android");
                    cfgObj2.put("strongsNo", searchFragment4.strongsQuery);
                    cfgObj2.put("bibleStrongsData", dataObj2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Delivery is the same as mode 2, so the page can tell the two lists apart only by
                // the action name.
                searchFragment4.runJs("androidToJs(JSON.stringify({action:\"STRONGS\",data:" + cfgObj2.toString() + "}));");
                return;
        }
    }
}
