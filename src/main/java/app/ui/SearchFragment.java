/*
 * Hosts the search WebView and the state that describes a search: query, topic and language
 * filters, dictionary id, sort order and result lists. The constructor sets defaults, and
 * onActivityCreated replaces them with fragment arguments. onCreateView finds the WebView and
 * progress bar, and every onResume starts a DictionaryPageTask on a new thread. runJs sends script
 * only while a WebView exists, and onDetach unhooks the AndroidFunction bridge.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import app.model.ReaderSettings;
import app.model.ReadingProgress;

import org.json.JSONObject;

import app.util.StringUtils;
import net.quavivo.learnstudy.R;

public final class SearchFragment extends Fragment {
    public Activity activity;
    public ArrayList<ReaderSettings> dictionaryVersions;
    public long dictionaryId;
    public boolean onlyTopic;
    public String orderBy;
    public JSONObject options;
    public int topicTotal;
    public String strongsQuery;
    public ArrayList topics;
    public ArrayList<ReadingProgress> strongsResults;
    public ArrayList searchResults;
    public String searchQuery;
    public int searchTotal;
    public boolean onlyUserLanguages;
    public ArrayList<ReadingProgress> relatedStrongs;
    public WebView webView;
    public View rootView;
    public ProgressBar progressBar;
    /**
     * Created while the fragment is constructed, so posted work runs on the looper of that thread;
     * SearchJsBridge posts page messages here.
     */
    public final Handler handler = new Handler();

    public SearchFragment() {
        searchResults = new ArrayList();
        topics = new ArrayList();
        this.dictionaryVersions = new ArrayList();
        strongsResults = new ArrayList();
        relatedStrongs = new ArrayList();
        searchTotal = 0;
        searchQuery = "";
        onlyTopic = false;
        // User-language filtering stays on unless the arguments turn it off.
        onlyUserLanguages = true;
        dictionaryId = 0;
        orderBy = "";
        options = new JSONObject();
    }

    public final void runJs(String script) {
        if (webView != null)
            StringUtils.loadUrl("javascript:(function(){", script, "})()", webView);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // String arguments replace the defaults only when present, so a missing key keeps the
            // empty string rather than null.
            if (args.getString("searchQuery") != null)
                searchQuery = args.getString("searchQuery");
            onlyTopic = args.getBoolean("onlyTopic", onlyTopic);
            onlyUserLanguages = args.getBoolean("onlyUserLanguages", onlyUserLanguages);
            // The categoryID argument fills dictionaryId; without it the value stays 0.
            dictionaryId = args.getLong("categoryID", dictionaryId);
            if (args.getString("orderBy") != null)
                orderBy = args.getString("orderBy");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.progress_bar);
        webView = rootView.findViewById(R.id.webView_search);
        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.removeJavascriptInterface("AndroidFunction");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new thread is started on every resume, so the task runs again each time the fragment
        // returns to the foreground.
        new Thread(new DictionaryPageTask(this, 0)).start();
    }
}
