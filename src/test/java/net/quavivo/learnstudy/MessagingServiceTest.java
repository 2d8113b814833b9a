/*
 * Feeds Firebase RemoteMessages straight into LGFirebaseMessagingService.onMessageReceived and
 * checks what follows. Whether a notification is posted depends on the message's group and user id
 * lists matched against the installed user. The notification's content intent opens Splash with an
 * openScreen extra chosen by message type. A security message instead runs PushNotificationWorker,
 * which sets the personal safety preference and starts Launcher. setUp gives the user groups 3 and
 * 9 and creates the service once per test.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import net.quavivo.learnstudy.activities.Launcher;
import net.quavivo.learnstudy.activities.Splash;
import net.quavivo.learnstudy.services.LGFirebaseMessagingService;
import net.quavivo.learnstudy.workers.PushNotificationWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: targeting against this device's user, the notification, and the security worker. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private LGFirebaseMessagingService service;
  private NotificationManager notifications;

  @Before
  public void setUp() {
    // Every users row gets GroupsUsers '3,9', the list that a message's group ids are compared
    // with.
    TestData.installWithUser(context, "").execSQL("UPDATE users SET GroupsUsers = '3,9'");
    service = Robolectric.setupService(LGFirebaseMessagingService.class);
    notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Builds one message: the gcm.n.* keys give RemoteMessage a notification title and body, and the
   * PUSH_NOTIFICATION_DATA_* keys carry type, subtype, value and comma-separated group and user id
   * lists.
   */
  private void receive(String type, String subtype, String value, String groups, String users) {
    service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
        .addData("gcm.n.e", "1").addData("gcm.n.title", "New test").addData("gcm.n.body", "Try the new test")
        .addData("PUSH_NOTIFICATION_DATA_TYPE", type).addData("PUSH_NOTIFICATION_DATA_SUBTYPE", subtype)
        .addData("PUSH_NOTIFICATION_DATA_VALUE", value)
        .addData("PUSH_NOTIFICATION_DATA_GROUP_USER_IDS", groups).addData("PUSH_NOTIFICATION_DATA_USER_IDS", users)
        .build());
  }

  @Test
  public void messageForThisUsersGroupOrIdIsShownAndOpensSplashAtItsScreen() {
    receive("PUSH_NOTIFICATION_DATA_TYPE_LIVE", "PUSH_NOTIFICATION_DATA_TYPE_LIVE_TEST", "", "4", "8");
    // Group 4 and user 8 do not match this device's user, so nothing is posted and notification id
    // 0 stays empty.
    assertNull(shadowOf(notifications).getNotification(0));

    // Adding 7 to the user list is enough for the message to show although group 4 still does not
    // match, so either list can select the user.
    receive("PUSH_NOTIFICATION_DATA_TYPE_LIVE", "PUSH_NOTIFICATION_DATA_TYPE_LIVE_TEST", "", "4", "8,7");
    Notification shown = shadowOf(notifications).getNotification(0);
    assertEquals("New test", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(context.getString(R.string.push_channel_id), shown.getChannelId());
    // getSavedIntent recovers the Intent wrapped in the PendingIntent so its target and extras can
    // be checked.
    Intent open = shadowOf(shown.contentIntent).getSavedIntent();
    assertEquals(Splash.class.getName(), open.getComponent().getClassName());
    // The LIVE_TEST subtype leads to the Tests screen.
    assertEquals("Tests", open.getStringExtra("openScreen"));

    // A meeting message matched only through group 9, with no user ids, is posted under id 0 too,
    // and its intent opens Meetings.
    receive("PUSH_NOTIFICATION_DATA_TYPE_MEETING", "", "", "9", "");
    open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
    assertEquals("Meetings", open.getStringExtra("openScreen"));
  }

  @Test
  public void securityMessageRunsTheWorkerThatTurnsOnSafetyMode() throws Exception {
    // The test WorkManager runs enqueued work synchronously, so the worker has finished when
    // onMessageReceived returns.
    WorkManagerTestInitHelper.initializeTestWorkManager(context);
    receive("PUSH_NOTIFICATION_DATA_TYPE_SECURITY", "PUSH_NOTIFICATION_DATA_TYPE_SECURITY_SAFETY_MODE", "true", "", "7");

    // Work is looked up by a tag equal to the worker's class name.
    List<WorkInfo> runs = WorkManager.getInstance(context).getWorkInfosByTag(PushNotificationWorker.class.getName()).get();
    assertEquals(WorkInfo.State.SUCCEEDED, runs.get(0).getState());
    assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("security_personal_safety_mode", false));
    // The worker starts Launcher from the application context, so the started activity is read
    // from the application's shadow.
    assertEquals(Launcher.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
  }
}
