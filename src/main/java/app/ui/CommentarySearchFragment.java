/*
 * Holds the state of a commentary search page shown in a WebView: the query, filters, results and
 * the list of commentaries. onCreateView inflates the layout and keeps the activity, progress bar
 * and WebView. onActivityCreated then replaces the default query, language filter, commentary ID
 * and order with any fragment arguments. Each onResume starts a CommentaryTask (mode 0) that reads
 * these fields, so the page is rebuilt every time the fragment returns to the foreground.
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

import net.quavivo.learnstudy.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.model.CommentaryEntry;
import app.model.DisplayPrefs;

/**
 * Commentary search page in a WebView. CommentaryTask builds the page and DatabaseTask fills in
 * the results.
 */
public final class CommentarySearchFragment extends Fragment {
    /**
     * Created when the fragment is constructed, so it uses that thread's looper;
     * CommentaryJsBridge posts page messages here.
     */
    public final Handler handler = new Handler();

    public ProgressBar progressBar;
    public WebView webView;

    public ArrayList<CommentaryEntry> results = new ArrayList<>();
    public ArrayList<DisplayPrefs> commentaries = new ArrayList<>();

    public int totalResults = 0;
    public String searchQuery = "";
    public boolean onlyUserLanguages = false;

    public long commentaryId = 0;
    public String orderBy = "";
    public JSONObject searchParams = new JSONObject();
    public View rootView;
    public Activity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only non-null strings replace the defaults, so these fields stay non-null when written
        // into JSON. The argument key is "commentaryID".
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.getString("searchQuery") != null) {
                this.searchQuery = args.getString("searchQuery");
            }
            // A missing key leaves the current value, so absent arguments keep the defaults above.
            this.onlyUserLanguages = args.getBoolean("onlyUserLanguages", this.onlyUserLanguages);
            this.commentaryId = args.getLong("commentaryID", this.commentaryId);
            if (args.getString("orderBy") != null) {
                this.orderBy = args.getString("orderBy");
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = inflater.inflate(R.layout.search_screen, container, false);

        this.activity = getActivity();
        this.progressBar = this.rootView.findViewById(R.id.progressbar);
        this.webView = this.rootView.findViewById(R.id.commentaryWebView);

        return this.rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // The view is null if onCreateView never ran.
        if (this.webView != null) {
            this.webView.removeJavascriptInterface("AndroidFunction");
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, on a new thread so building the page does not block the UI thread.
        new Thread(new CommentaryTask(this, 0)).start();
    }
}
