/*
 * Drives the registration and sync screens under Robolectric against a BackendServer started for
 * each test on loopback, then checks the local database, the server's recorded uploads and
 * WorkManager's queue. Each test seeds main.db through TestData, opens a screen, points its server
 * field at the local server, and taps the control that starts a sync. runSync then releases the
 * one-time SyncWorker the screen enqueued, so it runs on the synchronous executor. await polls a
 * condition while draining the main looper, and count reads a single number back through a fresh
 * read-only connection. WorkManager must be initialised in setUp before any screen enqueues work.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.bible.db.DatabaseHelper;
import app.commentary.AppUtils;
import app.ui.EbookFragment;
import app.ui.PlayerFragment;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.RegisterSync;
import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.activities.Sync;
import net.quavivo.learnstudy.workers.SyncWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendServer;

/** Registration and synchronisation against the backend stand-in (stubs/) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
  private Context context;
  /**
   * Replaced partway through resourcesThatArriveBySyncHaveTheirCategoryAndOpenInTheirReaders, so
   * tearDown stops whichever instance is current.
   */
  private BackendServer server;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    // A SynchronousExecutor runs an enqueued worker on the calling thread once its constraints are
    // met, which lets runSync finish a whole sync before the assertions; it has to be installed
    // before any screen calls WorkManager.getInstance.
    WorkManagerTestInitHelper.initializeTestWorkManager(context,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    // A new server for each test keeps uploads() limited to what that test's sync sent.
    server = BackendServer.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void registrationIsRefusedByTheServer() throws Exception {
    // Only the bundled data is needed, so the connection is closed at once; no user row is
    // inserted, which the final count of zero relies on.
    TestData.install(context).close();
    Register register = Robolectric.buildActivity(Register.class).setup().get();
    // Three taps on the link text switch the screen into the debug mode that the toast below
    // confirms, before the server field is edited.
    for (int i = 0; i < 3; i++) {
      register.linkText.performClick();
    }
    assertEquals("Debug mode", ShadowToast.getTextOfLatestToast());
    pointAtServer(register.serverInput);
    register.nameInput.setText("ab12");
    register.codeInput.setText("x9");
    // Waiting until the cancel button is enabled again waits for the serial check to end, whose
    // result is the invalid-serial title.
    register.cancelButton.performClick();
    await(() -> register.cancelButton.isEnabled());
    assertEquals(register.getString(R.string.invalid_serial_number_used), register.titleText.getText().toString());

    // After the refused serial, the name fields and submit still post a registration; the server's
    // refusal lands in the title behind the author_error prefix, with the serial upper-cased from
    // ab12 to AB12.
    register.firstInput.setText("Ann");
    register.secondInput.setText("Reader");
    register.submitButton.performClick();
    await(() -> register.titleText.getText().toString().startsWith(register.getString(R.string.author_error)));
    assertEquals("Registration failed: Serial AB12 cannot be registered on this server.", register.titleText.getText().toString());
    // A refused registration must leave users empty.
    assertEquals(0, count("SELECT COUNT(*) FROM users"));
  }

  @Test
  public void fullSyncFromRegisterSyncImportsUploadsAndStartsAgain() throws Exception {
    SQLiteDatabase db = TestData.installWithUser(context, "2099-12-31 00:00:00");
    // With GroupsUsers and resources emptied, the full import shows as the eight resource rows
    // counted below; the note with id -1 and Synced 0 is a local change that has to be uploaded.
    db.execSQL("UPDATE users SET GroupsUsers = ''");
    db.execSQL("DELETE FROM resources");
    db.execSQL("INSERT INTO user_notes (UserNoteID, ResourceID, Note, Synced) VALUES (-1, 9, 'Read Genesis 1', 0)");
    db.close();
    RegisterSync screen = Robolectric.buildActivity(RegisterSync.class).setup().get();
    pointAtServer(screen.serverInput);
    // On this screen the back button starts the sync; when it ends the screen finishes and starts
    // Splash.
    screen.findViewById(R.id.back_button).performClick();
    runSync();
    await(screen::isFinishing);

    assertEquals(Splash.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertEquals(8, count("SELECT COUNT(*) FROM resources"));
    assertEquals(3, count("SELECT DownloadedVerses FROM bible_versions WHERE BibleVersionID = 'asv'"));
    // The asv version takes the server's DateAdded, and dictionary and commentary version 2 gain 2
    // and 1 rows.
    assertEquals(1, count("SELECT COUNT(*) FROM bible_versions WHERE BibleVersionID = 'asv' AND DateAdded = '2025-03-01 00:00:00'"));
    assertEquals(2, count("SELECT COUNT(*) FROM dictionary WHERE DictionaryVersionID = 2"));
    assertEquals(1, count("SELECT COUNT(*) FROM commentary WHERE CommentaryVersionID = 2"));
    // count returns the first column of the first row, so here it yields the Synced value itself:
    // -1 once the note has gone up.
    assertEquals(-1, count("SELECT Synced FROM user_notes WHERE UserNoteID = -1"));
    // uploads() holds one entry per upload the server received; exactly one is expected, carrying
    // the note text.
    List<String> uploads = server.uploads();
    assertEquals(1, uploads.size());
    assertTrue(uploads.get(0).contains("Read Genesis 1"));
    // After the sync a single entry remains under the unique name SYNC_WORK, the work runSync
    // leaves alone.
    assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("SYNC_WORK").get().size());
  }

  @Test
  public void aSyncAfterAUserResetImportsOnlyTheUserTables() throws Exception {
    SQLiteDatabase db = TestData.installWithUser(context, "2099-12-31 00:00:00");
    db.execSQL("DELETE FROM news");
    db.close();
    // With reset_user set, only the user tables are imported, so the news table emptied above
    // stays empty.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("reset_user", true).commit();
    RegisterSync screen = Robolectric.buildActivity(RegisterSync.class).setup().get();
    pointAtServer(screen.serverInput);
    screen.findViewById(R.id.back_button).performClick();
    runSync();
    await(screen::isFinishing);

    assertEquals(0, count("SELECT COUNT(*) FROM news"));
  }

  @Test
  public void syncFromSyncScreenImportsTheChangesSinceTheLastImport() throws Exception {
    SQLiteDatabase db = TestData.installWithUser(context, "2099-12-31 00:00:00");
    // A group membership of 1 and an earlier row in log_imports make this sync fetch only the
    // changes since that logged import.
    db.execSQL("UPDATE users SET GroupsUsers = '1'");
    db.execSQL("INSERT INTO log_imports (Description, DateAdded) VALUES (?, ?)", new Object[] {"9 records imported", "2024-06-01 00:00:00"});
    db.close();
    Sync screen = Robolectric.buildActivity(Sync.class).setup().get();
    // The label counts the time since the newest log_imports row, in days for the old row seeded
    // here.
    assertTrue(screen.lastImportLabel.getText().toString().endsWith(screen.getString(R.string.days) + " ago"));
    pointAtServer(screen.urlInput);
    screen.findViewById(R.id.selector_button).performClick();
    runSync();
    TextView message = screen.findViewById(R.id.contentMessage);
    await(() -> message.getText().toString().equals(screen.getString(R.string.msg_sync_complete)));

    // Resource 12 arrives, resource 11 is absent, and resource 2 now has an overview starting with
    // Forty.
    assertEquals(1, count("SELECT COUNT(*) FROM resources WHERE ResourceID = 12"));
    assertEquals(0, count("SELECT COUNT(*) FROM resources WHERE ResourceID = 11"));
    assertEquals(1, count("SELECT COUNT(*) FROM resources WHERE ResourceID = 2 AND Overview LIKE 'Forty%'"));
    // The sync adds its own log_imports row, so the next Sync screen counts minutes from it rather
    // than days.
    assertEquals(2, count("SELECT COUNT(*) FROM log_imports"));
    Sync again = Robolectric.buildActivity(Sync.class).setup().get();
    assertTrue(again.lastImportLabel.getText().toString().endsWith(again.getString(R.string.minutes) + " ago"));
  }

  @Test
  public void resourcesThatArriveBySyncHaveTheirCategoryAndOpenInTheirReaders() throws Exception {
    // the server also holds an e-book and an audio resource of our own, each in a category
    Path stubs = Paths.get("stubs"), own = Files.createTempDirectory("stubs");
    // The server reads its data from the folder named by stubs.dir, so a copy of backend.sql with
    // two more resources (13, an e-book zip, and 14, an mp3) and their category rows gives this
    // test its own catalogue without changing the shared stubs folder.
    Files.writeString(own.resolve("backend.sql"), Files.readString(stubs.resolve("backend.sql"))
        + "INSERT INTO resources VALUES (13, 1, 2, 1, 'Letters to Timothy', 'Readings', 'Two readings.', '', 200, '3', 'application/x-zip-compressed', -1, '#letters', 0, -1, '2025-06-01 00:00:00', '2025-06-01 00:00:00');\n"
        + "INSERT INTO resources VALUES (14, 3, 2, 1, 'Psalm 1 (Audio)', 'Read aloud', 'Psalm 1 read aloud.', '19001001', 200, '3', 'audio/mp3', -1, '#audio', 0, -1, '2025-06-01 00:00:00', '2025-06-01 00:00:00');\n"
        + "INSERT INTO resources_categories VALUES (12, 13, 2, '2025-06-01 00:00:00');\nINSERT INTO resources_categories VALUES (13, 14, 1, '2025-06-01 00:00:00');\n");
    // Both e-books, 12 and 13, get the file parts of book 12, so each has something to open in the
    // reader.
    for (String book : new String[] {"12", "13"}) {
      Files.createDirectories(own.resolve("files/" + book));
      for (File part : stubs.resolve("files/12").toFile().listFiles()) Files.copy(part.toPath(), own.resolve("files/" + book + "/" + part.getName()));
    }
    // The audio resource reuses the mp3 of resource 6 under its own id.
    Files.copy(stubs.resolve("files/6.mp3"), own.resolve("files/14.mp3"));
    // The property is read when the server starts, so the running server is stopped and started
    // again with it set, then it is cleared so later tests' servers use the default folder.
    server.stop();
    System.setProperty("stubs.dir", own.toString());
    server = BackendServer.start();
    System.clearProperty("stubs.dir");
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_internet", false)
        .putString("pref_server_debug", server.baseUrl().substring("http://".length())).commit();
    SQLiteDatabase db = TestData.installWithUser(context, "2099-12-31 00:00:00");
    db.execSQL("UPDATE users SET GroupsUsers = '1'");
    db.execSQL("INSERT INTO log_imports (Description, DateAdded) VALUES (?, ?)", new Object[] {"9 records imported", "2024-06-01 00:00:00"});
    db.close();
    Sync screen = Robolectric.buildActivity(Sync.class).setup().get();
    screen.findViewById(R.id.selector_button).performClick();
    runSync();
    TextView message = screen.findViewById(R.id.contentMessage);
    await(() -> message.getText().toString().equals(screen.getString(R.string.msg_sync_complete)));

    // count returns the category id itself here: resource 12 belongs to category 1, and resource
    // 11 has no category row.
    assertEquals(1, count("SELECT ResourceCategoryID FROM resources_categories WHERE ResourceID = 12"));
    assertEquals(0, count("SELECT COUNT(*) FROM resources_categories WHERE ResourceID = 11"));
    // The search messages fill asynchronously, hence the await before the first is read.
    List<String> sent = ResourcesTest.search(ResourcesTest.library(new Intent()), "", 2);
    await(() -> !sent.isEmpty());
    assertTrue(sent.get(0).contains("\"Title\":\"Letters to Timothy\"") && !sent.get(0).contains("Psalm 1"));
    // Each e-book must load html/ebook.html in its WebView, and the audio resource must open the
    // player showing its title.
    for (long book : new long[] {12, 13}) {
      EbookFragment ebook = ResourcesTest.reader(book);
      await(() -> ebook.webView != null);
      BibleViewTest.waitFor(ebook.webView, "html/ebook.html");
    }
    PlayerFragment player = ResourcesTest.reader(14);
    await(() -> player.titleView.getText().toString().equals("Psalm 1 (Audio)"));
  }

  @Test
  public void offlineSyncShowsTheMessageAndEnqueuesNothing() throws Exception {
    TestData.installWithUser(context, "2099-12-31 00:00:00").close();
    // With no active network the sync screen has to report that the internet is unavailable.
    shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    Sync screen = Robolectric.buildActivity(Sync.class).setup().get();
    screen.findViewById(R.id.data_usage_button).performClick();
    screen.findViewById(R.id.selector_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(context.getString(R.string.internet_unavailable), ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, screen.urlInput.getVisibility());
    // No work tagged SyncWorker exists at all, neither a one-time sync nor the periodic entry.
    assertTrue(WorkManager.getInstance(context).getWorkInfosByTag(SyncWorker.class.getName()).get().isEmpty());
  }

  /** The user's edit of a server field: the app's own address, on the stand-in's host. */
  private void pointAtServer(EditText field) {
    // Only the app's base URL inside the field's text is swapped for the server's, so any path
    // after it is kept; a field that does not contain the base URL is left as it was.
    field.setText(field.getText().toString().replace(AppUtils.getBaseUrl(context), server.baseUrl()));
  }

  /** The network is there: the one-time sync the dialog enqueued runs. */
  private void runSync() throws Exception {
    // Draining the main looper first lets the screen's enqueue calls run.
    shadowOf(Looper.getMainLooper()).idle();
    WorkManager workManager = WorkManager.getInstance(context);
    // SYNC_WORK must already hold an entry, else get(0) throws.
    UUID periodic = workManager.getWorkInfosForUniqueWork("SYNC_WORK").get().get(0).getId();
    for (WorkInfo info : workManager.getWorkInfosByTag(SyncWorker.class.getName()).get()) {
      // Every other SyncWorker-tagged entry is the one-time sync; marking its constraints met runs
      // it at once on the synchronous executor, while the SYNC_WORK entry is left alone.
      if (!info.getId().equals(periodic)) {
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(info.getId());
      }
    }
  }

  private static long count(String sql) {
    // A fresh read-only connection for each call sees what the app has committed; longForQuery
    // returns the first column of the first row and throws when the query returns no row.
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.mainPath, null, SQLiteDatabase.OPEN_READONLY)) {
      return DatabaseUtils.longForQuery(db, sql, null);
    }
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    // Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper after each sleep so
    // that posted results arrive; the final assert fails the test if the condition never holds.
    for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void aSyncDialogThatTheSystemRecreatesStillSyncs() throws Exception {
    TestData.installWithUser(context, "2099-12-31 00:00:00").close();
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_internet", false)
        .putString("pref_server_debug", server.baseUrl().substring("http://".length())).commit();
    // The controller is kept so the activity can be recreated after the sync dialog has opened, as
    // the system does.
    ActivityController<Sync> controller = Robolectric.buildActivity(Sync.class).setup();
    controller.get().findViewById(R.id.selector_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    controller.recreate();
    runSync();
    // After recreate, controller.get() returns the new activity, whose message must still reach
    // sync complete.
    TextView message = controller.get().findViewById(R.id.contentMessage);
    await(() -> message.getText().toString().equals(context.getString(R.string.msg_sync_complete)));
  }
}
