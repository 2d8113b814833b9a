/*
 * Button handler for dialogs whose only possible effect is to dismiss the dialog, depending on the
 * kind.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogCloseListener(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Kinds 2, 3 and 4 and any value not listed call dismiss. Kinds 0 and 1 take no action in
        // this method.
        switch (this.kind) {
            case 4: {
                dialogInterface.dismiss();
                break;
            }
            case 3: {
                dialogInterface.dismiss();
                break;
            }
            case 2: {
                dialogInterface.dismiss();
                break;
            }
            case 1: {
                break;
            }
            case 0: {
                break;
            }
            default: {
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
