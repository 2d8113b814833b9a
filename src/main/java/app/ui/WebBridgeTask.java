/*
 * Runs one unit of background work for the app's embedded web pages, chosen by kind, and is
 * started on its own Thread by callers such as the BIBLE_PASSAGE branch below. Most kinds take a
 * JSON message string with "action", "object" and "params" keys, find the right bridge or fragment
 * through owner, and then update stores, open screens, print, drive text to speech or answer the
 * page. Replies go back to the page as a call to its androidToJs function, carrying a JSON string
 * with an action name and data. Kind 0 takes a Resource to download and kind 6 takes a Passage to
 * turn into verse JSON. Kind, owner and payload are fixed at construction, so each instance
 * performs exactly one job.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;

import app.async.ResultCallback;
import app.async.UiTask;
import app.bible.db.BibleDatabase;
import app.bible.db.ResourceRepository;
import app.bible.db.UserDataSync;
import app.util.LanguageUtils;
import app.model.AppConfig;
import app.model.AppSettings;
import app.model.Book;
import app.model.BookmarkStore;
import app.model.Chapter;
import app.model.Favourite;
import app.model.ImageRecord;
import app.model.Passage;
import app.model.Resource;
import app.model.SermonBackup;
import app.model.Test;
import app.model.UserSermonStore;
import app.model.UserTestStore;
import app.model.Verse;
import app.shared.BibleReader;
import app.util.FileUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.Certificate;
import net.quavivo.learnstudy.activities.MediaGallery;
import net.quavivo.learnstudy.activities.PlanAction;
import net.quavivo.learnstudy.activities.ResourceView;
import net.quavivo.learnstudy.activities.ResourcesList;
import net.quavivo.learnstudy.activities.Sync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is a one-shot Runnable. The caller must pair kind with an owner of the matching
 * bridge or fragment type and a payload of the type that branch casts to, because every branch
 * casts without checking.
 */
public final class WebBridgeTask implements Runnable {

    /**
     * Selects the branch in run: 0 to 4 are handled inline and 5 to 9 go to the private handlers.
     * Any other value makes run do nothing.
     */
    public final int kind;
    /**
     * The object the work reports back to, cast per kind to a bridge (ObjectBridge, JsBridge,
     * PageJsBridge and others), a BookFragment or a SermonDetailFragment.
     */
    public final Object owner;
    /**
     * A JSON message string for the bridge kinds, a Resource for kind 0 or a Passage for kind 6.
     */
    public final Object payload;

