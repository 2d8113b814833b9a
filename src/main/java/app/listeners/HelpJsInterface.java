/*
 * Receives JSON strings from the Help page's script and passes each one to the Help activity's
 * handler as action 5.
 */
package app.listeners;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;

import net.quavivo.learnstudy.activities.Help;

public final class HelpJsInterface {
    public final Context context;
    public final Help help;
    public HelpJsInterface(Help help, Context context) {
        this.help = help;
        this.context = context;
    }
    @JavascriptInterface
    public void passObject(String jsonStr) {
        // Posting moves the work off the WebView's JavaScript bridge thread and onto the handler's
        // thread.
        this.help.handler.post(new ActionTask(this, 5, jsonStr));
    }
}
