/*
 * Turns text-to-speech utterance callbacks into androidToJs messages for an ebook page. It reaches
 * the EbookFragment through the listener's client and that client's owner. Mode 0 handles an
 * error, mode 1 a start and any other mode an end. The start and end steps send the narrator's
 * JSON for the utterance unchanged.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.PageLoadWebViewClient;
import app.listeners.UtteranceListener;

public final class EbookTtsCallbackTask implements Runnable {
    public final UtteranceListener bridge;
    public final String utteranceId;

    public final int mode;

    public EbookTtsCallbackTask(UtteranceListener bridge, String arg, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.utteranceId = arg;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                UtteranceListener bridge = this.bridge;
                PageLoadWebViewClient screen = (PageLoadWebViewClient) bridge.client;
                EbookFragment mDocumentFragment = (EbookFragment) screen.owner;
                // The error is reported against the utterance unless the narrator is idle.
                if (!mDocumentFragment.tts.status.equals("STATUS_IDLE")) {
                    mDocumentFragment.runJavascript("androidToJs(JSON.stringify({action:\"UTTERANCE_ERROR\",data:" + mDocumentFragment.tts.utteranceJson(utteranceId).toString() + "}));");
                }
                // The status check makes the locale error fire only once. The first error stops
                // speech and sets LOCALE_ERROR, and later errors in that state send only
                // UTTERANCE_ERROR.
                if (!mDocumentFragment.tts.status.equals("LOCALE_ERROR")) {
                    mDocumentFragment.tts.stop();
                    try {
                        mDocumentFragment.tts.setStatus("LOCALE_ERROR");
                        JSONObject val = new JSONObject();
                        // The page receives the narrator's language tag with the locale error.
                        val.put("languageTag", mDocumentFragment.tts.languageTag);
                        mDocumentFragment.runJavascript("androidToJs(JSON.stringify({action:\"LOCALE_ERROR\",data:" + val + "}));");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1:
            {
                PageLoadWebViewClient mWebViewFragment = (PageLoadWebViewClient) this.bridge.client;
                EbookFragment mDocumentFragment = (EbookFragment) mWebViewFragment.owner;
                mDocumentFragment.runJavascript("androidToJs(JSON.stringify({action:\"UTTERANCE_START\",data:" + mDocumentFragment.tts.utteranceJson(utteranceId).toString() + "}));");
                break;
            }
            default:
            {
                PageLoadWebViewClient mWebViewFragment = (PageLoadWebViewClient) this.bridge.client;
                EbookFragment mDocumentFragment = (EbookFragment) mWebViewFragment.owner;
                mDocumentFragment.runJavascript("androidToJs(JSON.stringify({action:\"UTTERANCE_END\",data:" + mDocumentFragment.tts.utteranceJson(utteranceId).toString() + "}));");
            }
        }
    }
}
