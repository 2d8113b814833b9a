/*
 * Connects a seek bar to MediaSeekBar's state and media controller. Every progress change is
 * recorded, userSeeking is true while a drag lasts, and on release the controller's transport
 * controls seek to the owner's progress.
 */
package app.ui;

import android.support.v4.media.session.MediaControllerCompat;
import android.widget.SeekBar;

import net.quavivo.learnstudy.fragments.MediaSeekBar;

public final class MediaSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MediaSeekBar owner;

    public MediaSeekBarListener(MediaSeekBar mediaSeekBar) {
        this.owner = mediaSeekBar;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Records every change, programmatic ones included, because fromUser is ignored.
        this.owner.currentProgress = progress;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.owner.userSeeking = true;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MediaSeekBar mediaSeekBar = this.owner;
        MediaControllerCompat.TransportControls controls = mediaSeekBar.mediaController.getTransportControls();
        long progress = mediaSeekBar.getProgress();
        // The seek runs before userSeeking is cleared, so the flag stays set until the seek has
        // been requested.
        controls.seekTo(progress);
        mediaSeekBar.userSeeking = false;
    }
}
