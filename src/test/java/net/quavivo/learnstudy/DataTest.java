/*
 * Tests the data layer against real database files: importing a database the user picks from the
 * Splash screen, upgrading a database with an older schema version when DatabaseHelper opens it,
 * and the ids given to favourites created on the device. Each test prepares a database through
 * TestData and changes it with raw SQL. It then reads the result back with single-value queries,
 * joining several columns with || in SQL so that one assertion checks them all.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import app.bible.db.DatabaseHelper;
import app.ui.ObjectBridge;
import app.ui.ResourcesFragment;
import net.quavivo.learnstudy.activities.Overview;
import net.quavivo.learnstudy.activities.ResourcesList;
import net.quavivo.learnstudy.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The data layer: importing a picked database, upgrading an older one, and local rows' ids. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private static String query(SQLiteDatabase db, String sql) {
    // stringForQuery returns the first column of the first row as a string.
    return DatabaseUtils.stringForQuery(db, sql, null);
  }

  @Test
  public void aPickedDatabaseIsImportedAndAnotherFileTypeIsRejected() throws Exception {
    StartTest.startProcess();
    // a backup holding a registered user and a main-package resource marked downloaded
    SQLiteDatabase backup = TestData.installWithUser(app, "2099-12-31 00:00:00");
    // The backup is changed so the import has something to reset: resource 2 is marked downloaded
    // with a file location, and the stored app version code is set to 90.
    backup.execSQL("UPDATE resources SET FileLocation = '2', Downloaded = -1 WHERE ResourceID = 2");
    backup.execSQL("UPDATE config_app SET ItemValue = '90' WHERE Item = 'CurrentAndroidAppVersionCode'");
    backup.close();
    File db = new File(app.getExternalFilesDir(null), "backup.db");
    File txt = new File(app.getExternalFilesDir(null), "backup.txt");
    // The installed main database becomes the backup, copied under a .db name and a .txt name; the
    // main database is then deleted so Splash has none to open.
    Files.copy(new File(DatabaseHelper.mainPath).toPath(), db.toPath());
    Files.copy(db.toPath(), txt.toPath());
    app.deleteDatabase(DatabaseHelper.DATABASE_NAME);

    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Clicking the dialog's positive button must start a document picker; idling runs what the
    // click posted.
    shadowOf(Looper.getMainLooper()).idle();
    // the picker (its result comes back under the request code it was started with)
    Intent pick = shadowOf(splash).getNextStartedActivity();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());

    Uri rejected = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", txt);
    // The result is delivered against the picker intent, so it carries the request code Splash
    // used. The .txt file must be refused with the missing-database message, and no main database
    // may be created.
    shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(rejected));
    assertEquals(splash.getString(R.string.error_missing_db), splash.messageLabel.getText().toString());
    assertEquals(View.VISIBLE, splash.messageLabel.getVisibility());
    assertFalse(new File(DatabaseHelper.mainPath).exists());

    Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", db);
    // The content resolver shadow is given the file's stream for this uri, so the import has bytes
    // to read.
    shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(db)); // the picker hands over the bytes
    shadowOf(splash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    // A valid import goes on to the Overview screen.
    assertEquals(Overview.class.getName(), StartTest.nextStarted(splash).getComponent().getClassName());
    SQLiteDatabase main = SQLiteDatabase.openDatabase(DatabaseHelper.mainPath, null, SQLiteDatabase.OPEN_READONLY);
    // The imported user is kept. Resource 2 is reset to not downloaded and flagged to download,
    // and the version code of 90 is rewritten to 101.
    assertEquals("SERIAL7", query(main, "SELECT Serial FROM users"));
    assertEquals("0 -1", query(main, "SELECT Downloaded || ' ' || ToDownload FROM resources WHERE ResourceID = 2"));
    assertEquals("101", query(main, "SELECT ItemValue FROM config_app WHERE Item = 'CurrentAndroidAppVersionCode'"));
    main.close();
  }

  @Test
  public void anOlderDatabaseIsUpgradedOnOpening() {
    // a version 18 database: no sermon backups table yet, one local sermon, an import logged after the cutoff
    SQLiteDatabase old = TestData.install(app);
    old.execSQL("DROP TABLE user_sermons_backups");
    old.execSQL("INSERT INTO user_sermons (UserSermonID, Title, Content, Meta, Tags) VALUES (-1, 'Grace', 'Saved by grace', '', '')");
    old.execSQL("INSERT INTO log_imports (Description, DateAdded) VALUES ('sync', '2024-05-01 10:00:00')");
    // Setting the version to 18 makes the next open run the upgrade steps starting from 18.
    old.setVersion(18);
    old.close();

    DatabaseHelper helper = new DatabaseHelper(app);
    helper.createDatabase();
    helper.close();
    // getReadableDatabase reopens the helper after close; by then upgraded must be true and the
    // schema must be at version 27.
    SQLiteDatabase db = helper.getReadableDatabase();
    assertTrue(helper.upgraded);
    assertEquals(27, db.getVersion());
    // The upgrade must create user_sermons_backups and copy the local sermon into it, and it must
    // move the sync import row's DateAdded to a fixed value.
    assertEquals("-1 Saved by grace", query(db, "SELECT UserSermonID || ' ' || Content FROM user_sermons_backups"));
    assertEquals("2022-10-22 19:12:00", query(db, "SELECT DateAdded FROM log_imports WHERE Description = 'sync'"));
    helper.close();
  }

  @Test
  public void favouritesAddedOnTheDeviceGetIdsCountingDownFromMinusOne() {
    SQLiteDatabase db = TestData.installWithUser(app, "2099-12-31 00:00:00");
    ResourcesList list = Robolectric.buildActivity(ResourcesList.class).setup().get();
    ResourcesFragment library = (ResourcesFragment) list.getFragmentManager().findFragmentById(R.id.main_container);
    BibleViewTest.waitFor(library.webView, "html/resources.html");
    ObjectBridge bridge = (ObjectBridge) shadowOf(library.webView).getJavascriptInterface("AndroidFunction");
    // Two favourites are added in turn; ids count down from -1, so resource 7 gets -1 and resource
    // 4 gets -2.
    bridge.passObject("{\"action\":\"FAVOURITE_INSERT\",\"object\":{\"id\":7},\"params\":[]}");
    bridge.passObject("{\"action\":\"FAVOURITE_INSERT\",\"object\":{\"id\":4},\"params\":[]}");
    shadowOf(Looper.getMainLooper()).idle();
    // Ordering by id descending makes group_concat list -1 before -2, so one string checks both
    // pairs.
    assertEquals("-1 7,-2 4", query(db, "SELECT group_concat(UserFavouriteID || ' ' || ResourceID) FROM"
        + " (SELECT * FROM user_favourites ORDER BY UserFavouriteID DESC)"));
    db.close();
  }
}
