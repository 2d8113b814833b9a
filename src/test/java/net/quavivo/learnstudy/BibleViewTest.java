/*
 * Tests BibleView and also provides the helpers that the other screen tests import. open starts
 * the activity with an optional reference and version and waits for the chapter page. waitFor
 * polls the main looper until the WebView's last loaded URL contains a given text. page plays the
 * web page's role by handing action JSON to the BibleJsBridge, and pageData decodes the data
 * parameter of the last URL. Every reply from the app side is seen as a URL loaded into a WebView,
 * so each test sends an action, waits for the matching URL and checks substrings, or counts the
 * database rows the action wrote.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.model.Verse;
import app.ui.BibleFragment;
import app.ui.BibleJsBridge;

import net.quavivo.learnstudy.activities.BibleView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BibleViewTest {

  private SQLiteDatabase db;

  @Before
  public void setUp() {
    // Each test starts from the database TestData installs, and the bookmark and place tests read
    // back what they wrote to it.
    db = TestData.install(ApplicationProvider.getApplicationContext());
  }

  /** Opens BibleView as the app does and waits for the chapter page to load. */
  static BibleFragment open(String ref, String version) {
    Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BibleView.class);
    // Both extras are set only together; with a null ref the intent carries neither, and the
    // activity chooses its own starting place, which the bookmark test relies on.
    if (ref != null) intent.putExtra("ref", ref).putExtra("version", version);
    BibleView view = Robolectric.buildActivity(BibleView.class, intent).setup().get();
    // The chapter fragment sits in R.id.display_view_frame; the tests then use its webView,
    // secondWebView and chapter fields directly.
    BibleFragment bible = (BibleFragment) view.getFragmentManager().findFragmentById(R.id.display_view_frame);
    waitFor(bible.webView, "html/bible.html");
    return bible;
  }

  /** Runs the main looper until the WebView was last sent something holding text. */
  static String waitFor(WebView webView, String text) {
    // The deadline is ten seconds of wall time; each pass idles the main looper so posted tasks,
    // such as a reply being loaded into the WebView, get to run.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      String url = shadowOf(webView).getLastLoadedUrl();
      // Only the latest loaded URL is checked, so a matching URL that was replaced before this
      // pass is missed.
      if (url != null && url.contains(text)) return url;
      // The short sleep lets work on other threads move on between looper passes; an interrupt is
      // rethrown unchecked so the test stops.
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
    // fail throws an AssertionError, so the return below is never reached.
    fail("the page never got " + text + "; last: " + shadowOf(webView).getLastLoadedUrl());
    return null;
  }

  static void assertHas(String text, String part) {
    assertTrue(part + " not in " + text, text.contains(part));
  }

  static JSONObject pageData(WebView webView) throws Exception {
    // The app hands the page its state as JSON in the data query parameter of the URL it loads;
    // this decodes the data of the latest URL.
    return new JSONObject(Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("data"));
  }

  /** What the page does: AndroidFunction.passObject(JSON.stringify({action, object, params})). */
  static void page(BibleFragment bible, String action, String object) {
    BibleJsBridge bridge = (BibleJsBridge) shadowOf(bible.webView).getJavascriptInterface("AndroidFunction");
    // object is spliced in as raw JSON, so callers pass a complete object literal rather than a
    // string.
    bridge.passObject("{\"action\":\"" + action + "\",\"object\":" + object + ",\"params\":[]}");
  }

  static String reference(String version, String verseId) {
    // The only parts that vary are the version id and the verse id; the book name is empty and the
    // chapter and verse numbers are fixed at 1.
    return "{\"reference\":{\"version\":{\"id\":\"" + version + "\"},\"book\":{\"name\":\"\"},\"chapter\":{\"number\":1},"
        + "\"verse\":{\"_verseID\":\"" + verseId + "\",\"_number\":1}}}";
  }

  @Test
  public void aReferenceOpensItsChapterAndThePageNavigates() throws Exception {
    BibleFragment bible = open("43003016", "kjv");
    JSONObject data = pageData(bible.webView);
    assertEquals("43003016", data.getString("ref"));
    assertEquals("kjv", data.getString("version"));
    // bookData should hold only the opened chapter: two lines near the reference appear and a line
    // from elsewhere does not.
    String verses = data.getJSONArray("bookData").toString();
    assertHas(verses, "whosoever believeth in him");
    assertHas(verses, "For God sent not his Son");
    assertFalse(verses, verses.contains("In the beginning was the Word"));
    // versionsData is itself a JSON string inside the data object, so it is parsed a second time;
    // the test data yields two versions.
    assertEquals(2, new JSONArray(data.getString("versionsData")).length());

    // A LOAD with another version and verse must answer with that version's text, named by version
    // in the reply.
    page(bible, "LOAD", reference("web", "19023001"));
    String load = waitFor(bible.webView, "action:\"LOAD\"");
    assertHas(load, "\"version\":\"web\"");
    assertHas(load, "Yahweh is my shepherd");
  }

  @Test
  public void crossReferencesSearchAndCompareReachThePage() {
    BibleFragment bible = open("43001001", "kjv");

    page(bible, "CROSS_REFERENCES", reference("kjv", "43001001"));
    String crossReferences = waitFor(bible.webView, "CROSS_REFERENCES");
    // The expected cross reference is matched as two adjacent JSON fields, so a change in field
    // order would fail this check.
    assertHas(crossReferences, "\"StartVerseID\":\"1001001\",\"EndVerseID\":\"1001003\"");

    page(bible, "SEARCH", "{\"versionID\":\"kjv\",\"query\":\"shepherd\",\"page\":1,\"pageLimit\":50}");
    String search = waitFor(bible.webView, "action:\"SEARCH\"");
    assertHas(search, "\"TotalResults\":1");
    assertHas(search, "The LORD is my shepherd");

    // versionIDs is one comma-separated string; the reply must hold the verse in both versions'
    // wordings.
    page(bible, "COMPARE_VERSES", "{\"verseID\":\"43003016\",\"versionIDs\":\"kjv,web\"}");
    String compare = waitFor(bible.webView, "COMPARE_VERSES");
    assertTrue(compare.contains("only begotten Son") && compare.contains("one and only Son"));
  }

  @Test
  public void aBookmarkSavedThroughUserDataSaveIsReadBack() throws Exception {
    BibleFragment bible = open(null, null);
    // Opened without a ref or version, the page starts at 01001001.
    assertEquals("01001001", pageData(bible.webView).getString("ref"));
    // place reuses the bookmark field names: bookmarkName holds a verse reference and
    // bookmarkVersion a version, and the reopened screen is expected to start there.
    JSONObject userData = new JSONObject()
        .put("bookmarks", new JSONArray().put(new JSONObject()
            .put("bookmarkName", "John 3:16").put("bookmarkVersion", "kjv").put("bookmarkRef", "43003016")))
        .put("highlights", new JSONArray())
        .put("place", new JSONObject().put("bookmarkName", "19023001").put("bookmarkVersion", "web"))
        .put("options", new JSONObject());
    // The saved data is sent as a JSON string nested under data, not as an object.
    page(bible, "USERDATA_SAVE", new JSONObject().put("data", userData.toString()).toString());
    // Draining the looper lets the save finish before the screen is opened again.
    shadowOf(Looper.getMainLooper()).idle();

    // A second BibleView opened without a reference must start from the saved place and return the
    // saved bookmark in userData.
    BibleFragment reopened = open(null, null);
    JSONObject data = pageData(reopened.webView);
    assertEquals("19023001", data.getString("ref"));
    assertEquals("web", data.getString("version"));
    assertEquals("43003016", data.getJSONObject("userData").getJSONArray("bookmarks").getJSONObject(0).getString("bookmarkRef"));
  }

  /** What the page sends when the chapter on display is left: its reference and the span it was shown. */
  private static String place(String verseId, String start, String end) throws Exception {
    // The place is wrapped in a places array and serialised to a string under data, the same
    // double encoding USERDATA_SAVE uses; the version is fixed to kjv.
    JSONObject place = new JSONObject().put("resourceRef", verseId).put("resourceSubRef", "kjv")
        .put("dateActivityStart", start).put("dateActivityEnd", end);
    return new JSONObject().put("data", new JSONObject().put("places", new JSONArray().put(place)).toString()).toString();
  }

  @Test
  public void aChapterReadForAWhileIsStoredAsAPlaceAndAGlanceIsNot() throws Exception {
    BibleFragment bible = open("43003001", "kjv");
    // Two places are sent: one spanning two minutes and one spanning five seconds. Only the longer
    // one is expected in user_activities, with its start and end kept as sent.
    page(bible, "ACTIVITIES_SAVE", place("43003001", "2026-12-01 10:00:00", "2026-12-01 10:02:00"));
    page(bible, "ACTIVITIES_SAVE", place("43004001", "2026-12-01 10:02:00", "2026-12-01 10:02:05"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "user_activities", "ActivityType = 'place'"));
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "user_activities",
        "ResourceRef = '43003001' AND DateActivityStart = '2026-12-01 10:00:00' AND DateActivityEnd = '2026-12-01 10:02:00'"));
  }

  @Test
  public void thePauseAndTheReturnReachTheMainPageAfterTheParallelPageSpoke() {
    ActivityController<BibleView> screen = Robolectric.buildActivity(BibleView.class,
        new Intent(ApplicationProvider.getApplicationContext(), BibleView.class).putExtra("ref", "43003001").putExtra("version", "kjv")).setup();
    BibleFragment bible = (BibleFragment) screen.get().getFragmentManager().findFragmentById(R.id.display_view_frame);
    waitFor(bible.webView, "html/bible.html");
    // secondWebView has its own bridge; a call through it must not stop the main WebView from
    // getting the lifecycle messages.
    BibleJsBridge parallel = (BibleJsBridge) shadowOf(bible.secondWebView).getJavascriptInterface("AndroidFunction");
    parallel.passObject("{\"action\":\"CROSS_REFERENCES\",\"object\":" + reference("kjv", "43001001") + ",\"params\":[]}");
    waitFor(bible.secondWebView, "CROSS_REFERENCES");

    // Pausing must send a saveall action to the main WebView, and resuming a resume action, even
    // though the parallel view received the latest reply.
    screen.pause();
    assertHas(shadowOf(bible.webView).getLastLoadedUrl(), "action:\"saveall\"");
    screen.resume();
    assertHas(shadowOf(bible.webView).getLastLoadedUrl(), "action:\"resume\"");
  }

  @Test
  public void aThreeWordBookNameWithoutAChapterOpensItsFirstChapter() {
    // A three-word book name with no chapter resolves to the book whose stored name is Song of
    // Solomon, and the chapter loaded is the first.
    BibleFragment bible = open("Song of Songs", "kjv");
    assertEquals("Song of Solomon", bible.chapter.book.name);
    assertEquals("22001001", ((Verse) bible.chapter.verses.get(0)).id);
  }
}
