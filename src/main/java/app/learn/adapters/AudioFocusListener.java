/*
 * Reacts to audio focus changes by acting on one shared PlaybackController. It lowers the volume
 * when ducking is allowed, and pauses on a short loss while marking focusLost. A permanent loss
 * abandons focus, unregisters the noisy receiver, reports a stopped state and releases the
 * MediaPlayer. On regain it resumes only what a focus loss paused, or else restores full volume.
 * The focusLost flag carries state between the loss and the gain calls.
 */
package app.learn.adapters;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.media.session.PlaybackStateCompat;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final PlaybackController player;

    public AudioFocusListener(PlaybackController player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        PlaybackController player = this.player;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Transient loss that allows ducking: lower the volume
                if (player.mediaPlayer != null)
                    player.mediaPlayer.setVolume(0.2F, 0.2F);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient loss: pause and resume on regain
                if (player.isPlaying()) {
                    player.focusLost = true;
                    player.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss: release everything
                player.audioManager.abandonAudioFocus(this);
                player.focusLost = false;
                // Focus is also abandoned through the controller's focusListener field, which is
                // reached through its own player reference.
                player.focusListener.player.audioManager.abandonAudioFocus(player.focusListener);
                if (player.receiverRegistered) {
                    player.appContext.unregisterReceiver(player.noisyReceiver);
                    player.receiverRegistered = false;
                }
                // The stopped state is reported while the MediaPlayer still exists; the player is
                // released just after.
                player.updateState(PlaybackStateCompat.STATE_STOPPED);
                MediaPlayer mp = player.mediaPlayer;
                if (mp != null) {
                    mp.release();
                    // Nulling the field makes later duck and gain events skip volume changes,
                    // since both check mediaPlayer for null first.
                    player.mediaPlayer = null;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // A pause the user made leaves focusLost false, so regaining focus does not
                // restart it. Only a pause made by a short focus loss is resumed.
                if (player.focusLost && !player.isPlaying())
                    player.play();
                else if (player.isPlaying()) {
                    mp = player.mediaPlayer;
                    if (mp != null)
                        mp.setVolume(1.0F, 1.0F);
                }
                // The flag is cleared on every gain, so a later gain cannot restart playback
                // unless another short loss sets it again.
                player.focusLost = false;
                break;
        }
    }
}
