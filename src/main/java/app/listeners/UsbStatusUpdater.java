/*
 * Applies one UsbInstallation status change, with mode and message together choosing which views
 * change. Mode 0 with a message hides the cancel button and source panel and shows the message;
 * mode 0 with an empty message adds the pending checkboxes to the result panel and shows both
 * again. Any other mode ends the install display with the message or the completion text and
 * enables cancelling.
 */
package app.listeners;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.UsbInstallation;

public final class UsbStatusUpdater implements Runnable {
  public final int mode;
  public final UsbInstallation installation;
  public final String message;

  public UsbStatusUpdater(UsbInstallation installation, String message, int mode) {
    this.mode = mode;
    this.installation = installation;
    this.message = message;
  }

  @Override
  public final void run() {
    int i = this.mode;
    UsbInstallation usbInstallation = this.installation;
    String str = this.message;
    switch (i) {
      case 0:
        usbInstallation.getClass();
        // A null message throws here; only an empty string selects the checkbox path.
        if (!str.isEmpty()) {
          usbInstallation.cancelButton.setVisibility(View.GONE);
          usbInstallation.sourcePanel.setVisibility(View.GONE);
          usbInstallation.sizeText.setVisibility(View.VISIBLE);
          usbInstallation.sizeText.setText(str);
        } else {
          ArrayList<CheckBox> mPendingFiles = usbInstallation.pendingFiles;
          for (CheckBox view : mPendingFiles) {
            // A checkbox that already has a parent makes addView throw, so this path works only
            // once for the same pendingFiles views.
            usbInstallation.resultPanel.addView(view);
          }
          usbInstallation.cancelButton.setVisibility(View.VISIBLE);
          usbInstallation.sourcePanel.setVisibility(View.VISIBLE);
        }
        break;
      default:
        usbInstallation.getClass();
        if (!str.isEmpty()) {
          usbInstallation.sizeText.setText(str);
        } else {
          usbInstallation.sizeText.setText(usbInstallation.getResources().getString(R.string.install_usb_installation_complete));
        }
        usbInstallation.sizeText.setVisibility(View.VISIBLE);
        usbInstallation.installPanel.setVisibility(View.GONE);
        usbInstallation.sourcePanel.setVisibility(View.VISIBLE);
        usbInstallation.cancelButton.setEnabled(true);
        break;
    }
  }
}