    public WebBridgeTask(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Handles messages from the resources list page. The owner cast sits outside the try block, so
     * a wrong owner type throws ClassCastException out of run, while any parse or lookup failure
     * inside the try is only logged and the message is dropped with no reply. The action name is
     * mapped to a small code first and the code is then switched on.
     */
    private void handleResourceAction() {
        final JSONObject o;
        String action;
        final String m = (String) payload;
        ObjectBridge p = (ObjectBridge) owner;
        Context c = p.context;
        try {
            JSONObject f = new JSONObject(m);
            action = f.getString("action");
            o = f.getJSONObject("object");
            // the params payload must be a valid JSON array
            new JSONArray(f.getString("params"));
            // Action names are matched case-insensitively by upper-casing first, so "search" and
            // "Search" both reach case 0.
            String s = action.toUpperCase();
            // (char) -1 is 65535, which no case below matches, so an unrecognised action falls
            // through both switches and does nothing.
            char d = (char) -1;
            switch (s) {
                case "SYNC":
                    d = 6;
                    break;
                case "UNMARK_TODOWNLOAD_RESOURCE":
                    d = 3;
                    break;
                case "TODOWNLOAD_RESOURCE":
                    d = 2;
                    break;
                case "SEARCH":
                    d = 0;
                    break;
                case "OPEN_RESOURCE":
                    d = 1;
                    break;
                case "FAVOURITE_INSERT":
                    d = 5;
                    break;
                case "FAVOURITE_DELETE":
                    d = 4;
                    break;
            }
            switch (d) {
                case 0:
                    // searchParams arrives as a JSON string nested inside the object and has to be
                    // parsed a second time.
                    JSONObject searchParams = new JSONObject(o.getString("searchParams"));
                    boolean isSearch = false;
                    // Only a message that carries "query" rebuilds the filters. A message without
                    // it, such as a request for the next page, reuses the filters and search query
                    // stored on the fragment by the previous search.
                    if (searchParams.has("query")) {
                        isSearch = true;
                    }

                    // The fragment holds the search state across messages, so filters, query and
                    // flags written here outlast this task and are read by the next one.
                    ResourcesFragment fragment = p.holder;

                    if (isSearch) {
                        // parse params
                        fragment.filters = new JSONObject();
                        fragment.searchQuery = searchParams.getString("query");
                        // Every key below is read with a getter that throws when the key is
                        // missing or has the wrong type, so a query message must carry all of them
                        // or the search is dropped.
                        fragment.authorId = searchParams.getLong("authorID");
                        fragment.publisherId = searchParams.getLong("publisherID");
                        fragment.categoryId = searchParams.getLong("categoryID");

                        // typeID is read with getInt and widened to long. It is stored only in
                        // filters, not as a field on the fragment.
                        long typeID = searchParams.getInt("typeID");
                        fragment.dateFrom = searchParams.getString("dateFrom");
                        fragment.dateTo = searchParams.getString("dateTo");
                        // Each flag is true only when the page sends -1. For example onlyDownload
                        // of -1 gives true, while 0 or 1 gives false.
                        fragment.onlyDownload = searchParams.getInt("onlyDownload") == -1;
                        fragment.onlyToDownload = searchParams.getInt("onlyToDownload") == -1;
                        fragment.onlyUserLanguages = searchParams.getInt("onlyUserLanguages") == -1;
                        fragment.orderBy = searchParams.getString("orderBy");
                        long resourceID = searchParams.getLong("resourceID");

                        // prepare params
                        fragment.filters.put("query", fragment.searchQuery);
                        fragment.filters.put("authorID", fragment.authorId);
                        fragment.filters.put("publisherID", fragment.publisherId);
                        fragment.filters.put("categoryID", fragment.categoryId);
                        fragment.filters.put("typeID", typeID);
                        fragment.filters.put("dateFrom", fragment.dateFrom);
                        fragment.filters.put("dateTo", fragment.dateTo);
                        fragment.filters.put("onlyDownload", fragment.onlyDownload);
                        fragment.filters.put("onlyToDownload", fragment.onlyToDownload);
                        fragment.filters.put("onlyUserLanguages", fragment.onlyUserLanguages);
                        fragment.filters.put("orderBy", fragment.orderBy);
                        fragment.filters.put("resourceID", resourceID);
                    }

                    int page = searchParams.getInt("page");
                    int pageLimit = searchParams.getInt("pageLimit");

                    // The filters are handed to the database task as one JSON string, so
                    // DatabaseTask receives every criterion through this single keywords argument.
                    String keywords = fragment.filters.toString();

                    // run
                    Thread t = new Thread(new DatabaseTask(fragment, keywords, page, pageLimit, 2));
                    t.start();

                    // save params history
                    JSONArray array = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("query", fragment.searchQuery);
                    array.put(obj);

                    // save searches only if first page and non-empty
                    if (!fragment.searchQuery.trim().isEmpty() && page == 1) {
                        Resource.saveToDatabase(-2L, "search",
                                array, c);
                    }

                    break;

                case 1:
                    long id = o.getLong("id");
                    long typeID = o.getLong("typeID");

                    // Opening, marking and sync all cast the bridge context to ResourcesList, so
                    // these actions work only when the bridge lives in that activity.
                    ResourcesList a = (ResourcesList) c;
                    Intent intent = new Intent();
                    // ResourceView reads the resource id and type from the extras "resourceID" and
                    // "resourceTypeID".
                    intent.setClass(a, ResourceView.class);
                    intent.putExtra("resourceID", id);
                    intent.putExtra("resourceTypeID", typeID);
                    a.startActivity(intent);
                    break;

                case 2:
                    long resourceID = o.getLong("id");
                    ResourcesList act = (ResourcesList) c;
                    // The second argument picks the direction: true here marks the resource for
                    // download, and UNMARK below passes false.
                    act.markToDownload(resourceID, true);
                    break;

                case 3:
                    long resourceID2 = o.getLong("id");
                    ResourcesList act2 = (ResourcesList) c;
                    act2.markToDownload(resourceID2, false);
                    break;

                case 4:
                    long fresource = o.getLong("id");

                    // delete favourite
                    Favourite fr = new Favourite(c);
                    fr.resourceId = fresource;
                    fr.removeFavourite();
                    break;

                case 5:
                    long fresource2 = o.getLong("id");

                    // insert favourite
                    Favourite fr2 = new Favourite(c);
                    fr2.resourceId = fresource2;
                    fr2.addFavourite();
                    break;

                case 6:
                    ResourcesList act3 = (ResourcesList) c;
                    // Sync needs no data from the message, so the object is not read.
                    act3.startActivity(new Intent(act3, Sync.class));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kind 6: builds JSON for the verses of a Passage and hands it to the UI thread. It opens the
     * Bible database, falls back to the "kjv" version when the passage's version is not
     * downloaded, and loads the chapter into a BibleReader. It then walks that chapter and keeps
     * only the verses whose ids appear in the passage. The handler started by BIBLE_PASSAGE is one
     * caller; there the passage's extra verses carry only id and number, which is enough because
     * matching here uses id alone.
     */
    private void buildVerseJson() {
        final SermonDetailFragment owner = (SermonDetailFragment) this.owner;
        final Passage passage = (Passage) payload;
        String chapterID = passage.chapter.getChapterKey();

        // The reader supplies the version list that both the kjv fallback and the later version
        // lookup index into.
        BibleReader reader = new BibleReader(owner.activity, 2);
        BibleDatabase db1 = new BibleDatabase(owner.activity, 0);
        db1.open();
        // Replacing passage.settings changes the Passage object itself, so the fallback version is
        // also what UiTask sees later.
        if (!db1.isVersionDownloaded(passage.settings.name)) {
            passage.settings = (AppSettings) ((ArrayList) reader.books).get(reader.indexOfVersion("kjv"));
        }
        // fall back to the first chapter when the requested one is not stored
        String firstChapter = !db1.hasVerse(passage.settings.name, passage.book.abbreviation,
                passage.chapter.getChapterKey()) ? "001" : chapterID;
        // The database stays open only as long as the existence checks and this load, and it is
        // closed before the in-memory reader is read.
        db1.loadVerses(reader, passage.settings.name, passage.book.abbreviation, firstChapter);
        db1.close();
        JSONArray jArray = new JSONArray();

        new JSONArray();

        AppSettings version = (AppSettings) ((ArrayList) reader.books)
                .get(reader.indexOfVersion(passage.settings.name));
        reader.currentVersion = version;
        int bookIndex = reader.indexOfBook(passage.book.abbreviation);
        // A book absent from the loaded version ends the task without posting anything, so the
        // page gets no reply.
        if (bookIndex == -1) return;
        Book book = (Book) version.items.get(bookIndex);
        reader.currentBook = book;
        // chapterNumber is 1-based and the list is 0-based. For example chapter 3 is read from
        // index 2.
        Chapter chapter = (Chapter) book.chapters.get(passage.chapter.chapterNumber - 1);
        reader.currentChapter = chapter;
        // get(0) throws if the chapter holds no verses. Nothing catches it here, so it escapes
        // run.
        reader.currentVerse = (Verse) chapter.verses.get(0);
        ArrayList verses = ((Chapter) reader.currentChapter).verses;
        reader.verses = verses;
        // The output follows the chapter's verse order, not the order of passage.verses. For
        // example a passage listing verse ids for 5 then 2 yields 2 before 5.
        for (Verse verse : (ArrayList<Verse>) verses) {
            JSONObject jo = new JSONObject();

            try {
                // return only verses that belong to the current passage
                for (Verse v : (ArrayList<Verse>) passage.verses) {
                    if (v.id.equals(verse.id)) {
                        jo.put("ID", verse.id);
                        jo.put("Book", ((Book) reader.currentBook).name);
                        jo.put("Chapter", ((Chapter) reader.currentChapter).chapterNumber);
                        jo.put("VerseNumber", verse.number);
                        jo.put("VerseID", verse.id);
                        jo.put("BibleVersionID", ((AppSettings) reader.currentVersion).name);
                        jo.put("Heading", verse.title);
                        // NewParagraph carries the verse's state field as it stands.
                        jo.put("NewParagraph", verse.state);
                        jo.put("VerseText", verse.text);
                        jArray.put(jo);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Activity b = owner.getActivity();
        // getActivity is null once the fragment is detached. In that case the built JSON is
        // dropped, since there is no activity to run UiTask on.
        if (b != null) {
            // UiTask with code 1 takes the fragment, the passage and the array, and it receives
            // jArray in two argument positions.
            b.runOnUiThread(new UiTask(owner, passage, jArray, jArray, 1));
        }

    }

    /**
     * Handles messages from the sermon editor page, using the same action-to-code mapping as the
     * resources handler. The owner cast is outside the try block, and every later failure is
     * logged and drops the message.
     */
    private void handleSermonAction() {
        final String m = (String) payload;
        JsBridge p = (JsBridge) owner;
        Context c = p.context;
        try {
            JSONObject f = new JSONObject(m);
            String action = f.getString("action");
            JSONObject o = f.getJSONObject("object");
            String params = f.getString("params");
            // Only checks that "params" holds a JSON array. The array itself is not used.
            new JSONArray(params);
            String s = action.toUpperCase();
            char d = (char) -1;
            switch (s) {
                case "SAVE": {
                    d = 0;
                    break;
                }
                case "DELETE": {
                    d = 1;
                    break;
                }
                case "BIBLE_PASSAGE": {
                    d = 2;
                    break;
                }
                case "PRINT": {
                    d = 3;
                    break;
                }
                case "LOAD_CONTENT": {
                    d = 4;
                    break;
                }
                case "LOAD_BACKUP_CONTENT": {
                    d = 5;
                    break;
                }
                case "TTS_SETTINGS": {
                    d = 6;
                    break;
                }
                case "TTS_PLAY": {
                    d = 7;
                    break;
                }
                case "TTS_PAUSE": {
                    d = 8;
                    break;
                }
                case "TTS_STOP": {
                    d = 9;
                    break;
                }
            }
            // Every branch works on the fragment owned by the bridge. That is where scripts are
            // run, the web view is printed, sermons are listed and speech is controlled.
            SermonDetailFragment a = p.fragment;
            String js;
            switch (d) {
                case 0:
                    String data = o.getString("data");
                    JSONObject json = new JSONObject(data);
                    // id comes as a string and must parse as a long, otherwise
                    // NumberFormatException reaches the outer catch and nothing is saved.
                    long id = Long.parseLong(json.getString("id"));
                    String title = json.getString("title");
                    String content = json.getString("content");
                    String meta = json.getString("meta");
                    String tags = json.getString("tags");
                    // An id of 0 marks a sermon not yet stored. saveSermon returns the stored id,
                    // which is sent back only for new sermons so the page can use it from then on.
                    boolean isNew = id == 0;

                    UserSermonStore sermon = new UserSermonStore(c);
                    sermon.id = id;
                    sermon.title = title;
                    sermon.content = content;
                    sermon.meta = meta;
                    sermon.tags = tags;
                    long resourceID = sermon.saveSermon();

                    if (isNew) {
                        // The id is placed inside quotes, so the page receives it as a string. For
                        // example a saved id 42 is sent as data:"42".
                        js = "androidToJs(JSON.stringify({action:\"SAVED_NEW\",data:\"" + resourceID + "\"}));";
                        a.runScript(js);
                    }
                    break;

                case 1:
                    String data3 = o.getString("data");
                    JSONObject json3 = new JSONObject(data3);
                    long id3 = Long.parseLong(json3.getString("id"));

                    UserSermonStore sermon3 = new UserSermonStore(c);
                    // The store is used only for deleteSermon with the parsed id. No reply is
                    // sent.
                    sermon3.deleteSermon(id3);
                    break;

                case 2:

                    String version = o.getString("version");
                    // version, verses and verse each arrive as JSON strings inside the object and
                    // are parsed separately.
                    JSONObject jsVersion = new JSONObject(version);

                    String verses = o.getString("verses");
                    JSONArray arrVerses = new JSONArray(verses);

                    String verse = o.getString("verse");
                    JSONObject jsVerse = new JSONObject(verse);

                    String verseID = jsVerse.getString("_verseID");

                    BibleReader bReader = new BibleReader(c, 2);
                    // initChapters runs before parseReference, which looks the reference up in the
                    // reader's chapters.
                    bReader.initChapters();

                    Passage p2 = bReader.parseReference(verseID);

                    // If the reference cannot be parsed, a fixed reference is used instead, so p2
                    // is never null below.
                    if (p2 == null) p2 = bReader.parseReference("01001001");

                    if (arrVerses.length() > 1) {
                        // Element 0 is skipped, so only entries from index 1 onward are appended
                        // to the verses that parseReference already put in p2. For example three
                        // selected verses add two placeholders.
                        for (int i = 1; i < arrVerses.length(); i++) {

                            jsVerse = arrVerses.getJSONObject(i);

                            String verseID2 = jsVerse.getString("_verseID");
                            int verseNumber2 = jsVerse.getInt("_number");

                            // Placeholders carry only an id and a number. buildVerseJson matches
                            // on id and writes out the text it loads from the database, not these
                            // empty strings.
                            Verse v = new Verse(0, 0);
                            v.id = verseID2;
                            v.number = verseNumber2;
                            v.text = "";
                            v.title = "";
                            v.state = 0;

                            p2.verses.add(v);
                        }
                    }

                    try {
                        String versionID = jsVersion.getString("id");
                        // Any failure in reading the version id or finding it in the reader's list
                        // falls back to the "kjv" entry.
                        p2.settings = (AppSettings) ((ArrayList) bReader.books).get(bReader.indexOfVersion(versionID));
                    } catch (Exception e) {
                        e.printStackTrace();
                        p2.settings = (AppSettings) ((ArrayList) bReader.books).get(bReader.indexOfVersion("kjv"));
                    }

                    // Verse loading is handed to a new thread as kind 6. The fragment becomes the
                    // owner that buildVerseJson casts to SermonDetailFragment.
                    Thread t = new Thread(new WebBridgeTask(a, 6, p2));
                    t.start();

                    break;

                case 3:
                    String title2 = o.getString("title");
                    Activity activity = a.getActivity();

                    // Printing needs the hosting activity for the print service, so nothing is
                    // printed while the fragment is detached.
                    if (activity != null) {
                        WebView webView = a.webView;

                        android.print.PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(title2);
                        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                        // The same title names both the print job and the document adapter. The
                        // attributes are left at the builder's defaults.
                        printManager.print(title2, printAdapter, new PrintAttributes.Builder().build());
                    }
                    break;

                case 4:

                    String userSermonID4 = o.getString("userSermonID");
                    long userSermonID3 = Long.parseLong(userSermonID4);
                    String callbackFunction4 = o.getString("callbackFunction");
                    String sermonContent = "";

                    // Content is taken from the fragment's in-memory sermon list, not the
                    // database. If no id matches, the reply carries an empty string.
                    for (UserSermonStore sermon4 : (ArrayList<UserSermonStore>) a.sermons) {
                        if (sermon4.id == userSermonID3) {
                            sermonContent = sermon4.content;
                            break;
                        }
                    }

                    JSONObject json4 = new JSONObject();
                    json4.put("userSermonID", userSermonID3);
                    // callbackFunction is echoed back unchanged so the page can route the loaded
                    // content to whichever caller asked.
                    json4.put("callbackFunction", callbackFunction4);
                    json4.put("content", sermonContent);

                    // JSONObject.toString escapes quotes and control characters in the content, so
                    // it can be embedded directly as an object literal in the script.
                    js = "androidToJs(JSON.stringify({action:\"CONTENT_LOADED\",data:" +
                            json4.toString() + "}));";

                    a.runScript(js);
                    break;

                case 5:

                    String userSermonBackupID5 = o.getString("userSermonBackupID");
                    long userSermonBackupID4 = Long.parseLong(userSermonBackupID5);
                    String userSermonID5 = o.getString("userSermonID");
                    long userSermonIDLong = Long.parseLong(userSermonID5);
                    String sermonContent2 = "";

                    // The outer loop does not stop at the matching sermon. The inner break only
                    // ends the backup search, and a later match would overwrite the content found
                    // earlier.
                    for (UserSermonStore sermon5 : (ArrayList<UserSermonStore>) a.sermons) {
                        if (sermon5.id == userSermonIDLong) {
                            for (SermonBackup bkp : (Iterable<SermonBackup>) sermon5.backups) {
                                if (bkp.id == userSermonBackupID4) {
                                    sermonContent2 = bkp.content;
                                    break;
                                }
                            }
                        }
                    }

                    JSONObject json5 = new JSONObject();
                    json5.put("userSermonID", userSermonIDLong);
                    json5.put("userSermonBackupID", userSermonBackupID4);
                    json5.put("content", sermonContent2);

                    js = "androidToJs(JSON.stringify({action:\"BACKUP_CONTENT_LOADED\",data:" +
                            json5.toString() + "}));";

                    a.runScript(js);
                    break;

                case 6: // TTS_SETTINGS
                    try {
                        String data6 = o.getString("data");
                        JSONObject json6 = new JSONObject(data6);
                        String languageTag = json6.getString("languageTag");
                        // The doubles pass through BigDecimal.valueOf before conversion to float.
                        // For example 1.5 from the page becomes 1.5f.
                        float pitch = BigDecimal.valueOf(json6.getDouble("pitch")).floatValue();
                        float speechRate = BigDecimal.valueOf(json6.getDouble("speechRate")).floatValue();
                        a.speech.configure(languageTag, pitch, speechRate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 7: // TTS_PLAY
                    try {
                        String data7 = o.getString("data");
                        JSONObject json7 = new JSONObject(data7);
                        String text = json7.getString("text");
                        // text is itself a JSON array encoded as a string. An empty array speaks
                        // nothing and leaves any current speech alone.
                        JSONArray textArray = new JSONArray(text);
                        // append is passed through to speak and decides between adding to the
                        // queued speech and replacing it.
                        boolean append = json7.getBoolean("append");

                        if (textArray.length() > 0) {
                            a.speech.speak(textArray, append);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8: // TTS_PAUSE
                    // TTS_PAUSE and TTS_STOP both call stop.
                    a.speech.stop();
                    break;
                case 9: // TTS_STOP
                    a.speech.stop();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles messages from the tests page with the same two-step action mapping as above. The
     * owner is cast to TestsJsBridge before the try block, and a failure after that point is
     * logged and drops the message.
     */
    private void handleTestAction() {
        final JSONObject o;
        String action;
        final String m = (String) payload;
        TestsJsBridge p = (TestsJsBridge) owner;
        Context c = p.context;
        try {
            JSONObject f = new JSONObject(m);
            action = f.getString("action");
            o = f.getJSONObject("object");
            new JSONArray(f.getString("params"));
            String s = action.toUpperCase();
            char d = (char) -1;
            switch (s) {
                case "TESTS_LOAD":
                    d = 0;
                    break;
                case "TEST_START":
                    d = 1;
                    break;
                case "MEDIA_LOAD":
                    d = 2;
                    break;
                case "USERDATA_SAVE":
                    d = 3;
                    break;
                case "PRINT_HTML":
                    d = 4;
                    break;
                case "CERTIFICATE":
                    d = 5;
                    break;
                case "TTS_SETTINGS":
                    d = 6;
                    break;
                case "TTS_PLAY":
                    d = 7;
                    break;
                case "TTS_PAUSE":
                    d = 8;
                    break;
                case "TTS_STOP":
                    d = 9;
                    break;
            }
            TestsFragment t = p.fragment;
            switch (d) {
                // Loading and starting tests are static helpers on TestsFragment that take the
                // fragment as an argument.
                case 0:
                    // load list
                    TestsFragment.loadTests(t);
                    break;

                case 1:
                    String data = o.getString("data");
                    // data is the test id as a plain string. A value that is not a number stops
                    // here and no test starts.
                    long testID = Long.parseLong(data);
                    TestsFragment.startTest(t, testID);
                    break;

                case 2:
                    String data2 = o.getString("data");
                    JSONObject json2 = new JSONObject(data2);
                    long mediaID = Long.parseLong(json2.getString("mediaID"));

                    ResourceRepository db = new ResourceRepository(c, 0);
                    db.openDatabase();
                    // getMediaList must return at least one record. An empty list throws and the outer
                    // catch drops the request, so the page gets no reply.
                    ImageRecord i;
                    try {
                        i = (ImageRecord) db.getMediaList(mediaID).get(0);
                    } finally {
                        // The finally block closes the database whether getMediaList succeeds or
                        // throws.
                        db.database.close();
                    }
                    // The context is set before toDataUri, which runs after the database is closed.
                    i.context = c;

                    String base64 = i.toDataUri();

                    // An empty data URI sends no reply, so the page keeps waiting for that media
                    // id.
                    if (!base64.isEmpty()) {
                        // The data URI is placed inside a quoted JS string without escaping, and
                        // mediaID is also sent as a string.
                        String js = "androidToJs(JSON.stringify({action:\"MEDIA_IMPORT\",data:{mediaID:\"" + mediaID + "\",base64:\"" + base64 + "\"}}));";
                        t.runJs(js);
                    }
                    break;

                case 3:
                    String data3 = o.getString("data");
                    JSONObject json = new JSONObject(data3);
                    // Every numeric field arrives as a string and is parsed here. The first
                    // unparsable one throws, and nothing is saved.
                    long testID3 = Long.parseLong(json.getString("testID"));
                    String progress = json.getString("progress");
                    int status = Integer.parseInt(json.getString("status"));
                    int totalPoints = Integer.parseInt(json.getString("totalPoints"));
                    int totalPercent = Integer.parseInt(json.getString("totalPercent"));

                    // The Test is only a carrier for the context and an empty question list that
                    // UserTestStore is built from. Its questions are not filled in.
                    Test t3 = new Test(0);
                    t3.questions = new ArrayList<>();
                    t3.context = c;

                    UserTestStore ut = new UserTestStore(t3);

                    ut.testId = testID3;
                    ut.progress = progress;
                    ut.status = status;
                    ut.totalPoints = totalPoints;
                    ut.totalPercent = totalPercent;

                    ut.save();
                    break;

                case 4:
                    String content5 = o.getString("content");
                    // The test stylesheet is read from the app assets and prepended inside a style
                    // element, so the printed HTML carries its own styling.
                    String styles = "<style typle='text/css'>" + FileUtils.readAsset(c, "styles/tests.css") + "</style>";
                    FileUtils.printHtml(c, styles + content5);
                    break;

                case 5: // CERTIFICATE
                    long testID6 = Long.parseLong(o.getString("testID"));

                    // Certificate reads the test id from "id", and "type" set to "test" tells it
                    // what kind of certificate to show.
                    Intent intent = new Intent(c, Certificate.class);
                    intent.putExtra("id", testID6);
                    intent.putExtra("type", "test");
                    t.startActivity(intent);

                    break;

                case 6: // TTS_SETTINGS
                    try {
                        String data6 = o.getString("data");
                        JSONObject json6 = new JSONObject(data6);
                        String languageTag = json6.getString("languageTag");
                        float pitch = BigDecimal.valueOf(json6.getDouble("pitch")).floatValue();
                        float speechRate = BigDecimal.valueOf(json6.getDouble("speechRate")).floatValue();
                        // Speech settings here go to the tests fragment's own tts field. The
                        // handlers elsewhere use their own fragments' speech objects.
                        t.tts.configure(languageTag, pitch, speechRate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 7: // TTS_PLAY
                    try {
                        String data7 = o.getString("data");
                        JSONObject json7 = new JSONObject(data7);
                        String text = json7.getString("text");
                        JSONArray textArray = new JSONArray(text);
                        boolean append = json7.getBoolean("append");

                        if (textArray.length() > 0) {
                            t.tts.speak(textArray, append);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8: // TTS_PAUSE
                    t.tts.stop();
                    break;
                case 9: // TTS_STOP
                    t.tts.stop();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kind 9: handles a single action, USERDATA_SAVE, and ignores every other action. The owner is
     * cast to ViewJsBridge before the try, and a failure inside the try is logged and drops the
     * save.
     */
    private void handleUserDataSave() {
        JSONObject o;
        String action;
        final String m = (String) payload;
        ViewJsBridge p = (ViewJsBridge) owner;
        Context c = p.context;
        try {
            JSONObject f = new JSONObject(m);
            action = f.getString("action");
            o = f.getJSONObject("object");
            new JSONArray(f.getString("params"));

            // The switch has one case, so the upper-casing only lets "userdata_save" and other
            // spellings that differ only in case through.
            String a = action.toUpperCase();
            switch (a) {
                case "USERDATA_SAVE":
                    String s = o.getString("data");
                    // data must be a whole number. buildBookmarkJson combines it with the resource part
                    // under the "video" tag.
                    long data = Long.parseLong(s);

                    BookmarkStore bm = new BookmarkStore(c);
                    // The bookmark is tied to the resource currently shown by the bridge's
                    // fragment, and the resource's existing notes go into the combined note.
                    Resource resource = p.fragment.resource;
                    bm.resourceId = resource.resourceId;
                    bm.note = BookmarkStore.buildBookmarkJson(data, resource.notes, "video");
                    bm.save();

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final BookFragment fragment = (BookFragment) this.owner;
                // The callback is built with code 8 and the fragment and is handed to download to
                // report back.
                ResultCallback callback = new ResultCallback(8, fragment);
                ((Resource) this.payload).download(callback);
                if (fragment.getActivity() != null) {
                    // ReaderStepTask code 2 is posted once download returns. It is skipped if the
                    // fragment has no activity by then.
                    fragment.getActivity().runOnUiThread(new ReaderStepTask(fragment, 2));
                }
                break;
            }
            case 1: {
                final String m = (String) payload;
                PageJsBridge p = (PageJsBridge) owner;
                BookFragment b = p.fragment;
                String action;
                try {
                    JSONObject f = new JSONObject(m);
                    action = f.getString("action");
                    JSONObject o = f.getJSONObject("object");
                    // As in the other bridges, the params array is parsed only to reject messages
                    // whose "params" is not a JSON array.
                    new JSONArray(f.getString("params"));

                    Activity c = b.getActivity();

                    // Unlike the other handlers, this switch compares the raw action
                    // case-sensitively. The lower-case bible actions and upper-case TTS actions
                    // must arrive exactly as written, and anything else falls to default.
                    switch (action) {
                        case "bible_ref":
                            // The verse id sits four levels deep. A missing level throws
                            // JSONException and drops the message.
                            String verseID = o.getJSONObject("data").getJSONObject("bibleReference").getJSONObject("verse").getString("_verseID");

                            if (c != null) {
                                // The activity's local class name is checked before each cast, so
                                // only PlanAction and ResourceView hosts react. Any other host
                                // ignores the reference.
                                if (c.getLocalClassName().equals("activities.PlanAction")) {
                                    PlanAction a = (PlanAction) c;
                                    a.showReading(verseID);
                                    // The reading is set before the tab is switched, so the bible
                                    // tab opens on the requested verse.
                                    a.switchTab("bible");
                                }
                                if (c.getLocalClassName().equals("activities.ResourceView")) {
                                    ResourceView r = (ResourceView) c;
                                    r.showPassage(verseID);
                                    r.selectTab("bible");
                                }
                            }
                            break;
                        case "bible_passage":
                            // These reads are kept only for the exceptions they throw. A message
                            // missing ref, translation, book or a numeric chapter is dropped
                            // before any text is built.
                            o.getString("ref");
                            o.getString("translation");
                            o.getString("book");
                            Integer.parseInt(o.getString("chapter"));
                            JSONArray arrVerses = o.getJSONArray("verses");

                            StringBuilder verseText = new StringBuilder();

                            // Each verse appends its number, a line separator and its text, with
                            // nothing between verses. For example verses 1 "A" and 2 "B" give "1",
                            // newline, "A2", newline, "B".
                            for (int i = 0; i < arrVerses.length(); i++) {
                                JSONObject o2 = arrVerses.getJSONObject(i);
                                String verseNumber = o2.getString("verse");
                                String text = o2.getString("text");
                                verseText.append(verseNumber);
                                verseText.append(System.lineSeparator());
                                verseText.append(text);
                            }

                            String finalTextToSpeech = verseText.toString();

                            if (c != null) {
                                LanguageUtils.showMessage(c, finalTextToSpeech);
                            }
                            break;
                        case "TTS_SETTINGS":
                            try {
                                JSONObject json = new JSONObject(o.getString("data"));
                                String languageTag = json.getString("languageTag");
                                float pitch = BigDecimal.valueOf(json.getDouble("pitch")).floatValue();
                                float speechRate = BigDecimal.valueOf(json.getDouble("speechRate")).floatValue();
                                b.tts.configure(languageTag, pitch, speechRate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "TTS_PLAY":
                            try {
                                JSONObject json = new JSONObject(o.getString("data"));
                                String text = json.getString("text");
                                JSONArray textArray = new JSONArray(text);
                                boolean append = json.getBoolean("append");

                                if (textArray.length() > 0) {
                                    b.tts.speak(textArray, append);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "TTS_PAUSE":
                            b.tts.stop();
                            break;
                        case "TTS_STOP":
                            b.tts.stop();
                            break;
                        default:
                            // Unknown actions show the action name itself as a message, when an
                            // activity is attached.
                            if (c != null) {
                                LanguageUtils.showMessage(c, action);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case 2: {
                JSONObject o;
                String action;
                final String m = (String) payload;
                MediaJsBridge p = (MediaJsBridge) owner;
                try {
                    JSONObject f = new JSONObject(m);
                    action = f.getString("action");
                    o = f.getJSONObject("object");
                    new JSONArray(f.getString("params"));

                    // Despite its name, firstChar holds the whole upper-cased action, which is
                    // matched in full.
                    String firstChar = action.toUpperCase();
                    switch (firstChar) {
                        case "SEARCH":
                            JSONObject searchParams = new JSONObject(o.getString("searchParams"));

                            // As in the resource search, only a message with "query" rebuilds
                            // queryParams. Paging messages without it reuse the previous criteria
                            // stored on the fragment.
                            if (searchParams.has("query")) {
                                // parse params
                                p.fragment.queryParams = new JSONObject();
                                String query = p.fragment.searchQuery = searchParams.getString("query");

                                // prepare params
                                p.fragment.queryParams.put("query", query);
                                // mediaCategory comes from the fragment, not the message, so the
                                // gallery's current category always joins the search.
                                p.fragment.queryParams.put("mediaCategory", p.fragment.mediaCategory);
                                p.fragment.queryParams.put("orderBy", searchParams.getString("orderBy"));
                                long mediaGalleryID = searchParams.getLong("mediaGalleryID");
                                // The gallery id from the message is stored under the key "id".
                                p.fragment.queryParams.put("id", mediaGalleryID);
                            }

                            int page = searchParams.getInt("page");
                            int pageLimit = searchParams.getInt("pageLimit");

                            String keywords = p.fragment.queryParams.toString();

                            // run
                            Thread t = new Thread(new DatabaseTask(p.fragment, keywords, page, pageLimit, 1));
                            t.start();
                            break;
                        case "IMAGE_BASE64":
                            int id = o.getInt("id");

                            String image64 = "";
                            String js;

                            // The loop does not break, so with duplicate media ids the last match
                            // wins. With no match the reply carries an empty image string.
                            for (ImageRecord img : (ArrayList<ImageRecord>) p.fragment.items) {
                                if (img.mediaId == id) {
                                    image64 = img.toDataUri();
                                }
                            }

                            JSONObject json = new JSONObject();
                            try {
                                json.put("id", id);
                                json.put("image", image64);

                                js = "androidToJs(JSON.stringify({action:\"IMAGE_BASE64\",data:" +
                                        json.toString() + "}));";

                                WebView webView = p.fragment.webView;
                                if (webView != null) {
                                    // The script is wrapped in an immediately invoked function and
                                    // loaded as a javascript: URL. It is skipped when the fragment
                                    // has no web view.
                                    webView.loadUrl("javascript:(function(){" + js + "})()");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "BIBLE_REFERENCE":
                            // The bridge context must be a MediaGallery, otherwise the cast throws
                            // and the reference is not opened.
                            MediaGallery gallery = (MediaGallery) p.context;
                            String ref = o.getString("verseID");

                            Intent intent = new Intent();
                            intent.setClass(gallery, BibleView.class);
                            // BibleView receives the verse id unchanged under the extra "ref".
                            intent.putExtra("ref", ref);
                            gallery.startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                final String m = (String) payload;
                WebFragmentJsBridge p = (WebFragmentJsBridge) owner;
                try {
                    JSONObject f = new JSONObject(m);
                    String action = f.getString("action");
                    JSONObject o = f.getJSONObject("object");
                    new JSONArray(f.getString("params"));

                    Context c = p.context;

                    String firstChar = action.toUpperCase();
                    switch (firstChar) {
                        case "LINK":
                            String uri = o.getString("uri");
                            // ACTION_VIEW hands the URI to whichever app handles it, started from
                            // the fragment.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(uri));
                            p.fragment.startActivity(intent);
                            break;
                        case "OPEN":
                            String type = o.getString("type");
                            // typeID is read only so that a message without it is rejected.
                            // AppConfig.openScreen receives just the type and the id.
                            o.getString("typeID");
                            String id = o.getString("id");
                            AppConfig.openScreen(c, type, id);
                            break;
                        case "PRINT":
                            Activity a = p.fragment.getActivity();

                            if (a != null) {
                                WebView webView = p.fragment.webView;
                                // The print title comes from an app string resource.
                                String title = p.fragment.getResources().getString(2131886428);

                                android.print.PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(title);
                                PrintManager printManager = (PrintManager) a.getSystemService(Context.PRINT_SERVICE);
                                printManager.print(title, printAdapter, new PrintAttributes.Builder().build());
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                final String m = (String) payload;
                TtsJsBridge p = (TtsJsBridge) owner;
                Context c = p.context;
                PdfViewerFragment b = p.ttsFragment;
                String action;
                try {
                    JSONObject f = new JSONObject(m);
                    action = f.getString("action");
                    JSONObject o = f.getJSONObject("object");
                    new JSONArray(f.getString("params"));

                    // Actions are upper-cased before matching, as in most of the other bridges.
                    switch (action.toUpperCase()) {
                        case "NOTE_APPEND_CONTENT":
                            String data2 = o.getString("data");

                            try {
                                // The cast is inside its own try, so a host other than
                                // ResourceView skips showing the notes but still reaches the save
                                // below.
                                ResourceView a = (ResourceView) c;
                                a.showNotes(data2);
                                a.selectTab("notes");
                            } catch (Exception e) {
                                // the context may not be a ResourceView
                            }
                            // falls through: the data is then also saved as user data
                        case "USERDATA_SAVE":
                            // Reached both directly and by fall-through. In either case the data
                            // must parse as a JSON object, otherwise the save is dropped.
                            JSONObject data = new JSONObject(o.getString("data"));

                            // update bookmark
                            BookmarkStore bm = new BookmarkStore(c);
                            bm.resourceId = b.resource.resourceId;
                            bm.note = data.toString();
                            // Nothing is stored unless the fragment's savePlace flag is set. The
                            // bookmark is still built either way.
                            if (b.savePlace) {
                                bm.save();
                            }
                            break;
                        case "ACTIVITIES_SAVE":
                            String data3 = o.getString("data");
                            JSONArray placesArray = new JSONObject(data3).getJSONArray("places");

                            UserDataSync uds = new UserDataSync(c);
                            // The sync helper is reopened before the import and closed after it.
                            // If importActivities throws, the close is skipped and the outer catch
                            // only logs.
                            uds.reopen();
                            // The places array is imported for the current resource under the
                            // "place" tag.
                            uds.importActivities(b.resource.resourceId, "place", placesArray);
                            uds.closeHelper();
                            break;
                        case "TTS_SETTINGS":
                            try {
                                JSONObject json2 = new JSONObject(o.getString("data"));
                                String languageTag2 = json2.getString("languageTag");
                                float pitch2 = BigDecimal.valueOf(json2.getDouble("pitch")).floatValue();
                                float speechRate2 = BigDecimal.valueOf(json2.getDouble("speechRate")).floatValue();
                                b.tts.configure(languageTag2, pitch2, speechRate2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "TTS_PLAY":
                            try {
                                JSONObject json3 = new JSONObject(o.getString("data"));
                                String text3 = json3.getString("text");
                                JSONArray textArray3 = new JSONArray(text3);
                                boolean append3 = json3.getBoolean("append");

                                if (textArray3.length() > 0) {
                                    b.tts.speak(textArray3, append3);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "TTS_PAUSE":
                            // Pause and stop both end speech through the same stop call.
                            b.tts.stop();
                            break;
                        case "TTS_STOP":
                            b.tts.stop();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 5:
                // Kinds 5 to 9 each expect a different owner type, checked only by the cast at the
                // top of each handler.
                handleResourceAction();
                break;
            case 6:
                buildVerseJson();
                break;
            case 7:
                handleSermonAction();
                break;
            case 8:
                handleTestAction();
                break;
            case 9:
                handleUserDataSave();
                break;
        }
    }
}
