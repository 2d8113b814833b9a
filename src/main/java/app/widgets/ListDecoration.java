package app.widgets;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Draws the theme's list divider between the rows of a vertical list.
 */
public final class ListDecoration extends DividerItemDecoration {
    public ListDecoration(Context context) {
        super(context, VERTICAL);
    }
}
