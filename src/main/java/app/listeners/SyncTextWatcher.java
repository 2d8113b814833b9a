/*
 * Pushes a sync flag into AppUtils.setSyncInternet after each edit of a watched text field,
 * reading the flag from the target activity rather than from the text. Mode 0 expects a
 * RegisterSync and uses its syncEnabled; any other mode expects a Sync and uses its syncInternet.
 * Only afterTextChanged does any work.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.commentary.AppUtils;
import net.quavivo.learnstudy.activities.RegisterSync;
import net.quavivo.learnstudy.activities.Sync;

import androidx.appcompat.app.AppCompatActivity;

public final class SyncTextWatcher implements TextWatcher {

    public final int mode;
    public final AppCompatActivity target;

    public SyncTextWatcher(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                // The cast sits outside the try, so a target of the wrong type throws
                // ClassCastException instead of being logged.
                RegisterSync sync = (RegisterSync) target;
                try {
                    boolean sync1 = sync.syncEnabled;
                    AppUtils.setSyncInternet(sync.activity, sync1);
                } catch (Exception e) {
                    // Any exception from setSyncInternet is printed, and the edit goes ahead
                    // unchanged.
                    e.printStackTrace();
                }
                break;

            default:
                // This is the same as mode 0, for a Sync target.
                Sync activity = (Sync) target;
                try {
                    boolean sync1 = activity.syncInternet;
                    AppUtils.setSyncInternet(activity.activity, sync1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void notifyTextInserted(int i, int i1, int i2, CharSequence charSequence) {
    }

    private void notifyTextCleared(int i, int i1, int i2, CharSequence charSequence) {
    }

    private void notifyTextReplaced(int i, int i1, int i2, CharSequence charSequence) {
    }

    private void notifyTextEdit(int i, int i1, int i2, CharSequence charSequence) {
    }
}
