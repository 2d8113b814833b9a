package app.ui;

import android.view.View;
import app.widget.ActionHandler;
import app.widget.ClearableEditor;

public final class NoteFocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange (final View v, boolean hasFocus){
        switch(kind) {
            case 1: {
                ClearableEditor target = (ClearableEditor) this.target;
                // The clear icon's visibility is recomputed on both gaining and losing focus.
                target.setIconVisible(target.shouldShowIcon());
                return;
            }
            default: {
                ActionHandler target = (ActionHandler) this.target;

                // Focus is stored before refresh so the refresh sees it. Losing focus also
                // deactivates the target and clears pending.
                target.focused = hasFocus;
                target.refresh();

                if (!hasFocus) {
                    target.setActive(false);
                    target.pending = false;
                }
            }
        }
    }
}
