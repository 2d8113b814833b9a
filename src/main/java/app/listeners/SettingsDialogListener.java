/*
 * Serves as a button listener on the safety-mode warning dialog built by SafetyModeCheckListener.
 * That dialog passes mode 0 for the enable button and mode 1 for learn more. Mode 0 persists the
 * switch state and applies it; any other mode opens help and dismisses the dialog.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.commentary.AppUtils;
import net.quavivo.learnstudy.activities.Help;
import net.quavivo.learnstudy.activities.Settings;

// Saves the safety mode setting, or opens the security help page when learn more is pressed
public final class SettingsDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Settings settings;

    public SettingsDialogListener(Settings settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                settings.saveSecuritySettings();
                // The switch value is written to security_personal_safety_mode after
                // saveSecuritySettings and before applySafetyMode. apply() updates the in-memory
                // preferences at once and saves to disk in the background.
                boolean safetyMode = settings.safetySwitch.isChecked();
                PreferenceManager.getDefaultSharedPreferences(settings.activity).edit()
                        .putBoolean("security_personal_safety_mode", safetyMode)
                        .apply();
                AppUtils.applySafetyMode(settings.activity);
                break;
            default:
                // Open the security help section
                Intent l = new Intent(settings, Help.class);

                // Put section locator here
                l.putExtra("section", "Security");
                l.putExtra("showAll", true);
                settings.startActivity(l);
                dialogInterface.dismiss();
                break;
        }
    }
}
