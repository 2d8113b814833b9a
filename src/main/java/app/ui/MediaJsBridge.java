/*
 * Receives strings from the gallery page as window.AndroidFunction, and posts each one as
 * WebBridgeTask code 2 onto MediaGalleryFragment's handler, away from the WebView thread.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

public final class MediaJsBridge {

    public final MediaGalleryFragment fragment;
    public final Context context;

    public MediaJsBridge(MediaGalleryFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String data) {
        fragment.handler.post(new WebBridgeTask(this, 2, data));
    }

}
