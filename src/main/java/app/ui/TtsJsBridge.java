/*
 * Receives JSON strings from the text-to-speech page's JavaScript and posts each to the fragment's
 * handler as a mode-4 WebBridgeTask, so it runs on the handler's thread.
 */
package app.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;

// class to interface TTS's page with the Android code
public final class TtsJsBridge {
    public final PdfViewerFragment ttsFragment;
    public final Context context;

    public TtsJsBridge (PdfViewerFragment ttsFragment, Context context) {
        this.ttsFragment = ttsFragment;
        this.context = context;
    }

    @JavascriptInterface
    public void passObject(final String obj)
    {
        ttsFragment.handler.post(new WebBridgeTask(this, 4, obj));
    }
}
