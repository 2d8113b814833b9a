package app.listeners;

import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;
import net.quavivo.learnstudy.activities.UsbInstallation;

/**
 * The types of first and second depend on mode. Modes 0 and 1 need a UsbInstallation and a
 * DocumentFile, and any other mode needs a ProgressHolder and a Serializable. A mismatch throws
 * ClassCastException.
 */
public final class UsbProgressUpdater implements Runnable {
  public final int mode;
  public final Object first;
  public final int index;
  public final Object second;

  public UsbProgressUpdater(Object first, int index, Object second, int mode) {
    this.mode = mode;
    this.first = first;
    this.index = index;
    this.second = second;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    Object obj = this.first;
    switch (mode) {
      case 0:
        final UsbInstallation usbInstallation = (UsbInstallation) obj;
        ProgressBar progressBar = usbInstallation.copyProgress;
        int i = this.index;
        // The index is zero-based, so the item at index 0 shows progress 1.
        progressBar.setProgress(i + 1);
        usbInstallation.statusText.setText((CharSequence) usbInstallation.skippedFiles.get(i));
        // Each copied item resets the verify bar, whose maximum is the number of files listed
        // under second.
        usbInstallation.verifyProgress.setMax(Math.max(((DocumentFile) this.second).listFiles().length, 0));
        usbInstallation.verifyProgress.setProgress(0);
        break;
      case 1:
        UsbInstallation usbInstallation2 = (UsbInstallation) obj;
        // Same zero-based offset as the copy bar: the item at index 4 shows progress 5.
        usbInstallation2.verifyProgress.setProgress(index + 1);
        usbInstallation2.detailText.setText(((DocumentFile) second).getName());
        break;
    }
  }
}
