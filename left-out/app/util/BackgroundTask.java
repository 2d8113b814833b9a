package app.util;

import android.view.View;
import com.google.android.material.sidesheet.SideSheetBehavior;

public final class BackgroundTask implements Runnable {

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ((ColorUtils) this.target).update(this.value);
                return;
            // Case order does not matter, because every branch returns. Any type without its own
            // case lands here.
            default:
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                View view = (View) behavior.x.get();
                // Nothing is done when x.get() returns null.
                if (view != null) {
                    behavior.y(view, value, false);
                }
                return;
        }
    }
}
