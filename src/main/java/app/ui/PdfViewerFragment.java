/*
 * Shows one stored resource in a bundled pdf.js viewer page inside a WebView. onActivityCreated
 * reads the resource ID and viewing options from the fragment arguments and looks the resource up.
 * It then either shows a download or error message, or starts a UiUpdateTask on a new thread.
 * openDocument builds the start view state, and initWebView configures the WebView before
 * loadViewerPage passes the stored bookmark note, or an empty default, as URL-encoded JSON in the
 * page's query string. The page reaches the app through a TtsJsBridge named AndroidFunction, runJs
 * sends script back, and the lifecycle callbacks ask the page to save, stop speech, and on view
 * destruction delete the resource's files.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import net.quavivo.learnstudy.R;
import app.bible.db.ResourceRepository;
import app.util.AppLogger;
import app.listeners.ClickListener;
import app.listeners.PageLoadWebViewClient;
import app.util.LanguageUtils;
import app.model.BookmarkStore;
import app.model.CodePointReader;
import app.model.NarratorTts;
import app.model.Resource;
import app.util.StringUtils;

public final class PdfViewerFragment extends Fragment {
    public WebView webView;
    public ProgressBar loadingBar;
    public TextView messageView;
    public Button actionButton;
    public RelativeLayout errorLayout;
    public Activity activity;
    public NarratorTts tts;
    /**
     * Reset to false in onCreateView; initWebView configures the WebView only while it is false.
     */
    public boolean webSetupDone;
    public Resource resource;
    /**
     * Start page and zoom for the viewer, rebuilt by openDocument from initialPage and
     * initialZoom; loadViewerPage reads it, so openDocument must run first.
     */
    public CodePointReader viewState;
    /**
     * Defaults used when the fragment arguments omit page, zoom, savePlace or showTTS;
     * pageSpecified turns true only when a page argument is given.
     */
    public int initialPage = 1;
    public String initialZoom = "auto";
    public boolean savePlace = true;
    public boolean pageSpecified = false;
    public boolean showTts = false;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    public final Handler handler = new Handler();

    // Pushes the file to the viewer as base64 chunks, then opens the joined data as a blob.
    public static void streamPdfToWebView(PdfViewerFragment fragment) {
        // Clears chunks from any earlier call so only this file's data is joined.
        fragment.webView.loadUrl("javascript:(function(){window.preloadPdfData = [];})()");
        try {
            String path = fragment.resource.uri.toString();
            File file = new File(path);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // Each full 30000-byte chunk is a multiple of 3 bytes and encodes to exactly 40000
                // characters with no padding, so joining the chunks gives one valid base64 string;
                // a 70000-byte file read in full chunks becomes 40000 + 40000 + 13336 characters.
                byte[] buffer = new byte[30000];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    // NO_WRAP keeps line breaks out, so the text fits inside a single-quoted
                    // JavaScript literal, which no base64 character can close.
                    String encoded = String.valueOf(Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP));
                    fragment.webView.loadUrl("javascript:(function(){window.preloadPdfData.push('" + encoded + "');})()");
                }
            }
        } catch (IOException e) {
            // On a read error the open script is never sent, so the page keeps whatever chunks
            // were pushed but opens nothing.
            e.printStackTrace();
            return;
        }
        // Relies on the loaded viewer page defining base64ToUint8Array and PDFViewerApplication;
        // the bytes reach the viewer as an object URL rather than as a file path.
        fragment.webView.loadUrl("javascript:(function(){window.pdfData = base64ToUint8Array(window.preloadPdfData.join(''));var blob = new Blob( [ window.pdfData ], { type: 'application/octet-stream' } );var url = URL.createObjectURL(blob);window.PDFViewerApplication.open(url);})()");
    }

    /**
     * Wraps the script in an immediately invoked function and hands it to StringUtils.loadUrl;
     * before onCreateView sets the view, calls do nothing.
     */
    public final void runJs(String str) {
        WebView webView = this.webView;
        if (webView != null) {
            StringUtils.loadUrl("javascript:(function(){", str, "})()", webView);
        }
    }

    public final void initWebView() {
        // The URI's string form is used directly as a file path, so resolveUri, run first by
        // openDocument, has to leave a path that exists() can check.
        File resourceFile = new File(resource.uri.toString());
        // The file is not on the device yet and cannot be fetched: show the error layout.
        boolean isAdding = !resourceFile.exists() && (resource.status.length() > 1 || resource.status.equals("3")) && !AppLogger.isOnline(this.activity);
        // Example: file absent, status "3" and no connection gives the error layout; the same with
        // a connection goes on to load the page, as does any case where the file exists.
        if (!isAdding) {
            if (!webSetupDone) {
                // Remote debugging of the page is enabled only in debuggable builds.
                WebView.setWebContentsDebuggingEnabled((this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                webView.setWebViewClient(new WebViewClient());
                WebSettings settings = webView.getSettings();
                // Script and file access let the bundled file: page read local files, while
                // universal access stays off so file: pages are not given access to other origins.
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setBuiltInZoomControls(false);
                settings.setAllowFileAccessFromFileURLs(true);
                settings.setAllowUniversalAccessFromFileURLs(false);
                WebView.setWebContentsDebuggingEnabled((this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                // The name AndroidFunction must match the one removed in onDetach.
                webView.addJavascriptInterface(new TtsJsBridge(this, this.activity), "AndroidFunction");
                // setWebViewClient replaces the current client, so this page-load client is the
                // one that stays in effect.
                webView.setWebViewClient(new PageLoadWebViewClient(8, this));
            }
            loadViewerPage();
            return;
        }
        // Error state: hide the viewer and progress views and show only the generic error layout.
        webView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public final void loadViewerPage() {
        // A bookmarkId of 0 means no stored note for this resource, so the default empty structure
        // is used.
        BookmarkStore store = new BookmarkStore(this.activity).loadBookmark(resource.resourceId);
        JSONObject json;
        String bookmarkJson;
        if (store.bookmarkId != 0) {
            bookmarkJson = store.note;
        } else {
            bookmarkJson = "{\"bookmarks\":[],\"highlights\":[],\"place\":{},\"options\":{}}";
        }
        // Replaces the note's first and last characters with braces, so {"a":1} stays {"a":1}; a
        // note shorter than two characters makes substring throw, which under openDocument ends in
        // the error layout.
        String userDataJson = StringUtils.concat("{", bookmarkJson.substring(1, bookmarkJson.length() - 1), "}");
        String payload;

        try {
            json = new JSONObject(userDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        if (json == null) {
            // Stored data could not be parsed: the viewer gets no data.
            payload = "";
        } else {
            // The start place is written when nothing is stored or a page came in the arguments;
            // otherwise the stored place is kept. Example: page argument "12" with the default
            // zoom gives place {page:12, zoom:"auto", bookmarkName:"Page 12", ...}.
            if (store.bookmarkId == 0 || pageSpecified) {
                JSONObject place = new JSONObject();
                try {
                    place.put("page", viewState.position);
                    place.put("zoom", viewState.source);
                    place.put("resourceID", resource.resourceId);
                    place.put("bookmarkName", "Page " + viewState.position);
                    place.put("bookmarkType", "pdf_viewer-place");
                    json.put("place", place);
                } catch (JSONException e) {
                    // If any put fails, place is never attached, so userData keeps whatever place
                    // it already had.
                    e.printStackTrace();
                }
            }

            // The viewer gets owner, a fixed pdfData string, the user data and the speech flag; a
            // failed put leaves later keys out, but the object is still sent.
            JSONObject viewerData = new JSONObject();
            try {
                viewerData.put("owner", "android");
                viewerData.put("pdfData",
                        "JVBERi0xLjcKJcKzx9gNCjEgMCBvYmoNPDwvTmFtZXMgPDwvRGVzdHMgNCAwIFI+PiAvT3V0bGluZXMgNSAwIFIgL1BhZ2VzIDIgMCBSIC9UeXBlIC9DYXRhbG9nPj4NZW5kb2JqDTMgMCBvYmoNPDwvQXV0aG9yICgpIC9Db21tZW50cyAoKSAvQ29tcGFueSAoKSAvQ3JlYXRpb25EYXRlIChEOjIwMjExMjA4MTUwNDM1KzE1JzA0JykgL0NyZWF0b3IgKCkgL0tleXdvcmRzICgpIC9Nb2REYXRlIChEOjIwMjExMjA4MTUwNDM1KzE1JzA0JykgL1Byb2R1Y2VyICgpIC9Tb3VyY2VNb2RpZmllZCAoRDoyMDIxMTIwODE1MDQzNSsxNScwNCcpIC9TdWJqZWN0ICgpIC9UaXRsZSAoKSAvVHJhcHBlZCAvRmFsc2U+Pg1lbmRvYmoNNiAwIG9iag08PC9Db250ZW50cyA3IDAgUiAvTWVkaWFCb3ggWzAgMCA1OTUuMyA4NDEuOV0gL1BhcmVudCAyIDAgUiAvVHlwZSAvUGFnZT4+DWVuZG9iag03IDAgb2JqDTw8L0ZpbHRlciAvRmxhdGVEZWNvZGUgL0xlbmd0aCAyOD4+DQpzdHJlYW0NCnicK+Q1VDAAQl0QZWFiqGepkJzLG8gLADgRBJ0NCmVuZHN0cmVhbQ1lbmRvYmoNMiAwIG9iag08PC9Db3VudCAxIC9LaWRzIFs2IDAgUl0gL1R5cGUgL1BhZ2VzPj4NZW5kb2JqDTQgMCBvYmoNPDwvTmFtZXMgW10+Pg1lbmRvYmoNNSAwIG9iag08PD4+DWVuZG9iag14cmVmDQowIDgNCjAwMDAwMDAwMDAgNjU1MzUgZg0KMDAwMDAwMDAxNiAwMDAwMCBuDQowMDAwMDAwNTQwIDAwMDAwIG4NCjAwMDAwMDAxMDMgMDAwMDAgbg0KMDAwMDAwMDU5NSAwMDAwMCBuDQowMDAwMDAwNjI0IDAwMDAwIG4NCjAwMDAwMDAzNTEgMDAwMDAgbg0KMDAwMDAwMDQ0MCAwMDAwMCBuDQp0cmFpbGVyPDwvU2l6ZSA4IC9Sb290IDEgMCBSIC9JbmZvIDMgMCBSIC9JRCBbPDdmZjViMzc1ZmQ4MjRjMTE5NTVkOWIzMGM2YjdiMGQ0PjxiMjg1ZmI5OTA0NmQ0MmJhOTUzZWQzOTA1NDg4NmY4ZD5dPj4Nc3RhcnR4cmVmDTY0NA0lJUVPRg0=");
                viewerData.put("userData", json);
                viewerData.put("showTTS", showTts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payload = viewerData.toString();
        }

        try {
            // URL-encoding keeps braces, quotes and spaces (sent as +) from breaking the data
            // query parameter; Java guarantees UTF-8, so the payload is encoded in practice.
            payload = URLEncoder.encode(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Language code and direction come from LanguageUtils, and the stylesheet path is relative
        // to the viewer page's folder.
        this.webView.loadUrl("file:///android_asset/javascript/pdf.js/web/viewer.html?languageCode=" + LanguageUtils.getLanguageCode(this.activity) + "&languageDirection=" + LanguageUtils.getLanguageDirection(this.activity) + "&css=../../styles/pdf_viewer.css&data=" + payload);
        // The viewer is shown at once while the page keeps loading in the WebView.
        this.webView.setVisibility(View.VISIBLE);
        this.loadingBar.setVisibility(View.GONE);
        this.messageView.setVisibility(View.GONE);
    }

    public final void openDocument() {
        // Resolved before initWebView turns the URI into a file path.
        this.resource.resolveUri();
        // Each call starts a new view state from initialPage and initialZoom, which
        // onActivityCreated may have set from the arguments.
        CodePointReader viewState = new CodePointReader();
        this.viewState = viewState;
        viewState.position = initialPage;
        viewState.source = initialZoom;
        try {
            initWebView();
        } catch (Exception e) {
            this.webView.setVisibility(View.INVISIBLE);
            this.loadingBar.setVisibility(View.GONE);
            this.messageView.setVisibility(View.GONE);
            this.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.pdf_viewer, viewGroup, false);
        // Cached because the later steps use it as their Context.
        this.activity = getActivity();
        this.loadingBar = view.findViewById(R.id.progress_bar);
        this.messageView = view.findViewById(R.id.progress_bar_message);
        this.actionButton = view.findViewById(R.id.progress_bar_button);
        this.errorLayout = view.findViewById(R.id.generic_error_layout);
        this.webView = view.findViewById(R.id.ContentPanel);
        // Each new view brings a new WebView, so configuration must run again.
        this.webSetupDone = false;
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {

            // resourceID selects the row, part is stored as the resource's notes, and page, zoom,
            // savePlace and showTTS override the defaults.
            long resourceId = arguments.getLong("resourceID");
            String str = arguments.getString("part");
            // The repository is opened only for this lookup and closed before the result is used.
            ResourceRepository resourceRepository = new ResourceRepository(getActivity(), 2);
            resourceRepository.openDatabase();
            ArrayList<Resource> resources = resourceRepository.getResources(resourceId, "", "", 1);
            resourceRepository.close();
            // No matching row: on a first creation this.resource is still null, so the plain
            // message is shown with the action button.
            if (resources.isEmpty()) {
                this.loadingBar.setVisibility(View.GONE);
                this.messageView.setPadding(20, 20, 20, 20);
                String message = activity.getString(R.string.errorNoResource);
                this.messageView.setText(this.resource != null ? this.resource.fillTemplate(message) : message);
                this.actionButton.setVisibility(View.VISIBLE);
                return;
            }


            this.resource = resources.get(0);
            this.resource.appContext = this.activity;
            this.resource.notes = str;
            if (arguments.getString("page") != null) {
                String page = arguments.getString("page");
                // A non-numeric page string makes parseInt throw NumberFormatException.
                Objects.requireNonNull(page);
                this.initialPage = Integer.parseInt(page);
                this.pageSpecified = true;
            }
            if (arguments.getString("zoom") != null) {
                this.initialZoom = arguments.getString("zoom");
            }
            if (arguments.getString("savePlace") != null) {
                // parseBoolean gives true only for "true" in any letter case; any other text turns
                // place saving off.
                this.savePlace = Boolean.parseBoolean(arguments.getString("savePlace"));
            }
            // Read only when true, since false is already the default.
            if (arguments.getBoolean("showTTS")) {
                this.showTts = arguments.getBoolean("showTTS");
            }

            // Not ready: show the download-needed message with the action button. Ready: run
            // UiUpdateTask with code 0 on a new thread and hide the button.
            if (!this.resource.isReady()) {
                this.loadingBar.setVisibility(View.GONE);
                this.messageView.setPadding(20, 20, 20, 20);
                this.messageView.setText(this.resource.fillTemplate(this.activity.getString(R.string.resourceDownloadNeeded)));
                this.actionButton.setVisibility(View.VISIBLE);
            } else {
                new Thread(new UiUpdateTask(this, this.resource, 0)).start();
                this.actionButton.setVisibility(View.GONE);
            }
            // Set in both cases, so the button responds whenever it is shown.
            this.actionButton.setOnClickListener(new ClickListener(9, this));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Asks the page to save everything before the fragment leaves the foreground.
        String jsCode = "androidToJs(JSON.stringify({action:\"saveall\",data:\"\"}));";
        runJs(jsCode);
        // NarratorTts is assigned to a TextToSpeech variable, so it is a TextToSpeech; pause only
        // stops speech and keeps the engine.
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (this.webView != null) {
            // Removes the interface added in initWebView under the same name.
            this.webView.removeJavascriptInterface("AndroidFunction");
        }
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.resource != null) {
            // Calls the resource's deleteFiles each time the view is destroyed, not only when the
            // fragment ends.
            this.resource.deleteFiles();
        }
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            // Only here is the engine shut down after stopping; pause and detach just stop speech.
            textToSpeech.stop();
            this.tts.shutdown();
        }
    }
}
