/*
 * Receives strings from the book page as window.AndroidFunction, and posts each one as
 * WebBridgeTask code 1 onto BookFragment's handler.
 */
package app.ui;

import android.webkit.JavascriptInterface;

public final class PageJsBridge {

    public final BookFragment fragment;

    public PageJsBridge(BookFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void passObject(String data) {
        fragment.handler.post(new WebBridgeTask(this, 1, data));
    }

}
