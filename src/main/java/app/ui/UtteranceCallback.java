/*
 * Relays text-to-speech events from a UtteranceListener to the sermon page as androidToJs
 * messages. It reaches the page through the listener's PageLoadWebViewClient and that client's
 * SermonDetailFragment owner. Mode 0 reports an error and switches speech into a locale-error
 * state, mode 1 reports an utterance end, and any other mode reports a start, each carrying the
 * utterance's JSON.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.PageLoadWebViewClient;
import app.listeners.UtteranceListener;

public final class UtteranceCallback implements Runnable {

    public final UtteranceListener callbackTarget;
    public final String utteranceId;
    public final int mode;

    public UtteranceCallback(UtteranceListener listener, String utteranceId, int mode) {
        this.mode = mode;
        this.callbackTarget = listener;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void run() {
        PageLoadWebViewClient uiController;
        SermonDetailFragment viewManager;
        switch (mode) {
            case 0:
                // The client must be a PageLoadWebViewClient whose owner is a
                // SermonDetailFragment; any other type throws ClassCastException.
                uiController = (PageLoadWebViewClient) callbackTarget.client;
                viewManager = (SermonDetailFragment) uiController.owner;
                // Unless speech is idle, the error is first reported as UTTERANCE_ERROR for this
                // utterance.
                if (!viewManager.speech.status.equals("STATUS_IDLE")) {
                    viewManager.runScript("androidToJs(JSON.stringify({action:\"UTTERANCE_ERROR\",data:" + viewManager.speech.utteranceJson(utteranceId).toString() + "}));");
                }
                // Once status is LOCALE_ERROR, later errors skip this block, so speech is stopped
                // and LOCALE_ERROR with the languageTag is sent only once until the status
                // changes.
                if (!viewManager.speech.status.equals("LOCALE_ERROR")) {
                    viewManager.speech.stop();
                    try {
                        viewManager.speech.setStatus("LOCALE_ERROR");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("languageTag", viewManager.speech.languageTag);
                        viewManager.runScript("androidToJs(JSON.stringify({action:\"LOCALE_ERROR\",data:" + jsonObject + "}));");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case 1:
                uiController = (PageLoadWebViewClient) callbackTarget.client;
                viewManager = (SermonDetailFragment) uiController.owner;
                viewManager.runScript("androidToJs(JSON.stringify({action:\"UTTERANCE_END\",data:" + viewManager.speech.utteranceJson(utteranceId).toString() + "}));");
                return;
            default:
                uiController = (PageLoadWebViewClient) callbackTarget.client;
                viewManager = (SermonDetailFragment) uiController.owner;
                viewManager.runScript("androidToJs(JSON.stringify({action:\"UTTERANCE_START\",data:" + viewManager.speech.utteranceJson(utteranceId).toString() + "}));");
        }
    }
}
