/*
 * Prepares and loads the sermon page of a SermonDetailFragment in two steps. Mode 0 reads the
 * Bible versions from BibleDatabase, stores them on the fragment and posts mode 1 through
 * runOnUiThread. Any other mode, once the fragment has a sermon list, configures the WebView and
 * registers the JsBridge. It then converts sermons with their backups and versions with their
 * books to JSON and loads sermons.html with that JSON URL-encoded in the query.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.BibleDatabase;
import app.listeners.PageLoadWebViewClient;
import app.model.AppSettings;
import app.model.Book;
import app.model.SermonBackup;
import app.model.UserSermonStore;
import app.util.LanguageUtils;

public final class SermonPageLoader implements Runnable {

    public final SermonDetailFragment owner;
    public final int mode;

    public SermonPageLoader(SermonDetailFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any mode other than 0 takes the default branch and builds the page; mode 0 only loads
        // versions.
        switch (this.mode) {
            default:
                SermonDetailFragment owner = this.owner;
                // With no sermon list yet nothing is configured or loaded, so the page appears
                // only once sermons is set.
                if (owner.sermons != null) {
                    // This plain client is replaced a few lines later by PageLoadWebViewClient(10,
                    // owner).
                    owner.webView.setWebViewClient(new WebViewClient());
                    WebSettings webSettings = owner.webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    WebView.setWebContentsDebuggingEnabled(false);
                    JsBridge jsWrapper = new JsBridge(owner, owner.activity);
                    // The bridge name AndroidFunction matches the one SermonDetailFragment removes
                    // in onDetach.
                    owner.webView.addJavascriptInterface(jsWrapper, "AndroidFunction");
                    owner.webView.setWebViewClient(new PageLoadWebViewClient(10, owner));
                    JSONArray jsonArray = new JSONArray();
                    JSONObject sermonObject;
                    for (Object o : owner.sermons) {
                        UserSermonStore userSermonStore = (UserSermonStore) o;
                        sermonObject = new JSONObject();
                        // One try covers a sermon and all its backups, so a JSONException in any
                        // backup drops that whole sermon from sermonData.
                        try {
                            sermonObject.put("UserSermonID", userSermonStore.id);
                            sermonObject.put("Title", userSermonStore.title);
                            // Content is sent as an empty string for sermons and backups alike;
                            // only titles, meta, tags and dates go into the URL.
                            sermonObject.put("Content", "");
                            sermonObject.put("Meta", userSermonStore.meta);
                            sermonObject.put("Tags", userSermonStore.tags);
                            sermonObject.put("DateAdded", userSermonStore.dateUpdated);
                            sermonObject.put("DateUpdated", userSermonStore.lastSynced);
                            JSONArray backupList = new JSONArray();
                            for (Object o2 : userSermonStore.backups) {
                                SermonBackup sermonBackup = (SermonBackup) o2;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("UserSermonBackupID", sermonBackup.id);
                                jsonObject.put("UserSermonID", sermonBackup.sermonId);
                                jsonObject.put("Title", sermonBackup.title);
                                jsonObject.put("Content", "");
                                jsonObject.put("Meta", sermonBackup.meta);
                                jsonObject.put("Tags", sermonBackup.tags);
                                jsonObject.put("DateAdded", sermonBackup.dateAdded);
                                jsonObject.put("DateUpdated", sermonBackup.dateUpdated);
                                jsonObject.put("Inserted", sermonBackup.inserted);
                                backupList.put(jsonObject);
                            }
                            sermonObject.put("Backups", backupList);
                            jsonArray.put(sermonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONArray bibleVersionsData = new JSONArray();
                    // A null bibleVersions throws NullPointerException here; mode 0 sets it before
                    // posting this branch.
                    for (Object o3 : owner.bibleVersions) {
                        AppSettings appSettings = (AppSettings) o3;
                        sermonObject = new JSONObject();
                        JSONArray jsonArray2 = new JSONArray();
                        try {
                            sermonObject.put("ID", appSettings.name);
                            sermonObject.put("Name", appSettings.path);
                            sermonObject.put("Introduction", "");
                            sermonObject.put("HasAudio", appSettings.hasAudio);
                            sermonObject.put("LanguageCode", appSettings.language);
                            sermonObject.put("LanguageDirection", appSettings.direction);
                            sermonObject.put("TotalVerses", appSettings.totalVerses);
                            sermonObject.put("DownloadedVerses", appSettings.downloadedVerses);
                            sermonObject.put("ToDownload", appSettings.toDownload);
                            Iterator iterator3 = appSettings.items.iterator();
                            // size counts books in list order, so the first book gets index 0, the
                            // second 1, and so on.
                            int size = 0;
                            while (iterator3.hasNext()) {
                                Book book = (Book) iterator3.next();
                                JSONObject jsonObject2 = new JSONObject();
                                // shortName is split on commas, so Gen,Ge becomes the aliases
                                // ["Gen","Ge"]; chapters is always an empty array.
                                jsonObject2.put("aliases", new JSONArray(book.shortName.split(",")));
                                jsonObject2.put("canonOrder", book.order);
                                jsonObject2.put("chapters", new JSONArray());
                                jsonObject2.put("circaFrom", book.bookIndex);
                                jsonObject2.put("circaTo", book.groupId);
                                jsonObject2.put("genre", book.fullName);
                                jsonObject2.put("id", book.abbreviation);
                                jsonObject2.put("index", size);
                                jsonObject2.put("languageCode", book.longName);
                                jsonObject2.put("name", book.name);
                                jsonObject2.put("ot", book.isOldTestament);
                                jsonObject2.put("totalChapters", book.chapterCount);
                                jsonArray2.put(jsonObject2);
                                size = size + 1;
                            }
                            // A JSONException while building the books drops that version, which
                            // is added to bibleVersionsData only at the end of the try.
                            sermonObject.put("books", jsonArray2);
                            bibleVersionsData.put(sermonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject data = new JSONObject();
                    try {
                        data.put("owner", "android");
                        data.put("sermonData", jsonArray);
                        data.put("bibleVersionsData", bibleVersionsData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String string2 = data.toString();
                    try {
                        // If encoding fails the raw JSON string is sent instead.
                        string2 = URLEncoder.encode(string2, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Besides the short language code, the page gets the full default locale tag,
                    // for example en-US, and the text direction.
                    owner.webView.loadUrl("file:///android_asset/html/sermons.html?languageCode=" + LanguageUtils.getLanguageCode(owner.activity) + "&languageCodeFull=" + Locale.getDefault().toLanguageTag() + "&languageDirection=" + LanguageUtils.getLanguageDirection(owner.activity) + "&data=" + string2);
                    owner.webView.setVisibility(View.VISIBLE);
                    return;
                }
                break;
            case 0:
                owner = this.owner;
                // The database is opened, read and closed before the list reaches the fragment, so
                // no connection stays open during the UI step.
                BibleDatabase bibleDatabase = new BibleDatabase(owner.activity, 0);
                bibleDatabase.open();
                ArrayList bibleVersions = bibleDatabase.getVersions();
                bibleDatabase.close();
                owner.bibleVersions = bibleVersions;
                Activity activity = owner.getActivity();
                // With no activity the versions are still stored, but the page build is never
                // posted.
                if (activity != null) {
                    activity.runOnUiThread(new SermonPageLoader(owner, 1));
                    return;
                }
                break;
        }
    }
}
