package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.commentary.AppUtils;
import app.dispatch.ActionRunnable;

import java.util.Objects;

/**
 * kind decides which fragment type the stored fragment is cast to. Any other value uses the
 * default WebChromeClient behaviour.
 */
public final class WebChromeDelegate extends WebChromeClient {
    public final Fragment fragment;
    public final int kind;  // 0: WebFragment, 1: TestsFragment

    public WebChromeDelegate(Fragment targetFragment, int kind) {
        super();
        this.kind = kind;
        fragment = targetFragment;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // The request is answered on the UI thread. With no activity attached, it is never
        // answered. A page from another server than the app's is refused.
        if (kind == 0) {
            Activity activity = ((WebFragment) fragment).getActivity();
            if(activity != null && !Objects.equals(request.getOrigin().getAuthority(), Uri.parse(AppUtils.getBaseUrl(activity)).getAuthority()))
                request.deny();
            else if(activity != null)
                activity.runOnUiThread(new ActionRunnable(13, request));
        } else
            super.onPermissionRequest(request);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        if (kind == 1) {
            TestsFragment testsFragment = (TestsFragment) fragment;
            // A callback still pending is answered with null first, so the earlier page request is
            // not left waiting.
            if (testsFragment.fileCallback != null) {
                testsFragment.fileCallback.onReceiveValue(null);
                testsFragment.fileCallback = null;
            }
            // save the callback so that we use it when the file is selected by the user
            testsFragment.fileCallback = callback;
            // we open the Android file chooser
            Intent i = fileChooserParams.createIntent();
            try {
                // The chosen file comes back to the fragment under request code 100.
                testsFragment.startActivityForResult(i, 100);
            } catch (ActivityNotFoundException e) {
                // The callback is dropped because returning false tells WebView no chooser was
                // shown.
                testsFragment.fileCallback = null;
                return false;
            }
            return true;
        } else
            return super.onShowFileChooser(webView, callback, fileChooserParams);
    }
}
