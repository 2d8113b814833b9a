/*
 * Handles incoming Firebase Cloud Messaging messages. When a message has a data payload, its
 * target lists are checked against the first user record stored on the device, and the message is
 * dropped unless it matches or is flagged for all users. Security-type messages are then queued
 * for PushNotificationWorker. Unless the payload asks for silence, a message's notification part
 * becomes a local notification that opens Splash, with an icon and screen name chosen by subtype.
 * New tokens are only logged.
 */
package net.quavivo.learnstudy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.bible.db.UserDataSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.DeviceRecord;

import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.workers.PushNotificationWorker;

public class LGFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "LGFirebaseMsgService";

    /**
     * called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        String pushNotificationDataType;
        String pushNotificationDataSubtype;
        String pushNotificationDataValue;
        String pushNotificationDataGroupUserIds;
        String pushNotificationDataUserIds;
        String pushNotificationSilent;
        String pushNotificationAllUsers;

        // Set in both branches below; a message without a data payload always gets a visible
        // notification if it has a notification part.
        boolean sendNotification;
        boolean forThisUser;
        if (!remoteMessage.getData().isEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            pushNotificationDataType = remoteMessage.getData().getOrDefault(
                    "PUSH_NOTIFICATION_DATA_TYPE", null);
            pushNotificationDataSubtype = remoteMessage.getData().getOrDefault(
                    "PUSH_NOTIFICATION_DATA_SUBTYPE", null);
            pushNotificationDataValue = remoteMessage.getData().getOrDefault(
                    "PUSH_NOTIFICATION_DATA_VALUE", null);
            pushNotificationDataGroupUserIds = remoteMessage.getData().getOrDefault(
                    "PUSH_NOTIFICATION_DATA_GROUP_USER_IDS", null);
            pushNotificationDataUserIds = remoteMessage.getData().getOrDefault(
                    "PUSH_NOTIFICATION_DATA_USER_IDS", null);
            pushNotificationSilent = remoteMessage.getData().getOrDefault(
                    "PUSH_NOTIFICATION_SILENT", null);
            pushNotificationAllUsers = remoteMessage.getData().getOrDefault(
                    "PUSH_NOTIFICATION_ALL_USERS", null);
            // Missing keys become empty strings so the splits and comparisons below need no null
            // checks; the value key is left as it came and may be null.
            if (pushNotificationDataType == null) pushNotificationDataType = "";
            if (pushNotificationDataSubtype == null) pushNotificationDataSubtype = "";
            if (pushNotificationDataGroupUserIds == null)
                pushNotificationDataGroupUserIds = "";
            if (pushNotificationDataUserIds == null)
                pushNotificationDataUserIds = "";
            // Boolean.parseBoolean accepts only the text true, in any letter case, so a missing or
            // malformed flag leaves silence and all-users off.
            if (pushNotificationSilent == null)
                pushNotificationSilent = "false";
            if (pushNotificationAllUsers == null)
                pushNotificationAllUsers = "false";

            // Splitting an empty string gives one empty element, so an absent list becomes {""},
            // which the matching loops skip through their isEmpty checks.
            String[] groups = pushNotificationDataGroupUserIds.split(",");
            String[] users = pushNotificationDataUserIds.split(",");

            // Check if the notification was intended for this user (or group)
            forThisUser = pushNotificationDataGroupUserIds.isEmpty() &&
                    pushNotificationDataUserIds.isEmpty();

            // With both lists empty the message counts as broadcast. Otherwise it is matched by
            // group, then by user id, then accepted if the stored user has no groups; for example,
            // groups "3,7" against device groups "7" match on 7.
            if (!forThisUser) {
                try {
                    UserDataSync userDataSync = new UserDataSync(getApplicationContext());
                    userDataSync.reopen();
                    ArrayList<DeviceRecord> userList = userDataSync.listUsers();
                    userDataSync.closeHelper();

                    // Get the user (device) groups
                    String[] deviceGroups = userList.get(0).groupsUsers.split(",");

                    // Stops at the first group present on both sides; empty entries on either side
                    // never match.
                    for (String dg : deviceGroups) {
                        for (String g : groups) {
                            if (!dg.isEmpty() && !g.isEmpty() && dg.equals(g)) {
                                forThisUser = true;
                                break;
                            }
                        }
                        if (forThisUser) break;
                    }

                    if (!forThisUser) {
                        long userId = userList.get(0).id;
                        for (String u : users) {
                            // For example, users "12,15" and stored id 15 match. A non-numeric
                            // entry throws, which leaves the search through the catch below.
                            if (!u.isEmpty() && Long.parseLong(u) == userId) {
                                forThisUser = true;
                                break;
                            }
                        }
                    }

                    if (!forThisUser) {
                        // If not found, but no groups set, accept the notification
                        if (userList.get(0).groupsUsers.isEmpty())
                            forThisUser = true;
                    }
                } catch (Exception e) {
                    // Every throwing call here runs while forThisUser is still false, so an empty
                    // user list or bad id leaves it false and the message is dropped unless
                    // flagged for all users.
                    e.printStackTrace();
                }
            }

            // The all-users flag skips the target check entirely; otherwise a message not meant
            // for this device ends here, before any work is queued or notification shown.
            if (!Boolean.parseBoolean(pushNotificationAllUsers)) {
                if (!forThisUser) return;
            }

            // Silent messages still reach the security worker below but show nothing.
            sendNotification = !Boolean.parseBoolean(pushNotificationSilent);

            // Only type, subtype and value become the worker's input data. This runs in addition
            // to the notification, not instead of it.
            if (pushNotificationDataType.equalsIgnoreCase("PUSH_NOTIFICATION_DATA_TYPE_SECURITY")) {
                Map<String, Object> inputData = new HashMap<>();
                inputData.put("PUSH_NOTIFICATION_DATA_TYPE", pushNotificationDataType);
                inputData.put("PUSH_NOTIFICATION_DATA_SUBTYPE", pushNotificationDataSubtype);
                inputData.put("PUSH_NOTIFICATION_DATA_VALUE", pushNotificationDataValue);

                // Enqueue a one-time work request for the worker with the payload as input
                WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(PushNotificationWorker.class)
                        .setInputData(new Data.Builder().putAll(inputData).build())
                        .build());
            }
        } else {
            // A notification-only message is treated as a default announcement, which the switch
            // below maps to that case: no screen name and that case's icon.
            pushNotificationDataType = "PUSH_NOTIFICATION_DATA_TYPE_ANNOUNCEMENT";
            pushNotificationDataSubtype = "PUSH_NOTIFICATION_DATA_TYPE_ANNOUNCEMENT_DEFAULT";
            sendNotification = true;
        }

        // Check if message contains a notification payload.
        if (sendNotification && remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // A message without a notification part shows nothing, even when not silent.
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            String actionUrl = remoteMessage.getNotification().getClickAction();

            Uri actionUri = null;
            if (actionUrl != null) {
                actionUri = Uri.parse(actionUrl);
            }

            Intent intent;
            // Fallback small-icon resource for subtypes whose case sets none, such as unknown ones
            // and the study-guide and reading-plan cases.
            int iconResId = 2131230968;
            String className;

            // The subtype is never null here, since a string switch on null throws. Java picks the
            // matching case wherever default is written, so default runs only for unlisted
            // subtypes; for example LIVE_TEST gives "Tests" and its own icon.
            switch (pushNotificationDataSubtype) {
                default:
                    className = "";
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_ANNOUNCEMENT_DEFAULT":
                case "PUSH_NOTIFICATION_DATA_TYPE_ANNOUNCEMENT_MENTOR":
                    className = "";
                    iconResId = 2131230981;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_MAP":
                    className = "MediaGallery";
                    iconResId = 2131230953;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_DICTIONARY":
                    className = "BibleDictionary";
                    iconResId = 2131230948;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_TEST":
                    className = "Tests";
                    iconResId = 2131231087;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_VIDEO_PLAYLIST":
                    className = "";
                    iconResId = 2131230974;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_AUDIO_PLAYLIST":
                    className = "";
                    iconResId = 2131230940;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_STUDY_GUIDE":
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_READING_PLAN":
                    className = "PlansList";
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_SERIES":
                    className = "SeriesList";
                    iconResId = 2131231081;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_BIBLE_VERSION":
                    className = "BibleView";
                    iconResId = 2131230846;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_BIBLE_AUDIO":
                    className = "BibleView";
                    iconResId = 2131230941;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_RESOURCE":
                    className = "ResourcesList";
                    iconResId = 2131230889;
                    break;
                case "PUSH_NOTIFICATION_DATA_TYPE_LIVE_COMMENTARY":
                    className = "Commentary";
                    iconResId = 2131230943;
                    break;
            }

            // A meeting type overrides whatever the subtype chose.
            if (pushNotificationDataType.equalsIgnoreCase("PUSH_NOTIFICATION_DATA_TYPE_MEETING")) {
                className = "Meetings";
                iconResId = 2131230954;
            }

            // Every notification opens Splash; the screen name travels as the openScreen extra and
            // is left out when empty.
            intent = new Intent(this, Splash.class);
            if (!className.isEmpty()) {
                intent.putExtra("openScreen", className);
            }
            // If Splash is already in the task, activities above it are closed before it receives
            // this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Extras do not distinguish PendingIntents, so request code 0 makes every notification
            // share one; FLAG_UPDATE_CURRENT replaces its extras with this openScreen.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = getString(2131886297);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(iconResId);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(body);
            notificationBuilder.setAutoCancel(true);
            // Default sound, vibration and lights
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registering an existing channel id again does not reset the user's settings for
                // that channel.
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        getString(2131886298), NotificationManager.IMPORTANCE_DEFAULT));
            }

            // The fixed id 0 makes each new message replace the previous message's notification.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    @Override
    public final void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }
}
