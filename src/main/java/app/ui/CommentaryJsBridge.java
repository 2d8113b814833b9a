/*
 * Receives JSON strings from the commentary page and reposts each one to the owning fragment's
 * handler as an ActionTask. The work then runs on that handler's thread and not on the WebView's
 * JavaScript thread.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;

public final class CommentaryJsBridge {
    public final Context context;
    public final CommentarySearchFragment owner;

    public CommentaryJsBridge(CommentarySearchFragment activity, Context context) {
        this.owner = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String json) {
        this.owner.handler.post(new ActionTask(this, 28, json));
    }
}
