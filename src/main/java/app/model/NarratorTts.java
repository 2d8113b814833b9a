/*
 * Wraps the platform text-to-speech engine with the app's narrator settings, a record of the texts
 * queued for speaking, and JSON views of its state. configure clamps pitch and rate and picks a
 * language, falling back to the device default when the engine can't use the requested one. speak
 * either replaces or appends to what is playing, tagging each utterance with an index-based ID
 * that utteranceJson reports next to speakIndex. toJson lists the engine's available languages
 * together with the language tag and the pitch and rate fields.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NarratorTts extends TextToSpeech {

    public final float pitch, speechRate;
    public final ArrayList queue;
    public boolean narratorEnabled = true;
    public String status = "STATUS_IDLE";
    public int speakIndex = 0;
    public String languageTag = Locale.getDefault().toLanguageTag();

    public NarratorTts(Context context, OnInitListener listener) {
        // Binds to the Google text-to-speech engine by its package name; the listener is called
        // when the engine has finished starting.
        super(context, listener, "com.google.android.tts");
        // These final fields never change, so toJson always reports 1.0 and 0.8, not the values
        // passed to configure.
        this.pitch = 1.0f;
        this.speechRate = 0.8f;
        this.queue = new ArrayList();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The pref_narrator preference, true when unset, is read once here and not read again.
        narratorEnabled = prefs.getBoolean("pref_narrator", true);
    }

    /**
     * Splits a tag on "-": "en-US" gives language en and country US, while "fr" gives country "".
     * Any exception, such as a null tag, is printed and null returned, and configure then uses the
     * default locale.
     */
    public static Locale parseLocale(String languageTag) {
        Locale locale = null;
        try {
            String[] parts = languageTag.split("-");
            String language = parts[0];
            String country = parts.length > 1 ? parts[1] : "";
            locale = new Locale(language, country);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locale;
    }

    /**
     * Lists each available language with its ISO3 country, tag, display name and a default flag.
     * The flag is true only when the tag equals the device default's tag. A JSONException ends the
     * loop, and the languages built so far are returned.
     */
    public final JSONArray getAvailableLanguagesJson() {
        JSONArray languagesJson = new JSONArray();
        try {
            Set<Locale> availableLanguages = getAvailableLanguages();
            for (Locale langObj : availableLanguages) {
                JSONObject langJson = new JSONObject();
                // getISO3Country can throw MissingResourceException. Such a language is still listed,
                // with an empty iso3, and so are the rest.
                String iso3 = "";
                try {
                    iso3 = langObj.getISO3Country();
                } catch (MissingResourceException e) {
                    e.printStackTrace();
                }
                langJson.put("iso3", iso3);
                langJson.put("languageTag", langObj.toLanguageTag());
                langJson.put("displayName", langObj.getDisplayName());
                langJson.put("default", langObj.toLanguageTag().equals(Locale.getDefault().toLanguageTag()));
                languagesJson.put(langJson);
            }
        } catch (MissingResourceException | JSONException e) {
            e.printStackTrace();
        }
        return languagesJson;
    }

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("availableLanguages", getAvailableLanguagesJson());
            obj.put("languageTag", this.languageTag);
            obj.put("pitch", this.pitch);
            obj.put("speechRate", this.speechRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * Pairs an utterance ID with the current speakIndex, which speak resets to 0 when it replaces
     * playback.
     */
    public final JSONObject utteranceJson(String utteranceId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("UTTERANCE_ID", utteranceId);
            obj.put("UTTERANCE_CURRENT_SPEAK_INDEX", this.speakIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * When isQueue is false, playback stops and the record and speakIndex are reset before adding,
     * so the new list plays from its start; otherwise the items follow what is already queued.
     */
    public final void speak(JSONArray list, boolean isQueue) {
        if (!isQueue) {
            stop(); // stop the current tts, then queue these utterances for immediately playback
            this.queue.clear();
            speakIndex = 0;
        }

        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject item = list.getJSONObject(i);
                String text = item.getString("text");
                // Each item needs "text" and "index"; an item without them throws JSONException
                // and is skipped, while the remaining items are still spoken.
                int speakIndexOverride = item.getInt("index");
                if (speakIndexOverride < 0) {
                    speakIndexOverride = 0;
                }
                // The clamped index becomes the utterance ID, so index -2 is spoken with ID "0".
                speak(text, QUEUE_ADD, null, String.valueOf(speakIndexOverride));
                queue.add(item.getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void configure(String languageTag, float pitch, float speechRate) {
        // A blank tag is replaced by the device default locale's tag.
        this.languageTag = languageTag.trim().isEmpty() ? Locale.getDefault().toLanguageTag() : languageTag;
        // Pitch and rate are clamped to the range 0.1 to 2: 3.5 becomes 2 and 0 becomes 0.1.
        float nextPitch = pitch < 0.1f ? 0.1f : pitch;
        nextPitch = nextPitch > 2f ? 2f : nextPitch;
        setPitch(nextPitch);
        float nextSpeechRate = speechRate < 0.1f ? 0.1f : speechRate;
        nextSpeechRate = nextSpeechRate > 2f ? 2f : nextSpeechRate;
        setSpeechRate(nextSpeechRate);
        Locale languageObj = parseLocale(this.languageTag);
        int result = setLanguage(languageObj != null ? languageObj : Locale.getDefault());
        // If the engine lacks data for the locale or doesn't support it, both the engine and
        // languageTag switch to the device default.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            this.languageTag = Locale.getDefault().toLanguageTag();
            this.languageTag = this.languageTag.trim().isEmpty() ? Locale.getDefault().toLanguageTag() : this.languageTag;
            setLanguage(Locale.getDefault());
        }
    }

    public final void setStatus(String status) {
        // A blank status such as "  " is stored as STATUS_IDLE.
        this.status = status.trim().isEmpty() ? "STATUS_IDLE" : status;
    }
}
