/*
 * Undoes a safety-mode change when the warning dialog is cancelled. It puts both switches back to
 * the states captured before the dialog opened, then closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import net.quavivo.learnstudy.activities.Settings;

public final class SettingsRevertListener implements DialogInterface.OnClickListener {

    public final Settings settings;
    /**
     * SafetyModeCheckListener passes the negation of the safety switch's state at the time the
     * listener fired, which is the state before the toggle.
     */
    public final boolean previousSafetyMode;
    public final boolean previousSecureConnection;

    public SettingsRevertListener(Settings settings, boolean previousSafetyMode, boolean previousSecureConnection) {
        this.settings = settings;
        this.previousSafetyMode = previousSafetyMode;
        this.previousSecureConnection = previousSecureConnection;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        settings.safetySwitch.setChecked(previousSafetyMode);
        settings.secureConnectionSwitch.setChecked(previousSecureConnection);
        dialogInterface.dismiss();
    }
}
