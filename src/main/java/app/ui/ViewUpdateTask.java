/*
 * Loads an ebook resource in two steps. Mode 0 downloads the resource with a ResultCallback tied
 * to the fragment, then posts mode 1 to the UI thread. Mode 1 opens the book when the resource
 * reports no error; otherwise it hides the progress bar and shows the error text.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.async.ResultCallback;
import app.model.Resource;

public final class ViewUpdateTask implements Runnable {
    public final int mode;

    public final EbookFragment owner;
    public final Resource data;

    public ViewUpdateTask(EbookFragment screen, Resource itemData, int mode) {
        this.mode = mode;
        this.owner = screen;
        this.data = itemData;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                EbookFragment screen = this.owner;
                ResultCallback callback = new ResultCallback(7, screen);
                Resource itemData = this.data;
                itemData.download(callback);
                // If the fragment is detached, the second step is not posted.
                Activity activity = screen.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ViewUpdateTask(screen, itemData, 1));
                }
                break;
            }
            default: {
                EbookFragment screen = this.owner;
                Resource itemData = this.data;
                // An empty errorMessage marks a successful download.
                if (itemData.errorMessage.isEmpty()) {
                    screen.resource = itemData;
                    try {
                        screen.loadBook();
                    } catch (Exception e) {
                        // A failure in loadBook is shown the same way as a download error, using
                        // the exception's text.
                        e.printStackTrace();
                        screen.progressBar.setVisibility(View.GONE);
                        screen.statusText.setPadding(20, 20, 20, 20);
                        screen.statusText.setText(e.toString());
                    }
                } else {
                    screen.progressBar.setVisibility(View.GONE);
                    screen.statusText.setPadding(20, 20, 20, 20);
                    screen.statusText.setText(itemData.errorMessage);
                }
            }
        }
    }
}
