/*
 * Once a non-YouTube video page finishes loading, seeks its first video element to the stored
 * time, calls centerVideo and starts playback. YouTube pages are left as loaded.
 */
package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class VideoSeekWebViewClient extends WebViewClient {
    public final double videoTime;
    public final VideoFragment fragment;

    public VideoSeekWebViewClient(VideoFragment fragment, double videoTime) {
        super();
        this.fragment = fragment;
        this.videoTime = videoTime;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        VideoFragment f = fragment;
        if (f.isYoutube)
            return;
        double s = videoTime;
        // currentTime is in seconds, so 12.5 seeks to twelve and a half seconds; each script
        // checks that a video element exists before using it.
        f.runScript("if (document.getElementsByTagName('video')[0]){document.getElementsByTagName('video')[0].currentTime = " + s + "}");
        f.runScript("centerVideo();");
        f.runScript("if (document.getElementsByTagName('video')[0]){document.getElementsByTagName('video')[0].play();}");
    }
}
