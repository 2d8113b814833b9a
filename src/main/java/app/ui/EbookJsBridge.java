/*
 * Receives strings from the ebook page as window.AndroidFunction, and posts each one as ActionTask
 * code 29 onto EbookFragment's handler, away from the WebView thread.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;

public final class EbookJsBridge {

    public final EbookFragment fragment;
    public final Context context;

    public EbookJsBridge(EbookFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String data) {
        fragment.handler.post(new ActionTask(this, 29, data));
    }
}
