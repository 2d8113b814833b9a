/*
 * Long-click listener installed on BookFragment's WebView, which also has long clicking disabled
 * there.
 */
package app.ui;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {

    // Always consumes the long click
    @Override
    public final boolean onLongClick(View v) {
        int defaultPart = BookFragment.DEFAULT_PART;
        return true;
    }
}
