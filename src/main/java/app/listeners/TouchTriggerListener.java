package app.listeners;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import app.handlers.ActionHandler;
import app.ui.VideoFragment;

import net.quavivo.learnstudy.activities.Bootloader;
import net.quavivo.learnstudy.activities.Splash;

/**
 * Kind 0 expects a Splash, kind 1 a VideoFragment, any other kind an ActionHandler. It always
 * returns false, so the view still receives the touch.
 */
public final class TouchTriggerListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchTriggerListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (this.kind) {
            case 0: {
                final Splash splash = (Splash)this.target;
                // Three touches while idle open the bootloader screen
                if (++splash.counter >= 3 && splash.progressBar.getVisibility() == View.GONE) {
                    splash.initialized = true;
                    splash.startActivity(new Intent(splash, Bootloader.class));
                }
                break;
            }
            case 1: {
                final VideoFragment videoFragment = (VideoFragment)this.target;
                videoFragment.showControls();
                break;
            }
            default: {
                final ActionHandler actionHandler = (ActionHandler)this.target;
                // 1 is ACTION_UP.
                if (motionEvent.getAction() == 1) {
                    final long n = System.currentTimeMillis() - actionHandler.lastTapTime;
                    // A tap more than 300 ms after the previous one starts a new sequence
                    if ((n < 0L || n > 300L)) {
                        actionHandler.tapArmed = false;
                    }
                    actionHandler.handleTap();
                    actionHandler.tapArmed = true;
                    actionHandler.lastTapTime = System.currentTimeMillis();
                    break;
                }
                break;
            }
        }
        return false;
    }
}
