/*
 * Takes JSON strings that the user data page sends through AndroidFunction.passObject and posts
 * each to the WebFragment's handler as a mode-3 WebBridgeTask.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public final class WebFragmentJsBridge {
    public final WebFragment fragment;
    public final Context context;

    public WebFragmentJsBridge(WebFragment webFragment, Activity context) {
        this.fragment = webFragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(final String obj) {
        fragment.handler.post(new WebBridgeTask(this, 3, obj));
    }
}
