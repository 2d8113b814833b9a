/*
 * Loads a Resource into a PlayerFragment in two steps run by this same class. Mode 0 starts the
 * resource download, and if the current status fails the availability check it moves status to the
 * first alternative URI that passes, then posts mode 1 through runOnUiThread. Mode 1 either shows
 * the resource's error message in the fragment's placeholder views or makes the resource the
 * current track and loads it.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.async.ResultCallback;
import app.util.AppLogger;
import app.model.Resource;

public final class BiblePageLoader implements Runnable {

    public final PlayerFragment audioPlayerFragment;
    public final Resource version;
    public final int mode;

    public BiblePageLoader(PlayerFragment owner, Resource bibleVersion, int mode) {
        this.mode = mode;
        this.audioPlayerFragment = owner;
        this.version = bibleVersion;
    }

    @Override
    public final void run() {
        PlayerFragment playerFragment;
        Resource currentBibleVersion;
        switch (this.mode) {
            case 0:
                playerFragment = this.audioPlayerFragment;
                // getClass() throws NullPointerException here if the fragment reference is null,
                // before any work starts.
                playerFragment.getClass();
                ResultCallback callback = new ResultCallback(6, playerFragment);
                currentBibleVersion = this.version;
                currentBibleVersion.download(callback);
                int urlIndex = 1;
                // The fallback runs only when status has more than one character and fails
                // isAvailable; an empty or one-character status is left unchanged.
                if (currentBibleVersion.status.length() > 1) {
                    if (!AppLogger.isAvailable(String.valueOf(currentBibleVersion.status))) {
                        String[] pathcommonaudio = currentBibleVersion.fileUris;
                        // With fileUris [a, b, c] and an unavailable status a, status becomes b
                        // and the loop stops if b passes; otherwise it ends holding c even if c
                        // also fails.
                        if (pathcommonaudio.length > 0) {
                            // Try the alternative URIs from index 1 until one passes the check.
                            for (; urlIndex < currentBibleVersion.fileUris.length; urlIndex++) {
                                currentBibleVersion.status = currentBibleVersion.fileUris[urlIndex];
                                if (AppLogger.isAvailable(currentBibleVersion.status)) {
                                    break;
                                }
                            }
                        }
                    }
                }
                Activity activity = playerFragment.getActivity();
                // A detached fragment returns no activity, so the result is dropped and mode 1
                // never runs.
                if (activity != null) {
                    activity.runOnUiThread(new BiblePageLoader(playerFragment, currentBibleVersion, 1));
                }
                break;
            default:
                playerFragment = this.audioPlayerFragment;
                playerFragment.getClass();
                currentBibleVersion = this.version;
                // A non-empty errorMessage takes priority over loading: content and spinner are
                // hidden and the error text is shown in the placeholder.
                if (!currentBibleVersion.errorMessage.isEmpty()) {
                    String error = currentBibleVersion.errorMessage;
                    playerFragment.errorView.setText(error);
                    playerFragment.contentLayout.setVisibility(View.GONE);
                    playerFragment.loadingBar.setVisibility(View.GONE);
                    playerFragment.errorView.setVisibility(View.VISIBLE);
                    playerFragment.placeholderLayout.setVisibility(View.VISIBLE);
                } else {
                    playerFragment.track = currentBibleVersion;
                    // If loadTrack throws, track stays assigned but the placeholder with the error
                    // replaces the content.
                    try {
                        playerFragment.loadTrack();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        playerFragment.errorView.setText(e.toString());
                        playerFragment.loadingBar.setVisibility(View.GONE);
                        playerFragment.errorView.setVisibility(View.VISIBLE);
                        playerFragment.contentLayout.setVisibility(View.GONE);
                        playerFragment.placeholderLayout.setVisibility(View.VISIBLE);
                    }
                }
        }
    }
}
