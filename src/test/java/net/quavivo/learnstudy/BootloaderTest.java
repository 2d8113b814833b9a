/*
 * Drives the Bootloader maintenance screen. setUp installs a database with a user and builds the
 * activity. run types SQL into the input field, clicks button1 and reads what the title view then
 * shows. repair clicks button8 and waits until that button is enabled again. The tests check how
 * query output is formatted, how an unknown shortcut is reported, and that repair restores a
 * dropped column and resolves two rows for the same resource.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;

import net.quavivo.learnstudy.activities.Bootloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The maintenance screen: the SQL console and the database repair. */
@RunWith(RobolectricTestRunner.class)
public class BootloaderTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private SQLiteDatabase db;
  private Bootloader bootloader;

  @Before
  public void setUp() {
    db = TestData.installWithUser(context, "");
    bootloader = Robolectric.buildActivity(Bootloader.class).setup().get();
  }

  private String run(String sql) {
    bootloader.inputField.setText(sql);
    bootloader.button1.performClick();
    // titleView is read right after the click, so the console is expected to finish synchronously.
    // Each result row prints as Column = value lines followed by a blank line.
    return bootloader.titleView.getText().toString();
  }

  private void repair() {
    bootloader.button8.performClick();
    long end = System.currentTimeMillis() + 20000;
    // button8 stays disabled while the repair runs; the loop advances the main looper 50 ms at a
    // time until the button is enabled or 20 seconds of wall time pass, and it does not fail on
    // timeout.
    while (!bootloader.button8.isEnabled() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  @Test
  public void queryResultIsShown() {
    assertEquals("FirstName = Ann\nLastName = Reader\n\n", run("SELECT FirstName, LastName FROM users"));
    // Statements separated by a semicolon each run; a batch without a query reports how many ran
    // instead of rows.
    assertEquals("Queries run (2)", run("UPDATE users SET FirstName = 'Anne'; DELETE FROM user_notes"));
    assertEquals("FirstName = Anne\n\n", run("select FirstName from users"));
  }

  @Test
  public void unknownShortcutIsReportedAndTheButtonComesBack() {
    // Input starting with # is taken as a shortcut name; an unknown one is echoed in the error
    // text and the run button is enabled again.
    assertEquals("Query errors: \n#nosuch\n", run("#nosuch"));
    assertTrue(bootloader.button1.isEnabled());
  }

  @Test
  public void repairAddsAMissingColumn() {
    // The console itself drops the column, so repair must detect that Poster is missing on
    // user_support and add it back.
    run("ALTER TABLE user_support DROP COLUMN Poster");
    repair();
    assertEquals("The database was updated.", bootloader.titleView.getText().toString());
    Cursor columns = db.rawQuery("SELECT name FROM pragma_table_info('user_support') WHERE name = 'Poster'", null);
    assertTrue(columns.moveToFirst());
    columns.close();
  }

  @Test
  public void repairKeepsTheServerCopyOfASyncedLocalBookmark() {
    // Two rows for ResourceID 2 are both marked Synced -1, one with id -1 and one with id 17;
    // after repair only the row with id 17 may remain.
    run("INSERT INTO user_bookmarks (UserBookmarkID, ResourceID, Synced) VALUES (-1, 2, -1); INSERT INTO user_bookmarks (UserBookmarkID, ResourceID, Synced) VALUES (17, 2, -1)");
    repair();
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "user_bookmarks", "ResourceID = 2"));
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "user_bookmarks", "UserBookmarkID = 17"));
  }
}
