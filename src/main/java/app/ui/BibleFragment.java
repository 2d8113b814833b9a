/*
 * Hosts a Bible chapter view built on two WebViews and a progress bar. onCreateView inflates the
 * layout and stores the activity and place id, and onActivityCreated needs both: it merges the
 * fragment arguments, the saved place and the preferred version into one reference and version,
 * then calls loadChapter. loadChapter parses the reference, attaches the version's settings and
 * hands the chapter to a background ActionTask. runScript sends JavaScript to whichever WebView
 * webViewName selects. The lifecycle callbacks tell the main page to resume or save, and they stop
 * the narrator.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.async.ActionTask;
import app.model.AppSettings;
import app.model.BookmarkStore;
import app.model.CommentaryEntry;
import app.model.NarratorTts;
import app.model.Passage;
import app.model.Publication;
import app.model.Resource;
import app.shared.BibleReader;
import app.util.StringUtils;
import net.quavivo.learnstudy.R;

public final class BibleFragment extends Fragment {
    public final Handler handler = new Handler();

    public ProgressBar progressBar;
    public WebView webView;
    public WebView secondWebView;

    public ArrayList notes = new ArrayList<>();
    public ArrayList history = new ArrayList<>();
    public ArrayList bookmarks = new ArrayList<>();
    public ArrayList<Passage> highlights = new ArrayList<>();
    public ArrayList verses;
    public ArrayList chapters;
    public ArrayList searchResults;

    public int searchPage = 1;
    public int searchPageLimit = 50;
    public String functionality = "FULL";
    public boolean onlyChapter = true;
    /**
     * When false, loadChapter shows the native progress bar; when true, it asks the page to show
     * its own loading state instead.
     */
    public boolean loadingVisible = false;
    public boolean started = false;
    /**
     * Selects the target of runScript: "webView", in any letter case, picks the main view, and any
     * other value picks the second view.
     */
    public String webViewName = "webView";
    public String selectedVerses = "";
    public boolean showNavigation;
    public boolean selectCopy;
    public boolean savePlace;
    public BibleReader bibleHelper;
    public BibleReader reader;
    public boolean parallelLoaded;
    public String pendingScript;
    public String crossReferenceVerseId;
    public String crossReferenceVersionId;
    public String strongsQuery;
    public ArrayList<CommentaryEntry> commentaries;
    public ArrayList<Publication> dictionaryEntries;
    public ArrayList strongsResults;
    public ArrayList relatedStrongs;
    public BibleReader parallelBibleHelper;
    public String version;
    public String searchQuery;
    public String searchVersionId;
    public String selectedText;
    public String chapterTitle;
    public String highlightColor;
    public Passage chapter;
    public NarratorTts tts;
    public Activity activity;
    /**
     * Set from Resource.queryResourceId in onCreateView and used as the key for the saved reading
     * place.
     */
    public long placeId;
    public View rootView;

    public final void loadChapter(String versionName, String ref) {
        // A new reader is built on every call, so chapter data from an earlier load is not reused.
        this.bibleHelper = new BibleReader(this.activity, 2);
        this.bibleHelper.initChapters();
        this.chapter = this.bibleHelper.parseReference(ref);
        // A reference that does not parse falls back to the fixed default reference string instead
        // of failing.
        if (this.chapter == null) {
            this.chapter = this.bibleHelper.parseReference("01001001");
        }
        try {
            // The settings are the entry of bibleHelper.books at the version's index. Any
            // exception from the lookup or the cast falls back to the "kjv" entry, and an
            // exception there is not caught.
            this.chapter.settings = (AppSettings) ((ArrayList) this.bibleHelper.books).get(this.bibleHelper.indexOfVersion(versionName));
        } catch (Exception e) {
            e.printStackTrace();
            this.chapter.settings = (AppSettings) ((ArrayList) this.bibleHelper.books).get(this.bibleHelper.indexOfVersion("kjv"));
        }

        if (!this.loadingVisible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.runScript("bibleChapterLoading({book:\"" + this.chapter.book.abbreviation + "\"})");
        }

        // Loading continues off the UI thread, and the ActionTask receives this fragment and the
        // parsed chapter.
        new Thread(new ActionTask(this, 25, this.chapter)).start();
    }


    public final void runScript(String script) {
        WebView view;
        if (this.webViewName.equalsIgnoreCase("webView")) {
            view = this.webView;
            if (view == null) {
                return;
            }
        } else if (this.webView != null) {
            view = this.secondWebView;
        } else {
            return;
        }

        // The three pieces form a javascript: URL that runs the script inside an immediately
        // invoked function in the page already loaded.
        StringUtils.loadUrl("javascript:(function(){", script, "})()", view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These three flags default to true and change only when the arguments hold the matching
        // key.
        this.showNavigation = true;
        this.savePlace = true;
        this.selectCopy = true;
        String ref = "";
        String versionName = "";
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey("ref")) {
                ref = args.getString("ref");
            }
            if (args.containsKey("version")) {
                versionName = args.getString("version");
            }
            if (args.containsKey("showNavigation")) {
                this.showNavigation = args.getBoolean("showNavigation", this.showNavigation);
            }
            if (args.containsKey("onlyChapter")) {
                this.onlyChapter = args.getBoolean("onlyChapter", this.onlyChapter);
            }
            if (args.containsKey("functionality")) {
                this.functionality = args.getString("functionality");
            }
            if (args.containsKey("savePlace")) {
                this.savePlace = args.getBoolean("savePlace", this.savePlace);
            }
            if (args.containsKey("selectCopy")) {
                this.selectCopy = args.getBoolean("selectCopy", this.selectCopy);
            }

            // A key that is present but holds null would leave these null, and resetting them
            // keeps the isEmpty checks below from throwing.
            if (ref == null) {
                ref = "";
            }
            if (versionName == null) {
                versionName = "";
            }
            if (this.functionality == null) {
                this.functionality = "FULL";
            }
        }

        // The saved place fills only what the arguments left empty, so an explicit ref or version
        // in the arguments wins over the bookmark.
        BookmarkStore bookmarkStore = new BookmarkStore(this.activity);
        bookmarkStore.resourceId = this.placeId;
        bookmarkStore.loadBookmark(this.placeId);
        if (bookmarkStore.position != null) {
            if (ref.isEmpty()) {
                ref = bookmarkStore.position.label;
            }
            if (versionName.isEmpty()) {
                versionName = bookmarkStore.position.note;
            }
        }

        // The preferred version, or "kjv" when none is set, is used only if neither the arguments
        // nor the saved place named one. For example, no arguments, no saved place and an empty
        // preference give version "kjv" and the default reference.
        this.version = PreferenceManager.getDefaultSharedPreferences(this.activity).getString("pref_bible_version", "");
        if (this.version.isEmpty()) {
            this.version = "kjv";
        }

        if (ref.isEmpty()) {
            ref = "01001001";
        }

        if (versionName.isEmpty()) {
            versionName = this.version;
        }

        // loadChapter needs progressBar and activity, which onCreateView sets, and the Fragment
        // lifecycle calls onCreateView before onActivityCreated.
        loadChapter(versionName, ref);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.rootView = inflater.inflate(R.layout.bible_screen, container, false);
        // activity and placeId are set here because onActivityCreated reads both before any
        // chapter loads.
        this.activity = getActivity();
        placeId = Resource.queryResourceId(this.activity);
        this.progressBar = this.rootView.findViewById(R.id.progressbar);

        RelativeLayout errorLayout = this.rootView.findViewById(R.id.errorLayout);
        this.webView = this.rootView.findViewById(R.id.webView);
        this.secondWebView = this.rootView.findViewById(R.id.secondWebView);

        LocaleListCompat locales = ConfigurationCompat.getLocales(this.getResources().getConfiguration());
        locales.get(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The narrator is stopped and shut down together with the view, while onDetach and onPause
        // only stop it.
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
        }
        if (this.webView != null) {
            // Assigning document.location to itself reloads the page currently shown.
            this.webView.loadUrl("javascript:document.location=document.location");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.webView != null) {
            // After detach, the JavaScript interface named "AndroidFunction" is dropped from the
            // main view.
            this.webView.removeJavascriptInterface("AndroidFunction");
        }

        if (tts != null) {
            this.tts.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main page counts the chapter's reading time again from here
        if (this.webView != null) {
            StringUtils.loadUrl("javascript:(function(){", "androidToJs(JSON.stringify({action:\"resume\",data:\"\"}));", "})()", this.webView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The main page keeps the reading time, whichever page spoke last
        if (this.webView != null) {
            StringUtils.loadUrl("javascript:(function(){", "androidToJs(JSON.stringify({action:\"saveall\",data:\"\"}));", "})()", this.webView);
        }

        // Speech stops whenever the fragment leaves the foreground, and onResume does not restart
        // it.
        if (this.tts != null) {
            this.tts.stop();
        }
    }
}
