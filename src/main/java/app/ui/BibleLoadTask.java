/*
 * Turns a BibleFragment's current state into JSON and hands it to the JavaScript of a Bible reader
 * page, with the kind passed to the constructor choosing which payload to build. Kinds 0, 1, 2 and
 * any value above 3 each build one result object and send it through fragment.runScript as a call
 * to androidToJs with an action name (CROSS_REFERENCES, STRONGS_SEARCH, COMPARE_VERSES,
 * STRONGS_RELATED). Kind 3 either posts a LOAD message to a page that is already set up, or
 * configures both web views, gathers versions, books, dictionaries, commentaries and stored user
 * data, and loads bible.html with the whole object URL-encoded in its query string. The task reads
 * many fragment fields and writes back pendingScript, savePlace and loadingVisible, so the order
 * in which these tasks run decides which branch of kind 3 is taken.
 */
package app.ui;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.bible.db.LearningDatabase;
import app.commentary.CommentaryStore;
import app.listeners.PageLoadWebViewClient;
import app.util.LanguageUtils;
import app.model.AppSettings;
import app.model.Book;
import app.model.BookmarkStore;
import app.model.Chapter;
import app.model.DisplayPrefs;
import app.model.Passage;
import app.model.ReaderSettings;
import app.model.ReadingProgress;
import app.model.ResourceEntry;
import app.model.Verse;
import app.util.StringUtils;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.PlanAction;
import net.quavivo.learnstudy.activities.ResourceView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Runnable so the work can be posted for later execution; apart from host and kind it keeps no
 * state, so each run rebuilds its JSON from the fragment fields as they stand at that moment.
 */
public final class BibleLoadTask implements Runnable {

    /**
     * Fragment whose lists and settings are read; the kind 3 path also writes pendingScript,
     * savePlace and loadingVisible on it.
     */
    public final BibleFragment host;
    /**
     * Selects the branch in run: 0 cross references, 1 Strongs search, 2 verse comparison, 3
     * reader load, any other value related Strongs entries.
     */
    public final int kind;

