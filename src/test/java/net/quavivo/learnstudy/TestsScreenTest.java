/*
 * Exercises the Tests screen, whose page runs in a WebView and talks to the app through the
 * AndroidFunction bridge. open starts the activity with an optional testID, waits until a URL has
 * been loaded, and keeps the bridge. page then swaps in a WebView that records every URL the app
 * loads, and sends a message as the page would. Results are read back from main.db through the
 * connection opened in setUp, and certificates counts the entries of a newly opened certificates
 * list.
 */
package net.quavivo.learnstudy;

import static net.quavivo.learnstudy.PlansTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.ui.BibleFragment;
import app.ui.TestsJsBridge;
import app.ui.TestsFragment;

import java.util.ArrayList;
import java.util.List;

import net.quavivo.learnstudy.activities.Certificate;
import net.quavivo.learnstudy.activities.ProgressCertificatesList;
import net.quavivo.learnstudy.activities.Tests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestsScreenTest {
  private final Context context = ApplicationProvider.getApplicationContext();
  private SQLiteDatabase db;
  /**
   * Every URL the app loads into the swapped WebView, in order; it is never cleared, so indexes
   * count from the start of the test.
   */
  private final List<String> sent = new ArrayList<>();
  /**
   * Set by open, and used by page, so open must run first.
   */
  private TestsJsBridge bridge;

  @Before
  public void setUp() {
    db = TestData.installWithUser(context, "2099-12-31");
  }

  /** Opens Tests as the app does (testID is a String extra) and waits for the page. */
  private TestsFragment open(String testID) {
    Intent intent = new Intent(context, Tests.class);
    // Without a testID the screen opens with no starting test.
    if (testID != null) intent.putExtra("testID", testID);
    Tests tests = Robolectric.buildActivity(Tests.class, intent).setup().get();
    TestsFragment fragment = (TestsFragment) tests.getFragmentManager().findFragmentById(R.id.fragment_container);
    // The page counts as loaded once any URL has been loaded into the WebView.
    await(() -> fragment.webView != null && shadowOf(fragment.webView).getLastLoadedUrl() != null);
    bridge = (TestsJsBridge) shadowOf(fragment.webView).getJavascriptInterface("AndroidFunction");
    return fragment;
  }

  /** What the page does: AndroidFunction.passObject(JSON.stringify({action, object, params})); what the app
   * sends back to the page is recorded in sent. */
  private void page(TestsFragment fragment, String action, JSONObject object) {
    // The app's replies go through fragment.webView, so replacing it diverts them into sent
    // instead of a real page.
    fragment.webView = new WebView(context) {
      @Override
      public void loadUrl(String url) {
        sent.add(url);
      }
    };
    // The same JSON the page's passObject call sends, with an empty params array.
    bridge.passObject("{\"action\":\"" + action + "\",\"object\":" + object + ",\"params\":[]}");
    await(() -> true);
  }

  private String query(String sql) {
    try (Cursor c = db.rawQuery(sql, null)) {
      // Returns the first column of the first row, or null when there is no row.
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  @Test
  public void aBundledTestLoadsItsQuestionsAndTheAnswersGivenOnlyWhenStarted() throws Exception {
    // A stored attempt of test 1 whose progress holds the user's own answer text for question 1.
    db.execSQL("INSERT INTO user_tests (UserTestID, TestID, Status, TotalPoints, TotalPercent, Progress, DateStart, DateUpdated, DateComplete, Synced)"
        + " VALUES (-1, 1, 1, 0, 0, ?, '', '', '', 0)",
        new Object[] {"{\"userQuestions\":[{\"testQuestionID\":\"1\",\"userAnswers\":[{\"testAnswerID\":\"2\",\"answer\":\"my own words\"}]}]}"});
    TestsFragment fragment = open("1");
    String url = shadowOf(fragment.webView).getLastLoadedUrl();
    assertTrue(url, url.startsWith("file:///android_asset/html/tests.html?"));
    // Spaces arrive as '+' in the query string; they are turned back before the data parameter is
    // parsed as JSON.
    JSONObject data = new JSONObject(Uri.parse(url.replace('+', ' ')).getQueryParameter("data"));
    assertEquals(1, data.getLong("startTestID"));
    JSONObject test = data.getJSONArray("testsData").getJSONObject(0);
    assertEquals("First Steps Quiz", test.getString("title"));
    JSONArray questions = test.getJSONArray("questions");
    assertEquals(2, questions.length());
    // The initial page data carries an empty question text and none of the saved answer; both
    // arrive only after TEST_START.
    assertEquals("", questions.getJSONObject(0).getString("question"));
    assertEquals(3, questions.getJSONObject(0).getJSONArray("answers").length());
    assertFalse(url, url.contains("my own words"));

    // TEST_START makes the app send two loads: all the test data with question text and saved
    // answers, then the call that starts the test.
    page(fragment, "TEST_START", new JSONObject().put("data", "1"));
    assertEquals(2, sent.size());
    assertTrue(sent.get(0), sent.get(0).contains("TEST_DATA_ALL") && sent.get(0).contains("What did God create in the beginning?"));
    assertTrue(sent.get(0), sent.get(0).contains("my own words"));
    assertTrue(sent.get(1), sent.get(1).contains("window.currentTest.start()"));

    Tests tests = (Tests) fragment.getActivity();
    // The toggle shows a Bible pane beside the test.
    tests.toggleLayout.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, tests.bibleContainer.getVisibility());
    assertTrue(tests.getFragmentManager().findFragmentById(R.id.bible_container) instanceof BibleFragment);
  }

  @Test
  public void aResultIsStoredWithItsPercentageAndOnlyAPassIsCertified() throws Exception {
    TestsFragment fragment = open(null);
    page(fragment, "USERDATA_SAVE", save(0));
    // The concatenation reads Status, TotalPercent and row count, so '2 0 1' means one row for
    // test 1 saved at 0 percent; a second save keeps the count at 1.
    assertEquals("2 0 1", query("SELECT Status || ' ' || TotalPercent || ' ' || COUNT(*) FROM user_tests WHERE TestID = 1"));
    assertEquals(0, certificates());

    page(fragment, "USERDATA_SAVE", save(100));
    assertEquals("2 100 1", query("SELECT Status || ' ' || TotalPercent || ' ' || COUNT(*) FROM user_tests WHERE TestID = 1"));
    // A passing save sets DateComplete.
    assertFalse(query("SELECT DateComplete FROM user_tests").isEmpty());
    assertEquals(1, certificates());

    // CERTIFICATE starts the certificate activity with the type extra test.
    page(fragment, "CERTIFICATE", new JSONObject().put("testID", "1"));
    Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
    assertEquals("test", intent.getStringExtra("type"));
    Certificate certificate = PlansTest.open(Certificate.class, intent);
    // The message is checked after a layout pass has been dispatched on the certificate image.
    certificate.certificateImage.getViewTreeObserver().dispatchOnGlobalLayout();
    assertEquals("For completing First Steps Quiz\n100%", certificate.messageView.getText().toString());
  }

  /** The certificates list holds the passed tests (and no plan is complete here). */
  private static int certificates() {
    // A new activity on each call, so it reads the current state of the database.
    ProgressCertificatesList list = Robolectric.buildActivity(ProgressCertificatesList.class).setup().get();
    await(() -> list.adapter != null);
    return list.certificates.size();
  }

  private static JSONObject save(int percent) throws Exception {
    // totalPoints is percent / 5, so 100 gives 20 and 0 gives 0; every value is a string, and data
    // holds the result as a JSON string nested inside the message.
    JSONObject result = new JSONObject().put("testID", "1").put("status", "2").put("totalPoints", String.valueOf(percent / 5))
        .put("totalPercent", String.valueOf(percent)).put("progress", "{\"userQuestions\":[],\"totalPercent\":" + percent + "}");
    return new JSONObject().put("data", result.toString());
  }
}
