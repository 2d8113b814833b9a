/*
 * Tests the Commentary screen in the same way as the dictionary test. open builds the activity and
 * waits for the commentary page in its CommentarySearchFragment. page sends an action through the
 * CommentaryJsBridge as the page would, and search sends a SEARCH and returns the reply URL.
 * history counts logged search rows, so the tests can check that a real query is recorded and an
 * empty one is not. One test also checks that a verse reference starts BibleView.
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

import app.ui.CommentaryJsBridge;
import app.ui.CommentarySearchFragment;

import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.Commentary;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentaryTest {

  private SQLiteDatabase db;
  private Commentary activity;
  private CommentarySearchFragment commentary;

  @Before
  public void setUp() {
    db = TestData.install(ApplicationProvider.getApplicationContext());
  }

  private void open(Intent intent) {
    activity = Robolectric.buildActivity(Commentary.class, intent).setup().get();
    // The fragment is found under R.id.fragmentList; page and search read the commentary field, so
    // open must run first.
    commentary = (CommentarySearchFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentList);
    waitFor(commentary.webView, "html/commentary.html");
  }

  private void page(String action, String object) {
    CommentaryJsBridge bridge = (CommentaryJsBridge) shadowOf(commentary.webView).getJavascriptInterface("AndroidFunction");
    bridge.passObject("{\"action\":\"" + action + "\",\"object\":" + object + ",\"params\":[]}");
  }

  private String search(String query) {
    // The query is inserted unescaped; all filters are zero and paging is page 1 of 50.
    page("SEARCH", "{\"searchParams\":{\"query\":\"" + query + "\",\"commentaryVersionID\":0,\"onlyUserLanguages\":0,"
        + "\"orderBy\":\"\",\"commentaryID\":0,\"page\":1,\"pageLimit\":50}}");
    return waitFor(commentary.webView, "action:\"SEARCH\"");
  }

  private long history() {
    // Counts search rows logged with ResourceID -4; the tests expect one after a real query and
    // none after an empty one.
    return DatabaseUtils.queryNumEntries(db, "user_activities", "ResourceID = -4 AND ActivityType = 'search'");
  }

  @Test
  public void theIntentsCommentaryReachesThePageAndAQueryFindsTheBundledEntries() throws Exception {
    open(new Intent().putExtra("commentaryID", 2L));
    // The intent's commentaryID of 2 must reach the page's searchParams, and viewSearch must be
    // true.
    JSONObject data = new JSONObject(Uri.parse(shadowOf(commentary.webView).getLastLoadedUrl()).getQueryParameter("data"));
    assertEquals(2, data.getJSONObject("searchParams").getLong("commentaryID"));
    assertTrue(data.getBoolean("viewSearch"));

    String reply = search("shepherd");
    assertTrue(reply.contains("\"TotalResults\":1"));
    assertTrue(reply.contains("The psalm pictures the LORD as a shepherd"));
    assertEquals(1, history());
  }

  @Test
  public void anEmptyQueryListsEveryCommentaryAndIsNotKeptInHistory() {
    open(new Intent());
    // An empty query must report the full row count of commentary_search as its total and log
    // nothing.
    assertTrue(search("").contains("\"TotalResults\":" + DatabaseUtils.queryNumEntries(db, "commentary_search")));
    assertEquals(0, history());
  }

  @Test
  public void aBibleReferenceOpensBibleView() {
    open(new Intent());
    page("BIBLE_REFERENCE", "{\"verseID\":\"43003016\"}");
    // Runs posted work so that the BibleView intent has been started before it is read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(BibleView.class.getName(), started.getComponent().getClassName());
    // The verseID the page sent must arrive unchanged as the ref extra.
    assertEquals("43003016", started.getStringExtra("ref"));
  }
}
