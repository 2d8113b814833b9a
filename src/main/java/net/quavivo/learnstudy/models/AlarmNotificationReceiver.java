/*
 * Turns an alarm broadcast into a posted notification, choosing its content from the integer
 * "NOTIFICATION_ID" extra. Id 30 gives a reminder that opens Sync. Id 316 loads the daily reading
 * through BibleReader, shows its reference and verse text, and opens BibleView at the current
 * verse. Any other id opens Splash with an empty title and text. The chosen intent is wrapped in a
 * PendingIntent, the notification is built with high priority and auto-cancel, the channel is
 * created on Android O and later, and the notification is posted under the same id.
 */
package net.quavivo.learnstudy.models;

import androidx.core.app.NotificationCompat;

import app.model.Verse;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

import app.shared.BibleReader;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.activities.Sync;

public class AlarmNotificationReceiver extends BroadcastReceiver {

    /**
     * Overwritten on every broadcast. The rest of onReceive reads the context through this field.
     */
    public Context context;

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.context = context;

        // Get notification ID
        Bundle extras = intent.getExtras();
        // getInt returns 0 when the key is missing, and 0 falls to the default branch.
        int notificationID = extras.getInt("NOTIFICATION_ID");
        String title = "";
        String message = "";
        int icon;

        // Set notification title, message and icon depending on notification type
        Intent notificationIntent;
        switch (notificationID) {
            case 30:
                title = context.getString(R.string.reminder);
                message = context.getString(R.string.reminder_message);
                notificationIntent = new Intent(context, Sync.class);
                icon = R.drawable.upgrade;
                break;

            case 316:
                String reference;
                BibleReader dailyReading;
                try {
                    // Any exception while loading or formatting leaves message empty, because it
                    // is assigned only after the loop, and uses the fallback reference.
                    dailyReading = BibleReader.loadDailyReading(context);
                    StringBuilder builder = new StringBuilder();
                    builder.append(dailyReading.formatReference());
                    builder.append(System.getProperty("line.separator"));

                    // add verses to text
                    for (Verse v : (ArrayList<Verse>) dailyReading.verses) {
                        builder.append(Verse.stripMarkup(v.text));
                    }
                    message = builder.toString();
                    reference = ((Verse) dailyReading.currentVerse).id;
                } catch (Exception e) {
                    e.printStackTrace();
                    reference = "01001001";
                }
                title = context.getString(R.string.daily_reading);
                notificationIntent = new Intent(context, BibleView.class);
                notificationIntent.putExtra("ref", reference);
                icon = R.drawable.alarm; // alarm icon
                break;

            default:
                notificationIntent = new Intent(context, Splash.class);
                icon = R.drawable.alarm;
                break;
        }

        // Set notification id
        notificationIntent.putExtra("NOTIFICATION_ID", notificationID);

        // Show notification
        NotificationManager notifier = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses request code 0, so with FLAG_UPDATE_CURRENT a new notification
        // that opens the same activity updates the extras of the existing PendingIntent. Android
        // 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent itemPendingIntent = PendingIntent.getActivity(
                this.context, // context
                0, // request code (not used)
                notificationIntent, // intent
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT // flags
        );

        // Build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, "LEARN_NOTIFICATION_CHANNEL");
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message); // Text to show when notification is expanded
        notificationBuilder.setStyle(style);
        notificationBuilder.setContentIntent(itemPendingIntent);

        // Important/custom settings
        notificationBuilder.setCategory(Notification.CATEGORY_REMINDER);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setAutoCancel(true);

        // Build notification and post it
        Notification note = notificationBuilder.build();
        // Channels exist only from API 26. Creating a channel whose id already exists keeps the
        // user's settings for it, so repeating this on every broadcast does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifier.createNotificationChannel(new NotificationChannel("LEARN_NOTIFICATION_CHANNEL",
                    context.getString(R.string.reminder), NotificationManager.IMPORTANCE_HIGH));
        }
        // Posting again with the same id replaces the earlier notification of that type.
        notifier.notify(notificationID, note);
    } // END: onReceive()

}
