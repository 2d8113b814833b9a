/*
 * Exercises the BibleStrongs lexicon screen under Robolectric. open builds the activity with the
 * given intent and returns its StrongsSearchFragment. page stands in for the web page: it sends an
 * action and a query through the LexiconJsBridge, then waits for a loaded URL containing the
 * expected reply text. The tests check the search started from the intent's searchQuery, a text
 * search with its history row, the RELATED lookup, and the starting page when there are no
 * results.
 */
package net.quavivo.learnstudy;

import static net.quavivo.learnstudy.BibleViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import app.ui.LexiconJsBridge;
import app.ui.StrongsSearchFragment;

import net.quavivo.learnstudy.activities.BibleStrongs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BibleStrongsTest {

  private SQLiteDatabase db;

  @Before
  public void setUp() {
    db = TestData.install(ApplicationProvider.getApplicationContext());
  }

  private static StrongsSearchFragment open(Intent intent) {
    BibleStrongs activity = Robolectric.buildActivity(BibleStrongs.class, intent).setup().get();
    // Unlike the other screen tests, open does not wait for a page load here, so each test waits
    // for the URL it expects.
    return (StrongsSearchFragment) activity.getFragmentManager().findFragmentById(R.id.strongs_frame);
  }

  private static String page(StrongsSearchFragment strongs, String action, String query, String reply) {
    LexiconJsBridge bridge = (LexiconJsBridge) shadowOf(strongs.webView).getJavascriptInterface("AndroidFunction");
    // Only the query varies, and it is inserted into the JSON unescaped.
    bridge.passObject("{\"action\":\"" + action + "\",\"object\":{\"query\":\"" + query + "\"},\"params\":[]}");
    return waitFor(strongs.webView, reply);
  }

  @Test
  public void aQueryFindsTheBundledEntriesAndTheirRelatedOnes() {
    StrongsSearchFragment strongs = open(new Intent().putExtra("searchQuery", "H430"));
    // The intent's searchQuery H430 triggers a search as the screen opens, and that reply is
    // answered without any bridge call.
    assertTrue(waitFor(strongs.webView, "action:\"SEARCH\"").contains("\"Transliteration\":\"elohiym\""));

    String love = page(strongs, "SEARCH", "love", "\"query\":\"love\"");
    // TotalResults is a quoted string in this reply, so the match includes the quotes around 2.
    assertTrue(love.contains("\"TotalResults\":\"2\"") && love.contains("G25") && love.contains("G26"));
    // The love search is logged once in user_activities, with ResourceID -1 and the query as
    // ResourceRef.
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "user_activities", "ResourceID = -1 AND ResourceRef = 'love'"));

    // RELATED takes a Strong's number as its query; the reply echoes it as strongsNo and lists G26
    // among the related entries.
    String related = page(strongs, "RELATED", "G25", "action:\"RELATED\"");
    assertTrue(related.contains("\"strongsNo\":\"G25\"") && related.contains("\"StrongsNo\":\"G26\""));
  }

  @Test
  public void anEmptyQueryOpensThePageWithNoResults() throws Exception {
    StrongsSearchFragment strongs = open(new Intent());
    // With no searchQuery, the page URL itself carries the data, and its bibleStrongsData reports
    // a TotalResults of "0".
    String url = waitFor(strongs.webView, "file:///android_asset/html/bible_strongs.html");
    JSONObject data = new JSONObject(Uri.parse(url).getQueryParameter("data"));
    assertEquals("0", data.getJSONObject("bibleStrongsData").getString("TotalResults"));
  }
}
