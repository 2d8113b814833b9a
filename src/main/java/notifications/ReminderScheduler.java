/*
 * Reads the stored reminder time and registers a repeating daily alarm for each id in
 * NOTIFICATION_IDS, each as a broadcast carrying its id as an extra. Nothing is scheduled until a
 * time has been stored. Calling again replaces the earlier alarms, because each pending intent
 * uses its id as request code with FLAG_UPDATE_CURRENT.
 */
package notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

import net.quavivo.learnstudy.models.AlarmNotificationReceiver;

/**
 * Sets the daily alarms at the time in pref_notification_time ("H:m"): the study reminder (30) and
 * the daily reading (316), both received by AlarmNotificationReceiver.
 */
public final class ReminderScheduler {
  /**
   * Each id also serves as a request code, which keeps the two pending intents distinct.
   */
  public static final int[] NOTIFICATION_IDS = {30, 316};
  public final Context context;

  public ReminderScheduler(Context context) {
    this.context = context;
  }

  public void scheduleReminder() {
    String time = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_notification_time", null);
    if (time == null) {
      return;
    }
    // "7:30" splits into hour 7 and minute 30; a value without ':' or with non-digits throws.
    String[] parts = time.split(":");
    Calendar next = Calendar.getInstance();
    next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
    next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
    next.set(Calendar.SECOND, 0);
    next.set(Calendar.MILLISECOND, 0);
    // A time already passed today moves to tomorrow: at 9:00, a stored 7:30 first fires the next
    // day at 7:30.
    if (next.getTimeInMillis() <= System.currentTimeMillis()) {
      next.add(Calendar.DAY_OF_MONTH, 1);
    }
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    for (int id : NOTIFICATION_IDS) {
      Intent intent = new Intent(context, AlarmNotificationReceiver.class).putExtra("NOTIFICATION_ID", id);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // RTC_WAKEUP wakes the device, and the alarm then repeats every INTERVAL_DAY.
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
  }
}
