/*
 * Exercises the Settings screen under Robolectric. Each test changes a control, lets Settings save
 * (usually through pause and stop), then checks the result through the code that reads it back:
 * the daily-reading loader, a fresh Settings screen, Launcher, or the alarm receiver and the
 * notification it posts. The database from setUp is read again for the expected daily verse.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.Calculator;
import net.quavivo.learnstudy.activities.Launcher;
import net.quavivo.learnstudy.activities.Settings;
import net.quavivo.learnstudy.models.AlarmNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.model.AppSettings;
import app.shared.BibleReader;

/** The Settings screen: what it saves and the code that reads it back, and the daily reminders. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private SQLiteDatabase db;

  @Before
  public void setUp() {
    db = TestData.installWithUser(context, "");
  }

  /**
   * Runs the work posted to the main looper so that saves and restarts happen before the checks.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void chosenBibleVersionIsTheDailyReadingVersion() {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    // The spinner gets a touch before the new selection, as when a user picks; the false passed to
    // setSelection turns off animation.
    settings.bibleSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    settings.bibleSpinner.setSelection(1, false);
    idle();
    assertEquals("web", ((AppSettings) BibleReader.loadDailyReading(context).currentVersion).name);
  }

  @Test
  public void chosenLanguagesAreStoredAndShownAgain() {
    ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
    Settings settings = controller.get();
    // Ticks item 1 in the language list, as a tap in the multi-choice dialog would.
    settings.languageSpinner.onClick(null, 1, true); // Spanish, listed after the chosen English
    // Pausing and stopping saves the chosen languages as a set of strings.
    controller.pause().stop();
    assertEquals(new HashSet<>(List.of("200", "201")),
        PreferenceManager.getDefaultSharedPreferences(context).getStringSet("pref_languages", null));
    Settings again = Robolectric.buildActivity(Settings.class).setup().get();
    // A fresh Settings screen rebuilds its text from the stored set, with Spanish listed first.
    assertEquals("Spanish (Español), English (English)", again.languageSpinner.buildSelectionText());
  }

  @Test
  public void safetyModeAndItsCodesStartTheCalculatorDisguise() {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    // Three taps on additionalTextRight reveal the hidden safety controls in contentLayout.
    for (int i = 0; i < 3; i++) {
      settings.additionalTextRight.performClick();
    }
    assertEquals(View.VISIBLE, settings.contentLayout.getVisibility());
    settings.calculatorPortal.setText("4242");
    // The switch asks for confirmation. Its positive button turns safety mode on with the code
    // entered above and restarts the app at Launcher.
    settings.safetySwitch.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();

    Intent restart = shadowOf(settings).getNextStartedActivity();
    assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());
    // A Launcher built from the restart intent now opens Calculator, and both the code and the
    // secure-connection flag have been saved.
    Launcher launcher = Robolectric.buildActivity(Launcher.class, restart).setup().get();
    Intent next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Calculator.class.getName(), next.getComponent().getClassName());
    assertEquals("4242", PreferenceManager.getDefaultSharedPreferences(context).getString("security_calculator_portal", null));
    assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("security_additional_secure_connection", false));
  }

  @Test
  public void dailyReadingAlarmOpensBibleViewAtTheDaysVerse() {
    ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
    // Hour 7 is chosen; pause and stop then save it and schedule the reminders, two alarms in all.
    controller.get().timePicker.setCurrentHour(7);
    controller.pause().stop();

    ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
    assertEquals(2, scheduled.size());
    Calendar at = Calendar.getInstance();
    at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
    assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
    Intent alarm = null;
    // The daily-reading alarm is the one whose saved intent carries NOTIFICATION_ID 316. Its
    // intent is handed straight to the receiver below.
    for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
      Intent saved = shadowOf(a.operation).getSavedIntent();
      if (saved.getIntExtra("NOTIFICATION_ID", 0) == 316) {
        alarm = saved;
      }
    }
    new AlarmNotificationReceiver().onReceive(context, alarm);

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(316);
    assertEquals("LEARN_NOTIFICATION_CHANNEL", notification.getChannelId());
    assertTrue(shadowOf(manager).getNotificationChannels().size() > 0);
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(BibleView.class.getName(), open.getComponent().getClassName());
    Calendar today = Calendar.getInstance();
    // Example: in a leap year March 1 is day 61 and becomes 60, as in a common year. February 29
    // is day 60, not above 60, so the next line sets it to 366.
    int day = today.get(Calendar.DAY_OF_YEAR);
    // the readings follow a common year; February 29 reads the 366th
    if (today.getActualMaximum(Calendar.DAY_OF_YEAR) == 366 && day > 60) day--;
    if (today.get(Calendar.MONTH) == Calendar.FEBRUARY && today.get(Calendar.DAY_OF_MONTH) == 29) day = 366;
    // OFFSET day - 1 picks the day-th row in BibleDailyID order; for example, day 60 reads the
    // 60th row.
    String verse = db.compileStatement("SELECT VerseID FROM bible_daily ORDER BY BibleDailyID LIMIT 1 OFFSET "
        + (day - 1)).simpleQueryForString();
    assertEquals(verse, open.getStringExtra("ref"));
  }
}
