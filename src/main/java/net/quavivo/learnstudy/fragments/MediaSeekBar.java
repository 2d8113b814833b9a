package net.quavivo.learnstudy.fragments;

import app.ui.MediaSeekBarListener;
import app.ui.SeekBarProgressCallback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that controls a media controller, allowing the user to seek to a
 * position in the media.
 */
public class MediaSeekBar extends AppCompatSeekBar {
    public int currentProgress = 0;
    public boolean userSeeking = false;
    public ValueAnimator progressAnimator;
    public MediaControllerCompat mediaController;
    public SeekBarProgressCallback controllerCallback;
    
    public int getCurrentProgress() {
        return currentProgress;
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes through super because this class's override throws, so the internal listener is the
        // only one ever installed.
        super.setOnSeekBarChangeListener(new MediaSeekBarListener(this));
    }

    /**
     * A non-null controller gets a new callback registered. Null unregisters the callback from the
     * current controller and clears it. Null when no controller is set changes nothing.
     */
    public void setMediaController(final MediaControllerCompat mediaController) {
        if (mediaController != null) {
            if (this.mediaController != null) {
                this.mediaController.unregisterCallback(controllerCallback);
            }
            // set callback for the provided media controller
            controllerCallback = new SeekBarProgressCallback(this);
            mediaController.registerCallback(controllerCallback);
        } else if (this.mediaController != null) {
            // currently active media controller is no longer needed. Delete callback
            this.mediaController.unregisterCallback(controllerCallback);
            controllerCallback = null;
        }
        
        // update current active instance
        this.mediaController = mediaController;
    }

    @Override
    public final void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
        // throws exception because setting an external listener is not allowed.
        throw new UnsupportedOperationException("Cannot add listeners to a MediaSeekBar");
    }

}
