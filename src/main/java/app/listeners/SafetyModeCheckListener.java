package app.listeners;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Settings;

/**
 * Shows a confirmation dialog whenever safety mode changes from the expected state; cancelling it
 * restores both switches.
 */
public final class SafetyModeCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final Settings settings;
    public final boolean expectedState;

    public SafetyModeCheckListener(Settings settings, boolean expectedState) {
        this.settings = settings;
        this.expectedState = expectedState;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Show warning dialogInterface to user
        // Store current state of both switches, in case it needs to be reverted!
        boolean previousSecureConnection = settings.secureConnectionSwitch.isChecked();
        // safetyModeSwitch already holds its new value here, so its negation is taken as the
        // previous state.
        boolean previousSafetyMode = !settings.safetySwitch.isChecked();
        // Only continue when the previous state matches the expected one
        if (previousSafetyMode != expectedState) {
            return;
        }
        // Enable secure connection when safety mode is enabled
        if (settings.safetySwitch.isChecked()) {
            // The secure connection is changed before the dialog opens, which is why its earlier
            // state was captured first for a cancel.
            settings.secureConnectionSwitch.setChecked(true);
        }
        // Prepare icon to show in dialogInterface with alert graphics
        ImageView image = new ImageView(settings.activity);
        image.setImageResource(R.drawable.ic_security_warning);
        AlertDialog dialog = new AlertDialog.Builder(settings.activity).create();
        // Display some explanation and specifics about what the change is
        dialog.setTitle(settings.activity.getString(R.string.safety_mode_title));
        dialog.setMessage(settings.activity.getString(R.string.safety_mode_message));
        // Add icon to show
        dialog.setView(image);
        // The positive button saves, the negative button reverts both switches, and the neutral
        // button opens the security help.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, settings.activity.getString(R.string.enable), new SettingsDialogListener(settings, 0));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, settings.activity.getString(R.string.cancel_string), new SettingsRevertListener(settings, previousSafetyMode, previousSecureConnection));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, settings.activity.getString(R.string.learn_more), new SettingsDialogListener(settings, 1));
        dialog.show();
    }
}
