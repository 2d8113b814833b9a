/*
 * Pushes Strongs data into the fragment's WebView by building a call to androidToJs. Action 0
 * sends the fragment's search JSON under the SEARCH action. Any other action turns the fragment's
 * entries list into a RELATED payload. Both paths hand the script to StringUtils.loadUrl with a
 * javascript: function-expression prefix and suffix, and both skip that call when the fragment has
 * no WebView.
 */
package app.ui;

import android.webkit.WebView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ReadingProgress;
import app.util.StringUtils;

public final class BibleDataRunnable implements Runnable {
    public final StrongsSearchFragment owner;
    /**
     * Selects the branch in run: 0 for SEARCH, every other value for RELATED.
     */
    public final int action;

    public BibleDataRunnable(StrongsSearchFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                StrongsSearchFragment f = owner;
                String script = StringUtils.concat("androidToJs(JSON.stringify({action:\"SEARCH\",data:", f.buildSearchJson(), "}));");
                WebView webView = f.webView;
                if (webView != null)
                    StringUtils.loadUrl("javascript:(function(){", script, "})()", webView);
                break;

            default:
                StrongsSearchFragment strongsFragment = owner;
                JSONObject jsonObject1 = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // Each entry becomes one object in Data. An entry whose put throws is printed and
                // left out of the array, but TotalResults below still counts it.
                Iterator iterator = strongsFragment.entries.iterator();
                while (iterator.hasNext()) {
                    ReadingProgress strongsEntry = (ReadingProgress) iterator.next();
                    JSONObject words = new JSONObject();
                    try {
                        words.put("StrongsNo", strongsEntry.strongsNo);
                        words.put("Transliteration", strongsEntry.transliteration);
                        words.put("ShortDefinition", strongsEntry.shortDefinition);
                        words.put("Definition", strongsEntry.definition);
                        words.put("Pronunciation", strongsEntry.pronunciation);
                        words.put("Lexeme", strongsEntry.lexeme);
                        words.put("Language", null);
                        words.put("GroupsRef", strongsEntry.groupsRef);
                        jsonArray.put(words);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // TotalResults is sent as a string, so three entries give "3".
                    jsonObject1.put("TotalResults", Integer.toString(strongsFragment.entries.size()));
                    jsonObject1.put("Data", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject j3 = new JSONObject();
                try {
                    j3.put("owner", "android");
                    // The fragment's subtitle travels as strongsNo beside the data, and owner is
                    // set to "android" for the page.
                    j3.put("strongsNo", strongsFragment.subtitle);
                    j3.put("bibleStrongsData", jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                script = StringUtils.concat("androidToJs(JSON.stringify({action:\"RELATED\",data:", j3.toString(), "}));");
                WebView webViewRelated = strongsFragment.webView;
                if (webViewRelated != null)
                    StringUtils.loadUrl("javascript:(function(){", script, "})()", webViewRelated);
        }
    }
}