    public BibleLoadTask(BibleFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Two paths keyed on fragment.loadingVisible: the first call sets up the web views and loads
     * the page with a full startup object, and later calls only push the current book's verses
     * with a LOAD action. Both paths then try to set the activity title.
     */
    private final void loadBibleView() {
        JSONObject bibleObject;
        BibleFragment fragment = this.host;
        String json;
        // loadingVisible is set to true only at the end of the setup branch, so every run after
        // the first page load comes here and sends data through runScript instead of reloading the
        // page.
        if (fragment.loadingVisible) {
            // Stays empty when there is no reader, which makes the code below send LOAD_ERROR
            // instead of LOAD.
            json = "";
            if (fragment.reader != null) {
                JSONArray bookData = new JSONArray();
                // Every chapter of the current book is flattened into one array, not just the
                // chapter on screen; chapters whose verses list is null add nothing. Example: a
                // book of 3 chapters with 10 verses each gives 30 entries, each repeating the
                // version and book name.
                for (Chapter chapter : (ArrayList<Chapter>) ((Book) fragment.reader.currentBook).chapters) {
                    ArrayList verses = chapter.verses;
                    if (verses != null) {
                        for (Verse verse : (ArrayList<Verse>) verses) {
                            JSONObject verseJson = new JSONObject();
                            try {
                                // A JSONException here drops only this verse; the loop carries on
                                // with the rest.
                                verseJson.put("VerseID", verse.id);
                                verseJson.put("BibleVersionID", ((AppSettings) fragment.reader.currentVersion).name);
                                verseJson.put("Heading", verse.title);
                                verseJson.put("NewParagraph", verse.state);
                                verseJson.put("Book", ((Book) fragment.reader.currentBook).name);
                                verseJson.put("Chapter", chapter.chapterNumber);
                                verseJson.put("VerseNumber", verse.number);
                                verseJson.put("VerseText", verse.text);
                                bookData.put(verseJson);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
                bibleObject = new JSONObject();
                try {
                    bibleObject.put("bibleResourceID", fragment.placeId);
                    // fragment.chapter must hold at least one verse: get(0) on an empty list
                    // throws IndexOutOfBoundsException, which this catch for JSONException does
                    // not handle. The page receives the first verse's id as its starting
                    // reference.
                    bibleObject.put("ref", ((Verse) fragment.chapter.verses.get(0)).id);
                    bibleObject.put("version", fragment.chapter.settings.name);
                    bibleObject.put("bookData", bookData);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                json = bibleObject.toString();
            }
            if (json.isEmpty()) {
                // The error payload is a fixed object, so the page gets the same message whatever
                // caused the empty result.
                fragment.runScript("androidToJs(JSON.stringify({action:\"LOAD_ERROR\",data:{errorType:\"JSON\",errorMessage:\"No data\"}}));");
            } else {
                // The JSON text is spliced in unquoted, so it is read by the script as an object
                // literal and then stringified again for androidToJs.
                fragment.runScript("androidToJs(JSON.stringify({action:\"LOAD\",data:" + json + "}));");
            }
        } else {
            fragment.webView.setWebViewClient(new WebViewClient());
            WebSettings settings = fragment.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setBuiltInZoomControls(false);
            // Remote debugging of web contents follows the app's own debuggable flag, so it is on
            // only in builds marked debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (fragment.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // The bridge is exposed to the page under the name AndroidFunction; the third argument
            // tags it with the view it belongs to, webView here and webView2 for the second view.
            BibleJsBridge bridge = new BibleJsBridge(fragment, fragment.activity, "webView");
            fragment.webView.addJavascriptInterface(bridge, "AndroidFunction");
            // Replaces the plain client set a few lines up; the second view keeps a plain
            // WebViewClient.
            fragment.webView.setWebViewClient(new PageLoadWebViewClient(3, fragment));

            // The second view gets the same settings and its own bridge, but no page is loaded
            // into it in this method.
            fragment.secondWebView.setWebViewClient(new WebViewClient());
            WebSettings secondSettings = fragment.secondWebView.getSettings();
            secondSettings.setJavaScriptEnabled(true);
            secondSettings.setAllowFileAccess(true);
            secondSettings.setBuiltInZoomControls(false);
            WebView.setWebContentsDebuggingEnabled(
                    (fragment.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            BibleJsBridge secondBridge = new BibleJsBridge(fragment, fragment.activity, "webView2");
            fragment.secondWebView.addJavascriptInterface(secondBridge, "AndroidFunction");

            if (fragment.reader != null) {
                // Stored user data (bookmarks, highlights, place, options) is looked up by the
                // fragment's placeId.
                BookmarkStore store = new BookmarkStore(fragment.activity).loadBookmark(fragment.placeId);
                String userDataString;
                try {
                    // A bookmarkId of 0 means nothing is stored for this placeId, so the empty
                    // user-data skeleton is used. The stored note must be at least two
                    // characters long, because the rewrap below strips its first and last
                    // character; a shorter string throws outside any catch. Example:
                    // {"bookmarks":[]} becomes "bookmarks":[] and is wrapped back to
                    // {"bookmarks":[]}.
                    if (store.bookmarkId != 0L) {
                        userDataString = store.note;
                    } else {
                        userDataString = "{\"bookmarks\":[],\"highlights\":[],\"place\":{},\"options\":{}}";
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    userDataString = "{\"bookmarks\":[],\"highlights\":[],\"place\":{},\"options\":{}}";
                }
                // Re-wrap the stored object's contents in braces before parsing
                String wrappedJson = StringUtils.concat("{", userDataString.substring(1, userDataString.length() - 1), "}");
                JSONObject userDataObject = null;
                try {
                    // If parsing fails userDataObject stays null, and putting a null value into a
                    // JSONObject removes the key, so userData is then left out of the startup
                    // object.
                    userDataObject = new JSONObject(wrappedJson);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

                // Same flattening of the whole current book as in the LOAD path above, so both
                // paths give the page verses in the same shape.
                JSONArray bookData = new JSONArray();
                for (Chapter chapter : (ArrayList<Chapter>) ((Book) fragment.reader.currentBook).chapters) {
                    ArrayList verses = chapter.verses;
                    if (verses != null) {
                        for (Verse verse : (ArrayList<Verse>) verses) {
                            JSONObject verseJson = new JSONObject();
                            try {
                                verseJson.put("VerseID", verse.id);
                                verseJson.put("BibleVersionID", ((AppSettings) fragment.reader.currentVersion).name);
                                verseJson.put("Heading", verse.title);
                                verseJson.put("NewParagraph", verse.state);
                                verseJson.put("Book", ((Book) fragment.reader.currentBook).name);
                                verseJson.put("Chapter", chapter.chapterNumber);
                                verseJson.put("VerseNumber", verse.number);
                                verseJson.put("VerseText", verse.text);
                                bookData.put(verseJson);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }

                // versionsArray gets one entry per version, while booksArray gets one inner book
                // list per distinct language, in order of first appearance. Example: versions in
                // en, en, fr give 3 version entries and 2 book lists; the second en version's
                // books are not sent.
                JSONArray versionsArray = new JSONArray();
                JSONArray booksArray = new JSONArray();
                ArrayList availableLanguages = new ArrayList();
                for (AppSettings settingsObj : (ArrayList<AppSettings>) fragment.reader.books) {
                    JSONObject versionJson = new JSONObject();
                    try {
                        versionJson.put("ID", settingsObj.name);
                        versionJson.put("Name", settingsObj.path);
                        versionJson.put("Introduction", settingsObj.code);
                        versionJson.put("LanguageCode", settingsObj.language);
                        versionJson.put("LanguageCodeFull", settingsObj.locale);
                        versionJson.put("LanguageDirection", settingsObj.direction);
                        versionJson.put("TotalVerses", settingsObj.totalVerses);
                        // Booleans in the version entries are sent as numbers, -1 for true and 0
                        // for false, rather than JSON true and false.
                        versionJson.put("PublicDomain", settingsObj.publicDomain ? -1 : 0);
                        versionJson.put("HasAudio", settingsObj.hasAudio ? -1 : 0);
                        versionJson.put("DownloadedVerses", settingsObj.downloadedVerses);
                        versionJson.put("ToDownload", settingsObj.toDownload ? -1 : 0);
                        versionJson.put("MustDownload", settingsObj.mustDownload ? -1 : 0);

                        // Book lists are sent once per language
                        if (!availableLanguages.contains(settingsObj.language)) {
                            JSONArray booksList = new JSONArray();
                            for (Book book : (ArrayList<Book>) settingsObj.items) {
                                JSONObject bookJsonObject = new JSONObject();
                                try {
                                    bookJsonObject.put("ID", book.abbreviation);
                                    bookJsonObject.put("Name", book.name);
                                    bookJsonObject.put("TotalChapters", book.chapterCount);
                                    bookJsonObject.put("OT", book.isOldTestament);
                                    bookJsonObject.put("CircaFrom", book.bookIndex);
                                    bookJsonObject.put("CircaTo", book.groupId);
                                    bookJsonObject.put("CanonOrder", book.order);
                                    bookJsonObject.put("Genre", book.fullName);
                                    bookJsonObject.put("Aliases", book.shortName);
                                    bookJsonObject.put("LanguageCode", book.longName);
                                    bookJsonObject.put("Genre", book.fullName);
                                    booksList.put(bookJsonObject);
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                            }
                            // The list for a language is added even if some of its books failed to
                            // serialize; the language is then marked as done, so it is never
                            // retried.
                            booksArray.put(booksList);
                            availableLanguages.add(settingsObj.language);
                        }
                        versionsArray.put(versionJson);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                JSONArray dictionaryArray = new JSONArray();
                // The database is opened, read into an in-memory list and closed before the loop,
                // so building the JSON does not keep it open.
                LearningDatabase database = new LearningDatabase(fragment.activity, 0);
                database.reopen();
                ArrayList dictVersions = database.getDictionaryVersions();
                database.close();
                for (ReaderSettings readerSettings : (ArrayList<ReaderSettings>) dictVersions) {
                    JSONObject dictionaryJson = new JSONObject();
                    try {
                        dictionaryJson.put("ID", readerSettings.id);
                        dictionaryJson.put("Version", readerSettings.version);
                        dictionaryJson.put("LanguageCode", readerSettings.languageCode);
                        // LanguageCodeFull is a fixed value for every dictionary, whatever its
                        // languageCode; the commentary entries below do the same.
                        dictionaryJson.put("LanguageCodeFull", "en-GB");
                        dictionaryJson.put("LanguageDirection", readerSettings.languageDirection);
                        dictionaryJson.put("LanguageID", readerSettings.languageId);
                        dictionaryJson.put("TotalDefinitions", readerSettings.totalDefinitions);
                        dictionaryJson.put("DownloadedDefinitions", readerSettings.downloadedDefinitions);
                        dictionaryArray.put(dictionaryJson);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                JSONArray commentaryArray = new JSONArray();
                // Same open, read, close pattern as the dictionary step, using the commentary
                // store.
                CommentaryStore commentaryStore = new CommentaryStore(fragment.activity);
                commentaryStore.openDatabase();
                ArrayList commentVersions = commentaryStore.getCommentaryVersions();
                commentaryStore.closeDatabase();
                for (DisplayPrefs displayPrefs : (ArrayList<DisplayPrefs>) commentVersions) {
                    JSONObject commentaryJson = new JSONObject();
                    try {
                        commentaryJson.put("ID", displayPrefs.id);
                        commentaryJson.put("Version", displayPrefs.version);
                        commentaryJson.put("LanguageCode", displayPrefs.languageCode);
                        commentaryJson.put("LanguageCodeFull", "en-GB");
                        commentaryJson.put("LanguageDirection", displayPrefs.languageDirection);
                        commentaryJson.put("LanguageID", displayPrefs.languageId);
                        commentaryJson.put("TotalDefinitions", displayPrefs.totalDefinitions);
                        commentaryJson.put("DownloadedDefinitions", displayPrefs.downloadedDefinitions);
                        commentaryArray.put(commentaryJson);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                JSONObject mainObject = new JSONObject();
                try {
                    // BASIC mode (case-insensitive) clears savePlace on the fragment itself, so
                    // later reads of that field also see false; it happens before savePlace is put
                    // into mainObject. A null functionality throws NullPointerException, which the
                    // JSONException catch does not handle.
                    if (fragment.functionality.equalsIgnoreCase("BASIC")) {
                        fragment.savePlace = false;
                    }
                    File externalFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + fragment.activity.getResources().getString(R.string.audio_folder_name) + File.separator);
                    String audioUri = externalFile.exists() ?
                            "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                    + fragment.activity.getResources().getString(R.string.audio_folder_name) + File.separator + "{versionID}" + File.separator + "{chapterRef}.mp3" :
                            "file://" + fragment.activity.getExternalFilesDir(null) + File.separator
                                    + fragment.activity.getResources().getString(R.string.audio_folder_name) + File.separator + "{versionID}" + File.separator + "{chapterRef}.mp3";
                    mainObject.put("owner", "android");
                    mainObject.put("showNavigation", fragment.showNavigation);
                    mainObject.put("ref", ((Verse) fragment.chapter.verses.get(0)).id);
                    mainObject.put("version", fragment.chapter.settings.name);
                    mainObject.put("savePlace", fragment.savePlace);
                    mainObject.put("functionality", fragment.functionality);
                    mainObject.put("selectCopy", fragment.selectCopy);
                    mainObject.put("audioSrcURI", audioUri);
                    mainObject.put("bookData", bookData);
                    mainObject.put("booksData", booksArray);
                    // Versions, dictionaries and commentaries go in as JSON strings rather than
                    // arrays, so the page receives them as text; bookData and booksData stay
                    // nested arrays.
                    mainObject.put("versionsData", versionsArray.toString());
                    mainObject.put("dictionaryVersionsData", dictionaryArray.toString());
                    mainObject.put("commentaryVersionsData", commentaryArray.toString());
                    mainObject.put("userData", userDataObject);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                json = mainObject.toString();
            } else {
                // With no reader, json stays empty, and the page is loaded with an empty data
                // parameter.
                json = "";
            }
            // pendingScript keeps a second copy of the startup object with functionality forced to
            // SIMPLE, URL-encoded. When json is empty, the JSONObject constructor throws, so
            // pendingScript stays "" and json stays unencoded.
            fragment.pendingScript = json;
            try {
                JSONObject pendingObject = new JSONObject(fragment.pendingScript);
                pendingObject.put("functionality", "SIMPLE");
                fragment.pendingScript = URLEncoder.encode(pendingObject.toString(), "UTF-8");
                // Encoding lets the object travel as a query parameter; URLEncoder uses form
                // encoding, so spaces become "+" and braces and quotes become percent escapes.
                json = URLEncoder.encode(json, "UTF-8");
            } catch (UnsupportedEncodingException | JSONException exception) {
                exception.printStackTrace();
            }
            // The page URL carries the device language code and text direction from LanguageUtils,
            // followed by the encoded data.
            fragment.webView.loadUrl(
                    "file:///android_asset/html/bible.html?languageCode=" + LanguageUtils.getLanguageCode(fragment.activity)
                            + "&languageDirection=" + LanguageUtils.getLanguageDirection(fragment.activity)
                            + "&data=" + json
            );
            fragment.webView.setVisibility(View.VISIBLE);
            // Marks the page as loaded, so the next kind 3 run takes the lighter LOAD branch.
            fragment.loadingVisible = true;
        }
        try {
            // The title is set only when the activity is a PlanAction; a ClassCastException, or a
            // null currentSession, is swallowed and the title is left unchanged.
            PlanAction action = (PlanAction) fragment.activity;
            action.setTitle(action.currentSession.textOne);
        } catch (Exception ignored) {
        }
        try {
            ((ResourceView) fragment.activity).getClass();
        } catch (Exception ignored) {
        }
    }

    /**
     * Dispatches on kind; each branch builds its payload from the fragment fields for that feature
     * and returns after a single runScript call, except the setup path of kind 3, which loads a
     * URL instead.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                BibleFragment fragment = this.host;
                JSONObject resultJson = new JSONObject();
                JSONArray resultArray = new JSONArray();
                // Each search result becomes one entry. Language is put as null, which removes the
                // key, so no entry carries Language.
                for (ReadingProgress item : (ArrayList<ReadingProgress>) fragment.strongsResults) {
                    JSONObject itemJson = new JSONObject();
                    try {
                        itemJson.put("StrongsNo", item.strongsNo);
                        itemJson.put("Transliteration", item.transliteration);
                        itemJson.put("ShortDefinition", item.shortDefinition);
                        itemJson.put("Definition", item.definition);
                        itemJson.put("Pronunciation", item.pronunciation);
                        itemJson.put("Lexeme", item.lexeme);
                        itemJson.put("Language", null);
                        resultArray.put(itemJson);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
                try {
                    // TotalResults is the list size as a string, counted before any failed entries
                    // are dropped, so it can exceed the number of items in Data; five results give
                    // "5".
                    resultJson.put("TotalResults", Integer.toString(fragment.strongsResults.size()));
                    resultJson.put("Data", resultArray);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                JSONObject scriptObject = new JSONObject();
                try {
                    scriptObject.put("owner", "android");
                    scriptObject.put("bibleResourceID", fragment.placeId);
                    scriptObject.put("query", fragment.searchQuery);
                    // searchAlphabet is always false for this action.
                    scriptObject.put("searchAlphabet", false);
                    scriptObject.put("bibleStrongsData", resultJson);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                fragment.runScript("androidToJs(JSON.stringify({action:\"STRONGS_SEARCH\",data:"
                        + scriptObject.toString() + "}));");
                return;
            }
            case 2: {
                BibleFragment fragment = this.host;
                JSONObject resultJson = new JSONObject();
                JSONArray resultArray = new JSONArray();
                // A null history list sends an empty Data array rather than failing.
                ArrayList items = fragment.history;
                if (items != null) {
                    for (Passage passage : (ArrayList<Passage>) items) {
                        JSONObject itemJson = new JSONObject();
                        try {
                            // Only the first verse of each passage is sent; a passage with no
                            // verses throws IndexOutOfBoundsException, which the catch for
                            // JSONException does not handle.
                            Verse verse = (Verse) passage.verses.get(0);
                            // ID is always sent as an empty string.
                            itemJson.put("ID", "");
                            itemJson.put("VerseID", verse.id);
                            itemJson.put("BibleVersionID", passage.settings.name);
                            itemJson.put("VersionName", passage.settings.path);
                            itemJson.put("VersionLanguageDirection", passage.settings.direction);
                            itemJson.put("Heading", verse.title);
                            itemJson.put("NewParagraph", verse.state);
                            itemJson.put("Book", passage.book.name);
                            itemJson.put("Chapter", passage.chapter.chapterNumber);
                            itemJson.put("VerseNumber", verse.number);
                            itemJson.put("VerseText", verse.text);
                            resultArray.put(itemJson);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                try {
                    resultJson.put("Data", resultArray);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                JSONObject scriptObject = new JSONObject();
                try {
                    scriptObject.put("owner", "android");
                    scriptObject.put("bibleResourceID", fragment.placeId);
                    scriptObject.put("functionality", fragment.functionality);
                    scriptObject.put("compareVersesData", resultJson);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                fragment.runScript("androidToJs(JSON.stringify({action:\"COMPARE_VERSES\",data:"
                        + scriptObject.toString() + "}));");
                return;
            }
            case 3: {
                this.loadBibleView();
                return;
            }
            case 0: {
                BibleFragment fragment = this.host;
                JSONObject resultJson = new JSONObject();
                JSONArray resultArray = new JSONArray();
                // Each stored entry becomes a cross-reference row; notes must not be null, because
                // the loop and the size call below both read it.
                for (ResourceEntry entry : (ArrayList<ResourceEntry>) fragment.notes) {
                    JSONObject entryJson = new JSONObject();
                    try {
                        entryJson.put("VerseID", entry.label);
                        entryJson.put("Rank", entry.position);
                        entryJson.put("StartVerseID", entry.value);
                        entryJson.put("EndVerseID", entry.extra);
                        resultArray.put(entryJson);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
                try {
                    // As in the Strongs branches, the count is the list size as a string, not the
                    // number of rows that serialized.
                    resultJson.put("TotalResults", Integer.toString(fragment.notes.size()));
                    resultJson.put("Data", resultArray);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                JSONObject scriptObject = new JSONObject();
                try {
                    scriptObject.put("owner", "android");
                    scriptObject.put("bibleResourceID", fragment.placeId);
                    // The verse and version the cross references belong to come from fragment
                    // fields; if either is null, putting it removes the key, so the page gets no
                    // value for it.
                    scriptObject.put("verseID", fragment.crossReferenceVerseId);
                    scriptObject.put("versionID", fragment.crossReferenceVersionId);
                    scriptObject.put("crossReferencesData", resultJson);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                fragment.runScript("androidToJs(JSON.stringify({action:\"CROSS_REFERENCES\",data:"
                        + scriptObject.toString() + "}));");
                return;
            }
            default: {
                BibleFragment fragment = this.host;
                JSONObject resultJson = new JSONObject();
                JSONArray resultArray = new JSONArray();
                // Reached for every kind except 0 to 3; it builds the same entries as the Strongs
                // search but adds GroupsRef, and it sends strongsQuery under the key strongsNo
                // instead of a search query.
                for (ReadingProgress item : (ArrayList<ReadingProgress>) fragment.relatedStrongs) {
                    JSONObject itemJson = new JSONObject();
                    try {
                        itemJson.put("StrongsNo", item.strongsNo);
                        itemJson.put("Transliteration", item.transliteration);
                        itemJson.put("ShortDefinition", item.shortDefinition);
                        itemJson.put("Definition", item.definition);
                        itemJson.put("Pronunciation", item.pronunciation);
                        itemJson.put("Lexeme", item.lexeme);
                        itemJson.put("Language", null);
                        itemJson.put("GroupsRef", item.groupsRef);
                        resultArray.put(itemJson);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }
                try {
                    resultJson.put("TotalResults", Integer.toString(fragment.relatedStrongs.size()));
                    resultJson.put("Data", resultArray);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                JSONObject scriptObject = new JSONObject();
                try {
                    scriptObject.put("owner", "android");
                    scriptObject.put("bibleResourceID", fragment.placeId);
                    scriptObject.put("strongsNo", fragment.strongsQuery);
                    scriptObject.put("bibleStrongsData", resultJson);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                fragment.runScript("androidToJs(JSON.stringify({action:\"STRONGS_RELATED\",data:"
                        + scriptObject.toString() + "}));");
            }
        }
    }
}
