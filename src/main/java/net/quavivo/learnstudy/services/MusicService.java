package net.quavivo.learnstudy.services;

import A0.w_2;

import B.l_2;

import I0.u_2;

import J.c_2;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.A_2;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.v_2;
import android.util.Log;

import androidx.media.session.MediaButtonReceiver;

import f0.i;
import f0.m_2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import model.MusicLibrary;

import app.notification.MediaNotificationHelper;
import app.notification.PlaybackCallback;

import app.learn.adapters.AudioFocusListener;
import app.learn.adapters.NoisyReceiver;
import app.learn.adapters.PlaybackController;

/**
 * Media browser service that owns the media session, the notification actions and the playback
 * controller for MusicLibrary tracks.
 */
public class MusicService extends m_2
{
    public A_2 mediaSessionCompat;
    public MediaNotificationHelper notificationHelper;
    public PlaybackController playbackController;
    public boolean serviceStarted;

    @Override
    public final void b(i result) {
        // Every track is returned as one flat list in TreeMap key order.
        TreeMap<?, MediaMetadataCompat> items = MusicLibrary.tracks;

        List<MediaBrowserCompat$MediaItem> mediaItems = new ArrayList<>();
        for (MediaMetadataCompat metadata : items.values()) {
            // 2: playable item
            mediaItems.add(new MediaBrowserCompat$MediaItem(metadata.g(), 2));
        }

        result.b(mediaItems);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        mediaSessionCompat = new A_2(this);

        PlaybackCallback playbackCallback = new PlaybackCallback(this);
        ((v_2) mediaSessionCompat.j).f(playbackCallback, new Handler());

        // Handle media buttons, transport controls and queue commands
        ((v_2) mediaSessionCompat.j).a.setFlags(7);

        // Hand the session token to the browser service
        MediaSessionCompat$Token sessionToken = ((v_2) mediaSessionCompat.j).c;
        // The session token may be set only once per service instance; a second assignment throws,
        // so this must stay in onCreate.
        if (sessionToken == null) {
            throw new IllegalArgumentException("Session token may not be null");
        }
        if (o != null) {
            throw new IllegalStateException("The session token has already been set");
        }
        o = sessionToken;
        c_2 serviceImpl = i;
        ((m_2) serviceImpl.m).n.a(new w_2(serviceImpl, 22, sessionToken));

        MediaNotificationHelper helper = new MediaNotificationHelper();
        helper.service = this;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        helper.notificationManager = notificationManager;
        // The media-button intents carry PlaybackStateCompat actions: 4 play, 2 pause, 32 skip to
        // next, 16 skip to previous.
        helper.playAction = new l_2(2131230927, getString(2131886343), MediaButtonReceiver.a(this, 4L));
        helper.pauseAction = new l_2(2131230926, getString(2131886343), MediaButtonReceiver.a(this, 2L));
        helper.nextAction = new l_2(2131230933, getString(2131886343), MediaButtonReceiver.a(this, 32L));
        helper.previousAction = new l_2(2131230934, getString(2131886343), MediaButtonReceiver.a(this, 16L));
        // Removes every notification this app has posted, push notifications included.
        notificationManager.cancelAll();
        notificationHelper = helper;

        playbackController = new PlaybackController(this, new u_2(this));
    }

    @Override
    public final void onDestroy() {
        Log.d("a", "onDestroy: ");

        // Stop playback and release the player
        PlaybackController controller = playbackController;
        // Teardown order: abandon audio focus, unregister the noisy receiver, set the state,
        // release the player. The receiver is unregistered only if registered, because
        // unregistering an unregistered receiver throws.
        AudioFocusListener focusListener = controller.audioFocusListener;
        focusListener.controller.audioManager.abandonAudioFocus(focusListener);
        if (controller.receiverRegistered) {
            NoisyReceiver noisyReceiver = controller.noisyReceiver;
            controller.context.unregisterReceiver(noisyReceiver);
            controller.receiverRegistered = false;
        }
        controller.setNewState(1);
        MediaPlayer mediaPlayer = controller.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            controller.mediaPlayer = null;
        }

        // Release the media session
        v_2 sessionImpl = (v_2) mediaSessionCompat.j;
        sessionImpl.f.kill();
        int sdkInt = Build.VERSION.SDK_INT;
        MediaSession mediaSession = sessionImpl.a;
        // Only on API 27 are pending messages on the framework session's callback handler cleared
        // by reflection. A failure is logged and the release continues.
        if (sdkInt == 27) {
            // Clear pending messages of the framework session's callback handler
            try {
                Field declaredField = mediaSession.getClass().getDeclaredField("mCallback");
                declaredField.setAccessible(true);
                Handler handler = (Handler) declaredField.get(mediaSession);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
            }
        }
        mediaSession.setCallback(null);
        sessionImpl.b.c.set(null);
        mediaSession.release();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Removing the app from recents stops the service so that playback does not outlive the
        // task.
        super.onTaskRemoved(rootIntent);

        //Stop the service
        stopSelf();
    }
}
