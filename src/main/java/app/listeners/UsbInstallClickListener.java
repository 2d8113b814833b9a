/*
 * Drives the two steps of installing content on the UsbInstallation screen. Kind 0 resets the
 * option controls and asks the system for a folder tree; the chosen folder comes back to the
 * activity's result handler. Any other kind turns the checked options into paired path lists,
 * copiedFiles and skippedFiles, on the activity. It then switches to the progress panel and starts
 * ActionTask kind 20 on a new thread with the app's external files folder.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.async.ActionTask;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.UsbInstallation;

public final class UsbInstallClickListener implements View.OnClickListener {
    public final int kind;
    public final UsbInstallation installation;

    public UsbInstallClickListener(final UsbInstallation installation, final int kind) {
        this.kind = kind;
        this.installation = installation;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default: {
                // Start File Installation
                UsbInstallation installation = this.installation;
                // The size text is cleared and hidden first, so an earlier error does not stay on
                // screen during a new attempt.
                installation.sizeText.setVisibility(View.GONE);
                installation.sizeText.setText("");
                try {
                    // Both lists are rebuilt on each click. Every add to copiedFiles is paired
                    // with an add to skippedFiles, so entries at the same index name the same
                    // folder, the second one prefixed by data_folder.
                    installation.copiedFiles.clear();
                    installation.skippedFiles.clear();
                    // An option counts only if its box is both checked and enabled. Kind 0
                    // unchecks and disables all three boxes.
                    if (installation.imagesCheck.isChecked()) {
                        if (installation.imagesCheck.isEnabled()) {
                            installation.copiedFiles.add(File.separator + "videos" + File.separator + "tutorials");
                            installation.skippedFiles.add(File.separator + installation.getString(R.string.data_folder) + File.separator + "videos" + File.separator + "tutorials");
                        }
                    }
                    if (installation.audioCheck.isChecked() && installation.audioCheck.isEnabled()) {
                        installation.copiedFiles.add(File.separator + "resources");
                        installation.skippedFiles.add(File.separator + installation.getString(R.string.data_folder) + File.separator + "resources");
                    }
                    if (installation.dataCheck.isChecked()) {
                        if (installation.dataCheck.isEnabled()) {
                            // The data option adds three entries: slideshow and its audio and
                            // images subfolders. For example, images plus data plus two checked
                            // bibles give 1 + 3 + 2 = 6 entries.
                            installation.copiedFiles.add(File.separator + "slideshow");
                            installation.skippedFiles.add(File.separator + installation.getString(R.string.data_folder) + File.separator + "slideshow");
                            installation.copiedFiles.add(File.separator + "slideshow" + File.separator + "audio");
                            installation.skippedFiles.add(File.separator + installation.getString(R.string.data_folder) + File.separator + "slideshow" + File.separator + "audio");
                            installation.copiedFiles.add(File.separator + "slideshow" + File.separator + "images");
                            installation.skippedFiles.add(File.separator + installation.getString(R.string.data_folder) + File.separator + "slideshow" + File.separator + "images");
                        }
                    }
                    for (CheckBox checkBox : (ArrayList<CheckBox>)installation.pendingFiles) {
                        // For a checkbox labelled ABC, the pair added is /bibles/abc and
                        // /<data_folder>/bibles/abc, with File.separator as the slash.
                        if (checkBox.isChecked()) {
                            // The folder name is the checkbox label lowercased with the root
                            // locale.
                            installation.copiedFiles.add(File.separator + "bibles" + File.separator + checkBox.getText().toString().toLowerCase(Locale.ROOT));
                            installation.skippedFiles.add(File.separator + installation.getString(R.string.data_folder) + File.separator + "bibles" + File.separator + checkBox.getText().toString().toLowerCase(Locale.ROOT));
                        }
                    }
                    // The storage check comes before the empty check, so an unavailable external
                    // files folder is reported even when nothing was selected. The thrown message
                    // reaches the size text through the catch below.
                    File appFolder = installation.activity.getExternalFilesDir(null);
                    if (appFolder == null) {
                        throw new Exception(installation.getResources().getString(R.string.usb_installation_error_not_available));
                    }
                    // With nothing selected, the click ends quietly: the panels stay as they were
                    // and the size text stays hidden and empty.
                    if (installation.copiedFiles.isEmpty()) {
                        return;
                    }
                    installation.installPanel.setVisibility(View.VISIBLE);
                    installation.sourcePanel.setVisibility(View.GONE);

                    installation.cancelButton.setEnabled(false);

                    // The progress maximum is the number of folder entries, 6 in the example
                    // above.
                    installation.copyProgress.setMax(installation.copiedFiles.size());
                    new Thread(new ActionTask(installation, 20, appFolder)).start();
                }
                catch (Exception e4) {
                    // Any error, including the storage check, hides the install panel and shows
                    // its message in the size text.
                    e4.printStackTrace();
                    installation.sizeText.setText(e4.getLocalizedMessage());
                    installation.sizeText.setVisibility(View.VISIBLE);
                    installation.installPanel.setVisibility(View.GONE);
                }
                return;
            }
            case 0: {
                // Start Folder Selection
                UsbInstallation installation = this.installation;
                // Every option box is disabled and unchecked and the result panel is emptied, so
                // nothing from an earlier folder stays selected.
                installation.startButton.setVisibility(View.GONE);
                installation.countText.setVisibility(View.GONE);
                installation.imagesCheck.setEnabled(false);
                installation.imagesCheck.setChecked(false);
                installation.audioCheck.setEnabled(false);
                installation.audioCheck.setChecked(false);
                installation.dataCheck.setEnabled(false);
                installation.dataCheck.setChecked(false);
                installation.resultPanel.removeAllViews();
                // 0x7b (123) is the request code the activity's result handler receives. The flags
                // ask for read, write, persistable and prefix access to the chosen tree.
                installation.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE").
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                 Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                 Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                                 Intent.FLAG_GRANT_PREFIX_URI_PERMISSION), 0x7b);
                return;
            }
        }
    }
}
