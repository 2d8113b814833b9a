/*
 * Reports the end of a track as paused rather than stopped, so the service keeps its notification
 * and pendingReload stays unset for the next loadTrack.
 */
package app.learn.adapters;

import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

import app.commentary.ServiceLink;

public final class PlaybackCompletionHandler implements MediaPlayer.OnCompletionListener {
    public final PlaybackController owner;

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        PlaybackController playbackController = this.owner;
        ServiceLink host = playbackController.serviceHost;
        // getClass() throws NullPointerException when the controller has no service link, before
        // any state is changed.
        host.getClass();
        playbackController.updateState(PlaybackStateCompat.STATE_PAUSED);
    }

    public PlaybackCompletionHandler(PlaybackController playbackController) {
        this.owner = playbackController;
    }
}
