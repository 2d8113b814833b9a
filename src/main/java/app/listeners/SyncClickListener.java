/*
 * Handles the buttons of the Sync screen, reading and changing views held by the Sync activity.
 * Kind 0 saves the secure-connection choice, kind 1 starts a sync in a progress dialog, and any
 * other kind shows or hides the connection settings.
 */
package app.listeners;

import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.SyncProgressDialog;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Sync;

public final class SyncClickListener implements View.OnClickListener {
    public final int kind;
    public final Sync sync;

    public SyncClickListener(final Sync sync, final int kind) {
        this.kind = kind;
        this.sync = sync;
    }

    @Override
    public final void onClick(final View view) {
        Sync sync = this.sync;
        switch (this.kind) {
            case 0: {
                // The checkbox's current state is written to preferences before updateUrl runs.
                sync.prefs.edit().putBoolean("security_additional_secure_connection", sync.secureConnectionBox.isChecked()).apply();
                sync.updateUrl();
                break;
            }
            case 1: {
                try {
                    final FragmentManager fragmentManager = sync.getSupportFragmentManager();
                    // The dialog gets the caption, an empty second text, false, then the internet
                    // and secure-connection states as they are at the moment of the click. The tag
                    // fragment_sync names the fragment in the manager.
                    SyncProgressDialog.newInstance(
                            sync.getResources().getString(R.string.preferences_sync_caption),
                            "", false,
                            sync.internetBox.isChecked(),
                            sync.secureConnectionBox.isChecked(),
                            sync.getApplication()
                    ).show(fragmentManager, "fragment_sync");
                    sync.statusView.setText(sync.getResources().getString(R.string.message_sync_fragment));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                int visibility;
                View urlView;
                // 8 and 0 are View.GONE and View.VISIBLE. A visible URL field therefore hides all
                // three controls, and any other state, INVISIBLE included, shows them.
                if (sync.urlInput.getVisibility() == View.VISIBLE) {
                    visibility = 8;
                    urlView = sync.urlInput;
                } else {
                    visibility = 0;
                    urlView = sync.urlInput;
                }
                urlView.setVisibility(visibility);
                sync.internetBox.setVisibility(visibility);
                sync.secureConnectionBox.setVisibility(visibility);
                break;
            }
        }
    }
}
