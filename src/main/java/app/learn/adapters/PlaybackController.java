/*
 * Owns one MediaPlayer for a music service and keeps audio focus, the becoming-noisy receiver, the
 * service's media session and its foreground notification in step with it. loadTrack looks up the
 * track's file path and saved position in Registry, rebuilds and prepares the player only when the
 * source changed or a stop forced a reload, then calls play, which starts output only if audio
 * focus is granted. Every state change goes through updateState, which publishes position and
 * allowed actions to the session and then stops, demotes or promotes the service. pause undoes
 * play's focus and receiver setup.
 */
package app.learn.adapters;

import app.commentary.ServiceLink;

import app.model.Registry;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;

import net.quavivo.learnstudy.services.MusicService;

import platform.SharedRegistry;

import app.util.StringUtils;

public final class PlaybackController {
    /**
     * Filter for the broadcast sent when audio output is about to become noisy; play registers the
     * receiver with it and pause removes it.
     */
    public static final IntentFilter becomingNoisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
    public final AudioFocusListener focusListener;
    public int state;
    /**
     * A position in milliseconds to report instead of the player's own, or -1 for none; kept until
     * a PLAYING update.
     */
    public int pendingSeekPosition;
    public MediaPlayer mediaPlayer;
    /**
     * Keeps noisyReceiver from being registered or unregistered twice.
     */
    public boolean receiverRegistered;
    public final NoisyReceiver noisyReceiver;
    /**
     * Set by a STOPPED update so the next loadTrack rebuilds the player even for the same source.
     */
    public boolean pendingReload;
    public String currentSource;
    public MediaMetadataCompat metadata;
    public boolean focusLost;
    public final Context appContext;
    public final AudioManager audioManager;
    public final Context context;
    public final ServiceLink serviceHost;

    public PlaybackController(Context context, ServiceLink playbackService) {
        this.receiverRegistered = false;
        this.noisyReceiver = new NoisyReceiver(0, this);
        this.focusLost = false;
        this.appContext = context.getApplicationContext();
        this.audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
        this.focusListener = new AudioFocusListener(this);
        this.pendingSeekPosition = -1;
        this.context = context.getApplicationContext();
        this.serviceHost = playbackService;
    }

    public final boolean isPlaying() {
        MediaPlayer player = this.mediaPlayer;
        return player != null && player.isPlaying();
    }

    public final void pause() {
        // Focus is abandoned only while focusLost is false.
        if (!this.focusLost) {
            AudioFocusListener focusListener = this.focusListener;
            focusListener.player.audioManager.abandonAudioFocus(focusListener);
        }
        if (this.receiverRegistered) {
            this.appContext.unregisterReceiver(this.noisyReceiver);
            this.receiverRegistered = false;
        }
        MediaPlayer player = this.mediaPlayer;
        // Nothing is reported when the player is absent or already paused, so repeated pause calls
        // publish no extra state.
        if (player != null && player.isPlaying()) {
            this.mediaPlayer.pause();
            updateState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    public final void play() {
        AudioFocusListener focusListener = this.focusListener;
        // When focus is denied nothing else happens: no receiver, no start and no state update.
        if (focusListener.player.audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (!this.receiverRegistered) {
                this.appContext.registerReceiver(this.noisyReceiver, becomingNoisyFilter);
                this.receiverRegistered = true;
            }
            MediaPlayer player = this.mediaPlayer;
            // A player that is already playing gets no second PLAYING update.
            if (player != null && !player.isPlaying()) {
                this.mediaPlayer.start();
                updateState(PlaybackStateCompat.STATE_PLAYING);
            }
        }
    }

    public final void loadTrack(MediaMetadataCompat track) {
        this.metadata = track;
        long savedPosition;
        String id = track.getDescription().getMediaId();
        // The path comes from Registry.byName, keyed by media id; the saved position defaults to 0
        // when Registry.cache has no entry for it.
        String audioPath = (String) Registry.byName.getOrDefault(id, null);
        if (Registry.cache.containsKey(id)) {
            long savedPosition2 = (Long) Registry.cache.get(id);
            savedPosition = savedPosition2;
        } else {
            savedPosition = 0;
        }
        boolean trackChanged = !audioPath.equals(this.currentSource);

        if (this.pendingReload) {
            this.pendingReload = false;
            trackChanged = true;
        }

        // Same source and no forced reload: the prepared player is only resumed and keeps its
        // current position.
        if (!trackChanged) {
            if (!isPlaying()) {
                play();
            }
            return; // already prepared
        }

        // The old player is released before a new one is built, so at most one is held at a time.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.currentSource = audioPath;
        // Name used only in error messages; for example, /music/track.mp3 gives track.mp3.
        String fileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionHandler(this));
        }
        try {
            mediaPlayer.setDataSource(this.context, Uri.parse(this.currentSource));
        } catch (Exception exception) {
            throw new RuntimeException(StringUtils.concat("Failed to open file: ", fileName), exception);
        }
        try {
            // prepare blocks until the source is ready; a failure here or in setDataSource becomes
            // an unchecked RuntimeException naming the file.
            this.mediaPlayer.prepare();
        } catch (Exception exception) {
            throw new RuntimeException(StringUtils.concat("Failed to open file: ", fileName), exception);
        }
        play();
        if (this.mediaPlayer != null) {
            if (!isPlaying()) {
                // If focus was denied the player did not start, so the saved position stays
                // pending for updateState to report; a saved 45000, for example, remains the
                // reported position until a later PLAYING update clears it.
                this.pendingSeekPosition = (int) savedPosition;
            }
            this.mediaPlayer.seekTo((int) savedPosition);
            // Publishes the current state again so the session shows the seek position.
            updateState(this.state);
        }
        // The saved position goes back to 0 after use, so the next load of this id starts from the
        // beginning unless a new one is stored.
        Registry.cache.put(id, 0L);
    }

