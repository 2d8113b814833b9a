package app.listeners;

import java.io.Serializable;
import app.progress.ProgressHolder;

public final class UsbProgressUpdater implements Runnable {

  @Override
  public final void run() {
    int mode = this.mode;
    Object obj = this.first;
    switch (mode) {
      default:
        ProgressHolder holder = (ProgressHolder) obj;
        holder.receiver.deliver(this.index, (Serializable) this.second);
        break;
    }
  }
}
