/*
 * Turns narrator callbacks into messages for BookFragment's page, chosen by kind. Kind 0 reports
 * an error, kind 1 an utterance start, and any other kind an utterance end. holder.client must be
 * a PageLoadWebViewClient whose owner is a BookFragment with tts set, or the casts and
 * dereferences fail.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.PageLoadWebViewClient;
import app.listeners.UtteranceListener;

public final class TtsCallbackTask implements Runnable {

    public final String utteranceId;
    public final UtteranceListener holder;
    public final int kind;

    public TtsCallbackTask(UtteranceListener listenerHolder, String utteranceId, int kind) {
        this.kind = kind;
        this.holder = listenerHolder;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PageLoadWebViewClient frag = (PageLoadWebViewClient) holder.client;
                // UTTERANCE_ERROR is sent only when the narrator status is not STATUS_IDLE.
                if (!((BookFragment) frag.owner).tts.status.equals("STATUS_IDLE")) {
                    BookFragment frag2 = ((BookFragment) frag.owner);
                    BookFragment.runJavascript(frag2, "androidToJs(JSON.stringify({action:\"UTTERANCE_ERROR\",data:" + frag2.tts.utteranceJson(utteranceId).toString() + "}));");
                }
                // Once the status is LOCALE_ERROR, later errors skip this block, so the page gets
                // LOCALE_ERROR once until something else changes the status.
                if (!((BookFragment) frag.owner).tts.status.equals("LOCALE_ERROR")) {
                    ((BookFragment) frag.owner).tts.stop();
                    try {
                        ((BookFragment) frag.owner).tts.setStatus("LOCALE_ERROR");
                        JSONObject jsonObj = new JSONObject();
                        // For a languageTag of "en-US", the page receives
                        // data:{"languageTag":"en-US"}.
                        jsonObj.put("languageTag", ((BookFragment) frag.owner).tts.languageTag);
                        BookFragment.runJavascript((BookFragment) frag.owner, "androidToJs(JSON.stringify({action:\"LOCALE_ERROR\",data:" + jsonObj + "}));");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                PageLoadWebViewClient frag3 = (PageLoadWebViewClient) holder.client;
                // window["androidToJs"] reaches the same global function that the other messages
                // call directly, and the utterance JSON is inlined into the script as an object
                // literal.
                BookFragment.runJavascript((BookFragment) frag3.owner, "window[\"androidToJs\"](JSON.stringify({action:\"UTTERANCE_START\",data:" + ((BookFragment) frag3.owner).tts.utteranceJson(utteranceId).toString() + "}));");
                return;
            default:
                PageLoadWebViewClient frag4 = (PageLoadWebViewClient) holder.client;
                BookFragment.runJavascript((BookFragment) frag4.owner, "window[\"androidToJs\"](JSON.stringify({action:\"UTTERANCE_END\",data:" + ((BookFragment) frag4.owner).tts.utteranceJson(utteranceId).toString() + "}));");
                return;
        }
    }
}
