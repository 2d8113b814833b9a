/*
 * Forwards each JSON string the search page passes in to an ActionTask with action 22. The task is
 * posted on the fragment's handler instead of running on the JavaScript bridge thread.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;

public final class SearchJsBridge {
    public final Context context;
    public final SearchFragment fragment;

    public SearchJsBridge(SearchFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String json) {
        fragment.handler.post(new ActionTask(this, 22, json));
    }
}
