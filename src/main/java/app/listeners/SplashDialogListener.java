/*
 * Answers a choice dialog on the splash screen: kind 0 lets the user pick a file, and any other
 * kind calls loadDatabase with null.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import net.quavivo.learnstudy.activities.Splash;

public final class SplashDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Splash splash;

    public SplashDialogListener(final Splash splash, final int kind) {
        this.kind = kind;
        this.splash = splash;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final Splash self = this.splash;
        switch (this.kind) {
            case 0: {
                // The picker accepts any openable document of any MIME type. Its result returns to
                // Splash's activity result handler with request code 1.
                final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                self.startActivityForResult(intent, 0x1);
                break;
            }
            default: {
                self.loadDatabase(null);
                break;
            }
        }
    }
}
