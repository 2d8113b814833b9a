/*
 * Drives the BibleDictionary screen under Robolectric against the installed test database. Each
 * test opens the activity and waits for its SearchFragment's WebView to load the dictionary page.
 * It then plays the page's side of the JavaScript bridge by calling passObject with the JSON the
 * page would send. Replies are read back from the last URL loaded into the WebView, and side
 * effects are checked by counting rows in the database that setUp installs. The tests cover intent
 * extras reaching the page, search results and history, the hand-off of a Bible reference to
 * BibleView, and the fragment count after recreation.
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

import app.ui.SearchFragment;
import app.ui.SearchJsBridge;

import net.quavivo.learnstudy.activities.BibleDictionary;
import net.quavivo.learnstudy.activities.BibleView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BibleDictionaryTest {

  private SQLiteDatabase db;
  private BibleDictionary activity;
  private SearchFragment dictionary;

  @Before
  public void setUp() {
    // Each test starts from the database TestData installs, so the history() counts begin from
    // whatever that data holds.
    db = TestData.install(ApplicationProvider.getApplicationContext());
  }

  private void open(Intent intent) {
    activity = Robolectric.buildActivity(BibleDictionary.class, intent).setup().get();
    // search reads the dictionary field set here, so every test calls open before talking to the
    // page.
    dictionary = (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.dictionary_frame);
    // Blocks until a URL naming the dictionary page has been loaded, so the page load has happened
    // before any bridge call is made.
    waitFor(dictionary.webView, "html/bible_dictionary.html");
  }

  private String search(String query) {
    SearchJsBridge bridge = (SearchJsBridge) shadowOf(dictionary.webView).getJavascriptInterface("AndroidFunction");
    // The query is spliced into the JSON unescaped, so callers pass plain words without quotes or
    // backslashes; every other parameter is fixed: zero filters, an empty order, and page 1 of 50.
    bridge.passObject("{\"action\":\"SEARCH\",\"object\":{\"searchParams\":{\"query\":\"" + query + "\",\"dictionaryVersionID\":0,"
        + "\"onlyUserLanguages\":0,\"onlyTopic\":0,\"orderBy\":\"\",\"dictionaryID\":0,\"page\":1,\"pageLimit\":50}},\"params\":[]}");
    // The reply comes back as a new URL containing action:"SEARCH"; the whole URL is returned and
    // the tests look for substrings in it.
    return waitFor(dictionary.webView, "action:\"SEARCH\"");
  }

  private long history() {
    // Counts search activity rows logged with ResourceID -3; the tests expect one after a real
    // query and none after a blank one.
    return DatabaseUtils.queryNumEntries(db, "user_activities", "ResourceID = -3 AND ActivityType = 'search'");
  }

  @Test
  public void theIntentsFiltersReachThePageAndAQueryFindsTheBundledEntries() throws Exception {
    open(new Intent().putExtra("searchQuery", "Grace").putExtra("onlyTopic", true).putExtra("dictionaryID", 3L));
    // The first URL carries the intent's filters as JSON in its data query parameter, so decoding
    // it shows whether the onlyTopic and dictionaryID extras passed through.
    JSONObject params = new JSONObject(Uri.parse(shadowOf(dictionary.webView).getLastLoadedUrl()).getQueryParameter("data"))
        .getJSONObject("searchParams");
    assertTrue(params.getBoolean("onlyTopic"));
    assertEquals(3, params.getLong("dictionaryID"));

    // With the filters from the intent set, a search for faith must report exactly one hit with
    // that entry's text and add one history row.
    String reply = search("faith");
    assertTrue(reply.contains("\"TotalResults\":1"));
    assertTrue(reply.contains("Trust in God and in what he has said."));
    assertEquals(1, history());
  }

  @Test
  public void anEmptyQueryListsEveryEntryAndIsNotKeptInHistory() {
    open(new Intent());
    // A query of a single space must behave as empty: the reported total equals the full row count
    // of dictionary_search and no history row is written.
    String reply = search(" ");
    assertTrue(reply.contains("\"TotalResults\":" + DatabaseUtils.queryNumEntries(db, "dictionary_search")));
    assertEquals(0, history());
  }

  @Test
  public void aBibleReferenceOpensBibleView() {
    open(new Intent());
    SearchJsBridge bridge = (SearchJsBridge) shadowOf(dictionary.webView).getJavascriptInterface("AndroidFunction");
    bridge.passObject("{\"action\":\"BIBLE_REFERENCE\",\"object\":{\"verseID\":\"19023001\"},\"params\":[]}");
    // Drains the main looper so any work the bridge posted runs before the started intent is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(BibleView.class.getName(), started.getComponent().getClassName());
    assertEquals("19023001", started.getStringExtra("ref"));
  }

  @Test
  public void aRecreatedScreenKeepsASingleSearchFragment() {
    ActivityController<BibleDictionary> screen = Robolectric.buildActivity(BibleDictionary.class, new Intent()).setup();
    // Recreation runs the activity's creation again; a fragment added on top of a restored one
    // would show up as two children of the frame.
    screen.recreate();
    android.widget.FrameLayout frame = screen.get().findViewById(R.id.dictionary_frame);
    assertEquals(1, frame.getChildCount());
  }
}
