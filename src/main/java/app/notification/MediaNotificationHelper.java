package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.HashMap;
import java.util.Objects;

import app.model.Registry;

import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.services.MusicService;

/**
 * Builds a media-style playback notification from session metadata and playback state. The caller
 * must fill the untyped fields first: service with a MusicService, notificationManager with a
 * NotificationManager (read only on API 26 and above), and the action fields with
 * NotificationCompat.Action values or null. Each field is cast when used, and a wrong type throws
 * ClassCastException. Each call makes sure the notification channel exists, then sets the style,
 * tap and delete intents, title and text, and a large icon looked up in Registry.byId. It then
 * adds up to three actions in the order previous, play/pause, next.
 */
public final class MediaNotificationHelper {
    // Untyped slots; each role of this class reads them as different types.
    public Object pauseAction;
    public Object notificationManager;
    public Object playAction;
    public Object nextAction;
    public Object service;
    public Object previousAction;

    public Notification buildNotification(MediaMetadataCompat mediaMetadata, PlaybackStateCompat playbackState, MediaSessionCompat.Token sessionToken) {
        // Only STATE_PLAYING counts as playing; paused, buffering or any other state picks the
        // play action further down.
        boolean isPlaying = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
        MediaDescriptionCompat description = mediaMetadata.getDescription();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.notificationManager;
            String tag = "";
            // The lookup runs on every build, so the channel is created on the first call and
            // later calls reuse it unchanged.
            if (notificationManager.getNotificationChannel("net.quavivo.net.quavivo.learnstudy.channel") == null) {
                NotificationChannel newChannel = new NotificationChannel("net.quavivo.net.quavivo.learnstudy.channel", "MediaSession", NotificationManager.IMPORTANCE_LOW);
                newChannel.setDescription("MediaSession and MediaPlayer");
                newChannel.enableLights(true);
                newChannel.setLightColor(Color.RED);
                newChannel.enableVibration(true);
                newChannel.setVibrationPattern(new long[0]);
                notificationManager.createNotificationChannel(newChannel);
                Log.d(tag, "createChannel: New channel created");
            } else {
                Log.d(tag, "createChannel: Existing channel reused");
            }
        }

        MusicService service = (MusicService) this.service;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "net.quavivo.net.quavivo.learnstudy.channel");

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(sessionToken);
        // These indexes point into the actions in the order they are added below, so they shift
        // with the skip flags: with previous unavailable, index 0 is play/pause and index 1 is
        // next.
        mediaStyle.setShowActionsInCompactView(0, 1, 2);
        mediaStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
        notificationBuilder.setStyle(mediaStyle);
        notificationBuilder.setColor(ContextCompat.getColor(service, 2131100467));
        notificationBuilder.setSmallIcon(2131230935);

        Intent intent = new Intent(service, Portal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT reuses any pending intent already held under request code 501.
        // SINGLE_TOP keeps a Portal that is already on top from being launched again.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(service, 501, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationBuilder.setContentTitle(description.getTitle());
        notificationBuilder.setContentText(description.getSubtitle());

        Bitmap icon = null;
        String mediaId = description.getMediaId();
        HashMap<String, Object> iconMap = Registry.byId;
        // A missing id leaves the icon null, so no large icon is shown. An id mapped to null fails
        // requireNonNull, and a value that is not a BitmapDrawable fails the cast.
        if (iconMap.containsKey(mediaId)) {
            Object obj = iconMap.get(mediaId);
            Objects.requireNonNull(obj);
            icon = ((BitmapDrawable) obj).getBitmap();
        }
        notificationBuilder.setLargeIcon(icon);

        // Swiping the notification away sends the same stop media button as the cancel button set
        // on the style.
        notificationBuilder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Bitmask of supported actions; for example, 48 sets both the previous (16) and next (32)
        // bits, so both skip buttons are added when their fields are non-null.
        long actions_playback = playbackState.getActions();
        // Skip-to-previous is available
        if ((actions_playback & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            NotificationCompat.Action previousAction = (NotificationCompat.Action) this.previousAction;
            if (previousAction != null) {
                notificationBuilder.addAction(previousAction);
            }
        }

        // Play/pause is added whatever the action bitmask says, so it is missing only when the
        // chosen field is null.
        NotificationCompat.Action playPauseAction = isPlaying ? (NotificationCompat.Action) this.pauseAction : (NotificationCompat.Action) this.playAction;
        if (playPauseAction != null) {
            notificationBuilder.addAction(playPauseAction);
        }

        // Skip-to-next is available
        if ((actions_playback & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            NotificationCompat.Action nextAction = (NotificationCompat.Action) this.nextAction;
            if (nextAction != null) {
                notificationBuilder.addAction(nextAction);
            }
        }

        return notificationBuilder.build();
    }
}
