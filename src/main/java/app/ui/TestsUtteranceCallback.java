/*
 * Relays text-to-speech utterance events to the TestsFragment page as androidToJs actions: mode 0
 * sends UTTERANCE_END, mode 1 sends UTTERANCE_START, and any other mode handles an error. The
 * fragment is reached by casting listener.client to PageLoadWebViewClient and its owner to
 * TestsFragment, so the listener must be wired to that client type.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.PageLoadWebViewClient;
import app.listeners.UtteranceListener;

public final class TestsUtteranceCallback implements Runnable {

    public final int mode;

    public final UtteranceListener listener;

    public final String utteranceId;

    public TestsUtteranceCallback(UtteranceListener listener, String utteranceId, int mode) {
        this.mode = mode;
        this.listener = listener;
        this.utteranceId = utteranceId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The data is tts.utteranceJson for this utteranceId, embedded as a literal and
                // re-serialized by JSON.stringify before androidToJs receives it.
                PageLoadWebViewClient pageLoadWebViewClient = (PageLoadWebViewClient) this.listener.client;
                ((TestsFragment) pageLoadWebViewClient.owner).runJs("androidToJs(JSON.stringify({action:\"UTTERANCE_END\",data:" + ((TestsFragment) pageLoadWebViewClient.owner).tts.utteranceJson(this.utteranceId).toString() + "}));");
                return;
            case 1:
                PageLoadWebViewClient pageLoadWebViewClient2 = (PageLoadWebViewClient) this.listener.client;
                ((TestsFragment) pageLoadWebViewClient2.owner).runJs("androidToJs(JSON.stringify({action:\"UTTERANCE_START\",data:" + ((TestsFragment) pageLoadWebViewClient2.owner).tts.utteranceJson(this.utteranceId).toString() + "}));");
                return;
            default:
                PageLoadWebViewClient pageLoadWebViewClient3 = (PageLoadWebViewClient) this.listener.client;
                if (!((TestsFragment) pageLoadWebViewClient3.owner).tts.status.equals("STATUS_IDLE")) {
                    ((TestsFragment) pageLoadWebViewClient3.owner).runJs("androidToJs(JSON.stringify({action:\"UTTERANCE_ERROR\",data:" + ((TestsFragment) pageLoadWebViewClient3.owner).tts.utteranceJson(this.utteranceId).toString() + "}));");
                }
                // The LOCALE_ERROR status works as a latch. The first error stops speech, sets the
                // status and sends languageTag. A later error finds LOCALE_ERROR and skips this
                // block, though it still sends UTTERANCE_ERROR because the status is not
                // STATUS_IDLE.
                if (!((TestsFragment) pageLoadWebViewClient3.owner).tts.status.equals("LOCALE_ERROR")) {
                    ((TestsFragment) pageLoadWebViewClient3.owner).tts.stop();
                    try {
                        ((TestsFragment) pageLoadWebViewClient3.owner).tts.setStatus("LOCALE_ERROR");
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("languageTag", ((TestsFragment) pageLoadWebViewClient3.owner).tts.languageTag);
                        ((TestsFragment) pageLoadWebViewClient3.owner).runJs("androidToJs(JSON.stringify({action:\"LOCALE_ERROR\",data:" + jSONObject + "}));");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
        }
    }
}
