/*
 * Plays media as a media browser service. onCreate builds the media session, its callback and
 * token, a notification helper with play, pause, next and previous actions, and the playback
 * controller. onDestroy tears this down: it gives up audio focus, unregisters the noisy receiver,
 * stops and releases the player, then releases the session. Browsing clients get one flat list of
 * every item in Registry.sortedIndex.
 */
package net.quavivo.learnstudy.services;

import app.commentary.ServiceLink;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.model.Registry;

import app.notification.MediaNotificationHelper;
import app.notification.PlaybackCallback;

import app.learn.adapters.AudioFocusListener;
import app.learn.adapters.NoisyReceiver;
import app.learn.adapters.PlaybackController;

public class MusicService extends MediaBrowserServiceCompat
{
    public MediaSessionCompat mediaSessionCompat;
    public MediaNotificationHelper notificationHelper;
    public PlaybackController playbackController;
    public boolean serviceStarted;

    @Override
    public final BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client may browse; onLoadChildren ignores the parent id.
        return new BrowserRoot("root", null);
    }

    @Override
    public final void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // TreeMap values iterate in ascending key order, so clients see items in the index's sort
        // order; an empty index sends an empty list.
        TreeMap<?, MediaMetadataCompat> items = Registry.sortedIndex;

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for (MediaMetadataCompat metadata : items.values()) {
            // 2: playable item
            mediaItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), 2));
        }

        result.sendResult(mediaItems);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        mediaSessionCompat = new MediaSessionCompat(this, "MusicService");

        PlaybackCallback playbackCallback = new PlaybackCallback(this);
        // The callback receives transport and media-button commands; a Handler made here is bound
        // to the main thread running onCreate, so callbacks arrive on that thread.
        mediaSessionCompat.setCallback(playbackCallback, new Handler());

        // Handle media buttons, transport controls and queue commands
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Hand the session token to the browser service
        MediaSessionCompat.Token sessionToken = mediaSessionCompat.getSessionToken();
        // Connected browser clients use this token to build controllers for the session.
        setSessionToken(sessionToken);

        MediaNotificationHelper helper = new MediaNotificationHelper();
        helper.service = this;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        helper.notificationManager = notificationManager;
        // Each action's pending intent sends a media-button event for the given
        // PlaybackStateCompat action; all four share one label string resource.
        helper.playAction = new NotificationCompat.Action(2131230927, getString(2131886343), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        helper.pauseAction = new NotificationCompat.Action(2131230926, getString(2131886343), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        helper.nextAction = new NotificationCompat.Action(2131230933, getString(2131886343), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        helper.previousAction = new NotificationCompat.Action(2131230934, getString(2131886343), MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        // Clears every notification this app has posted, including message notifications, when the
        // service is created.
        notificationManager.cancelAll();
        notificationHelper = helper;

        playbackController = new PlaybackController(this, new ServiceLink(this));
    }

    @Override
    public final void onDestroy() {
        Log.d("a", "onDestroy: ");

        // Stop playback and release the player
        PlaybackController controller = playbackController;
        AudioFocusListener focusListener = controller.focusListener;
        focusListener.player.audioManager.abandonAudioFocus(focusListener);
        // Android throws when unregistering a receiver that is not registered, so the flag guards
        // the call and is cleared after it.
        if (controller.receiverRegistered) {
            NoisyReceiver noisyReceiver = controller.noisyReceiver;
            controller.context.unregisterReceiver(noisyReceiver);
            controller.receiverRegistered = false;
        }
        // The stopped state is set before the player is released; nulling the field afterwards
        // shows later checks that no player exists.
        controller.updateState(PlaybackStateCompat.STATE_STOPPED);
        MediaPlayer mediaPlayer = controller.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            controller.mediaPlayer = null;
        }

        // Release the media session
        mediaSessionCompat.release();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // When the user removes the app's task, the service asks to stop itself, which ends in
        // onDestroy above.
        super.onTaskRemoved(rootIntent);

        //Stop the service
        stopSelf();
    }
}
