package app.listeners;

import android.view.MotionEvent;
import android.view.View;
import app.handlers.ActionHandler;

public final class TouchTriggerListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (this.kind) {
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
    }
}
