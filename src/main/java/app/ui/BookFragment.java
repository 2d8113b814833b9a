/*
 * Displays a book resource in a WebView that belongs to the hosting activity. It also offers
 * text-size and citation menu items and stops narration as the fragment goes through its
 * lifecycle. onActivityCreated looks up the resource from the "resourceID" argument and starts
 * ReaderStepTask: step 0 reads the Bible versions off the main thread, and its default step calls
 * loadBook. loadBook finds the table of contents, serializes the versions into versionsJson,
 * configures the WebView and loads the resolved HTML page. The page calls in through PageJsBridge,
 * which posts to handler, and this class calls back to the page with runJavascript.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.quavivo.learnstudy.R;

import androidx.appcompat.app.AlertDialog;
import app.bible.db.ResourceRepository;
import androidx.core.content.ContextCompat;
import app.listeners.DialogCloseListener;
import app.listeners.PageLoadWebViewClient;
import app.model.AppSettings;
import app.model.Book;
import app.model.NarratorTts;
import app.model.Resource;
import app.model.TocParser;
import app.util.StringUtils;

public final class BookFragment extends Fragment {

    /**
     * Set to 0 in the static block below; LongClickConsumer reads it.
     */
    public static final int DEFAULT_PART;
    /**
     * loadBook appends one object per Bible version here; this class only ever appends to it.
     */
    public final JSONArray versionsJson = new JSONArray();
    public Activity activity;
    /**
     * This handler is bound to the looper of the thread that builds the fragment; PageJsBridge
     * posts page messages to it so they run off the WebView's script thread.
     */
    public final Handler handler = new Handler();
    public ProgressBar progressBar;
    public RelativeLayout contentLayout;
    public View rootView;
    public Resource resource;
    /**
     * This class never assigns it, and every lifecycle method here null-checks it before stopping.
     */
    public NarratorTts tts;
    /**
     * loadBook fetches this view from the activity's layout, so it stays null until loadBook has
     * run, and runJavascript does nothing before then.
     */
    public WebView webView;
    public String htmlPath;
    public TocParser contentBuilder;
    /**
     * ReaderStepTask step 0 fills this with AppSettings entries on a background thread; loadBook
     * iterates it, so that step must finish first.
     */
    public ArrayList versions;
    /**
     * Comes from the "part" argument and is copied into resource.notes; it stays null when the
     * fragment has no arguments.
     */
    public String partId;

    static {
        DEFAULT_PART = 0;
    }

    /**
     * Wraps the script in an immediately invoked function and passes it, with the view, to
     * StringUtils.loadUrl. The method is static so tasks that hold only the fragment, such as
     * TtsCallbackTask, can call it.
     */
    public static final void runJavascript(BookFragment bookFragment, String str) {
        if (bookFragment.webView != null) {
            StringUtils.loadUrl("javascript:(function(){", str, "})()", bookFragment.webView);
        }
    }

    @Override // android.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // This id is used only when there are no arguments; with arguments present, a missing
        // "resourceID" reads as 0 under Bundle.getLong.
        long resourceId = 2L;
        if (getArguments() != null) {
            resourceId = getArguments().getLong("resourceID");
            this.partId = getArguments().getString("part");
        }
        ResourceRepository resourceRepository = new ResourceRepository(getActivity(), 2);
        // The repository is opened for this single lookup and closed before the result is used.
        resourceRepository.openDatabase();
        ArrayList resources = resourceRepository.getResources(resourceId, "", "", 1);
        resourceRepository.close();
        // If nothing matches, resource stays null and no loading starts.
        if (resources.isEmpty()) {
            return;
        }
        this.resource = (Resource) resources.get(0);
        // activity was captured in onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        this.resource.appContext = this.activity;
        // The part id travels on the resource in its notes field, and loadBook later dereferences
        // it there.
        this.resource.notes = this.partId;
        // Step 0 does database work, so it runs on a new thread rather than the UI thread.
        new Thread(new ReaderStepTask(this, 0)).start();
    }

    @Override // android.app.Fragment
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_book, menu);
    }

    @Override // android.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.rootView = layoutInflater.inflate(R.layout.fragment_media_play, viewGroup, false);
        this.activity = getActivity();
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.ActivityIndicator);
        this.contentLayout = (RelativeLayout) this.rootView.findViewById(R.id.contentLayout);
        FloatingActionButton floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.upArrowButton);
        FloatingActionButton floatingActionButton2 = (FloatingActionButton) getActivity().findViewById(R.id.downArrowButton);
        return this.rootView;
    }

    @Override // android.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // onDestroyView both stops and shuts down the narrator, while onPause and onDetach only
        // stop it, so the engine survives a pause and is released along with the view.
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
        }
    }

    @Override // android.app.Fragment
    public final void onDetach() {
        super.onDetach();
        if (this.tts != null) {
            this.tts.stop();
        }
    }

    @Override // android.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each zoom step multiplies the current percentage and truncates the result: 100 becomes
        // 110 on "larger", then 99 on a following "smaller", because 110 times 0.9 is cast down.
        // The two steps are therefore not exact inverses.
        WebSettings settings = this.webView.getSettings();
        if (menuItem.getItemId() == R.id.menu_largerText) {
            settings.setTextZoom((int) (settings.getTextZoom() * 1.1d));
            return true;
        } else if (menuItem.getItemId() == R.id.menu_smallerText) {
            settings.setTextZoom((int) (settings.getTextZoom() * 0.9d));
            return true;
        } else if (menuItem.getItemId() == R.id.menu_citation) {
            // The dialog body is resource.fillTemplate applied to an empty string, and the dialog
            // title is the resource title.
            String filledCitation = this.resource.fillTemplate("");
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle(this.resource.title);
            dialog.setMessage(filledCitation);
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.done), new DialogCloseListener(4));
            dialog.show();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override // android.app.Fragment
    public final void onPause() {
        super.onPause();
        if (this.tts != null) {
            this.tts.stop();
        }
    }

    public final void loadBook() {
        // A new TocParser is created on each call, so every load reads the table of contents
        // again.
        this.contentBuilder = new TocParser(0);
        String bookDir = this.resource.getUnzipPath();
        if (getActivity().getLocalClassName().equals("activities.PlanAction")) {
        }
        this.rootView.findViewById(R.id.readerFragmentLayout).setBackgroundColor(ContextCompat.getColor(this.activity, R.color.white));
        // When toc.ncx is not at the top of the unzip folder, the code looks under OEBPS/ instead,
        // and every later path is built from that folder.
        File tocFile = new File(StringUtils.concat(bookDir, "toc.ncx"));
        if (!tocFile.exists()) {
            bookDir = StringUtils.concat(bookDir, "OEBPS/");
        }
        this.contentBuilder.loadToc(bookDir);
        Resource resource = this.resource;
        // A resource that is not downloaded and has status "1" or "2" shows contentLayout and
        // returns before any versions are serialized or the WebView is configured.
        if (!resource.downloaded && (resource.status.equals("1") || this.resource.status.equals("2"))) {
            this.progressBar.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            return;
        }
        // A JSONException skips only the current version, because adding it to versionsJson is the
        // last step inside the try block.
        Iterator iterator = this.versions.iterator();
        while (iterator.hasNext()) {
            AppSettings version = (AppSettings) iterator.next();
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
                boolean toDownload = version.toDownload;
                jsonObj.put("ToDownload", toDownload);
                int i = 0;
                for (Book book : (ArrayList<Book>) version.items) {
                    JSONObject jsonBook = new JSONObject();
                    // A comma list such as "Gen,Gn" becomes the aliases array ["Gen","Gn"].
                    jsonBook.put("aliases", new JSONArray(book.shortName.split(",")));
                    jsonBook.put("canonOrder", book.order);
                    jsonBook.put("chapters", new JSONArray());
                    jsonBook.put("circaFrom", book.bookIndex);
                    jsonBook.put("circaTo", book.groupId);
                    jsonBook.put("genre", book.fullName);
                    jsonBook.put("id", book.abbreviation);
                    // index is the book's zero-based position in version.items, counted here
                    // rather than read from a stored field.
                    jsonBook.put("index", i);
                    jsonBook.put("languageCode", book.longName);
                    jsonBook.put("name", book.name);
                    jsonBook.put("ot", book.isOldTestament);
                    jsonBook.put("totalChapters", book.chapterCount);
                    jsonItems.put(jsonBook);
                    i++;
                }
                jsonObj.put("books", jsonItems);
                this.versionsJson.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The page to show is resolved from the table of contents just loaded, together with the
        // resource.
        this.htmlPath = this.contentBuilder.resolveTocPath(this.resource);
        webView = getActivity().findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the bridge. File URLs may be loaded, but their script may not
        // read other files or other origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Long clicks are both consumed by LongClickConsumer and disabled on the view.
        this.webView.setOnLongClickListener(new LongClickConsumer());
        this.webView.setLongClickable(false);
        // Exposes passObject to page script as window.AndroidFunction.
        webView.addJavascriptInterface(new PageJsBridge(this), "AndroidFunction");
        webView.setWebViewClient(new PageLoadWebViewClient(6, this));
        File htmlFile = new File(this.htmlPath);
        // If the file is missing, the error_noFile string is shown as inline HTML instead of a
        // page.
        if (htmlFile.exists()) {
            this.webView.loadUrl("file:///" + htmlFile);
            webView.setVisibility(View.VISIBLE);
        } else {
            this.webView.loadDataWithBaseURL("", this.activity.getString(R.string.error_noFile), "text/html", "utf-8", "");
        }
        Activity activity = getActivity();
        // The activity title is changed only when the host is activities.ResourceView.
        if (activity != null && activity.getLocalClassName().equals("activities.ResourceView")) {
            activity.setTitle(this.resource.title);
        }
        // The menu is enabled only now, after webView is assigned, because onOptionsItemSelected
        // reads the WebView's settings.
        setHasOptionsMenu(true);
        // This throws NullPointerException when notes (the part id) is null; when loadBook is
        // called from ReaderStepTask's default step, the catch there hides the progress bar.
        this.resource.notes.getClass();
        // A resource that is not visible keeps the WebView hidden and shows contentLayout instead.
        if (!this.resource.visible) {
            this.webView.setVisibility(View.INVISIBLE);
            this.contentLayout.setVisibility(View.VISIBLE);
        } else {
            this.contentLayout.setVisibility(View.GONE);
        }
        this.progressBar.setVisibility(View.GONE);
    }
}
