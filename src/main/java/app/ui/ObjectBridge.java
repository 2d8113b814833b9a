package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

public final class ObjectBridge {
    public final Context context;
    public final SearchParamsHolder holder;

    public ObjectBridge(SearchParamsHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(String jsonString) {
        this.holder.handler.post(new BridgeMessage(this, 5, jsonString));
    }
}
