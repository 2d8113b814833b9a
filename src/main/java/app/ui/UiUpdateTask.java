/*
 * Loads a resource for the PDF viewer in two steps. Mode 0 calls download with a callback and then
 * queues a mode-1 task on the UI thread, unless the fragment has no activity. Any other mode shows
 * the resource's error message or, when there is none, stores the resource on the fragment and
 * opens it.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.async.ResultCallback;
import app.model.Resource;

public final class UiUpdateTask implements Runnable {
    public final Resource data;
    public final PdfViewerFragment fragment;
    public final int mode;

    public UiUpdateTask(PdfViewerFragment fragment, Resource data, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        switch(mode) {
            case 0: {  // download, then continue on the UI thread
                PdfViewerFragment fragment = this.fragment;
                ResultCallback resultCall = new ResultCallback(9, fragment);
                final Resource data = this.data;
                data.download(resultCall);

                Activity activity = fragment.getActivity();
                // A detached fragment has no activity, so nothing is shown and the downloaded
                // resource is dropped.
                if(activity != null)
                    activity.runOnUiThread(new UiUpdateTask(fragment, data, 1));

                return;
            }

            // show the download error or open the document
            default: {
                PdfViewerFragment target = fragment;
                Resource data = this.data;

                // check for download errors
                if (!data.errorMessage.isEmpty()) {
                    target.loadingBar.setVisibility(View.GONE);
                    target.messageView.setPadding(20, 20, 20, 20);
                    target.messageView.setText(data.errorMessage);
                } else {
                    target.resource = data;
                    try {
                        // Open failures are logged, the loading bar is hidden and the error is shown.
                        target.openDocument();
                    } catch (Exception e) {
                        e.printStackTrace();
                        target.loadingBar.setVisibility(View.GONE);
                        target.messageView.setPadding(20, 20, 20, 20);
                        target.messageView.setText(e.toString());
                    }
                }
            }
        }
    }
}
