/*
 * Runs on the Help activity's UI thread and reports one utterance event to the Help page: kind 0
 * an error, kind 1 the end, and any other kind the start. Each message carries the engine's
 * utteranceJson for the utterance text.
 */
package app.listeners;

import net.quavivo.learnstudy.activities.Help;

import org.json.JSONException;
import org.json.JSONObject;

public final class UtteranceRunnable implements Runnable {
    public final int kind;
    public final UtteranceListener owner;
    public final String text;
    public UtteranceRunnable(UtteranceListener owner, String text, int kind) {
        this.kind = kind; this.owner = owner; this.text = text;
    }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The utterance error is sent only when the engine is not idle, and the status is
                // read here before the block below changes it.
                HelpWebViewClient c = (HelpWebViewClient) this.owner.client;
                if (!c.help.speechEngine.status.equals("STATUS_IDLE"))
                    Help.runJavaScript(c.help, "androidToJs(JSON.stringify({action:\"UTTERANCE_ERROR\",data:" + c.help.speechEngine.utteranceJson(this.text).toString() + "}));");
                // The first error stops speech, sets LOCALE_ERROR and sends the language tag to
                // the page; while the status stays LOCALE_ERROR, later errors skip this block.
                if (!c.help.speechEngine.status.equals("LOCALE_ERROR")) {
                    c.help.speechEngine.stop();
                    try {
                        c.help.speechEngine.setStatus("LOCALE_ERROR");
                        JSONObject object = new JSONObject();
                        object.put("languageTag", c.help.speechEngine.languageTag);
                        // Concatenating the JSONObject uses its toString, for example
                        // {"languageTag":"en-US"}.
                        Help.runJavaScript(c.help, "androidToJs(JSON.stringify({action:\"LOCALE_ERROR\",data:" + object + "}));");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                // This path is reached from onDone, after speakIndex has already risen on the
                // callback thread.
                HelpWebViewClient c = (HelpWebViewClient) this.owner.client;
                Help.runJavaScript(c.help, "androidToJs(JSON.stringify({action:\"UTTERANCE_END\",data:" + c.help.speechEngine.utteranceJson(this.text).toString() + "}));");
                break;
            }
            default: {
                HelpWebViewClient c = (HelpWebViewClient) this.owner.client;
                Help.runJavaScript(c.help, "androidToJs(JSON.stringify({action:\"UTTERANCE_START\",data:" + c.help.speechEngine.utteranceJson(this.text).toString() + "}));");
                break;
            }
        }
    }
}
