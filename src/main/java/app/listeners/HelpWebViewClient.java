/*
 * Handles page events for the Help screen's web view, with behavior picked by the mode passed at
 * construction. In mode 1 a finished page hides the progress bar and starts a NarratorTts speech
 * engine, and modes 2 and 3 set the page body padding to 15px or 0px through Help.runJavaScript.
 * Mode 0 intercepts every link: whatsapp-scheme or wa.me links become a plain-text share intent,
 * and no link is loaded in the view.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Help;

import app.model.NarratorTts;
import app.util.LanguageUtils;

public final class HelpWebViewClient extends WebViewClient {


    public final Help help;
    public final int mode;

    public HelpWebViewClient(Help help, int i) {
        this.mode = i;
        this.help = help;
    }


    @Override
    public final void onPageFinished(WebView view, String str) {
        // Modes 2 and 3 skip super.onPageFinished; only mode 1 and the default branch call it.
        switch(mode) {
            case 1:
                super.onPageFinished(view, str);

                Help helpVar = this.help;

                helpVar.progressBar.setVisibility(View.GONE);
                // The listener gets this client, and the new engine is stored on Help as
                // speechEngine.
                helpVar.speechEngine = new NarratorTts(helpVar.self, new TtsInitListener(0, this));

                break;
            case 2:
                Help.runJavaScript(this.help, "$('body').css('padding','15px');");

                break;
            case 3:
                Help.runJavaScript(this.help, "$('body').css('padding','0px');");

                break;
            default:
                super.onPageFinished(view, str);

                break;
        }

        return;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        switch (this.mode) {
            case 0:
                Uri url = request.getUrl();

                // A null URL returns false, leaving the load to the WebView.
                if (url == null)
                    return false;

                String scheme = url.getScheme();
                String host = url.getHost();
                if (scheme.equalsIgnoreCase("whatsapp") || (host != null && host.equalsIgnoreCase("wa.me"))) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Only the "text" query parameter is shared; the rest of the link is dropped.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url.getQueryParameter("text"));
                    sendIntent.setType("text/plain");

                    Help help = this.help;

                    try {
                        help.startActivity(sendIntent);
                    }

                    catch (Exception e) {
                        // If starting the intent fails, a message from the go_to_whatsapp_settings
                        // string is shown instead.
                        LanguageUtils.showMessage(help.self, help.getResources().getString(R.string.go_to_whatsapp_settings));
                    }
                }

                // Links are never loaded inside the help page
                return true;
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
