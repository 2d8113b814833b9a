package app.ui;

import android.animation.ValueAnimator;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.animation.LinearInterpolator;

import net.quavivo.learnstudy.fragments.MediaSeekBar;

public final class SeekBarProgressCallback extends MediaControllerCompat.Callback implements ValueAnimator.AnimatorUpdateListener {

    public final MediaSeekBar seekBar;

    public SeekBarProgressCallback(MediaSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    // new metadata: reset the progress and use the duration as maximum
    @Override
    public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        // Duration is read in milliseconds and cast to int. Null metadata or a missing duration
        // gives a maximum of 0.
        int maxValue = mediaMetadata != null ? (int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) : 0;
        int progress = 0;
        // Progress is reset before the new maximum is set, so the old position never carries over
        // to the new item.
        seekBar.setProgress(progress);
        seekBar.setMax(maxValue);
    }

    // new playback state: jump to the position and animate towards the end while playing
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // The running animator is cancelled first so that two animators never move the bar at
        // once.
        if(seekBar.progressAnimator != null) {
            seekBar.progressAnimator.cancel();
            seekBar.progressAnimator = null;
        }
        int currentPosition = state != null ? (int) state.getPosition() : 0;
        seekBar.setProgress(currentPosition);
        if(state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // The animation time is the distance left divided by the playback speed. For example,
            // max 60000, position 15000 and speed 1 give a 45000 ms animation.
            int timeToEnd = (int) ((seekBar.getMax() - currentPosition) / state.getPlaybackSpeed());
            seekBar.progressAnimator = ValueAnimator.ofInt(currentPosition, seekBar.getMax())
                    .setDuration(timeToEnd);
            seekBar.progressAnimator.setInterpolator(new LinearInterpolator());
            seekBar.progressAnimator.addUpdateListener(this);
            seekBar.progressAnimator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // While the user drags, the animation stops instead of overwriting the thumb. The next
        // playback state starts a new one.
        if(!seekBar.userSeeking) {
            seekBar.setProgress((int) animation.getAnimatedValue());
        } else {
            animation.cancel();
        }
    }

    @Override
    public void onSessionDestroyed() {
    }
}
