/*
 * Shows a Strong's lexicon search in a WebView by packing the fragment's query and result list
 * into JSON and passing it to a bundled HTML page. onCreateView inflates the layout and keeps the
 * activity and views in fields. onActivityCreated then reads the query arguments, starts a
 * background ActionRunnable when the query is not empty, and configures the WebView with a
 * JavaScript bridge. It then loads the page with the output of buildSearchJson. onDetach removes
 * the bridge registered under "AndroidFunction".
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.quavivo.learnstudy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.async.ActionRunnable;
import app.listeners.PageLoadWebViewClient;
import app.model.ReadingProgress;
import app.util.LanguageUtils;

public final class StrongsSearchFragment extends Fragment {

    public String query;
    public boolean searchAlphabet;
    public String subtitle;
    /**
     * Holds ReadingProgress entries, one per lexicon result; buildSearchJson casts each element to
     * that type.
     */
    public ArrayList results = new ArrayList();
    public ArrayList entries = new ArrayList();
    public final Handler handler = new Handler();
    public Activity activity;
    public View rootView;
    public ProgressBar progressBar;
    public WebView webView;

    /**
     * Produces {owner, query, searchAlphabet, bibleStrongsData:{TotalResults, Data}} from whatever
     * results holds at the moment it is called; an empty list gives TotalResults "0" and an empty
     * Data array.
     */
    public final String buildSearchJson() {
        JSONObject root = new JSONObject();
        final JSONArray data = new JSONArray();
        for (Iterator it = results.iterator(); it.hasNext(); ) {
            final ReadingProgress entry = (ReadingProgress) it.next();
            JSONObject item = new JSONObject();
            // An item is appended only after all its puts succeed, so an entry whose put throws is
            // left out while the others still go through.
            try {
                item.put("StrongsNo", entry.strongsNo);
                item.put("Transliteration", entry.transliteration);
                item.put("ShortDefinition", entry.shortDefinition);
                item.put("Definition", entry.definition);
                item.put("Pronunciation", entry.pronunciation);
                item.put("Lexeme", entry.lexeme);
                // In org.json, putting a null value removes the key, so no item carries a Language
                // field.
                item.put("Language", null);
                data.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // The count is sent as a string, so three results give "3" rather than the number 3.
            root.put("TotalResults", Integer.toString(results.size()));
            root.put("Data", data);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        JSONObject params = new JSONObject();
        try {
            params.put("owner", "android");
            params.put("query", query);
            params.put("searchAlphabet", searchAlphabet);
            params.put("bibleStrongsData", root);
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        return params.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            query = args.getString("searchQuery");
            searchAlphabet = args.getBoolean("searchAlphabet");
            // The query is read without a null check, so the arguments must contain "searchQuery";
            // an empty query skips the background search but the page still loads.
            if (!query.equalsIgnoreCase("")) {
                new Thread(new ActionRunnable(3, this, query, searchAlphabet)).start();
            }
        }
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setAllowUniversalAccessFromFileURLs(true);
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        LexiconJsBridge jsBridge = new LexiconJsBridge(this, activity);
        webView.addJavascriptInterface(jsBridge, "AndroidFunction");
        // Replaces the plain client set above, so page-load events go to PageLoadWebViewClient.
        webView.setWebViewClient(new PageLoadWebViewClient(2, this));
        String jsonData = buildSearchJson();
        try {
            // The JSON is percent-encoded so its braces, quotes and ampersands fit inside the
            // single data query parameter; if encoding fails, the raw JSON is sent instead.
            jsonData = URLEncoder.encode(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl("file:///android_asset/html/bible_strongs.html?" +
                "languageCode=" + LanguageUtils.getLanguageCode(activity) +
                "&languageDirection=" + LanguageUtils.getLanguageDirection(activity) +
                "&data=" + jsonData
        );
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are looked up here and used in onActivityCreated, which runs after this method.
        rootView = inflater.inflate(R.layout.fragment_strongssearch, container, false);
        activity = getActivity();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        webView = (WebView) rootView.findViewById(R.id.bibleStrongsWebView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            // Unregisters the bridge under the same name it was added with in onActivityCreated.
            webView.removeJavascriptInterface("AndroidFunction");
        }
    }
}