    public final void updateState(int playbackState) {
        this.state = playbackState;
        if (playbackState == PlaybackStateCompat.STATE_STOPPED) {
            // A STOPPED update makes the next loadTrack rebuild the player.
            this.pendingReload = true;
        }
        long seekPosition;
        // With no pending seek the live position is used, or 0 when there is no player.
        if (this.pendingSeekPosition < 0) {
            MediaPlayer player = this.mediaPlayer;
            seekPosition = player == null ? 0L : player.getCurrentPosition();
        } else {
            seekPosition = this.pendingSeekPosition;
            int i = this.state;
            if (i == PlaybackStateCompat.STATE_PLAYING) {
                this.pendingSeekPosition = -1;
            }
        }
        int state = this.state;
        // Allowed actions depend on the state: STATE_STOPPED (1) gives 3126, STATE_PAUSED (2)
        // 3125, STATE_PLAYING (3) 3379 and any other state 3639.
        long transportActions = state != 1 ?
                (state != 2 ?
                        (state != 3 ? 3639L : 3379L)
                        : 3125L)
                : 3126L;
        ServiceLink service = this.serviceHost;
        long updateTime = SystemClock.elapsedRealtime();
        // Speed is fixed at 1.0, and the update time comes from elapsedRealtime, the clock the
        // session uses to move the position forward.
        PlaybackStateCompat stateCompat = new PlaybackStateCompat.Builder()
                .setActions(transportActions)
                .setState(state, seekPosition, 1.0f, updateTime)
                .build();
        ((MusicService) service.target).mediaSessionCompat.setPlaybackState(stateCompat);
        switch (stateCompat.getState()) {
            case PlaybackStateCompat.STATE_STOPPED:
                // STOPPED removes the foreground notification and stops the service, clearing
                // serviceStarted so that a later PLAYING update starts it again.
                ServiceLink service2 = (ServiceLink) ((SharedRegistry) service.delegate).value;
                ((MusicService) service2.target).stopForeground(true);
                MusicService musicService2 = (MusicService) service2.target;
                musicService2.stopSelf();
                musicService2.serviceStarted = false;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                ServiceLink service3 = (ServiceLink) ((SharedRegistry) service.delegate).value;
                ((MusicService) service3.target).stopForeground(false);
                MusicService musicService3 = (MusicService) service3.target;
                Notification notification3 = musicService3.notificationHelper.buildNotification(musicService3.playbackController.metadata, stateCompat, musicService3.getSessionToken());
                ((NotificationManager) musicService3.notificationHelper.notificationManager).notify(412, notification3);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                ServiceLink service4 = (ServiceLink) ((SharedRegistry) service.delegate).value;
                MusicService musicService4 = (MusicService) service4.target;
                Notification notification4 = musicService4.notificationHelper.buildNotification(musicService4.playbackController.metadata, stateCompat, musicService4.getSessionToken());
                // The service is started once per run; on API 26 and later startForegroundService
                // needs a following startForeground, which comes just below.
                if (!musicService4.serviceStarted) {
                    Intent serviceIntent = new Intent(musicService4, MusicService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(musicService4, serviceIntent);
                    } else {
                        musicService4.startService(serviceIntent);
                    }
                    musicService4.serviceStarted = true;
                }
                musicService4.startForeground(412, notification4);
                break;
        }
    }
}
