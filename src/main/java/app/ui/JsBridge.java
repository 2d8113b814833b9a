/*
 * Gives a sermon page's script one callable method; each call is posted to the fragment's Handler
 * as a WebBridgeTask with mode 7 instead of running on the calling thread.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

public final class JsBridge {
    public final Context context;
    public final SermonDetailFragment fragment;

    public JsBridge(SermonDetailFragment fragmentRef, Context context) {
        this.fragment = fragmentRef;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String jsonStringArgument) {
        this.fragment.handler.post(new WebBridgeTask(this, 7, jsonStringArgument));
    }
}
