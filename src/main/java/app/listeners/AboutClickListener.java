/*
 * Handles every clickable control of the About screen through one listener class, choosing the
 * action by the kind number given at construction. Each kind reads or changes fields of the About
 * activity it holds, so the activity owns all shared state: the two tap counters, the sync flag
 * and the views. Hidden maintenance actions are gated by ignoredCounterB, which in this class only
 * kind 0 raises, so kinds 9 and 10 do nothing until kind 0 has been tapped three times. The two
 * reset kinds only ask for confirmation and hand the real work to DialogConfirmListener.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.bible.db.UserDataSync;
import app.commentary.AppUtils;
import app.util.FileUtils;
import app.util.LanguageUtils;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.About;
import net.quavivo.learnstudy.activities.UsbInstallation;

public final class AboutClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick; values 0 to 10 have their own action, and any other value
     * opens the reset-user confirmation.
     */
    public final int kind;
    public final About activity;

    public AboutClickListener(final About activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final About self = this.activity;
        switch (this.kind) {
            case 0: {
                // Three taps reveal the hidden maintenance controls
                if (++self.ignoredCounterB >= 3) {
                    final TextView syncdevTextField = self.findViewById(R.id.textSyncdev);
                    final TextView resetInsertItem2
                            = self.findViewById(R.id.buttonResetUser);
                    syncdevTextField.setVisibility(View.VISIBLE);
                    resetInsertItem2.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Confirming runs DialogConfirmListener kind 0, which clears the user tables, sets the
            // reset_user preference and restarts through the splash screen. Cancelling uses
            // DialogCloseListener kind 0, which takes no action in its own method.
            case 1: {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(self.self);
                final String caption = self.getResources().getString(R.string.reset_other_caption);
                alertDialogBuilder.setTitle(caption);
                alertDialogBuilder.setMessage(self.getResources().getString(
                        R.string.reset_other_message));
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                alertDialogBuilder.setPositiveButton(android.R.string.ok, (android.content.DialogInterface.OnClickListener)
                        new DialogConfirmListener(self, 0));
                alertDialogBuilder.setNegativeButton(android.R.string.cancel, (android.content.DialogInterface.OnClickListener)
                        new DialogCloseListener(0));
                alertDialogBuilder.show();
                return;
            }
            case 2: {
                final Intent intent = new Intent(self, UsbInstallation.class);
                self.startActivity(intent);
                return;
            }
            // Kinds 3 and 4 only make an existing text view and its icon visible; no branch here
            // hides them again.
            case 3: {
                self.termsView.setVisibility(View.VISIBLE);
                self.termsIcon.setVisibility(View.VISIBLE);
                return;
            }
            case 4: {
                self.privacyView.setVisibility(View.VISIBLE);
                self.privacyIcon.setVisibility(View.VISIBLE);
                return;
            }
            // Opens the store address from resources with a VIEW intent. If starting it throws,
            // for example because no app handles the address, the exception is printed and the
            // screen stays as it is.
            case 5: {
                try {
                    self.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(self.getResources().getString(R.string.store))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Shares the store address as plain text with a subject line. The chooser gets a null
            // title, and any failure to start it is swallowed without a log.
            case 6: {
                try {
                    Intent intent2 = new Intent("android.intent.action.SEND");
                    intent2.setType("text/plain");
                    intent2.putExtra("android.intent.extra.SUBJECT",
                            self.getResources().getString(R.string.share_subject));
                    intent2.putExtra("android.intent.extra.TEXT",
                            self.getResources().getString(R.string.store) + "\n\n");
                    self.startActivity(Intent.createChooser(intent2, (CharSequence) null));
                } catch (Exception e2) {}
                return;
            }
            case 7: {
                // The compound ^= flips the activity's flag and yields the new value, so false
                // becomes true and true is what gets saved. The label is refreshed only after
                // saving, so it shows the new setting.
                final boolean syncInternetValue = self.syncInternet ^= true;
                AppUtils.setSyncInternet(self.self, syncInternetValue);
                self.updateVersionLabel();
                return;
            }
            case 8: {
                // Uses its own counter, separate from kind 0, so the device report appears from
                // the third tap on this control onward and again on every tap after that.
                if (++self.ignoredCounterA >= 3) {
                    final StringBuilder reportBuilder = new StringBuilder();
                    reportBuilder.append("ID: " + Build.ID + "\n");
                    reportBuilder.append("Board: " + Build.BOARD + "\n");
                    reportBuilder.append("Bootloader: " + Build.BOOTLOADER + "\n");
                    reportBuilder.append("Brand: " + Build.BRAND + "\n");
                    reportBuilder.append("Device: " + Build.DEVICE + "\n");
                    reportBuilder.append("Display: " + Build.DISPLAY + "\n");
                    reportBuilder.append("Fingerprint: " + Build.FINGERPRINT + "\n");
                    reportBuilder.append("Hardware: " + Build.HARDWARE + "\n");
                    reportBuilder.append("Host: " + Build.HOST + "\n");
                    reportBuilder.append("Manufacturer: " + Build.MANUFACTURER + "\n");
                    reportBuilder.append("Model: " + Build.MODEL + "\n");
                    reportBuilder.append("Product: " + Build.PRODUCT + "\n");
                    reportBuilder.append("Build User: " + Build.USER + "\n");
                    reportBuilder.append("Build Serial: " + LanguageUtils.getDeviceSerial());
                    // The single neutral button closes the dialog through DialogDismissListener
                    // kind 0, which calls dismiss.
                    final AlertDialog alertDialog = new AlertDialog.Builder(self).create();
                    alertDialog.setTitle((CharSequence)"Device Info");
                    alertDialog.setMessage(reportBuilder.toString());
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                            self.getResources().getString(R.string.close),
                            new DialogDismissListener(0));
                    alertDialog.show();
                }
                return;
            }
            case 9: {
                // Only reads ignoredCounterB, so this action stays inert until kind 0 has been
                // tapped three times.
                if (self.ignoredCounterB >= 3) {
                    String errorMessage = null;
                    try {
                        // Picks between two messages depending on whether the backup path exists.
                        // If the check throws, the message names the info path and appends the
                        // exception text instead.
                        if (FileUtils.exists(self.self, self.getString(R.string.path_backup))) {
                            errorMessage = self.getString(R.string.message_file_restore) + ": " + self.getString(R.string.path_backup);
                        } else {
                            errorMessage = self.getString(R.string.message_files_restore) + ": " + self.getString(R.string.path_backup);
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                        errorMessage = self.getString(R.string.message_files_restore) + ": " + self.getString(R.string.path_info) + ": " + e6.getMessage();
                    }
                    LanguageUtils.showMessage(self.self, errorMessage);
                }
                return;
            }
            case 10: {
                // Starts from the error text so that the failing path below only has to append the
                // cause; success replaces the text entirely.
                String exportMessage = self.getString(R.string.error_export_userdata);
                if (self.ignoredCounterB >= 3) {
                    UserDataSync userDataSync = null;
                    try {
                        // The helper is reopened before each export. The full export is written to
                        // the user data file before any size check, so the file gets the complete
                        // data even when the clipboard gets the reduced copy.
                        userDataSync = new UserDataSync(self.self);
                        userDataSync.reopen();
                        final String exportUserData = userDataSync.exportJson(false, new String[0]);
                        userDataSync.writeUserDataFile(exportUserData);
                        String fullData = exportUserData;
                        // Too large for the clipboard: export again without the test data
                        if (exportUserData.length() >= 1000000) {
                            // For example, an export of 1,200,000 characters passes the 1,000,000
                            // limit, so the file keeps it while the clipboard receives a second
                            // export that leaves out user_tests.
                            userDataSync.reopen();
                            fullData = userDataSync.exportJson(false, new String[]{"user_tests"});
                        }
                        userDataSync.closeHelper();
                        // Clearing the reference after closing keeps the catch block from closing
                        // the helper a second time if a clipboard step throws.
                        userDataSync = null;

                        final ClipboardManager clipboard = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
                        final ClipData clip = ClipData.newPlainText("userData", fullData);
                        clipboard.setPrimaryClip(clip);
                        exportMessage = self.getString(R.string.export_userdata_finished);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        exportMessage = exportMessage + ": " + e3.getLocalizedMessage();
                        // The helper is closed here only if it was created and not yet closed. A
                        // failure while closing is printed, so the export error message is still
                        // shown.
                        if (userDataSync != null) {
                            try {
                                userDataSync.closeHelper();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                    LanguageUtils.showMessage(self.self, exportMessage);
                }
                return;
            }
            // Any kind outside 0 to 10 asks the user to confirm a user reset. Confirming runs
            // DialogConfirmListener kind 1, which resets content and restarts the app after a
            // delay.
            default: {
                final AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(self.self);
                final String caption2 = self.getResources().getString(
                        R.string.reset_user_caption);
                alertDialogBuilder2.setTitle(caption2);
                alertDialogBuilder2.setMessage(self.getResources().getString(
                        R.string.reset_user_message));
                alertDialogBuilder2.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder2.setPositiveButton(android.R.string.ok, (android.content.DialogInterface.OnClickListener)
                        new DialogConfirmListener(self, 1));
                alertDialogBuilder2.setNegativeButton(android.R.string.cancel, (android.content.DialogInterface.OnClickListener)
                        new DialogCloseListener(0));
                alertDialogBuilder2.show();
                break;
            }
        }
    }
}
