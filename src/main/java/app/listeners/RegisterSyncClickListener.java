/*
 * Handles three kinds of click on the RegisterSync screen, chosen by mode: saving the
 * secure-connection checkbox, starting synchronization in a progress dialog, and showing or hiding
 * the settings controls. Sync options are read from the screen's checkboxes and shared preferences
 * at the moment of the click.
 */
package app.listeners;

import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.SyncProgressDialog;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.RegisterSync;

public final class RegisterSyncClickListener implements View.OnClickListener {

    public final int mode;
    public final RegisterSync sync;

    public RegisterSyncClickListener(RegisterSync sync, int mode) {
        this.mode = mode;
        this.sync = sync;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // The checkbox state is saved under security_additional_secure_connection before
                // showServerUrl refreshes the displayed address.
                sync.prefs.edit()
                        .putBoolean("security_additional_secure_connection", sync.secureCheckBox.isChecked())
                        .apply();
                sync.showServerUrl();
            break;

            case 1:
                // We will enter the dialog fragment shown on the screen
                try {
                    FragmentManager fragmentManager = sync.getSupportFragmentManager();
                    String language = sync.getResources().getString(R.string.synchronizing);
                    String fromDate = "";
                    // When reset_user is set, sync starts from a fixed early timestamp and the
                    // reset flag is passed on; otherwise the from date stays empty.
                    boolean previous = sync.prefs.getBoolean("reset_user", false);
                    if (previous) {
                        fromDate = "1800-01-01 00:00:00";
                    }

                    SyncProgressDialog dialog = SyncProgressDialog.newInstance(
                            language,
                            fromDate,
                            previous,
                            sync.syncCheckBox.isChecked(),
                            sync.secureCheckBox.isChecked(),
                            sync.getApplication());

                    // The dialog is shown under the tag fragment_sync in the activity's fragment
                    // manager.
                    dialog.show(fragmentManager, "fragment_sync");

                    // Inform user of sync progress
                    sync.titleText.setText(sync.getResources().getString(R.string.synchronization));
                } catch (Resources.NotFoundException e) {
                    // Missing string resource
                    e.printStackTrace();
                }
                break;

            // The three controls always change together, keyed off serverInput's current
            // visibility. INVISIBLE counts as not visible, so it turns all three visible.
            default:
                // Show settings panel
                if (sync.serverInput.getVisibility() == View.VISIBLE) {
                    sync.serverInput.setVisibility(View.GONE);
                    sync.syncCheckBox.setVisibility(View.GONE);
                    sync.secureCheckBox.setVisibility(View.GONE);
                } else {
                    sync.serverInput.setVisibility(View.VISIBLE);
                    sync.syncCheckBox.setVisibility(View.VISIBLE);
                    sync.secureCheckBox.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
