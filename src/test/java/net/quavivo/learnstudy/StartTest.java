/*
 * Checks how the app starts under Robolectric. Launcher picks Splash, or the Calculator disguise
 * when safety mode is on. The Calculator both computes sums and acts on its codes. On a first run
 * Splash asks for notifications, then offers to import a database or installs the bundled one. All
 * tests share the default preferences through prefs. Splash works off the main thread, so its
 * tests drive the looper through nextStarted or ResourcesTest.await before checking what it
 * started or showed. UnreadableBackup provides a picked file that can be named but not opened.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import app.bible.db.DatabaseHelper;
import net.quavivo.learnstudy.activities.Calculator;
import net.quavivo.learnstudy.activities.Launcher;
import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The program's start: Launcher, the Calculator disguise and a first run of Splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /**
   * The preferences that Launcher, Calculator and Splash read; tests set
   * security_personal_safety_mode here before building an activity.
   */
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());

  /** What a device does when the app's process starts: the manifest's FirebaseInitProvider sets Firebase up from the app's resources. */
  static void startProcess() {
    Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.quavivo.learnstudy.firebaseinitprovider");
  }

  /** Runs the main looper until the activity starts another one (Splash works on a thread, then waits its delay). */
  static Intent nextStarted(Activity activity) {
    // The deadline is 20 seconds. Each round advances the looper clock by 100 ms so delayed posts
    // can run, then getNextStartedActivity is checked again.
    long end = System.currentTimeMillis() + 20000;
    Intent next;
    while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    // Fails, naming the activity, if nothing was started before the deadline.
    assertNotNull("no screen started by " + activity.getLocalClassName(), next);
    return next;
  }

  /**
   * Builds Launcher and returns the screen it started; Launcher must already be finishing by then.
   */
  private Intent launch() {
    Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
    assertTrue(launcher.isFinishing()); // back from the started screen leaves the app
    return shadowOf(launcher).getNextStartedActivity();
  }

  @Test
  public void launcherOpensSplashOrTheCalculatorInSafetyMode() {
    assertEquals(Splash.class.getName(), launch().getComponent().getClassName());
    // The next launch reads the same preferences, so the second Launcher opens Calculator.
    prefs.edit().putBoolean("security_personal_safety_mode", true).commit();
    assertEquals(Calculator.class.getName(), launch().getComponent().getClassName());
  }

  /**
   * Clears the display by pressing DEL (b17) until it is empty, then presses the given keys and
   * returns the display text. This relies on each DEL press shortening a non-empty display.
   */
  private static String type(Calculator calculator, TextView... keys) {
    while (calculator.display.length() > 0) {
      calculator.b17.performClick(); // DEL
    }
    for (TextView key : keys) {
      key.performClick();
    }
    return calculator.display.getText().toString();
  }

  @Test
  public void calculatorComputesAndItsCodesAct() {
    prefs.edit().putBoolean("security_personal_safety_mode", true).commit();
    Calculator c = Robolectric.buildActivity(Calculator.class).setup().get();
    assertEquals("Calculator", c.getSupportActionBar().getTitle().toString()); // no sign of the app
    // 12 + 3 = ; 4 × 2 =
    assertEquals("15.0", type(c, c.b2, c.b3, c.b12, c.b4, c.b18));
    assertEquals("8.0", type(c, c.b5, c.b14, c.b3, c.b18));

    // 333 opens the portal
    type(c, c.b4, c.b4, c.b4, c.b18);
    // Entering 333 and then = starts Portal instead of showing a result.
    assertEquals(Portal.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

    // 777 turns safety mode off and restarts at Launcher
    type(c, c.b8, c.b8, c.b8, c.b18);
    // Entering 777 and then = clears safety mode: the getBoolean default of true must not come
    // back, and the restart goes to Launcher.
    assertFalse(prefs.getBoolean("security_personal_safety_mode", true));
    assertEquals(Launcher.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void calculatorKeepsItsOperandsAndSurvivesEmptyAndPointOnlyEntries() {
    prefs.edit().putBoolean("security_personal_safety_mode", true).commit();
    Calculator c = Robolectric.buildActivity(Calculator.class).setup().get();
    // A lone point adds nothing, so . + 1 = gives 1.0.
    assertEquals("1.0", type(c, c.b11, c.b12, c.b2, c.b18)); // . + 1 =
    // DEL removes the 4 of 34, so the sum is 12 + 3 = 15.0.
    assertEquals("15.0", type(c, c.b2, c.b3, c.b12, c.b4, c.b5, c.b17, c.b18)); // 12 + 34 DEL =
    // The deleted point is typed again to make 1.5, and 1.5 + 1 = 2.5.
    assertEquals("2.5", type(c, c.b2, c.b11, c.b17, c.b11, c.b6, c.b12, c.b2, c.b18)); // 1 . DEL . 5 + 1 =
    // Pressing = on an empty display leaves it empty rather than failing.
    assertEquals("", type(c, c.b18)); // = on an empty display
    // Pressing = after 1 + with no second number keeps the 1 and the +, so typing 2 and = gives 1
    // + 2 = 3.0.
    assertEquals("3.0", type(c, c.b2, c.b12, c.b18, c.b3, c.b18)); // 1 + = 2 =

    // 333 still opens the portal
    type(c, c.b4, c.b4, c.b4, c.b18);
    assertEquals(Portal.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void firstRunAsksForNotificationsThenInstallsTheBundledDatabaseAndOpensRegister() {
    Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
    assertTrue(splash.labelVersion.getText().toString().startsWith("3.0.0.0 ("));

    // the notification permission is asked; once answered the database check runs
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
    // Robolectric records a permission request both as a started ACTION_REQUEST_PERMISSIONS
    // activity and as the last requested permission; the latter is read here for its request code.
    ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    // The answer is fed back by hand. Even a denial lets the start go on, and by then the Bible
    // version preference holds kjv.
    splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("kjv", prefs.getString("pref_bible_version", ""));

    // no database yet: the import prompt; Cancel installs the bundled one
    Dialog prompt = ShadowDialog.getLatestDialog();
    // With no database yet, the prompt_warning dialog offers an import; its negative button
    // installs the bundled database instead.
    assertEquals(splash.getString(R.string.prompt_warning), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

    // Splash starts Register only after its background work and delay, so nextStarted runs the
    // looper until that happens. The file at DatabaseHelper.mainPath is then non-empty.
    assertEquals(Register.class.getName(), nextStarted(splash).getComponent().getClassName());
    assertTrue(new File(DatabaseHelper.mainPath).length() > 0);
    assertTrue(splash.isFinishing());
  }

  @Test
  public void aDeniedNotificationPermissionIsAskedAgainAndTheStartGoesOn() {
    // Robolectric now reports that a rationale should be shown, as it would after an earlier
    // denial.
    shadowOf(ApplicationProvider.getApplicationContext().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
    Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
    ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
    assertNotNull(request);
    // Denied again, Splash still goes on to the same database prompt.
    splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    Dialog prompt = ShadowDialog.getLatestDialog();
    assertEquals(splash.getString(R.string.prompt_warning), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
  }

  /** A picked backup that its provider names as a database file but that cannot be read. */
  public static class UnreadableBackup extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Every query returns one row naming backup.db with size 4096, so the picked file looks like a
     * database.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
      cursor.addRow(new Object[] {"backup.db", 4096L});
      return cursor;
    }
    /**
     * Opening the file always throws FileNotFoundException, so the pick can never be read.
     */
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      throw new FileNotFoundException(uri + " is gone");
    }
    /**
     * The remaining operations do nothing and report no type, no row and a count of zero.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void aBackupThatCannotBeReadShowsTheMissingDatabaseMessage() {
    Robolectric.setupContentProvider(UnreadableBackup.class, "backups");
    Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
    ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
    splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The prompt's positive button started the document picker; its result is handed back by hand
    // with request code 1 and the backup's URI.
    splash.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://backups/backup.db")));

    String missing = splash.getString(R.string.error_missing_db);
    // Splash reports the failure later, so the test waits until messageLabel shows
    // error_missing_db.
    ResourcesTest.await(() -> missing.equals(splash.messageLabel.getText().toString()));
    // The latest start is still the picker, so no screen followed the failed pick.
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(splash).getNextStartedActivity().getAction()); // no screen after the pick
  }
}
