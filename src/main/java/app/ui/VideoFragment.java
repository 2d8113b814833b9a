/*
 * Plays a stored video resource in a WebView, either by loading a link that contains youtube.com
 * directly or by building an inline HTML5 video page. The flow is onCreateView, which binds the
 * views and sets up the WebView and JavaScript bridge, then onActivityCreated, which loads the
 * resource from ResourceRepository. When the resource is ready, a WebLoadRunnable thread is
 * started, and other code is expected to call loadVideo. While the video plays, onResume and
 * onPause bracket a viewing session. onPause asks the page to report the playback position and
 * saves an activity-history record. The floating buttons show through showControls, and their
 * click handlers and tint depend on the favourite state in themeHelper.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.quavivo.learnstudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.ResourceRepository;
import app.dispatch.ActionRunnable;
import app.listeners.TouchTriggerListener;
import app.model.BookmarkStore;
import app.model.Favourite;
import app.model.Resource;
import app.util.StringUtils;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import app.time.DateUtils;

public final class VideoFragment extends Fragment {

    public Activity activity;
    /**
     * Delay in milliseconds before the runnable posted by showControls runs.
     */
    public final int delayMillis = 3000;
    public TextView messageView;
    public boolean isYoutube = false;
    /**
     * Time in seconds since the epoch, set in onResume and written as the session start in
     * onPause.
     */
    public long startTime;
    public RelativeLayout container;
    public final Handler handler = new Handler();
    public Resource resource;
    public Button retryButton;
    public ProgressBar progressBar;
    public FloatingActionButton primaryFab;
    public FloatingActionButton secondaryFab;
    public Favourite themeHelper;
    public WebView webView;

    /**
     * Fades both buttons fully in, then posts ActionRunnable 15 on the main looper so it runs 3000
     * ms later.
     */
    public final void showControls() {
        this.primaryFab.animate().alpha(1.0f);
        this.primaryFab.setVisibility(View.VISIBLE);

        this.secondaryFab.animate().alpha(1.0f);
        this.secondaryFab.setVisibility(View.VISIBLE);

        new Handler(Looper.getMainLooper()).postDelayed(
                new ActionRunnable(15, this),
                (long) this.delayMillis);
    }

    /**
     * The start position defaults to zero, is replaced by a saved bookmark time when one exists,
     * and is replaced again by resource.notes when that is non-empty; notes carries the "part"
     * argument set in onActivityCreated.
     */
    public final void loadVideo() {
        double timeMarker;

        this.resource.resolveUri();
        BookmarkStore bookmark = new BookmarkStore(this.activity).loadBookmark(this.resource.resourceId);

        String timeString = "00:00:00";
        if (!bookmark.position.time.isEmpty()) {
            timeString = bookmark.position.time;
        }

        if (!this.resource.notes.equals("")) {
            timeString = this.resource.notes;
        }

        // start offset in whole seconds
        timeMarker = (int) DateUtils.parseDuration(timeString) / 1000;

        // The match ignores case, so a host written as YouTube.com also takes the direct-link
        // path.
        if (this.resource.uri.toString().toLowerCase().contains("youtube.com")) {
            this.isYoutube = true;
        }

        if (this.isYoutube) {
            // add parameter to youtube link to indicate time to start at
            this.resource.uri = this.resource.uri.buildUpon()
                    .appendQueryParameter("start", Integer.toString((int) timeMarker))
                    .build();
        }

        this.webView.setWebViewClient(new VideoSeekWebViewClient(this, timeMarker));
        // Each URI is HTML-escaped so a quote or ampersand in it cannot end the src attribute
        // early; the main URI comes first and any extra file URIs follow as fallback sources.
        StringBuilder videoSources = new StringBuilder("<source src=\"" + TextUtils.htmlEncode(this.resource.uri.toString()) + "\" type=\"video/mp4\">");
        if (this.resource.fileUris.length > 0) {
            for (int index = 0; index < this.resource.fileUris.length; index++) {
                videoSources.append("<source src=\"").append(TextUtils.htmlEncode(String.valueOf(this.resource.fileUris[index]))).append("\" type=\"video/mp4\">");
            }
        }
        String html = "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width\">" +
                "<script>" +

                "function centerVideo(){" +
                "    let video = document.getElementsByTagName('video')[0];" +
                "    let videoContainerWidth = video.offsetWidth;" +
                "    let videoContainerHeight = video.offsetHeight;" +
                "    let bottomBarHeight = (videoContainerHeight <= window.screen.height)?" + "30" + ":" + "110" + ";" +
                "    let viewableHeight = (window.screen.height-bottomBarHeight);" +
                "    let viewableWidth = window.screen.width;" +
                "    if (videoContainerHeight <= viewableHeight){" +
                "        video.style.width = '100%';" +
                "        video.style.marginLeft = '0px';" +
                "        let topMargin = parseInt((viewableHeight-videoContainerHeight)/2);" +
                "        topMargin -= bottomBarHeight;" +
                "        video.style.marginTop = topMargin + 'px';" +
                "    }else{" +
                "        video.style.marginTop = '0px';" +
                "        let width = parseInt(videoContainerWidth * (viewableHeight/videoContainerHeight));" +
                "        let leftMargin = parseInt((viewableWidth-width)/2);" +
                "        video.style.width = width + 'px';" +
                "        video.style.marginLeft = leftMargin + 'px';" +
                "    }" +
                "}" +

                "</script>" +
                "</head>" +
                "<body style=\"background: black;\">" +
                "<video controls=\"\" controlslist=\"nodownload\" autoplay=\"\" name=\"media\" style=\"width: 100%;\">" + videoSources + "</video>" +
                "</body></html>";
        // The direct-link path ignores the generated HTML; the seek client set above still
        // receives the start offset.
        if (this.isYoutube) {
            this.webView.loadUrl(this.resource.uri.toString());
        } else {
            this.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
        showControls();
        this.progressBar.setVisibility(View.GONE);
        this.messageView.setVisibility(View.GONE);
        // A resource that is not visible hides the player and shows the download container
        // instead.
        if (!this.resource.visible) {
            this.webView.setVisibility(View.INVISIBLE);
            this.container.setVisibility(View.VISIBLE);
        } else {
            this.webView.setVisibility(View.VISIBLE);
            this.container.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the primary button with the favourite colour or grey according to themeHelper, and
     * is called again whenever that state may change.
     */
    public final void applyTint() {
        if (this.themeHelper.isFavourite()) {
            DrawableCompat.setTint(this.primaryFab.getDrawable(), ContextCompat.getColor(this.activity, R.color.control_favourite));
        } else {
            DrawableCompat.setTint(this.primaryFab.getDrawable(), ContextCompat.getColor(this.activity, R.color.control_grey));
        }
    }

    /**
     * Wraps the code in an immediately invoked function and runs it as a javascript: URL; it does
     * nothing before the WebView exists.
     */
    public final void runScript(String code) {
        if (this.webView != null) {
            StringUtils.loadUrl("javascript:(function(){", code, "})()", this.webView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            long resourceID = args.getLong("resourceID");
            String part = args.getString("part");

            ResourceRepository repository = new ResourceRepository(getActivity(), 2);
            repository.openDatabase();
            // Only the first returned row is used; an empty result shows the loading-error message
            // and the retry button.
            ArrayList resources = repository.getResources(resourceID, "", "", 1);
            repository.close();

            if (resources.isEmpty()) {
                this.progressBar.setVisibility(View.GONE);
                this.messageView.setPadding(20, 20, 20, 20);
                String message = this.activity.getString(R.string.resource_error_loading);
                // resource is normally still null on this path, so the plain message is shown
                // unless an earlier resource remains.
                this.messageView.setText(this.resource != null ? this.resource.fillTemplate(message) : message);
                this.retryButton.setVisibility(View.VISIBLE);
            } else {
                this.resource = (Resource) resources.get(0);
                this.resource.appContext = this.activity;
                this.resource.notes = part;
                this.themeHelper.resourceId = this.resource.resourceId;
                // A ready resource is loaded on a background thread; otherwise the user is shown
                // the tap-to-download message and the retry button.
                if (this.resource.isReady()) {
                    new Thread(new WebLoadRunnable(this, this.resource, 0)).start();
                    this.retryButton.setVisibility(View.GONE);
                } else {
                    this.progressBar.setVisibility(View.GONE);
                    this.messageView.setPadding(20, 20, 20, 20);
                    this.messageView.setText(this.resource.fillTemplate(this.activity.getString(R.string.resource_error_tap_download)));
                    this.retryButton.setVisibility(View.VISIBLE);
                }
                // The click listeners and tint are set only when a resource was found, so the
                // buttons do nothing on the empty-result path.
                this.retryButton.setOnClickListener(new VideoActionClickListener(this, 0));
                applyTint();
                this.primaryFab.setOnClickListener(new VideoActionClickListener(this, 1));
                this.secondaryFab.setOnClickListener(new VideoActionClickListener(this, 2));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        // The 600 ms delay lets the page pick up the new screen size before centerVideo measures
        // it.
        runScript("setTimeout(function(){centerVideo();},600);");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        this.activity = getActivity();
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.messageView = view.findViewById(R.id.pdfMessage);
        this.retryButton = (Button) view.findViewById(R.id.reDownloadFileButton);
        this.container = (RelativeLayout) view.findViewById(R.id.downloadContainer);
        this.webView = (WebView) view.findViewById(R.id.videoWebView);
        this.primaryFab = (FloatingActionButton) view.findViewById(R.id.primaryFab);
        this.secondaryFab = (FloatingActionButton) view.findViewById(R.id.secondaryFab);
        this.themeHelper = new Favourite(this.activity);
        ViewJsBridge jsBridge = new ViewJsBridge(this, this.activity);
        // The bridge is added under "AndroidFunction", the name the script in onPause calls and
        // onDetach removes.
        this.webView.addJavascriptInterface(jsBridge, "AndroidFunction");
        // Remote debugging of the WebView is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.webView.setWebViewClient(new WebViewClient());
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        this.webView.setOnTouchListener(new TouchTriggerListener(1, this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.resource != null) {
            // Files belonging to the resource are deleted when the view goes away, so a later load
            // must fetch or prepare them again.
            this.resource.deleteFiles();
        }
        if (this.webView != null) {
            // Makes the page reload itself at its own location.
            this.webView.loadUrl("javascript:document.location=document.location");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.webView != null) {
            this.webView.removeJavascriptInterface("AndroidFunction");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page sends the current playback position in milliseconds (currentTime * 1000,
        // truncated) to the bridge as a USERDATA_SAVE action; this runs even when no resource is
        // loaded.
        runScript("" +
                "window.androidObj = function AndroidClass(){};" +
                "AndroidFunction.passObject(" +
                "JSON.stringify({" +
                "action:\"USERDATA_SAVE\"," +
                "object:{" +
                "data:parseInt(document.getElementsByTagName('video')[0].currentTime*1000)" +
                "},params:[]})" +
                ");");

        if (this.resource == null) {
            return;
        }
        // One history entry covers the span from the last onResume to now, both in epoch seconds,
        // e.g. 1000 to 1600 for a ten-minute session.
        JSONArray history = new JSONArray();
        try {
            JSONObject temp = new JSONObject();
            temp.put("resourceRef", this.resource.ref);
            temp.put("resourceSubRef", "");
            temp.put("dateActivityStart", DateUtils.formatDate(this.startTime));
            temp.put("dateActivityEnd", DateUtils.formatDate(System.currentTimeMillis() / 1000));
            history.put(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Resource.saveToDatabase(this.resource.resourceId, "place", history, this.activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored in seconds to match the end time computed in onPause.
        this.startTime = System.currentTimeMillis() / 1000;
    }
}
