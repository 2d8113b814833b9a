/*
 * Receives a JSON string from page script through the JavascriptInterface method and posts it, as
 * a WebBridgeTask with code 5, to the holder fragment's handler.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

public final class ObjectBridge {
    public final Context context;
    public final ResourcesFragment holder;

    public ObjectBridge(ResourcesFragment holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String jsonString) {
        this.holder.handler.post(new WebBridgeTask(this, 5, jsonString));
    }
}
