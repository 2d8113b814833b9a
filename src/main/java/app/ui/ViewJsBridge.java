/*
 * Forwards JSON from the video page to a WebBridgeTask with action 9. The task is posted on the
 * fragment's handler, so it runs on that handler's thread instead of the JavaScript bridge thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public final class ViewJsBridge {
    public final VideoFragment fragment;
    public final Context context;

    public ViewJsBridge(VideoFragment fragment, Activity context) {
        this.fragment = fragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String json) {
        fragment.handler.post(new WebBridgeTask(this, 9, json));
    }
}
