/*
 * Runs the confirmed action of a dialog for the activity it holds. The kind fixes both the action
 * and the activity type the owner is cast to. Kinds 0 and 1 expect an About activity: they show a
 * wait dialog, run a database reset on the calling thread, and post a restart through
 * AboutRestartRunnable 5000 ms later. Any other kind expects a Help activity and reloads its
 * content on a new thread.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import app.bible.db.UserDataSync;
import androidx.appcompat.app.AlertDialog;
import app.model.MainDrawerActivity;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.About;
import net.quavivo.learnstudy.activities.Help;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainDrawerActivity owner;

    public DialogConfirmListener(final MainDrawerActivity owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final MainDrawerActivity owner = this.owner;
        switch (this.kind) {
            // Resets content through resetContent. The helper is opened just before and closed
            // right after, and the restart is posted only once both calls have returned.
            case 1: {
                dialogInterface.dismiss();
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(((About) owner).self);
                alertDialogBuilder.setMessage("...");
                alertDialogBuilder.setTitle(alertDialogBuilder.getContext().getText(R.string.please_wait));
                alertDialogBuilder.create().show();
                final UserDataSync userDataSync = new UserDataSync(((About) owner).self);
                userDataSync.reopen();
                userDataSync.resetContent();
                userDataSync.closeHelper();
                // Give the user a moment before restarting the app
                new Handler().postDelayed((Runnable)new AboutRestartRunnable((About) owner, 0), 5000L);
                break;
            }
            case 0: {
                dialogInterface.dismiss();
                final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(((About) owner).self);
                alertDialogBuilder2.setMessage("...");
                alertDialogBuilder2.setTitle(alertDialogBuilder2.getContext().getText(R.string.please_wait));
                alertDialogBuilder2.create().show();
                final UserDataSync userDataSync2 = new UserDataSync(((About) owner).self);
                userDataSync2.reopen();
                userDataSync2.clearUserTables();
                userDataSync2.closeHelper();
                // Unlike kind 1, this path also writes reset_user = true to the About preferences
                // before the restart is posted.
                final SharedPreferences.Editor editor = ((About) owner).preferences.edit();
                editor.putBoolean("reset_user", true);
                editor.apply();
                new Handler().postDelayed((Runnable)new AboutRestartRunnable((About) owner, 1), 5000L);
                break;
            }
            default: {
                // The loading views are switched only when progressBar exists; HelpLoadTask kind 1
                // is started on a new thread either way.
                if (((Help) owner).progressBar != null) {
                    ((Help) owner).progressBar.setVisibility(View.VISIBLE);
                    ((Help) owner).statusView.setVisibility(View.VISIBLE);
                    ((Help) owner).webView.setVisibility(View.GONE);
                }
                new Thread(new HelpLoadTask((Help) owner, 0x1)).start();
                break;
            }
        }
    }
}
