/*
 * Relays media controller events in one of two ways, chosen by mode. With mode 0 it reacts only to
 * playback state: it stores whether the session is playing in the fragment's mediaReady flag and
 * sets the rewind button's pressed look to match, while metadata and session-destroyed events
 * leave the fragment unchanged. Any other mode sends each event on to the non-null entries of the
 * importer's controllerCallbacks list. In that mode a destroyed session reaches each listener as a
 * null playback state.
 */
package app.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaControllerCompat;

import java.util.ArrayList;
import java.util.Iterator;

import app.bible.db.DataImporter;

/**
 * Mode 0 updates a {@link PlayerFragment}; any other mode forwards the events
 * to the callbacks registered on a {@link DataImporter}.
 */
public final class PlaybackCallbacks extends MediaControllerCompat.Callback {
    /**
     * In mode 0 target must be a PlayerFragment, otherwise a DataImporter whose
     * controllerCallbacks holds MediaControllerCompat.Callback callbacks; any other type fails with
     * ClassCastException on the first event.
     */
    public final Object target;
    /**
     * Fixed at construction and never range-checked: 0 selects the fragment path and every other
     * value selects the fan-out path.
     */
    public final int mode;

    public PlaybackCallbacks(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        switch (mode) {
            case 0:
                onMetadataChanged0(metadata);
                break;
            default:
                onMetadataUpdate(metadata);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        switch (mode) {
            case 0:
                onPlaybackStateChanged0(state);
                break;
            default:
                onPlaybackStateUpdate(state);
        }
    }

    @Override
    public void onSessionDestroyed() {
        switch (mode) {
            case 0:
                onSessionDestroyed0();
                break;
            default:
                reset();
        }
    }

    private void onMetadataChanged0(MediaMetadataCompat metadata) {
    }


    private void onPlaybackStateChanged0(PlaybackStateCompat state) {
        PlayerFragment playerFragment = (PlayerFragment) target;
        // A null state counts as not playing, and so do paused, buffering and stopped states. The
        // null sent by reset and by the fragment's detach code therefore clears both mediaReady
        // and the pressed look.
        boolean enabled = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
        playerFragment.mediaReady = enabled;
        playerFragment.rewindButton.setPressed(enabled);
    }

    private void onSessionDestroyed0() {
    }

    private void onMetadataUpdate(MediaMetadataCompat metadata) {
        DataImporter dataImporter = (DataImporter) target;
        // The list is walked with a fail-fast iterator, so callbacks must not add or remove
        // controllerCallbacks entries while being notified; null entries are skipped.
        Iterator<MediaControllerCompat.Callback> iterator = ((ArrayList<MediaControllerCompat.Callback>) dataImporter.controllerCallbacks).iterator();
        while (iterator.hasNext()) {
            MediaControllerCompat.Callback callback = iterator.next();
            if (callback != null) {
                callback.onMetadataChanged(metadata);
            }
        }
    }

    private void onPlaybackStateUpdate(PlaybackStateCompat state) {
        DataImporter dataImporter = (DataImporter) target;
        // Walks the list in the same way as onMetadataUpdate, under the same rule against changing
        // the list during notification.
        Iterator<MediaControllerCompat.Callback> iterator = ((ArrayList<MediaControllerCompat.Callback>) dataImporter.controllerCallbacks).iterator();
        while (iterator.hasNext()) {
            MediaControllerCompat.Callback callback = iterator.next();
            if (callback != null) {
                callback.onPlaybackStateChanged(state);
            }
        }
    }

    /**
     * Signals the end of the session as a null playback state instead of calling
     * onSessionDestroyed on each listener, so a mode-0 instance in the list ends with mediaReady
     * false.
     */
    private void reset() {
        DataImporter dataImporter = (DataImporter) target;
        Iterator<MediaControllerCompat.Callback> iterator = ((ArrayList<MediaControllerCompat.Callback>) dataImporter.controllerCallbacks).iterator();
        while (iterator.hasNext()) {
            MediaControllerCompat.Callback callback = iterator.next();
            if (callback != null) {
                callback.onPlaybackStateChanged(null);
            }
        }
    }
}
