/*
 * Reports a speech utterance's progress to the document page by running androidToJs with a JSON
 * message in the owning fragment's WebView. Mode 0 sends UTTERANCE_START, mode 1 handles a
 * failure, and any other mode sends UTTERANCE_END. Each message's data is the utteranceJson built
 * from the task's text.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.PageLoadWebViewClient;
import app.listeners.UtteranceListener;

public final class TtsUtteranceTask implements Runnable {
    public final UtteranceListener bridge;
    public final String text;
    public final int mode;

    public TtsUtteranceTask(UtteranceListener bridge, String text, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.text = text;
    }

    @Override
    public void run() {
        switch(mode) {
            case 0: {
                PageLoadWebViewClient webClient = (PageLoadWebViewClient) bridge.client;
                ((PdfViewerFragment) webClient.owner).runJs("androidToJs(JSON.stringify({action:\"UTTERANCE_START\",data:" +
                        ((PdfViewerFragment) webClient.owner).tts.utteranceJson(text).toString() + "}));");  // tell the page that utterance started
                return;
            }

            case 1: {
                PageLoadWebViewClient webClient = (PageLoadWebViewClient) bridge.client;

                // No error message is sent while the speech engine status is STATUS_IDLE.
                if(!((PdfViewerFragment) webClient.owner).tts.status.equals("STATUS_IDLE")) {
                    ((PdfViewerFragment) webClient.owner).runJs(
                            "androidToJs(JSON.stringify({action:\"UTTERANCE_ERROR\",data:" +
                                    ((PdfViewerFragment) webClient.owner).tts.utteranceJson(text).toString() + "}));");  // tell the page that the utterance failed
                }

                // The locale error is reported once: the status is set to LOCALE_ERROR first, so
                // further failures skip this block until the status changes.
                if(!((PdfViewerFragment) webClient.owner).tts.status.equals("LOCALE_ERROR")) {
                    ((PdfViewerFragment) webClient.owner).tts.stop();  // stop current utterance

                    try {
                        ((PdfViewerFragment) webClient.owner).tts.setStatus("LOCALE_ERROR");
                        // The page gets only the current language tag as data.
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("languageTag", ((PdfViewerFragment) webClient.owner).tts.languageTag);
                        ((PdfViewerFragment) webClient.owner).runJs(
                                "androidToJs(JSON.stringify({action:\"LOCALE_ERROR\",data:" +
                                        jsObj + "}));");  // tell the page about the locale error
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            default: {
                PageLoadWebViewClient webClient = (PageLoadWebViewClient) bridge.client;
                ((PdfViewerFragment) webClient.owner).runJs("androidToJs(JSON.stringify({action:\"UTTERANCE_END\",data:" +
                        ((PdfViewerFragment) webClient.owner).tts.utteranceJson(text).toString() + "}));");  // tell the page that utterance is complete
            }
        }
    }
}
