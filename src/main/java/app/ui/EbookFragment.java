/*
 * Shows a resource through the bundled ebook.html reader in the activity's WebView, passing book
 * metadata, Bible versions and saved user data in the page URL. onActivityCreated looks up the
 * resource from the "resourceID" argument, then either shows an error with a retry button or
 * starts ActionRunnable code 11 on a new thread. loadBook finds the content folder, configures the
 * WebView with EbookJsBridge and loads the reader page. The page calls in through
 * window.AndroidFunction, which posts to handler, and runJavascript calls back to the page;
 * onPause uses it to ask the page to save.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.quavivo.learnstudy.R;

import app.bible.db.ResourceRepository;
import androidx.core.content.ContextCompat;
import app.dispatch.ActionRunnable;
import app.util.FileUtils;
import app.listeners.ClickListener;
import app.listeners.PageLoadWebViewClient;
import app.util.LanguageUtils;
import app.model.AppSettings;
import app.model.Book;
import app.model.BookmarkStore;
import app.model.NarratorTts;
import app.model.Resource;
import app.model.TocParser;
import app.util.StringUtils;

public final class EbookFragment extends Fragment {

    public NarratorTts tts;
    public Activity activity;
    /**
     * EbookJsBridge posts page messages onto this handler, which is bound to the looper of the
     * thread that constructed the fragment.
     */
    public final Handler handler = new Handler();
    public RelativeLayout contentLayout;
    public View rootView;
    public Resource resource;
    public ProgressBar progressBar;
    public TextView statusText;
    public Button retryButton;
    /**
     * This is the activity's WebView, assigned in loadBook; until then runJavascript and the
     * bridge removal in onDetach do nothing.
     */
    public WebView webView;
    /**
     * loadBook iterates this list, so it must be set first; this class does not assign it.
     */
    public ArrayList versions;
    /**
     * This is the unzip folder, with OEBPS/ appended when toc.ncx is not at its top; it is sent to
     * the page as both resourceBaseUri and tocsUri.
     */
    public String bookDir;
    public TocParser contentBuilder;
    public String partId;
    public String htmlPath;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, nothing loads and neither a status message nor the retry button is
        // shown.
        if (args != null) {
            long id = args.getLong("resourceID");
            partId = args.getString("part");
            ResourceRepository repo = new ResourceRepository(getActivity(), 2);
            repo.openDatabase();
            ArrayList<Resource> results = repo.getResources(id, "", "", 1);
            repo.close();
            // On the first call resource is still null, so the raw error_resourcesNotFound text is
            // shown; fillTemplate applies only if an earlier lookup had already set resource.
            if (results.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                statusText.setPadding(20, 20, 20, 20);
                String message = activity.getString(R.string.error_resourcesNotFound);
                statusText.setText(resource != null ? resource.fillTemplate(message) : message);
                this.retryButton.setVisibility(View.VISIBLE);
                return;
            }
            this.resource = results.get(0);
            this.resource.appContext = activity;
            this.resource.notes = partId;
            // A resource that is found but not ready gets the same error layout, with
            // error_resourceNotReady filled from the resource.
            if (!this.resource.isReady()) {
                progressBar.setVisibility(View.GONE);
                statusText.setPadding(20, 20, 20, 20);
                statusText.setText(resource.fillTemplate(activity.getString(R.string.error_resourceNotReady)));
                this.retryButton.setVisibility(View.VISIBLE);
            } else {
                new Thread(new ActionRunnable(11, this)).start();
                this.retryButton.setVisibility(View.GONE);
            }
            // The retry listener is attached only after a resource was found, because the
            // not-found branch returns above.
            this.retryButton.setOnClickListener(new ClickListener(7, this));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.ebookfragment, container, false);
        // activity is captured here, and onActivityCreated, which runs later in the lifecycle,
        // relies on it.
        activity = getActivity();
        progressBar = rootView.findViewById(R.id.ActivityIndicator);
        statusText = rootView.findViewById(R.id.statusText);
        retryButton = rootView.findViewById(R.id.retryButton);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        if (webView != null) {
            // The page's AndroidFunction bridge is removed when the fragment detaches; the WebView
            // itself belongs to the activity.
            webView.removeJavascriptInterface("AndroidFunction");
        }
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Asks the page to save everything before narration stops; runJavascript ignores the call
        // if loadBook never ran.
        runJavascript("androidToJs(JSON.stringify({action:\"saveall\",data:\"\"}));");
        if (tts != null) {
            tts.stop();
        }
    }

    public final void loadBook() {
        // A new TocParser is created on each call, so the table of contents is read again on every
        // load.
        contentBuilder = new TocParser(0);
        bookDir = resource.getUnzipPath();
        if (getActivity().getLocalClassName().equals("activities.PlanAction")) {
        }
        rootView.findViewById(R.id.readerFragmentLayout).setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        // When toc.ncx is missing at the top of the unzip folder, OEBPS/ is appended and every
        // later path uses that folder.
        File tocFile = new File(new StringBuilder().append(bookDir).append("toc.ncx").toString());
        if (!tocFile.exists()) {
            bookDir = new StringBuilder().append(bookDir).append("OEBPS/").toString();
        }
        contentBuilder.loadToc(bookDir);
        // If the file named after partId is missing, htmlPath stays at that missing path and the
        // check below shows error_noFile. If the file exists, htmlPath is replaced by the path
        // resolved from the table of contents, which must then exist too.
        htmlPath = bookDir + FileUtils.toFileName(partId);
        if (new File(htmlPath).exists()) {
            htmlPath = contentBuilder.resolveTocPath(resource);
        }
        webView = getActivity().findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        // The page reads the book's files; PageLoadWebViewClient keeps it to them and the assets.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Page calls to window.AndroidFunction.passObject arrive here and are posted to handler.
        webView.addJavascriptInterface(new EbookJsBridge(this, activity), "AndroidFunction");
        // The static call turns remote debugging on or off for every WebView in the process, and
        // it is on only for builds flagged debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // This replaces the client set above; only the last setWebViewClient call is in effect.
        webView.setWebViewClient(new PageLoadWebViewClient(5, this));
        if (new File(htmlPath).exists()) {
            JSONArray jsonBibleVersions = new JSONArray();
            // Versions are serialized in the same shape that BookFragment uses, but into a local
            // array that goes into the page payload.
            for (AppSettings version : (ArrayList<AppSettings>) versions) {
                JSONObject jsonObj = new JSONObject();
                JSONArray jsonItems = new JSONArray();
                try {
                    jsonObj.put("ID", version.name);
                    jsonObj.put("Name", version.path);
                    jsonObj.put("Introduction", "");
                    jsonObj.put("HasAudio", version.hasAudio);
                    jsonObj.put("LanguageCode", version.language);
                    jsonObj.put("LanguageDirection", version.direction);
                    jsonObj.put("TotalVerses", version.totalVerses);
                    jsonObj.put("DownloadedVerses", version.downloadedVerses);
                    jsonObj.put("ToDownload", version.toDownload);
                    int i = 0;
                    for (Book book : (ArrayList<Book>) version.items) {
                        JSONObject jsonBook = new JSONObject();
                        jsonBook.put("aliases", new JSONArray(book.shortName.split(",")));
                        jsonBook.put("canonOrder", book.order);
                        jsonBook.put("chapters", new JSONArray());
                        jsonBook.put("circaFrom", book.bookIndex);
                        jsonBook.put("circaTo", book.groupId);
                        jsonBook.put("genre", book.fullName);
                        jsonBook.put("id", book.abbreviation);
                        jsonBook.put("index", i);
                        jsonBook.put("languageCode", book.longName);
                        jsonBook.put("name", book.name);
                        jsonBook.put("ot", book.isOldTestament);
                        jsonBook.put("totalChapters", book.chapterCount);
                        jsonItems.put(jsonBook);
                        i++;
                    }
                    jsonObj.put("books", jsonItems);
                    jsonBibleVersions.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            BookmarkStore bookmarks = new BookmarkStore(activity).loadBookmark(resource.resourceId);
            String bookmarkObject = "{\"bookmarks\":[],\"highlights\":[],\"place\":{},\"options\":{}}";
            // A zero bookmarkId keeps the empty default object. Otherwise the stored note must be
            // JSON object text at least two characters long, because its first and last characters
            // are cut off below.
            if (bookmarks.bookmarkId != 0) {
                bookmarkObject = bookmarks.note;
            }
            // Splice the stored object's members into a new object that also carries the resource id
            String userData = "{\"resourceID\":" + resource.resourceId + "," + bookmarkObject.substring(1, bookmarkObject.length() - 1) + "}";
            // With resourceId 42 and the default object, userData reads
            // {"resourceID":42,"bookmarks":[],"highlights":[],"place":{},"options":{}}. It is
            // added as a string, so inside the payload it is JSON text rather than a nested
            // object.
            try {
                JSONObject jsonEbook = new JSONObject();
                jsonEbook.put("owner", "android");
                jsonEbook.put("resourceID", resource.resourceId);
                jsonEbook.put("authorID", resource.size);
                jsonEbook.put("authorName", resource.authorName);
                jsonEbook.put("authorImageSrc", "");
                jsonEbook.put("publisherID", resource.timestamp);
                jsonEbook.put("publisherName", resource.publisherName);
                jsonEbook.put("publisherImageSrc", "");
                jsonEbook.put("subtitle", resource.subtitle);
                jsonEbook.put("overview", resource.overview);
                jsonEbook.put("imageSrc", "");
                jsonEbook.put("ref", resource.ref);
                jsonEbook.put("title", resource.title);
                jsonEbook.put("resourceLanguageCode", resource.languageCode);
                // The reader page loads from the app's assets while the book files are read from
                // bookDir.
                jsonEbook.put("readerBaseHref", "file:///android_asset/");
                jsonEbook.put("resourceBaseUri", "file://" + bookDir);
                jsonEbook.put("serverAPI", "");
                jsonEbook.put("tocsUri", "file://" + bookDir);
                jsonEbook.put("userData", userData);
                jsonEbook.put("bibleVersionsData", jsonBibleVersions);
                // The one-element array is form-encoded, so spaces become +, to fit in the data
                // query parameter; the language code and direction are appended without encoding.
                String json = URLEncoder.encode("[" + jsonEbook.toString() + "]", "UTF-8");
                webView.loadUrl("file:///android_asset/html/ebook.html?languageCode=" + LanguageUtils.getLanguageCode(activity) + "&languageDirection=" + LanguageUtils.getLanguageDirection(activity) + "&data=" + json);
                webView.setVisibility(View.VISIBLE);
            } catch (UnsupportedEncodingException | JSONException e2) {
                e2.printStackTrace();
            }
        } else {
            // If the content file is missing, the error_noFile string is shown as inline HTML.
            this.webView.loadDataWithBaseURL("", this.activity.getString(R.string.error_noFile), "text/html", "utf-8", "");
        }
        // A resource that is not visible keeps the WebView hidden and shows contentLayout instead.
        if (!this.resource.visible) {
            this.webView.setVisibility(View.INVISIBLE);
            this.contentLayout.setVisibility(View.VISIBLE);
        } else {
            this.contentLayout.setVisibility(View.GONE);
        }
        this.progressBar.setVisibility(View.GONE);
        // Both the spinner and the status text are hidden once loading finishes, whatever the
        // outcome.
        this.statusText.setVisibility(View.GONE);
    }

    /**
     * Wraps the script in an immediately invoked function for StringUtils.loadUrl, and does
     * nothing until loadBook has set webView.
     */
    public final void runJavascript(String javascript) {
        if (webView != null) {
            StringUtils.loadUrl("javascript:(function(){", javascript, "})()", this.webView);
        }
    }
}
