/*
 * Receives JSON from page script as passObject, which runs off the UI thread, and posts it to the
 * fragment's handler as WebBridgeTask mode 8.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

public final class TestsJsBridge {

    public final TestsFragment fragment;

    public final Context context;

    public TestsJsBridge(TestsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String json) {
        this.fragment.handler.post(new WebBridgeTask(this, 8, json));
    }

}
