/*
 * Runs one of fifteen numbered background or UI jobs, picked by an integer code, each against a
 * screen, fragment, JSON string or web permission request passed in as the target. Most codes read
 * the app's SQLite databases through helper classes, build a list of model objects and hand it
 * back to the owning activity through runOnUiThread with an ActionTask carrying a result code. The
 * USB code scans a chosen folder tree instead and reports through UsbStatusUpdater. The other
 * codes act on views directly and should run on the main thread.
 */
package app.dispatch;

import app.listeners.UsbStatusUpdater;

import app.ui.VideoFragment;
import app.ui.TestsFragment;

import app.model.TextItem;
import app.model.Resource;
import app.model.ChapterPlan;
import app.async.ActionTask;
import app.model.ResourceRecord;
import app.model.Test;
import app.model.BookmarkStore;
import app.bible.db.BibleDatabase;
import app.bible.db.BibleReaderFragment;
import app.bible.db.DatabaseHelper;
import app.bible.db.LearningDatabase;
import app.bible.db.ResourceRepository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

import net.quavivo.learnstudy.activities.BookmarksList;
import net.quavivo.learnstudy.activities.NotesList;
import net.quavivo.learnstudy.activities.PlanAction;
import net.quavivo.learnstudy.activities.PlanSessionView;
import net.quavivo.learnstudy.activities.PlansList;
import net.quavivo.learnstudy.activities.ProgressCertificatesList;
import net.quavivo.learnstudy.activities.SeriesList;
import net.quavivo.learnstudy.activities.UsbInstallation;

import org.json.JSONArray;
import org.json.JSONObject;

import app.time.DateUtils;
import app.util.LanguageUtils;
import androidx.documentfile.provider.DocumentFile;

