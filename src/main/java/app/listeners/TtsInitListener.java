/*
 * Reacts to a text-to-speech engine finishing setup and tells the matching screen whether
 * narration can be used. The kind chosen at construction fixes what the target is: 0 a Help web
 * client, 1 an Overview activity, and 2 to 6 or any other value a page-load web client whose owner
 * is a Bible, ebook, book, PDF, sermon or tests fragment. On the web paths a usable engine gets an
 * UtteranceListener, is configured, and has its state sent to the page as TTS_AVAILABLE; otherwise
 * the page gets TTS_UNAVAILABLE with the status code. The Overview path speaks a ready message
 * instead.
 */
package app.listeners;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.model.AppSettings;
import app.model.NarratorTts;
import app.ui.BibleFragment;
import app.ui.BookFragment;
import app.ui.EbookFragment;
import app.ui.PdfViewerFragment;
import app.ui.SermonDetailFragment;
import app.ui.TestsFragment;

import net.quavivo.learnstudy.activities.Help;
import net.quavivo.learnstudy.activities.Overview;
import net.quavivo.learnstudy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one screen; a target or owner whose type does not match the kind throws
 * ClassCastException inside onInit.
 */
public final class TtsInitListener implements android.speech.tts.TextToSpeech.OnInitListener {
    public final int kind;
    public final Object target;
    public TtsInitListener(int i, Object obj) {
        this.kind = i; this.target = obj;
    }
    @Override
    public final void onInit(int i) {
        // The status i is TextToSpeech.SUCCESS (0) or TextToSpeech.ERROR (-1), and every branch
        // compares it only with ERROR.
        Object obj = this.target;
        switch (this.kind) {
            case 0: {
                HelpWebViewClient c = (HelpWebViewClient) obj;
                Help help = c.help;
                NarratorTts speechEngine = help.speechEngine;
                // The page hears that TTS is unavailable when the engine object is missing, when
                // its narratorEnabled flag is false, or when setup returned ERROR; null is tested
                // first, so the other two checks never dereference a null engine.
                if (speechEngine == null || !speechEngine.narratorEnabled || i == TextToSpeech.ERROR) {
                    // Failure case
                    try {
                        JSONObject jOut = new JSONObject();
                        // With i = -1 the payload is {"status":-1}, and the script becomes
                        // androidToJs(JSON.stringify({action:"TTS_UNAVAILABLE",data:{"status":-1}})).
                        jOut.put("status", i);
                        // The JSON text is spliced in as a JavaScript object literal, and
                        // JSON.stringify turns the whole message back into a single string before
                        // androidToJs receives it.
                        String str = "androidToJs(JSON.stringify({action:\"TTS_UNAVAILABLE\",data:" + jOut.toString() + "}));";
                        Help.runJavaScript(help, str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Success case
                    speechEngine.setOnUtteranceProgressListener(new UtteranceListener(c, 0));
                    // This runs after the kind 0 UtteranceListener is attached, so the page gets
                    // start, end and error events for speech queued from here on; configure is
                    // given the engine's own tag, pitch and rate, so Help keeps its current
                    // language.
                    help.speechEngine.configure(help.speechEngine.languageTag, help.speechEngine.pitch, help.speechEngine.speechRate);
                    try {
                        // toJson sits inside a catch of any Exception, so a failure there is
                        // printed instead of escaping onInit, and the page then gets no
                        // availability message.
                        String str = "androidToJs(JSON.stringify({action:\"TTS_AVAILABLE\",data:" + help.speechEngine.toJson().toString() + "}));";
                        Help.runJavaScript(help, str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                Overview overview = (Overview) obj;
                // Unlike the web paths, this path checks only the ERROR status.
                if (i != TextToSpeech.ERROR) {
                    // A rate of 0.8 is slower than the engine's normal 1.0, QUEUE_FLUSH drops
                    // anything queued before the ready message, and the empty string serves as the
                    // utterance id.
                    overview.speechEngine.setSpeechRate(0.8f);
                    overview.speechEngine.speak(overview.getString(R.string.MessageSpeakReadyHelpSoFar), TextToSpeech.QUEUE_FLUSH, null, "");
                }
                break;
            }
            case 2: {
                // From this case on, the init kind and the UtteranceListener kind differ by one:
                // init 2 attaches listener 1, and so on up to the tests branch, which attaches
                // listener 6.
                PageLoadWebViewClient c = (PageLoadWebViewClient) obj;
                BibleFragment fragment = (BibleFragment) c.owner;
                NarratorTts speechEngine = fragment.tts;
                if (speechEngine == null || !speechEngine.narratorEnabled || i == TextToSpeech.ERROR) {
                    // Failure case
                    try {
                        JSONObject jOut = new JSONObject();
                        jOut.put("status", i);
                        String str = "androidToJs(JSON.stringify({action:\"TTS_UNAVAILABLE\",data:" + jOut.toString() + "}));";
                        // runScript is the Bible fragment's own script runner, while Help goes
                        // through the static Help.runJavaScript.
                        fragment.runScript(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Success case
                    speechEngine.setOnUtteranceProgressListener(new UtteranceListener(c, 1));
                    // The language comes from the reader's current version, an
                    // AppSettings. When parseLocale returns null the engine keeps its current
                    // tag. A parsed Locale for English in the US yields "en-US" through
                    // toLanguageTag.
                    Locale parsed = NarratorTts.parseLocale(((AppSettings) fragment.reader.currentVersion).locale);
                    String targetLanguage = parsed != null ? parsed.toLanguageTag() :
                            fragment.tts.languageTag;
                    // Pitch and rate are passed back unchanged, so only the language can differ
                    // from the engine's current setting.
                    fragment.tts.configure(targetLanguage, fragment.tts.pitch,
                            fragment.tts.speechRate);
                    try {
                        String str = "androidToJs(JSON.stringify({action:\"TTS_AVAILABLE\",data:" + fragment.tts.toJson().toString() + "}));";
                        fragment.runScript(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) obj;
                // This follows the same flow as the Bible case, but the language comes from the
                // ebook resource's languageCode and scripts go through runJavascript.
                EbookFragment fragment = (EbookFragment) c.owner;
                NarratorTts speechEngine = fragment.tts;
                if (speechEngine == null || !speechEngine.narratorEnabled || i == TextToSpeech.ERROR) {
                    // Failure case
                    try {
                        JSONObject jOut = new JSONObject();
                        jOut.put("status", i);
                        String strType = "TTS_UNAVAILABLE";
                        // Building the action from strType gives the same script text as the
                        // inline literal used in the other branches.
                        String str = "androidToJs(JSON.stringify({action:\"" + strType + "\",data:" + jOut.toString() + "}));";
                        fragment.runJavascript(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Success case
                    speechEngine.setOnUtteranceProgressListener(new UtteranceListener(c, 2));
                    Locale parsed = NarratorTts.parseLocale(fragment.resource.languageCode);
                    String targetLanguage = parsed != null ? parsed.toLanguageTag() :
                            fragment.tts.languageTag;
                    fragment.tts.configure(targetLanguage, fragment.tts.pitch,
                            fragment.tts.speechRate);
                    try {
                        String str = "androidToJs(JSON.stringify({action:\"TTS_AVAILABLE\",data:" + fragment.tts.toJson().toString() + "}));";
                        fragment.runJavascript(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 4: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) obj;
                // Book pages are called through window["androidToJs"], a bracket lookup of the
                // same global function, and the static BookFragment.runJavascript takes the
                // fragment as its first argument.
                BookFragment fragment = (BookFragment) c.owner;
                NarratorTts speechEngine = fragment.tts;
                if (speechEngine == null || !speechEngine.narratorEnabled || i == TextToSpeech.ERROR) {
                    // Failure case
                    try {
                        JSONObject jOut = new JSONObject();
                        jOut.put("status", i);
                        String strType = "TTS_UNAVAILABLE";
                        String str = "window[\"androidToJs\"](JSON.stringify({action:\"" + strType + "\",data:" + jOut.toString() + "}));";
                        BookFragment.runJavascript(fragment, str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Success case
                    speechEngine.setOnUtteranceProgressListener(new UtteranceListener(c, 3));
                    Locale parsed = NarratorTts.parseLocale(fragment.resource.languageCode);
                    String targetLanguage = parsed != null ? parsed.toLanguageTag() :
                            fragment.tts.languageTag;
                    fragment.tts.configure(targetLanguage, fragment.tts.pitch,
                            fragment.tts.speechRate);
                    try {
                        String str = "window[\"androidToJs\"](JSON.stringify({action:\"TTS_AVAILABLE\",data:" + fragment.tts.toJson().toString() + "}));";
                        BookFragment.runJavascript(fragment, str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 5: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) obj;
                // For the PDF viewer, the resource's languageCode picks the language and runJs
                // delivers each script.
                PdfViewerFragment fragment = (PdfViewerFragment) c.owner;
                NarratorTts speechEngine = fragment.tts;
                if (speechEngine == null || !speechEngine.narratorEnabled || i == TextToSpeech.ERROR) {
                    // Failure case
                    try {
                        JSONObject jOut = new JSONObject();
                        jOut.put("status", i);
                        String strType = "TTS_UNAVAILABLE";
                        String str = "androidToJs(JSON.stringify({action:\"" + strType + "\",data:" + jOut.toString() + "}));";
                        fragment.runJs(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Success case
                    speechEngine.setOnUtteranceProgressListener(new UtteranceListener(c, 4));
                    Locale parsed = NarratorTts.parseLocale(fragment.resource.languageCode);
                    String targetLanguage = parsed != null ? parsed.toLanguageTag() :
                            fragment.tts.languageTag;
                    fragment.tts.configure(targetLanguage, fragment.tts.pitch,
                            fragment.tts.speechRate);
                    try {
                        String str = "androidToJs(JSON.stringify({action:\"TTS_AVAILABLE\",data:" + fragment.tts.toJson().toString() + "}));";
                        fragment.runJs(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 6: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) obj;
                // Sermon pages keep their engine in the speech field rather than tts, and the
                // language is not read from the content, so configure reapplies the engine's
                // current settings.
                SermonDetailFragment fragment = (SermonDetailFragment) c.owner;
                NarratorTts speechEngine = fragment.speech;
                if (speechEngine == null || !speechEngine.narratorEnabled || i == TextToSpeech.ERROR) {
                    // Failure case
                    try {
                        JSONObject jOut = new JSONObject();
                        jOut.put("status", i);
                        String strType = "TTS_UNAVAILABLE";
                        String str = "androidToJs(JSON.stringify({action:\"" + strType + "\",data:" + jOut.toString() + "}));";
                        fragment.runScript(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                        // Success case
                        speechEngine.setOnUtteranceProgressListener(new UtteranceListener(c, 5));
                        fragment.speech.configure(fragment.speech.languageTag, fragment.speech.pitch,
                                fragment.speech.speechRate);
                        try {
                            String str = "androidToJs(JSON.stringify({action:\"TTS_AVAILABLE\",data:" + fragment.speech.toJson().toString() + "}));";
                            fragment.runScript(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default: {
                PageLoadWebViewClient c = (PageLoadWebViewClient) obj;
                // Every kind not listed above, including 7 and negative values, lands here and
                // expects a TestsFragment owner; like Help and sermons, it keeps the engine's
                // current language.
                TestsFragment fragment = (TestsFragment) c.owner;
                NarratorTts speechEngine = fragment.tts;
                if (speechEngine == null || !speechEngine.narratorEnabled || i == TextToSpeech.ERROR) {
                    // Failure case
                    try {
                        JSONObject jOut = new JSONObject();
                        jOut.put("status", i);
                        String strType = "TTS_UNAVAILABLE";
                        String str = "androidToJs(JSON.stringify({action:\"" + strType + "\",data:" + jOut.toString() + "}));";
                        fragment.runJs(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Success case
                    speechEngine.setOnUtteranceProgressListener(new UtteranceListener(c, 6));
                    // Listener kind 6 falls under the default branch of UtteranceListener, which
                    // handles the tests screen.
                    fragment.tts.configure(fragment.tts.languageTag, fragment.tts.pitch,
                            fragment.tts.speechRate);
                    try {
                        String str = "androidToJs(JSON.stringify({action:\"TTS_AVAILABLE\",data:" + fragment.tts.toJson().toString() + "}));";
                        fragment.runJs(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
