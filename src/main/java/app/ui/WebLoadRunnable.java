/*
 * Loads a Resource for the video screen in two steps. Action 0 downloads it and, if the fragment
 * still has an activity, queues action 1 on the UI thread with the same item. Action 1 either
 * shows the resource's error message or stores the resource and calls loadVideo.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.async.ResultCallback;
import app.model.Resource;

public final class WebLoadRunnable implements Runnable {
    public final Resource item;
    public final int action;
    public final VideoFragment fragment;

    public WebLoadRunnable(VideoFragment fragment, Resource item, int action) {
        this.action = action;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                VideoFragment videoFragment;
                videoFragment = fragment;
                item.download(new ResultCallback(11, videoFragment));
                Activity activity = videoFragment.getActivity();
                if (activity != null)
                    activity.runOnUiThread(new WebLoadRunnable(videoFragment, item, 1));
                break;

            default:
                VideoFragment f = fragment;
                Resource content = item;
                // Any non-empty errorMessage takes precedence over the content; errorMessage must
                // not be null here.
                if (!content.errorMessage.isEmpty()) {
                    String errorMessage = content.errorMessage;
                    f.progressBar.setVisibility(View.GONE);
                    f.messageView.setPadding(20, 20, 20, 20);
                    f.messageView.setText(errorMessage);
                    return;
                }
                f.resource = content;
                try {
                    f.loadVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                    f.progressBar.setVisibility(View.GONE);
                    f.messageView.setPadding(20, 20, 20, 20);
                    f.messageView.setText(e.toString());
                }
                break;
        }
    }
}
