/*
 * Reacts to touches for either the splash screen or a video fragment, with the kind deciding how
 * target is cast. Kinds other than 0 and 1 do nothing. It always returns false, so the touched
 * view still handles the event normally.
 */
package app.listeners;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import app.ui.VideoFragment;

import net.quavivo.learnstudy.activities.Bootloader;
import net.quavivo.learnstudy.activities.Splash;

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
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN
                        && ++splash.counter >= 3 && splash.progressBar.getVisibility() == View.GONE) {
                    splash.counter = 0;
                    splash.isInit = true;
                    splash.startActivity(new Intent(splash, Bootloader.class));
                }
                break;
            }
            case 1: {
                final VideoFragment videoFragment = (VideoFragment)this.target;
                videoFragment.showControls();
                break;
            }
        }
        return false;
    }
}
