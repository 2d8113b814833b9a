/*
 * Closes a dialog from one of its buttons: kind 0 dismisses it, and any other kind does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            case 0: {
                dialogInterface.dismiss();
                break;
            }
            default: {
            }
        }
    }
}
