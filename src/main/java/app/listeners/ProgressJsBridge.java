/*
 * Receives strings from page JavaScript and hands each one to the Progress screen's handler as an
 * ActionTask with code 14. The work therefore runs on that handler's thread rather than on the
 * JavaScript bridge thread.
 */
package app.listeners;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;
import net.quavivo.learnstudy.activities.Progress;

/**
 * Public interface to receive requests from JavaScript
 */
public final class ProgressJsBridge {
    public final Progress progress;

    public ProgressJsBridge(Progress progress, Context context) {
        this.progress = progress;
        progress.context = context;
    }

    @JavascriptInterface
    public void passObject(String param) {
        progress.handler.post(new ActionTask(this, 14, param));
    }
}
