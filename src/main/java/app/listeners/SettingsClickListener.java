/*
 * Handles clicks on the Settings screen, chosen by mode: opening the security help page, revealing
 * a hidden layout after repeated taps, and showing or hiding two signature web views. Each
 * signature view loads its page only when being opened, and its label switches to the opened text
 * before loading. SettingsWebViewClient sets the closed text once loading finishes.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import java.io.UnsupportedEncodingException;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Help;
import net.quavivo.learnstudy.activities.Settings;

public final class SettingsClickListener implements View.OnClickListener {

    public final int mode;
    public final Settings settings;

    public SettingsClickListener(Settings settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {

            // These are the same section and showAll extras that SettingsDialogListener's
            // learn-more button sends.
            case 0:
                // Open the security help section
                Intent i = new Intent(settings, Help.class);

                // Put section locator here
                i.putExtra("section", "Security");
                i.putExtra("showAll", true);
                settings.startActivity(i);
                break;

            // Because of the pre-increment, the third click (counter going 0 to 1, 2, 3) shows the
            // layout. The counter is never reset here, so later clicks keep the layout visible.
            case 1:
                // Show hidden layout after three clicks
                if (++settings.counter >= 3) {
                    settings.contentLayout.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                // Toggle the signed GDPR page
                if (settings.signatureView.getVisibility() == View.VISIBLE) {
                    settings.signatureView.setVisibility(View.GONE);
                } else {
                    try {
                        settings.openSignatureWebView.setText(settings.getResources().getString(R.string.signature_opened));
                        // If building the URL throws, nothing is loaded and the view stays hidden.
                        settings.signatureView.loadUrl(settings.buildSignatureUrl("SignedGDPR"));
                        settings.signatureView.setVisibility(View.VISIBLE);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // This is the same toggle as mode 2, but for the embedded view and the SignedAgreement
            // page.
            default:
                // Toggle the signed agreement page
                if (settings.signatureViewEmbed.getVisibility() == View.VISIBLE) {
                    settings.signatureViewEmbed.setVisibility(View.GONE);
                } else {
                    try {
                        settings.openSignatureWebViewEmbed.setText(settings.getResources().getString(R.string.signature_opened));
                        settings.signatureViewEmbed.loadUrl(settings.buildSignatureUrl("SignedAgreement"));
                        settings.signatureViewEmbed.setVisibility(View.VISIBLE);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
