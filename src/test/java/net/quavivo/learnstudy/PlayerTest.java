/*
 * Robolectric tests drive the audio player through real activities and a real MusicService
 * instance. setUp installs the test data, gives the bundled track a 3000 ms duration in both media
 * shadows, binds MusicService so the media browsers connect to it, and pulls the framework session
 * callback into the static session field. The three nested shadows keep the session flags and pass
 * controller transport calls, commands and media-button events straight to that callback, so
 * controller calls reach the service in-process. Tests poll the playback state through state() and
 * waitFor, then check the notification, the fragment's views and the stored database rows.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;

import androidx.media.MediaBrowserServiceCompat;
import androidx.test.core.app.ApplicationProvider;

import app.bible.db.DatabaseHelper;
import app.notification.PlaybackCallback;
import app.ui.PlayerFragment;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.quavivo.learnstudy.activities.PlanAction;
import net.quavivo.learnstudy.activities.ResourceView;
import net.quavivo.learnstudy.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.BackendServer;

/** The audio player of a plan session: PlayerFragment, MusicService and its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayerTest.RoutedSession.class, PlayerTest.RoutedControls.class, PlayerTest.RoutedController.class})
public class PlayerTest {

  /** The session callback that the system's media session service would call; set per test. */
  static MediaSession.Callback session;

  /**
   * These stand in for the system's media session service, which Robolectric lacks: it keeps the
   * session's flags and routes a controller's calls to the session's callback.
   */
  @Implements(MediaSession.class)
  public static class RoutedSession extends ShadowMediaSession {
    /**
     * Static so the controller shadow, a separate object, can read what the session shadow stored;
     * the last setFlags call of any session wins.
     */
    static long flags;

    @Implementation protected void setFlags(int sessionFlags) { flags = sessionFlags; }
  }

  // Each call goes to the callback that setUp placed in session; before setUp has run, session is
  // null and these calls would throw.
  @Implements(MediaController.TransportControls.class)
  public static class RoutedControls {
    @Implementation protected void prepare() { session.onPrepare(); }
    @Implementation protected void play() { session.onPlay(); }
    @Implementation protected void pause() { session.onPause(); }
  }

  @Implements(MediaController.class)
  public static class RoutedController extends ShadowMediaController {
    /**
     * Controller code that checks the flags sees exactly what the session last set.
     */
    @Implementation protected long getFlags() { return RoutedSession.flags; }

    /**
     * The command, its arguments and the result receiver reach the callback unchanged.
     */
    @Implementation protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
      session.onCommand(command, args, cb);
    }

    /**
     * The key event is wrapped in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT, the form
     * onMediaButtonEvent takes, and the callback's answer is returned as whether the event was
     * handled.
     */
    @Implementation protected boolean dispatchMediaButtonEvent(KeyEvent event) {
      return session.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
    }
  }

  private Application app;
  private MusicService service;

  @Before
  public void setUp() {
    app = ApplicationProvider.getApplicationContext();
    // Psalm 23 (resource 5, plan 1 session 2) is a bundled file: assets/resources/5.mp3
    TestData.install(app).close();
    // The same path is used as the key for both media shadows below, so it must match the path the
    // player opens.
    String file = app.getFilesDir().getPath() + "/unzip/5/5.mp3";
    // Robolectric decodes no media, so the duration the player reads has to be registered for this
    // file.
    ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    // MediaInfo takes a duration of 3000 ms and a preparation delay of 0, so the track prepares at
    // once and ends after 3 s of looper time, which the end-of-track test relies on.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
    // The service that the media browsers bind to
    service = Robolectric.buildService(MusicService.class).create().get();
    // Binding to MusicService now hands back this instance's browser binder, so the fragment's
    // media browser talks to the same service the tests inspect.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
        service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    // The framework session keeps its callback inside a handler object; the first lookup gets that
    // handler, and the second gets the callback it holds.
    Object handler = ReflectionHelpers.getField(service.mediaSessionCompat.getMediaSession(), "mCallback");
    session = ReflectionHelpers.getField(handler, "mCallback");
  }

  private int state() {
    PlaybackStateCompat state = service.mediaSessionCompat.getController().getPlaybackState();
    // Before the session publishes any state this reports STATE_NONE, so waitFor can poll from the
    // very start.
    return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
  }

  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Stops as soon as the condition holds; otherwise it tries up to 1000 rounds of about 10 ms
    // each, roughly 10 s of wall time.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      // The sleep gives background threads time to work between runs of the main looper.
      Thread.sleep(10);
    }
    // Checked once more after the loop, so a condition that never came true fails the test here.
    assertTrue(done.getAsBoolean());
  }

  /** Opens plan 1's audio session; the player connects to MusicService and starts the track. */
  private ActivityController<PlanAction> playPlanSession() throws InterruptedException {
    Intent intent = new Intent(app, PlanAction.class).putExtra("planID", 1L).putExtra("planSessionsID", 2L);
    // setup() takes the activity through create, start and resume.
    ActivityController<PlanAction> activity = Robolectric.buildActivity(PlanAction.class, intent).setup();
    // Playing is what the service reports once the player has connected and started the track.
    waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
    return activity;
  }

  @Test
  public void playStartsTheServiceWithTheTrack() throws Exception {
    ActivityController<PlanAction> activity = playPlanSession();

    // Starting playback started MusicService as a started service, not only a bound one.
    assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    // The service moved to the foreground under notification id 412, the same id the end-of-track
    // test reads back.
    assertEquals(412, shadowOf(service).getLastForegroundNotificationId());
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertEquals("Psalm 23 (Audio)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    // The screen names the playing track: cover thumbnail, title and duration
    PlayerFragment player = (PlayerFragment) activity.get().getFragmentManager().findFragmentById(R.id.readerFrame);
    assertTrue(player.thumbnailView.isShown() && player.titleView.isShown() && player.durationView.isShown());
    assertEquals("Psalm 23 (Audio)", player.titleView.getText().toString());

    // Leaving the screen a minute after it opened stores that time as "place" history, and
    // closing it stores the audio bookmark
    player.activityStartTime -= 60;
    // The history row and the bookmark are written while the activity goes through pause, stop and
    // destroy, so the checks come only after destroy.
    activity.pause().stop().destroy();
    // Read straight from the database file, so only what was written to disk is seen.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.mainPath, null, SQLiteDatabase.OPEN_READONLY);
    assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM user_activities WHERE ResourceID = 5 AND ActivityType = 'place'", null));
    // The bookmark's note holds an audio-place entry for resource 5.
    assertTrue(DatabaseUtils.stringForQuery(db, "SELECT Note FROM user_bookmarks WHERE ResourceID = 5", null).contains("audio-place"));
  }

  @Test
  public void anAudioNoLongerInTheLibraryShowsItsMessageAndCloses() throws Exception {
    // Psalm 23 loses its category link, so the player's lookup finds no track
    SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseHelper.mainPath, null, SQLiteDatabase.OPEN_READWRITE);
    // Removing only the category link leaves the resource row itself in the database.
    db.delete("resources_categories", "ResourceID = 5", null);
    db.close();
    Intent intent = new Intent(app, PlanAction.class).putExtra("planID", 1L).putExtra("planSessionsID", 2L);
    // No waiting here: the error is already on screen when setup() returns.
    ActivityController<PlanAction> activity = Robolectric.buildActivity(PlanAction.class, intent).setup();

    PlayerFragment player = (PlayerFragment) activity.get().getFragmentManager().findFragmentById(R.id.readerFrame);
    // The exact library message is shown, together with a way to retry.
    assertEquals(app.getString(R.string.resourceNotAvailableInLibraryAnymoreFillYellow), player.errorView.getText().toString());
    assertTrue(player.retryButton.isShown());
    activity.pause().stop().destroy();
  }

  /** A streamed file's length, as the server's file gives it: Robolectric reads no media. */
  @Implements(MediaMetadataRetriever.class)
  public static class StreamedLength extends ShadowMediaMetadataRetriever {
    @Implementation protected void setDataSource(String uri, Map<String, String> headers) {
      // The duration is registered under the data source built from this URI and headers, the key
      // that the superclass's setDataSource then looks up, so the add has to come first.
      addMetadata(DataSource.toDataSource(uri, headers), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
      super.setDataSource(uri, headers);
    }
  }

  @Test
  @Config(shadows = StreamedLength.class)
  public void aBundledAudioOnTheServerPlaysInThePlayer() throws Exception {
    // The Gospel of John: Introduction (resource 6) is fetched from the server: stubs/files/6.mp3
    TestData.installWithUser(app, "2099-12-31 00:00:00").close();
    BackendServer server = BackendServer.start();
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_sync_internet", false)
        .putString("pref_server_debug", server.baseUrl().substring("http://".length())).commit();
    // Any data source gets a 3000 ms duration with no preparation delay, since the streamed URL
    // isn't known beforehand.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    try {
      Robolectric.buildActivity(ResourceView.class, new Intent(app, ResourceView.class).putExtra("resourceID", 6L)).setup();
      waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
    } finally {
      // The stub server is stopped even when playback never starts.
      server.stop();
    }
  }

  @Test
  public void anAudioThatCannotBeDownloadedShowsWhy() throws Exception {
    // The Gospel of John: Introduction (resource 6) is on the server, and no server answers
    TestData.installWithUser(app, "2099-12-31 00:00:00").close();
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_sync_internet", false)
        .putString("pref_server_debug", "127.0.0.1:1/").commit();
    ResourceView view = Robolectric.buildActivity(ResourceView.class, new Intent(app, ResourceView.class).putExtra("resourceID", 6L)).setup().get();
    // ResourceView holds the player in ebookLayout, where PlanAction uses readerFrame.
    PlayerFragment player = (PlayerFragment) view.getFragmentManager().findFragmentById(R.id.ebookLayout);
    // The loading bar disappearing marks the end of the download attempt.
    waitFor(() -> player.loadingBar.getVisibility() == View.GONE);
    assertTrue(player.errorView.isShown());
    // Only a non-empty reason is required, not any exact wording.
    assertFalse(player.errorView.getText().toString().isEmpty());
  }

  @Test
  public void pauseFromTheNotificationPausesThePlayer() throws Exception {
    playPlanSession();

    for (Notification.Action action : shadowOf(service).getLastForegroundNotification().actions) {
      // Only the action with the pause icon is fired; its PendingIntent is sent as the
      // notification would send it.
      if (action.icon == R.drawable.ic_action_pause) action.actionIntent.send();
    }
    waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
    // Pausing also takes the service out of the foreground.
    assertTrue(shadowOf(service).isForegroundStopped());
  }

  @Test
  public void theEndOfTheTrackPausesAndKeepsTheNotification() throws Exception {
    playPlanSession();

    // Four seconds of looper time goes past the 3000 ms track, so the player's completion runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    assertTrue(shadowOf(service).isForegroundStopped());
    // Notification 412 stays, now with the play action between previous and next
    NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    // actions[1] is the middle action, which now shows the play icon.
    assertEquals(R.drawable.ic_action_play, shadowOf(notifications).getNotification(412).actions[1].icon);
  }

  @Test
  public void aTrackThatFailsToLoadLeavesTheQueueAndNextSkipsNothing() {
    // Built directly on the service, so the queue is filled without going through the media
    // session.
    PlaybackCallback callback = new PlaybackCallback(service);
    // A media id that matches no track, so loading it fails.
    callback.onAddQueueItem(new MediaDescriptionCompat.Builder().setMediaId("no such track").build());
    callback.onPlay();
    assertTrue(callback.queue.isEmpty());
    // An index of -1 means the queue has no current item.
    assertEquals(-1, callback.queueIndex);
    callback.onSkipToNext();
    // With an empty queue, skipping forward leaves the index at -1 and doesn't go past the end.
    assertEquals(-1, callback.queueIndex);
  }
}
