/*
 * Updates a Settings label once a signature page finishes loading. Mode 0 serves the GDPR
 * signature view and any other mode the embedded agreement view. This matches the labels that
 * SettingsClickListener set to the opened text before loading.
 */
package app.listeners;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Settings;

public final class SettingsWebViewClient extends WebViewClient {

    public final int mode;
    public final Settings settings;

    public SettingsWebViewClient(Settings settings, int mode) {
        super();
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                // The superclass call keeps WebViewClient's default handling before the label
                // changes.
                super.onPageFinished(view, url);
                // Finished loading into memory, inform user text can now be used.
                settings.openSignatureWebView.setText(settings.getResources().getString(R.string.signature_closed));
                break;
            default:
                super.onPageFinished(view, url);
                settings.openSignatureWebViewEmbed.setText(settings.getResources().getString(R.string.signature_closed_two));
                break;
        }
    }
}
