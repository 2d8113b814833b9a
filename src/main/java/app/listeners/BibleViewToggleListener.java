/*
 * Shows or hides the content frame of the Bible view on each click; both kinds behave the same.
 */
package app.listeners;

import android.view.View;

import app.util.LanguageUtils;

import net.quavivo.learnstudy.activities.BibleView;

public final class BibleViewToggleListener implements View.OnClickListener {
    public final int kind;
    public final BibleView view;

    public BibleViewToggleListener(final BibleView view, final int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(final View view) {
        final BibleView self = this.view;
        switch (this.kind) {
            default: {
                // Only GONE counts as hidden, so a frame that is INVISIBLE is made GONE rather
                // than shown. Hiding also closes the soft keyboard, while showing leaves the
                // keyboard as it is.
                if (self.contentFrame.getVisibility() == View.GONE) {
                    self.contentFrame.setVisibility(View.VISIBLE);
                    break;
                }
                self.contentFrame.setVisibility(View.GONE);
                LanguageUtils.hideKeyboard(self);
                break;
            }
            case 0: {
                if (self.contentFrame.getVisibility() == View.GONE) {
                    self.contentFrame.setVisibility(View.VISIBLE);
                    break;
                }
                self.contentFrame.setVisibility(View.GONE);
                LanguageUtils.hideKeyboard(self);
                break;
            }
        }
    }
}
