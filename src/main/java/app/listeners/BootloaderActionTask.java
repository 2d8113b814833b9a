/*
 * Carries out one Bootloader setup action on behalf of the caller and then shows messages[0] in
 * the title view. The lower-cased action picks the branch: "all" builds a send intent with device
 * details and supportText attached as support.txt, "diagnostics" and "schemas" optionally copy
 * supportText to the clipboard, "user_data" writes it through UserDataSync and then starts a
 * create-document request, and "repair" does nothing else. Each known branch re-enables its own
 * Bootloader button, and the run mutates the shared Bootloader fields pendingValue and titleView.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import app.bible.db.UserDataSync;
import app.model.DeviceRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Bootloader;

public final class BootloaderActionTask implements Runnable {
  public final Bootloader bootloader;
  public final String action;
  public final boolean copyToClipboard;
  /**
   * Text whose destination depends on the action: support.txt for "all", the clipboard for
   * "diagnostics" and "schemas", UserDataSync.writeUserDataFile for "user_data"; "repair" ignores
   * it.
   */
  public final String supportText;
  /**
   * Must hold at least one element, since element 0 is read at the end of every run; the "all"
   * branch may overwrite element 0 in place, so a caller holding this array sees the change.
   */
  public final String[] messages;

  public BootloaderActionTask(Bootloader mBootloader, String action, boolean copyToClipboard, String supportText, String[] messages) {
    this.bootloader = mBootloader;
    this.action = action;
    this.copyToClipboard = copyToClipboard;
    this.supportText = supportText;
    this.messages = messages;
  }

  @Override
  public final void run() {
    bootloader.getClass();
    // Matching ignores case, so "Repair" and "REPAIR" both reach the repair branch; a null action
    // throws here, and an unknown one falls to default and only sets the title.
    switch (action.toLowerCase()) {
      case "repair":
        bootloader.button8.setEnabled(true);
        break;
      case "all":
        String to = bootloader.self.getString(R.string.mail_to);
        String email = bootloader.self.getString(R.string.mail_message);
        UserDataSync userDataSync = new UserDataSync(bootloader.self);
        try {
          userDataSync.reopen();
          ArrayList<DeviceRecord> list = userDataSync.listUsers();
          // With no user record, or after a SQLException, email keeps the mail_message text;
          // closeHelper runs in every case because it sits in finally.
          if (!list.isEmpty()) {
            DeviceRecord mUser = list.get(0);
            email = mUser.manufacturer + " " + mUser.model + " - Serial: " + mUser.serial;
          }
        } catch (SQLException ignored) {
          ignored.printStackTrace();
        } finally {
          userDataSync.closeHelper();
        }
        // Always replaced by messages[0] at the end of run, which executes after every branch.
        bootloader.titleView.setText(bootloader.self.getText(R.string.contact_diagnostics_copied));
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, bootloader.self.getString(R.string.mail_subject) + " - " + bootloader.versionView.getText());
        emailIntent.putExtra(Intent.EXTRA_TEXT, email);
        File defaultLocation = bootloader.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File file = new File(defaultLocation, "support.txt");
        try {
          // FileWriter without an append flag truncates any earlier support.txt, so the file holds
          // only this supportText; write failures are swallowed and the intent is still built.
          FileWriter fileWriter = new FileWriter(file);
          fileWriter.append(supportText);
          fileWriter.flush();
          fileWriter.close();
        } catch (FileNotFoundException ignored) {
          ignored.printStackTrace();
        } catch (Exception ignored){
          ignored.getLocalizedMessage();
        }
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for this app.
        Uri uri = FileProvider.getUriForFile(bootloader, bootloader.getPackageName() + ".provider", file);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uri != null) {
          emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // If no installed activity handles the send intent, nothing opens, but the button below is
        // still re-enabled.
        if (emailIntent.resolveActivity(bootloader.getPackageManager()) != null) {
          try {
            bootloader.startActivity(emailIntent);
          } catch (Exception ignored) {
            ignored.printStackTrace();
          }
        }
        bootloader.button6.setEnabled(true);

        bootloader.button6.setEnabled(true);
        // The comparison ignores case; a match swaps the text that the final line of run will
        // show.
        if (messages[0].equalsIgnoreCase(bootloader.self.getString(R.string.main_diagnostics_copied))) {
          messages[0] = bootloader.self.getString(R.string.contact_diagnostics_copied);
        }
      break;
      case "diagnostics":
        // Without copyToClipboard the branch only re-enables button2 and supportText is dropped.
        if (copyToClipboard) {
          ClipboardManager clipboard = (ClipboardManager) bootloader.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("diagnostics", supportText);
          clipboard.setPrimaryClip(clip);
        }
        bootloader.button2.setEnabled(true);
      break;
      case "schemas":
        if (copyToClipboard) {
          ClipboardManager clipboard2 = (ClipboardManager) bootloader.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip2 = ClipData.newPlainText("schemas", supportText);
          clipboard2.setPrimaryClip(clip2);
        }
        bootloader.button4.setEnabled(true);
        break;
      case "user_data":
        UserDataSync userDataSync2 = new UserDataSync(bootloader.self);
        userDataSync2.reopen();
        userDataSync2.writeUserDataFile(supportText);
        userDataSync2.closeHelper();
        // Prefers a data_folder directory under the external storage root; when it is absent, the
        // same name under the app-specific external files directory is used without checking that
        // it exists.
        String value = bootloader.self.getResources().getString(R.string.data_folder);
        File defaultLocation2 = new File(new StringBuilder()
            .append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(value).toString());
        if (!defaultLocation2.exists()) {
          defaultLocation2 = new File(bootloader.self.getExternalFilesDir(null) + File.separator + value);
        }
        // For example with data_folder "Study" and the root folder present, pendingValue becomes
        // the root path + "/Study/user_data.json"; it is set before the launch below.
        bootloader.pendingValue = defaultLocation2 + File.separator + "user_data.json";
          Intent intent2 = new Intent("android.intent.action.CREATE_DOCUMENT");
          intent2.addCategory("android.intent.category.OPENABLE");
          intent2.setType("text/json");
          intent2.putExtra(Intent.EXTRA_TITLE, "user_data.json");
          bootloader.permissionLauncher.launch(intent2);

        bootloader.button3.setEnabled(true);
        break;
      default:
        break;
    }
    // Runs for every action, including unknown ones, so messages[0] is always the last title set
    // by this task.
    bootloader.titleView.setText(messages[0]);
  }
}
