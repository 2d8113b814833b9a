/*
 * Receives JSON strings from the lexicon page's JavaScript and hands each one, tagged with action
 * 24, to an ActionTask posted on the fragment's handler, so the work runs on that handler's thread
 * instead of the JavaScript bridge thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;

public final class LexiconJsBridge {
    public final Context context;
    public final StrongsSearchFragment fragment;

    public LexiconJsBridge(StrongsSearchFragment fragment, Activity context) {
        this.fragment = fragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String json) {
        fragment.handler.post(new ActionTask(this, 24, json));
    }
}
