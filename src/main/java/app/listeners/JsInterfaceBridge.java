/*
 * Gives page JavaScript one callable method whose string argument is posted to the portal's
 * handler as ActionTask action 13, instead of being handled on the WebView bridge thread that
 * invoked it.
 */
package app.listeners;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.async.ActionTask;

import net.quavivo.learnstudy.activities.Portal;

public final class JsInterfaceBridge {
    public final Portal portal;
    public final Context context;

    public JsInterfaceBridge(Portal portal, Context context) {
        this.portal = portal;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String str) {
        this.portal.handler.post(new ActionTask(this, 13, str));
    }
}
