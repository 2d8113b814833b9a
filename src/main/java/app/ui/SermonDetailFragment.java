/*
 * Hosts a WebView sermon page. onActivityCreated reads the sermon id and starts a PlanDataTask
 * thread, and runScript sends JavaScript into the page. The page is asked to save on pause, and
 * the text-to-speech engine is stopped on pause and detach and shut down when the view is
 * destroyed.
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

import app.listeners.PlanDataTask;
import app.model.NarratorTts;
import net.quavivo.learnstudy.R;
import app.util.StringUtils;

public final class SermonDetailFragment extends Fragment {

    public Activity activity;
    public View rootView;
    public WebView webView;
    public ProgressBar progressBar;
    public NarratorTts speech;
    public final Handler handler = new Handler();

    public long sermonId = 0;
    public ArrayList sermons;
    public ArrayList bibleVersions;

    /**
     * Hands the code, between a javascript:(function(){ prefix and a })() suffix, to
     * StringUtils.loadUrl; once onDetach has cleared webView the call does nothing.
     */
    public final void runScript(final String jsCode) {
        WebView webView = this.webView;
        if (webView != null) {
            StringUtils.loadUrl("javascript:(function(){", jsCode, "})()", webView);
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.sermonId = bundle.getLong("sermonID");
            // getLong gives 0 when the key is missing, and a negative id is raised to 0.
            if (this.sermonId < 0)
                this.sermonId = 0;
        }
        // progressBar is already set, because onCreateView runs before onActivityCreated in the
        // fragment lifecycle.
        this.progressBar.setVisibility(View.VISIBLE);
        new Thread(new PlanDataTask(1, this.sermonId, this)).start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup containerView, final Bundle savedInstanceState) {
        super.onCreateView(inflater, containerView, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_sermons_detail, containerView, false);
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.progressbar);
        webView = rootView.findViewById(2131297153);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.webView != null) {
            this.webView.removeJavascriptInterface("AndroidFunction");
            // The page is replaced with about:blank and the reference dropped, so later runScript
            // calls do nothing.
            this.webView.loadUrl("about:blank");
            this.webView = null;
        }
        if (this.speech != null) {
            this.speech.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page is asked to save everything before speech is stopped.
        runScript("androidToJs(JSON.stringify({action:\"saveall\",data:\"\"}));");
        if (this.speech != null) {
            this.speech.stop();
        }
    }
}
