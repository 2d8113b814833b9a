/*
 * Keeps link navigation inside the same WebView for kind 0 and leaves every other kind to
 * WebViewClient's default handling.
 */
package app.listeners;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {
    public final int kind;
    public UrlOverrideClient(int kind) {
        this.kind = kind;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webReqRequest) {
        // Both overloads share the same switch because newer Android releases call the request
        // form and older releases call the String form.
        switch (this.kind) {
            case 0:
                view.loadUrl(webReqRequest.getUrl().toString());
                // Returning true marks the load as handled here, since loadUrl has already started
                // it.
                return true;
            default:
                return super.shouldOverrideUrlLoading(view, webReqRequest);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.kind) {
            case 0:
                view.loadUrl(url);
                return true;
            default:
                return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
