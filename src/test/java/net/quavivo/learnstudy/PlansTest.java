/*
 * Walks reading plans from the list through sessions to completion, certificates and progress
 * charts, and also covers the series list. Screens load their data off the main thread, so await
 * idles the main looper and polls a condition. open checks that a captured intent targets the
 * expected activity before building it, so each step of a flow is driven by the intent the
 * previous screen started. query reads one value back from db to check the session and progress
 * rows, and tearDown stops the BackendServer that one test starts.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.learn.adapters.SessionViewHolder;
import app.listeners.ProgressJsBridge;
import app.model.ChapterPlan;
import app.ui.BibleFragment;
import app.ui.BookFragment;
import app.ui.NoteEditorFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.quavivo.learnstudy.activities.Certificate;
import net.quavivo.learnstudy.activities.Congratulations;
import net.quavivo.learnstudy.activities.PlanAction;
import net.quavivo.learnstudy.activities.PlanSessionView;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.activities.PlansList;
import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.activities.Progress;
import net.quavivo.learnstudy.activities.ProgressCertificatesList;
import net.quavivo.learnstudy.activities.SeriesList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {
  private final Context context = ApplicationProvider.getApplicationContext();
  private SQLiteDatabase db;
  private BackendServer server;

  @Before
  public void setUp() {
    db = TestData.installWithUser(context, "2099-12-31");
  }

  @After
  public void tearDown() {
    // Only the test that fetches from the backend sets server; stopping it here also runs when
    // that test fails.
    if (server != null) server.stop();
  }

  /** Runs the main looper until the screen's background work has come back. */
  static void await(BooleanSupplier done) {
    // Unlike NotesTest.waitUntil, this idles before each check, so work already posted to the main
    // looper is delivered before done is first asked.
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) fail("timed out");
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  static <T extends Activity> T open(Class<T> screen, Intent intent) {
    // Fails if the screen started some other activity; a null intent from getNextStartedActivity
    // throws here.
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  private String query(String sql, String... args) {
    // Returns the first column of the first row as text, or null when there are no rows;
    // try-with-resources closes the cursor.
    try (Cursor c = db.rawQuery(sql, args)) {
      return c.moveToFirst() ? c.getString(0) : null;
    }
  }

  @Test
  public void studyGuidesAreListedNewestFirstAndOpenTheirSessions() {
    // Adds plan 2 with an earlier DateAdded, so it sorts after First Steps when newest come first.
    db.execSQL("INSERT INTO plans (PlanID, ResourceID, Title, Overview, ImageBLOB, ImageBLOBType, Ordered, TotalSessions, LanguageID,"
        + " DateAdded, DateUpdated, Tags, DateUpdatedBLOB) VALUES (2, 0, 'Older Steps', '', X'', '', 2, 0, 200, '2023-01-01', '', '', '')");
    PlansList list = Robolectric.buildActivity(PlansList.class,
        new Intent(context, PlansList.class).putExtra("planType", 0)).setup().get();
    await(() -> list.adapter != null);
    // planType 0 lists study guides, and the title counts both plans.
    assertEquals("Study guides (2)", list.currentTitle.toString());
    shadowOf(list).clickMenuItem(R.id.action_date_old);
    assertEquals("Older Steps", ((ChapterPlan) list.plans.get(0)).planName);
    shadowOf(list).clickMenuItem(R.id.action_date_new);
    assertEquals("First Steps", ((ChapterPlan) list.plans.get(0)).planName);
    // measure(0, 0) passes UNSPECIFIED specs, which is enough for the RecyclerView to create its
    // children on layout.
    list.recyclerView.measure(0, 0);
    list.recyclerView.layout(0, 0, 1000, 1000);
    list.recyclerView.getChildAt(0).performClick();

    PlanView plan = open(PlanView.class, shadowOf(list).getNextStartedActivity());
    await(() -> plan.plan != null);
    assertEquals("First Steps", plan.titleText.getText().toString());
    // The header shows the plan's session count, 3.
    assertEquals("3 sessions", plan.dateText.getText().toString());
    // previousButton opens the sessions screen for planID 1.
    plan.previousButton.performClick();
    Intent sessions = shadowOf(plan).getNextStartedActivity();
    assertEquals(PlanSessionView.class.getName(), sessions.getComponent().getClassName());
    assertEquals(1, sessions.getLongExtra("planID", 0));
  }

  @Test
  public void aPlanIsReadToItsEndAndCertified() {
    PlanSessionView sessions = Robolectric.buildActivity(PlanSessionView.class,
        new Intent(context, PlanSessionView.class).putExtra("planID", 1L)).setup().get();
    await(() -> sessions.sessionAdapter != null);
    assertEquals("Session 1 of 3", sessions.sessionText.getText().toString());
    // backButton starts the current session in PlanAction.
    sessions.backButton.performClick();

    PlanAction action = open(PlanAction.class, shadowOf(sessions).getNextStartedActivity());
    await(() -> action.currentSession != null);
    assertEquals("In the Beginning", action.currentTitle.toString());
    // Opening a session shows a dialog whose message begins with the reading instruction.
    TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertTrue(info.getText().toString().startsWith("Read Genesis 1"));
    assertEquals("1", query("SELECT COUNT(*) FROM user_plan_sessions WHERE PlanSessionsID = 1"));
    // Starting session 1 records it and sets progress to 33 percent with session 1 current, one of
    // three sessions.
    assertEquals("33 2", query("SELECT PercentComplete || ' ' || CurrentPlansSessionID FROM user_plans WHERE PlanID = 1"));

    // Each session starts a new chapter: the first click shows its title, the second opens it
    for (String title : new String[] {"The Shepherd", "God's Love"}) {
      action.firstFab.performClick();
      // loading is true between the two clicks, so the first click has begun the change and the
      // second finishes it.
      assertTrue(action.loading);
      action.firstFab.performClick();
      await(() -> title.equals(action.currentTitle.toString()));
    }
    // With all three sessions recorded, progress is 100 and CurrentPlansSessionID is back to 0.
    assertEquals("3", query("SELECT COUNT(*) FROM user_plan_sessions"));
    assertEquals("100 0", query("SELECT PercentComplete || ' ' || CurrentPlansSessionID FROM user_plans WHERE PlanID = 1"));
    // The side pane shows the notes editor or the Bible
    action.findViewById(R.id.readerNextBarRight).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(action.getFragmentManager().findFragmentById(R.id.navigationFrame) instanceof NoteEditorFragment);
    action.findViewById(R.id.readerNextBarLeft).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(action.getFragmentManager().findFragmentById(R.id.navigationFrame) instanceof BibleFragment);
    // secondFab moves back one session, to The Shepherd.
    action.secondFab.performClick();
    await(() -> "The Shepherd".equals(action.currentTitle.toString()));
    // Three more clicks run past the end of the plan, after which PlanAction has started
    // Congratulations.
    action.firstFab.performClick();
    action.firstFab.performClick();
    action.firstFab.performClick();

    Congratulations done = open(Congratulations.class, shadowOf(action).getNextStartedActivity());
    assertEquals("You have completed First Steps", ((TextView) done.findViewById(R.id.title)).getText().toString());
    done.findViewById(R.id.continueButton).performClick();
    Certificate certificate = open(Certificate.class, shadowOf(done).getNextStartedActivity());
    // The certificate text is read after a global layout pass is dispatched by hand, which is when
    // the screen fills it.
    certificate.certificateImage.getViewTreeObserver().dispatchOnGlobalLayout();
    assertEquals("For completing First Steps", certificate.messageView.getText().toString());
    assertEquals("Ann Reader", certificate.detailView.getText().toString());
    shadowOf(Looper.getMainLooper()).idle();
    // clickMenuItem returns true once the print item has been handled.
    assertTrue(shadowOf(certificate).clickMenuItem(R.id.certificate_print));
  }

  @Test
  public void aPlanTitleWithADollarSignIsShownAsWritten() {
    Congratulations done = open(Congratulations.class, new Intent(context, Congratulations.class)
        .putExtra("planID", 1L).putExtra("planTitle", "Tithes $10"));
    // A title holding '$10' comes back unchanged in the Congratulations heading and, below, in the
    // certificate message.
    assertEquals("You have completed Tithes $10", ((TextView) done.findViewById(R.id.title)).getText().toString());
    db.execSQL("UPDATE plans SET Title = 'Tithes $10' WHERE PlanID = 1");
    // A completed user_plans row for plan 1 lets the certificate of type plan load with id 1.
    db.execSQL("INSERT INTO user_plans (PlanID, PercentComplete, CurrentPlansSessionID, DateStart, DateUpdated, DateComplete, Synced)"
        + " VALUES (1, 100, 0, '2024-02-01 10:00:00', '2024-03-05 10:00:00', '2024-03-05 10:00:00', 0)");
    Certificate certificate = open(Certificate.class, new Intent(context, Certificate.class).putExtra("id", 1L).putExtra("type", "plan"));
    certificate.certificateImage.getViewTreeObserver().dispatchOnGlobalLayout();
    assertEquals("For completing Tithes $10", certificate.messageView.getText().toString());
  }

  @Test
  public void aCertificateOpenedWithoutAnIdGoesToThePortalAndShowsNoPlan() {
    Certificate certificate = open(Certificate.class, new Intent(context, Certificate.class));
    // Without an id the certificate finishes at once, starts Portal and leaves certificateData
    // null.
    assertTrue(certificate.isFinishing());
    assertEquals(Portal.class.getName(), shadowOf(certificate).getNextStartedActivity().getComponent().getClassName());
    assertNull(certificate.certificateData);
  }

  @Test
  public void theTimeSpentInASessionIsSavedUnderThatSession() throws Exception {
    PlanAction action = Robolectric.buildActivity(PlanAction.class,
        new Intent(context, PlanAction.class).putExtra("planID", 1L).putExtra("planSessionsID", 1L)).setup().get();
    await(() -> action.currentSession != null);
    // Sets a known start time on the activity record before the session change that saves it.
    action.activityJson.put("dateActivityStart", "2024-01-01 10:00:00");
    action.firstFab.performClick();
    action.firstFab.performClick();
    await(() -> "The Shepherd".equals(action.currentTitle.toString()));
    // The time is recorded as a 'place' activity with ResourceID 9 and ResourceRef 01001001,
    // although the screen has moved on to The Shepherd.
    assertEquals("9 01001001", query("SELECT ResourceID || ' ' || ResourceRef FROM user_activities WHERE ActivityType = 'place'"));
  }

  @Test
  public void aPlanNameWithADollarSignIsShownInTheSessionsTitle() {
    db.execSQL("UPDATE plans SET Title = 'Save $5 Steps' WHERE PlanID = 1");
    PlanSessionView sessions = Robolectric.buildActivity(PlanSessionView.class,
        new Intent(context, PlanSessionView.class).putExtra("planID", 1L)).setup().get();
    await(() -> sessions.sessionAdapter != null);
    assertTrue(sessions.getTitle().toString().contains("Save $5 Steps"));
  }

  @Test
  public void aSessionsBookFetchedFromTheServerShowsItsPage() {
    server = BackendServer.start();
    // Internet sync is off, and the debug server preference points the app at the local
    // BackendServer as host and port without the scheme.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_internet", false)
        .putString("pref_server_debug", server.baseUrl().substring("http://".length())).commit();
    db.execSQL("INSERT INTO plans (PlanID, ResourceID, Title, Overview, ImageBLOB, ImageBLOBType, Ordered, TotalSessions, LanguageID,"
        + " DateAdded, DateUpdated, Tags, DateUpdatedBLOB) VALUES (2, 0, 'Daily Walk', '', X'', '', 1, 1, 200, '2024-01-01', '', '', '')");
    // Plan 2's only session opens part day2.html of resource 2.
    db.execSQL("INSERT INTO plan_sessions (PlanSessionsID, PlanID, SessionNumber, Ordered, ResourceID, Part, Title, Note)"
        + " VALUES (4, 2, 1, 1, 2, 'day2.html', 'Light', '')");
    PlanSessionView sessions = Robolectric.buildActivity(PlanSessionView.class,
        new Intent(context, PlanSessionView.class).putExtra("planID", 2L)).setup().get();
    await(() -> sessions.sessionAdapter != null);
    sessions.backButton.performClick();

    PlanAction action = open(PlanAction.class, shadowOf(sessions).getNextStartedActivity());
    // Waits until the reader frame holds a BookFragment whose progress bar is gone, meaning the
    // fetch is over.
    await(() -> action.getFragmentManager().findFragmentById(R.id.readerFrame) instanceof BookFragment
        && ((BookFragment) action.getFragmentManager().findFragmentById(R.id.readerFrame)).progressBar.getVisibility() == View.GONE);
    BookFragment book = (BookFragment) action.getFragmentManager().findFragmentById(R.id.readerFrame);
    assertEquals(View.GONE, book.contentLayout.getVisibility());
    // The page is loaded from the resource's unzip path with contentLayout hidden.
    assertEquals("file:///" + book.resource.getUnzipPath() + "day2.html", shadowOf(book.webView).getLastLoadedUrl());
  }

  @Test
  public void progressChartsCountTheUserTablesAndListCertificates() throws Exception {
    // Adds one completed plan and one completed test finished in the same month, so each chart has
    // a single bucket with count 1 and none for plans started.
    db.execSQL("INSERT INTO user_plans (PlanID, PercentComplete, CurrentPlansSessionID, DateStart, DateUpdated, DateComplete, Synced)"
        + " VALUES (1, 100, 0, '2024-02-01 10:00:00', '2024-03-05 10:00:00', '2024-03-05 10:00:00', 0)");
    db.execSQL("INSERT INTO user_tests (UserTestID, TestID, Status, TotalPoints, TotalPercent, Progress, DateStart, DateUpdated, DateComplete, Synced)"
        + " VALUES (-1, 1, 2, 20, 100, '{}', '2024-03-01 10:00:00', '2024-03-01 10:00:00', '2024-03-01 10:00:00', 0)");
    Progress progress = Robolectric.buildActivity(Progress.class).setup().get();
    assertEquals("file:///android_asset/html/chart.html", shadowOf(progress.webView).getLastLoadedUrl());

    List<String> sent = new ArrayList<>();
    // Swapping in a web view that records loadUrl captures what the activity sends back, while the
    // bridge is still taken from the view in the layout.
    progress.webView = new WebView(progress) {
      @Override
      public void loadUrl(String url) {
        sent.add(url);
      }
    };
    ProgressJsBridge bridge = (ProgressJsBridge) shadowOf((WebView) progress.findViewById(R.id.webview_fragment))
        .getJavascriptInterface("AndroidFunction");
    // The page's 'loaded' action makes the activity gather the chart data and send it to the page.
    bridge.passObject("{\"action\":\"loaded\",\"object\":{},\"params\":[]}");
    await(() -> !sent.isEmpty());
    String charts = sent.get(0);
    // Each series is a JSON string embedded in the script call, hence the escaped quotes.
    assertTrue(charts, charts.contains("plansCompleted:\"[{\\\"Value\\\":\\\"March 2024\\\",\\\"Count\\\":1}]\""));
    assertTrue(charts, charts.contains("plansStarted:\"[]\""));
    assertTrue(charts, charts.contains("testsCompleted:\"[{\\\"Value\\\":\\\"March 2024\\\",\\\"Count\\\":1}]\""));

    // search_button opens the certificates list, which holds two entries for the one plan and one
    // test.
    progress.findViewById(R.id.search_button).performClick();
    ProgressCertificatesList certificates = open(ProgressCertificatesList.class, shadowOf(progress).getNextStartedActivity());
    await(() -> certificates.adapter != null);
    assertEquals(2, certificates.certificates.size());
  }

  @Test
  public void seriesListShowsASeriesWithItsBooks() {
    SeriesList series = Robolectric.buildActivity(SeriesList.class).setup().get();
    await(() -> series.booksAdapter != null);
    // The title counts one installed series, shown under the name Foundations with two books.
    assertEquals("Series: 1", series.currentTitle.toString());
    assertEquals("Foundations", series.titleView.getText().toString());
    assertEquals(2, series.booksAdapter.getItemCount());
    series.booksRecyclerView.measure(0, 0);
    series.booksRecyclerView.layout(0, 0, 1000, 1000);
    // The first book row's link title begins with 'Introduction Video'.
    assertTrue(((TextView) series.booksRecyclerView.getChildAt(0).findViewById(R.id.linkTitle)).getText().toString()
        .startsWith("Introduction Video"));
  }

  @Test
  public void anEmptySeriesListCanBeSorted() {
    db.execSQL("DELETE FROM series");
    SeriesList series = Robolectric.buildActivity(SeriesList.class).setup().get();
    await(() -> series.titleView.getText().toString().equals(series.getString(R.string.no_series_found)));
    // Sorting an empty list leaves the no-series message in place.
    shadowOf(series).clickMenuItem(R.id.order_title_asc);
    assertEquals(series.getString(R.string.no_series_found), series.titleView.getText().toString());
  }

  @Test
  public void onlyTheCurrentSessionHasThePurpleCentreWhenRowsAreReused() {
    // session 1 of First Steps holds two readings; the user is at the first
    db.execSQL("INSERT INTO plan_sessions VALUES (9, 1, 1, 2, 9, '01002001', 'The Garden', '')");
    // The user's current session is PlanSessionsID 1, so the added row 9 is not current.
    db.execSQL("INSERT INTO user_plans (UserPlansID, PlanID, CurrentPlansSessionID) VALUES (1, 1, 1)");
    PlanSessionView sessions = Robolectric.buildActivity(PlanSessionView.class,
        new Intent(context, PlanSessionView.class).putExtra("planID", 1L)).setup().get();
    await(() -> sessions.sessionAdapter != null);
    // One holder is bound twice, so binding position 1 after position 0 checks that a reused row
    // loses the purple centre of the current session.
    SessionViewHolder row = (SessionViewHolder) sessions.sessionAdapter.createViewHolder(sessions.sessionList, 0);
    sessions.sessionAdapter.bindViewHolder(row, 0);
    assertEquals(context.getColor(R.color.purple_16_80), row.progressView.innerCircleColor);
    sessions.sessionAdapter.bindViewHolder(row, 1);
    assertEquals(context.getColor(R.color.progressBackgroundColor), row.progressView.innerCircleColor);
  }
}