/**
 * Immutable pair of job code and target; a caller builds one and posts or starts it, and run reads
 * both fields once.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the switch branch in run; codes outside 1 to 15 fall through the switch and do
     * nothing.
     */
    public final int action;
    /**
     * Cast to a different type in each branch, so passing a target that does not match the code
     * throws ClassCastException at the first line of that branch.
     */
    public final Object target;
    public ActionRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }
    
    
    /**
     * Every branch ends with return or break, so exactly one job runs per call.
     */
    @Override
    public final void run() {
        switch (action) {
            // Loads bookmarks for one resource type and sends a resource list back to
            // BookmarksList with result code 3.
            case 1:
                BookmarksList bookmarks = (BookmarksList) target;
                // Concatenated straight into the WHERE clause below, so only resources of type 5
                // are returned.
                int resourceTypeId = 5;
                ArrayList ShelvesArray = new ArrayList();
                ArrayList resources = new ArrayList();
                Context context = bookmarks.getApplicationContext();
                DatabaseHelper appDatabase = new DatabaseHelper(context);

                SQLiteDatabase db = null;
                try {

                    // createDatabase and close run before getReadableDatabase, so the query gets a
                    // fresh handle on the database that createDatabase prepares.
                    appDatabase.createDatabase();
                    appDatabase.close();
                    db = appDatabase.getReadableDatabase();
                } catch (SQLException ignored) {
                    // db stays null and the query below is skipped
                }


                // Stays empty if the query fails, including when db is null and rawQuery throws,
                // since the catch below takes any Exception.
                var bookmarksArray = new ArrayList<BookmarkStore>();
                Cursor res = null;
                try {
                    // Joins each bookmark to its resource and that resource's type, newest
                    // bookmark first by descending UserBookmarkID.
                    String s2 = "SELECT user_bookmarks.*, resources.Title as ResourceTitle, resources.ResourceTypeID, resources.ImageBLOB as ResourceImage, resources.ImageBLOBType as ResourceImageType, resource_types.Name as ResourceTypeName FROM ((user_bookmarks INNER JOIN resources ON user_bookmarks.ResourceID = resources.ResourceID)" +
                            " INNER JOIN resource_types ON resources.ResourceTypeID = resource_types.ResourceTypeID) WHERE resources.ResourceTypeID = " + resourceTypeId + " ORDER BY user_bookmarks.UserBookmarkID DESC";
                    res = db.rawQuery(s2, null);
                    // moveToFirst returns false on an empty result, so the do-while body never
                    // runs for zero rows.
                    if (res.moveToFirst()) {
                        do {
                            long UserBookmarkID = res.getLong(res.getColumnIndex("UserBookmarkID"));
                            long ResID = res.getLong(res.getColumnIndex("ResourceID"));
                            long ResourceTypeID = res.getLong(res.getColumnIndex("ResourceTypeID"));
                            String ResourceTypeName = res.getString(res.getColumnIndex("ResourceTypeName"));
                            byte[] ResourceImage = res.getBlob(res.getColumnIndex("ResourceImage"));
                            String ResourceImageType = res.getString(res.getColumnIndex("ResourceImageType"));
                            String ResourceTitle = res.getString(res.getColumnIndex("ResourceTitle"));
                            String ResourceRef = res.getString(res.getColumnIndex("ResourceRef"));
                            String Note = res.getString(res.getColumnIndex("Note"));
                            String DateAdded = res.getString(res.getColumnIndex("DateAdded"));
                            String DateUpdated = res.getString(res.getColumnIndex("DateUpdated"));
                            BookmarkStore bookmarkObj = new BookmarkStore();
                            bookmarkObj.bookmarkId = UserBookmarkID;
                            bookmarkObj.resourceId = ResID;
                            bookmarkObj.resourceRef = ResourceRef;
                            bookmarkObj.note = Note;
                            // Called after the fields are copied, so readNote sees the note text
                            // and ids set on this object.
                            BookmarkStore.readNote(bookmarkObj);
                            bookmarksArray.add(bookmarkObj);
                        } while (res.moveToNext());
                    }
                } catch (Exception e) {
                    // a failed query leaves the bookmark list empty
                } finally {
                    // Closed in finally so the cursor is released even when a row read throws part
                    // way through the loop.
                    if (res != null) {
                        try {
                            res.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                
                // Closed after the cursor, whatever the query outcome.
                appDatabase.close();
                // With no bookmarks, the UI gets ShelvesArray, which is still an empty list here;
                // otherwise it gets the resources list held by the first, newest bookmark.
                if (bookmarksArray.isEmpty()) {
                    resources = ShelvesArray;
                } else {
                    resources = bookmarksArray.get(0).resources;
                }

                bookmarks.runOnUiThread(new ActionTask(bookmarks, 3, resources));
                return;
            // Parses a JSON command string; missing action, object or params keys throw
            // JSONException, which is printed, and nothing is sent to the UI.
            case 2:
                String jsonc = (String) target;
                try {
                    JSONObject json = new JSONObject(jsonc);
                    String action = json.getString("action").toUpperCase();
                    JSONObject jsonObject = json.getJSONObject("object");
                    // params is read as a string and parsed a second time, so it must hold JSON
                    // array text, for example "[1,2]", rather than a nested array.
                    JSONArray jsonArray = new JSONArray(json.getString("params"));
                    Objects.requireNonNull(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 3:
                // Loads user notes ordered by most recently updated and sends them to NotesList
                // with result code 6.
                NotesList noteslist = (NotesList) target;
                ArrayList noteItemsArray = new ArrayList();
                ResourceRepository noteItem = new ResourceRepository(noteslist.getApplicationContext(), 1);
                noteItem.openDatabase();
                noteItemsArray = noteItem.getUserNotes(0L, "", "DateUpdated DESC");
                // The underlying database field is closed directly rather than through a close
                // method on the repository.
                noteItem.database.close();
                noteslist.runOnUiThread(new ActionTask(noteslist, 6, noteItemsArray));
                break;
            // Loads the sessions of the activity's plan and returns them to PlanAction with result
            // code 7.
            case 4:
                PlanAction planAction = (PlanAction) target;
                long planID = planAction.planID;
                var planActionsArray = new ArrayList();
                LearningDatabase plan = new LearningDatabase(planAction.getApplicationContext(), 1);
                plan.reopen();
                planActionsArray = plan.getPlanSessions(planID);
                plan.close();
                planAction.runOnUiThread(new ActionTask(planAction, 7, planActionsArray));
                return;
            // Same query as code 4, but for PlanSessionView, answering with result code 8.
            case 5:
                PlanSessionView session = (PlanSessionView) target;
                long sessionID = session.planID;
                var sessionActionsArray = new ArrayList();
                LearningDatabase sessionPlanner = new LearningDatabase(session.getApplicationContext(), 1);
                sessionPlanner.reopen();
                sessionActionsArray = sessionPlanner.getPlanSessions(sessionID);
                sessionPlanner.close();
                session.runOnUiThread(new ActionTask(session, 8, sessionActionsArray));
                return;
            // Builds a WHERE fragment from the list's plan type, loads up to 1000 plans and
            // returns them to PlansList with result code 10.
            case 6:
                PlansList plans = (PlansList) target;
                ArrayList<ChapterPlan> plansArray = new ArrayList();
                // Default used for planType -1 and for any value not listed below.
                String filterStr = "plans.ResourceID >= 0";
                switch (plans.planType) {
                    // Example: planType -3 yields "plans.ResourceID = -3", while planType 1 yields
                    // "plans.ResourceID >= 1".
                    case -3:
                        filterStr = "plans.ResourceID = -3";
                        break;
                    case -2:
                        filterStr = "plans.ResourceID = -2";
                        break;
                    case -1:
                        break;
                    case 0:
                        filterStr = "plans.ResourceID = 0";
                        break;
                    case 1:
                        filterStr = "plans.ResourceID >= 1";
                        break;
                }
                // Appended after the type filter, so the result is, for example, "plans.ResourceID
                // = 0 AND languages.LanguageCode IN (...)", keeping only plans in languages from
                // user_languages.
                if (!plans.showAllLanguages) {
                    filterStr = filterStr + " AND languages.LanguageCode IN (SELECT LanguageCode FROM (user_languages INNER JOIN languages ON languages.LanguageID = user_languages.LanguageID))";
                }

                LearningDatabase db2 = new LearningDatabase(plans.getApplicationContext(), 1);
                db2.reopen();
                // 1000 caps the number of plans passed to the list.
                plansArray = db2.getPlans(0, filterStr, "", 1000);
                db2.close();
                plans.runOnUiThread(new ActionTask(plans, 10, plansArray));
                return;
            // Collects certificates: finished plans and passed tests, merged into one TextItem
            // list and sent to ProgressCertificatesList with result code 15.
            case 7:
                ProgressCertificatesList certificates = (ProgressCertificatesList) target;
                var plans2Array = new ArrayList<ChapterPlan>();
                var certificatesArray = new ArrayList<TextItem>();
                Context ctx = certificates.activity;
                LearningDatabase db21 = new LearningDatabase(ctx, 1);
                db21.reopen();
                // A plan counts as finished once PercentComplete reaches 100, ordered by last
                // update, newest first.
                plans2Array = db21.getPlans(0, "(user_plans.PercentComplete >= 100)", "user_plans.DateUpdated DESC", 1000);
                db21.close();
                for (ChapterPlan plan2 : plans2Array) {
                    // The first argument tags the item as a plan so it can be told apart from the
                    // test items added below.
                    TextItem certificate = new TextItem("plan", plan2.planId, plan2.planSummary, plan2.planName, "", "", "");
                    certificatesArray.add(certificate);
                }

                ArrayList<Test> testsArray = new ArrayList();
                BibleReaderFragment db22 = new BibleReaderFragment(ctx, 1);
                db22.open();
                // Reads tests in status 2 through a BibleReaderFragment helper, and closes its db
                // field directly once they are read.
                testsArray = db22.getTests(-1, "(user_tests.Status = 2)");
                db22.db.close();
                for (Test testobj : testsArray) {
                    // Only passing tests are added; for example score 75 with passMark 70 adds an
                    // item showing "75%", while score 65 adds nothing.
                    if (testobj.score >= testobj.passMark) {
                        certificatesArray.add(new TextItem("test", testobj.id, testobj.dateCompleted, testobj.title, testobj.score + "%", "", ""));
                    }
                }

                // Plan certificates come first in the list, followed by test certificates.
                certificates.runOnUiThread(new ActionTask(certificates, 15, certificatesArray));
                return;
            // Queries live series, optionally limited to the user's languages, attaches each
            // series' resources and returns the list to SeriesList with result code 16.
            case 8:
                SeriesList seriesList=(SeriesList) target;
                ResourceRepository series = new ResourceRepository(seriesList.getApplicationContext(), 2);
                series.openDatabase();
                boolean showAllLanguages = seriesList.showAllLanguages;
                var seriesItemsArray = new ArrayList<ResourceRecord>();
                String Query1 = " ORDER BY series.Title ASC";
                // The WHERE clause is completed by one of the two branches below, each ending with
                // ORDER BY series.Title ASC.
                String SQLQuery = "SELECT series.*, languages.LanguageCode, languages.Direction as LanguageDirection FROM series INNER JOIN languages ON languages.LanguageID = series.LanguageID WHERE ";
                if (!showAllLanguages) {
                    // The concatenated -1 makes the text "series.Live = -1"; the two branches
                    // differ only by the user_languages subquery.
                    SQLQuery=SQLQuery+"series.SeriesID > 0 " +
                            " AND series.Live = " + -1 + " AND languages.LanguageCode IN (SELECT LanguageCode FROM (user_languages INNER JOIN languages ON languages.LanguageID = user_languages.LanguageID))";
                    SQLQuery=SQLQuery+Query1;
                } else {
                    SQLQuery=SQLQuery+"series.SeriesID > 0 " +
                            " AND series.Live = " + -1;
                    SQLQuery=SQLQuery+Query1;
                }
                Cursor res1 = null;
                try {
                    res1 = series.database.rawQuery(SQLQuery, null);
                    if (res1.moveToFirst()) {
                        do {
                            long series_id=  res1.getLong(res1.getColumnIndex("SeriesID"));
                            String Title1 = res1.getString(res1.getColumnIndex("Title"));
                            String Overview = res1.getString(res1.getColumnIndex("Overview"));
                            byte[] ImageBLOB1 = res1.getBlob(res1.getColumnIndex("ImageBLOB"));
                            String  ImageBLOBType = res1.getString(res1.getColumnIndex("ImageBLOBType"));
                            long    LanguageID = res1.getLong(res1.getColumnIndex("LanguageID"));
                            String  LanguageCode = res1.getString(res1.getColumnIndex("LanguageCode"));
                            String  LanguageDirection = res1.getString(res1.getColumnIndex("LanguageDirection"));
                            String  DateAdded1 = res1.getString(res1.getColumnIndex("DateAdded"));
                            long  Live1 = res1.getLong(res1.getColumnIndex("Live"));
                            // Runs a separate query per series row while this cursor is still
                            // open.
                            ArrayList seriesVideosArray = series.getSeriesResources(series_id);
                            ResourceRecord seriesObj = new ResourceRecord();
                            seriesObj.dataType="ltr";
                            seriesObj.recordName= Title1;
                            seriesObj.recordPath= Overview;
                            seriesObj.data= ImageBLOB1;
                            seriesObj.dataType=LanguageDirection;
                            seriesObj.dataName= DateAdded1;
                            seriesObj.children= seriesVideosArray;
                            seriesItemsArray.add(seriesObj);

                        } while (res1.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (res1 != null)
                            res1.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                series.close();
                seriesList.runOnUiThread(new ActionTask(seriesList, 16, seriesItemsArray));
                return;

            // Walks the top-level folders of the tree the user picked, queues a checkbox per Bible
            // folder, switches on the matching options, then reports through UsbStatusUpdater.
            case 9:
                UsbInstallation usb = (UsbInstallation) target;

                String result = "";
                try {
                    // Wraps the granted tree URI; a null result or a listing failure ends in the
                    // catch, whose message becomes the status text.
                    DocumentFile sdCardDir = DocumentFile.fromTreeUri(usb.activity, usb.sourceUri);
                    for (DocumentFile file : sdCardDir.listFiles()) {
                        // Folder names are checked case-insensitively, and any folder whose name
                        // contains "lost.dir" is skipped.
                        if (file.isDirectory() && file.getName() != null && !file.getName().toLowerCase().contains("lost.dir")) {
                            String file_name = file.getName();
                            if (file_name.equalsIgnoreCase("bibles")) {
                                // Each subfolder of a "bibles" folder becomes a checked checkbox
                                // in pendingFiles, labelled with the folder name.
                                for (DocumentFile biblefile : file.listFiles()) {
                                    if (biblefile.isDirectory()) {
                                        String filename = biblefile.getName();
                                        CheckBox checkBox = new CheckBox(usb.getApplicationContext());
                                        checkBox.setText(filename);
                                        checkBox.setChecked(true);
                                        checkBox.setPadding(5, 5, 5, 5);
                                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                        usb.pendingFiles.add(checkBox);
                                    }
                                }
                            }
                            // These three checkboxes are updated inside runOnUiThread, because run
                            // is on a background thread here.
                            if (file_name.equalsIgnoreCase("videos")) {
                                usb.runOnUiThread(() -> { usb.imagesCheck.setEnabled(true); usb.imagesCheck.setChecked(true); });
                            }
                            if (file_name.equalsIgnoreCase("resources")) {
                                usb.runOnUiThread(() -> { usb.audioCheck.setEnabled(true); usb.audioCheck.setChecked(true); });
                            }
                            if (file_name.equalsIgnoreCase("slideshow")) {
                                usb.runOnUiThread(() -> { usb.dataCheck.setEnabled(true); usb.dataCheck.setChecked(true); });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = e.getMessage();
                }
                // result is the empty string when the scan finished without an exception,
                // otherwise the exception message.
                usb.runOnUiThread(new UsbStatusUpdater(usb, result, 0));
                return;

            // Copies the seek bar position into startPosition, shows it as formatted text, then
            // schedules progressUpdater again 1000 ms later.
            case 10:
                app.ui.PlayerFragment fragment = (app.ui.PlayerFragment) target;
                if (fragment.seekBar != null) {
                    fragment.startPosition = fragment.seekBar.getCurrentProgress();
                    // startPosition is cast to int before formatting, so values beyond the int
                    // range are truncated.
                    fragment.durationView.setText(DateUtils.formatDuration((int) fragment.startPosition));
                }
                // The delayed post is skipped when the fragment has no handler.
                Handler handler = fragment.handler;
                if (handler != null)
                    handler.postDelayed(fragment.progressUpdater, 1000);

                return;
            // Loads the available versions into the fragment, then refreshes its view on a new
            // thread.
            case 11:
                app.ui.EbookFragment fragment2 = (app.ui.EbookFragment) target;;
                // The version list is read and the database closed before the update thread
                // starts, so that thread sees the loaded versions.
                BibleDatabase versions = new BibleDatabase(fragment2.activity, 0);
                versions.open();
                fragment2.versions = versions.getVersions();
                versions.close();
                Resource resource = fragment2.resource;
                Thread thread = new Thread(new app.ui.ViewUpdateTask(fragment2, resource, 0));
                thread.start();

                
                return;
            // Shows the media gallery: an already visible page gets a search message through
            // JavaScript, otherwise the WebView is set up and the gallery page is loaded with the
            // data in its URL.
            case 12:
                app.ui.MediaGalleryFragment fragment3 = (app.ui.MediaGalleryFragment) target;
                // Both branches call buildGalleryJson, so the page gets current data either way.
                if (fragment3.webView.getVisibility() == View.VISIBLE) {
                    // The page must define a global androidToJs function; the gallery JSON is
                    // embedded in the script as a literal.
                    String script = "androidToJs(JSON.stringify({action:\"SEARCH\",data:" + fragment3.buildGalleryJson() + "}));";
                    WebView webView = fragment3.webView;
                    if (webView != null)
                        webView.loadUrl("javascript:(function(){" + script + "})()");
                } else {
                    // A plain WebViewClient is set first, then replaced below by
                    // PageLoadWebViewClient once the bridge is added.
                    fragment3.webView.setWebViewClient(new WebViewClient());
                    WebSettings settings = fragment3.webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowFileAccess(true);
                    settings.setBuiltInZoomControls(true);
                    settings.setDisplayZoomControls(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    // Remote WebView debugging is on only when the app's manifest marks it
                    // debuggable.
                    WebView.setWebContentsDebuggingEnabled((fragment3.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    
                    app.ui.MediaJsBridge keysInterface = new app.ui.MediaJsBridge(fragment3, fragment3.activity);
                    // The page's scripts reach MediaJsBridge through the global name
                    // AndroidFunction.
                    fragment3.webView.addJavascriptInterface(keysInterface, "AndroidFunction");
                    fragment3.webView.setWebViewClient(new app.listeners.PageLoadWebViewClient(7, fragment3));
                    String html = fragment3.buildGalleryJson();
                    try {
                        // UTF-8 is a charset every Java platform supports, so the catch is not
                        // expected to run and html is always URL-encoded here.
                        html = URLEncoder.encode(html, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    
                    // The query string passes the app's language code, text direction and encoded
                    // gallery JSON to the bundled media_gallery.html page.
                    fragment3.webView.loadUrl("file:///android_asset/html/media_gallery.html?languageCode=" + LanguageUtils.getLanguageCode(fragment3.activity) + "&languageDirection=" + LanguageUtils.getLanguageDirection(fragment3.activity) + "&data=" + html);
                    fragment3.webView.setVisibility(View.VISIBLE);
                }
                return;
            case 13:
                PermissionRequest request2 = (PermissionRequest) target;;
                // Only the microphone and the camera, which WebFragment asks the user for, are granted.
                ArrayList<String> granted = new ArrayList<>();
                // Each requested resource is checked against the two capture constants, so a mixed
                // request is granted only its audio and video parts.
                for (String requested : request2.getResources()) {
                    if (requested.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE) || requested.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                        granted.add(requested);
                }
                // A request with neither capture type is denied outright rather than granted an
                // empty set.
                if (granted.isEmpty())
                    request2.deny();
                else
                    request2.grant(granted.toArray(new String[0]));
                return;
            // Delegates test loading to TestsFragment's static loader for this fragment.
            case 14:
                TestsFragment fragment4 = (TestsFragment) target;;
                TestsFragment.loadTests(fragment4);
                return;
            // Hides both floating buttons; the fade starts but visibility is set to GONE at once,
            // so the buttons vanish without waiting for the animation.
            case 15:
                VideoFragment fragment5 = (VideoFragment) target;;
                fragment5.primaryFab.animate().alpha(0f);
                fragment5.primaryFab.setVisibility(View.GONE);
                fragment5.secondaryFab.animate().alpha(0f);
                fragment5.secondaryFab.setVisibility(View.GONE);
                return;
        }
    }
}
