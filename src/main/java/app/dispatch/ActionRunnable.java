package app.dispatch;

import B.e_2;
import B.f;

import handlers.UsbScanFinished;

import screens.OverlayFragment;
import screens.RefreshableFragment;

import models.Certificate;
import app.model.Resource;
import models.Series;
import models.UserTest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import androidx.work.WorkerParameters;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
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

import w3.M_2;
import w3.P_2;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final Object target;
    public ActionRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }
    
    private void resumeDelegate() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
        p3.h_2.e((Object) worker, "this$0");
        if (!(worker.future.i_2 instanceof K0.a_2)) {
            String fullyQualifiedWorkerClassName = worker.j.mInputData
                    .b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
            z0.r_2 logger = z0.r_2.d();
            p3.h_2.d((Object) logger, "get()");
            z0.m_2 result;
            K0.k_2 future;
            if (fullyQualifiedWorkerClassName != null && fullyQualifiedWorkerClassName.length() != 0) {
                
                Context appContext = worker.i;
                WorkerParameters workerParameters = worker.workerParameters;
                z0.q createdWorker = z0.F_2.a(appContext, fullyQualifiedWorkerClassName, workerParameters);
                if ((worker.delegate = createdWorker) == null) {
                    String tag = M0.a_2.a;
                    logger.a(tag, "No worker to delegate to.");
                    future = worker.future;
                    p3.h_2.d((Object) future, "future");
                    z0.g_2 emptyData = z0.g_2.c;
                    result = new z0.m_2(emptyData);
                } else {
                    A0.u_2 workManager = A0.u_2.c0(worker.i);
                    I0.s_2 workSpecDao = workManager.l.u();
                    String workSpecId = worker.j.mId.toString();
                    p3.h_2.d((Object) workSpecId, "id.toString()");
                    I0.q workSpec = workSpecDao.l(workSpecId);
                    if (workSpec != null) {
                        I0.n_2 trackers = workManager.s;
                        p3.h_2.d((Object) trackers, "workManagerImpl.trackers");
                        E0.j_2 workConstraintsTracker = new E0.j_2(trackers);
                        w3.G_2 dispatcher = (w3.G_2) workManager.m.j;
                        p3.h_2.d((Object) dispatcher, "workManagerImpl.workTask\u2026r.taskCoroutineDispatcher");
                        P_2 job = E0.l_2.a(workConstraintsTracker, workSpec, dispatcher, worker);
                        worker.future.a(new ActionRunnable(20, job), new G1.p_2(1));
                        if (!workConstraintsTracker.a(workSpec)) {
                            String notMetTag = M0.a_2.a;
                            logger.a(notMetTag, "Constraints not met for delegate " + fullyQualifiedWorkerClassName + ". Requesting retry.");
                            K0.k_2 retryFuture = worker.future;
                            p3.h_2.d((Object) retryFuture, "future");
                            retryFuture.j(new z0.n_2());
                            return;
                        }
                        String metTag = M0.a_2.a;
                        logger.a(metTag, "Constraints met for delegate " + fullyQualifiedWorkerClassName);
                        try {
                            z0.q workerDelegate = worker.delegate;
                            p3.h_2.b((Object) workerDelegate);
                            K0.i startWorkFuture = workerDelegate.d();
                            p3.h_2.d((Object) startWorkFuture, "delegate!!.startWork()");
                            startWorkFuture.a(new screens.TaskRunnable(worker, 13, startWorkFuture), worker.j.mBackgroundExecutor);
                        } catch (Throwable error) {
                            String tag = M0.a_2.a;
                            String message = "Delegated worker " + fullyQualifiedWorkerClassName
                                    + " threw exception in startWork.";
                            if (logger.a <= 3) {
                                Log.d(tag, message, error);
                            }
                            synchronized (worker.lock) {
                                if (worker.areConstraintsUnmet) {
                                    logger.a(tag, "Constraints were unmet, Retrying.");
                                    K0.k_2 unmetFuture = worker.future;
                                    p3.h_2.d((Object) unmetFuture, "future");
                                    unmetFuture.j(new z0.n_2());
                                } else {
                                    K0.k_2 failedFuture = worker.future;
                                    p3.h_2.d((Object) failedFuture, "future");
                                    z0.g_2 failureData = z0.g_2.c;
                                    failedFuture.j(new z0.m_2(failureData));
                                }
                            }
                        }
                        
                        return;
                    }
                    future = worker.future;
                    p3.h_2.d((Object) future, "future");
                    String missingSpecTag = M0.a_2.a;
                    z0.g_2 missingSpecData = z0.g_2.c;
                    result = new z0.m_2(missingSpecData);
                }
            } else {
                logger.b(M0.a_2.a, "No worker to delegate to.");
                future = worker.future;
                p3.h_2.d((Object) future, "future");
                z0.g_2 noClassData = z0.g_2.c;
                result = new z0.m_2(noClassData);
            }
            future.j(result);
        }
    }

    
    private void loadEmojiFont() {
        androidx.emoji2.text.q loader = (androidx.emoji2.text.q) target;
        Object fetcher;
        fetcher = loader.d;
        Object MutexDrainYield = fetcher;
        synchronized(MutexDrainYield) {
            if (loader.h == null) {
                return;
            }
        }
        try {
            J.h_2 fontsResult = loader.d();
            int resultCode = fontsResult.e;
            if (resultCode == 2) {
                fetcher = loader.d;
                MutexDrainYield = fetcher;
                synchronized(MutexDrainYield) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            } else {
                
                I0.i config;
                try {
                    int traceLevel = I.i.a;
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    Context context = loader.a;
                    J.h_2[] result2 = {fontsResult};
                    Typeface buildTypeface = E.g_2.a.w(context, result2, 0);
                    MappedByteBuffer buffer = z0.D_2.z(loader.a, fontsResult.a);
                    if (buffer != null && buildTypeface != null) {
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            config = new I0.i(buildTypeface, a.a_2.D(buffer));
                        } finally {
                            int traceLevelCreate = I.i.a;
                            Trace.endSection();
                        }
                    } else {
                        throw new RuntimeException("Unable to open file.");
                    }
                } finally {
                    int traceLevelBuild = I.i.a;
                    Trace.endSection();
                }
                
                fetcher = loader.d;
                MutexDrainYield = fetcher;
                synchronized(MutexDrainYield) {
                    z0.D_2 callback = loader.h;
                    if (callback != null) {
                        callback.D(config);
                    }
                }
                
                loader.b();
            }
        } catch (Throwable throwable) {
            fetcher = loader.d;
            MutexDrainYield = fetcher;
            synchronized(MutexDrainYield) {
                z0.D_2 callback = loader.h;
                if (callback != null) {
                    callback.C(throwable);
                }
            }
            loader.b();
        }
    }
    
    @Override
    public final void run() {
        switch (action) {
            case 0:
                Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                        return;
                    }
                    boolean needsRelaunchCall = sdk == 26 || sdk == 27;
                    Method relaunchMethod = f.f;
                    if ((!needsRelaunchCall || relaunchMethod != null) && (f.e != null || f.d != null)) {
                        try {
                            Object token = f.c.get(activity);
                            if (token != null) {
                                Object activityThread = f.b.get(activity);
                                if (activityThread != null) {
                                    Application application = activity.getApplication();
                                    e_2 callbacks = new e_2(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    f.g.post(new A0.w_2(2, callbacks, token, false));
                                    try {
                                        if (needsRelaunchCall) {
                                            relaunchMethod.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                        return;
                                    } finally {
                                        f.g.post(new A0.w_2(3, application, callbacks, false));
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                            // any failure falls back to a plain recreate below
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
            case 1:
                BookmarksList bookmarks = (BookmarksList) target;
                int resourceTypeId = 5;
                ArrayList ShelvesArray = new ArrayList();
                ArrayList resources = new ArrayList();
                Context context = bookmarks.getApplicationContext();
                storage.BookmarksHelper appDatabase = new storage.BookmarksHelper(context);

                SQLiteDatabase db = null;
                try {

                    appDatabase.createDatabase();
                    appDatabase.close();
                    db = appDatabase.getReadableDatabase();
                } catch (SQLException ignored) {
                    // db stays null and the query below is skipped
                }


                var bookmarksArray = new ArrayList<models.Bookmark>();
                Cursor res = null;
                try {
                    String s2 = "SELECT user_bookmarks.*, resources.Title as ResourceTitle, resources.ResourceTypeID, resources.ImageBLOB as ResourceImage, resources.ImageBLOBType as ResourceImageType, resource_types.Name as ResourceTypeName FROM ((user_bookmarks INNER JOIN resources ON user_bookmarks.ResourceID = resources.ResourceID)" +
                            " INNER JOIN resource_types ON resources.ResourceTypeID = resource_types.ResourceTypeID) WHERE resources.ResourceTypeID = " + resourceTypeId + " ORDER BY user_bookmarks.UserBookmarkID DESC";
                    res = db.rawQuery(s2, null);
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
                            models.Bookmark bookmarkObj = new models.Bookmark();
                            bookmarkObj.id = UserBookmarkID;
                            bookmarkObj.resourceId = ResID;
                            bookmarkObj.resourceRef = ResourceRef;
                            bookmarkObj.note = Note;
                            utils.FileUtils.loadResources(bookmarkObj);
                            bookmarksArray.add(bookmarkObj);
                        } while (res.moveToNext());
                    }
                } catch (Exception e) {
                    // a failed query leaves the bookmark list empty
                } finally {
                    if (res != null) {
                        try {
                            res.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                
                appDatabase.close();
                if (bookmarksArray.isEmpty()) {
                    resources = ShelvesArray;
                } else {
                    resources = ((models.Bookmark) bookmarksArray.get(0)).resources;
                }

                bookmarks.runOnUiThread(new A0.v_2(bookmarks, 3, resources));
                return;
            case 2:
                String jsonc = (String) target;
                try {
                    JSONObject json = new JSONObject(jsonc);
                    String action = json.getString("action").toUpperCase();
                    JSONObject jsonObject = json.getJSONObject("object");
                    JSONArray jsonArray = new JSONArray(json.getString("params"));
                    Objects.requireNonNull(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 3:
                NotesList noteslist = (NotesList) target;
                ArrayList noteItemsArray = new ArrayList();
                storage.LibraryHelper noteItem = new storage.LibraryHelper(noteslist.getApplicationContext(), 1);
                noteItem.open();
                noteItemsArray = noteItem.getNotes(0L, "", "DateUpdated DESC");
                noteItem.database.close();
                noteslist.runOnUiThread(new A0.v_2(noteslist, 6, noteItemsArray));
                break;
            case 4:
                PlanAction planAction = (PlanAction) target;
                long planID = planAction.planId;
                var planActionsArray = new ArrayList();
                storage.PlansHelper plan = new storage.PlansHelper(planAction.getApplicationContext(), 1);
                plan.open();
                planActionsArray = plan.getPlanActions(planID);
                plan.closeDatabase();
                planAction.runOnUiThread(new A0.v_2(planAction, 7, planActionsArray));
                return;
            case 5:
                PlanSessionView session = (PlanSessionView) target;
                long sessionID = session.planId;
                var sessionActionsArray = new ArrayList();
                storage.PlansHelper sessionPlanner = new storage.PlansHelper(session.getApplicationContext(), 1);
                sessionPlanner.open();
                sessionActionsArray = sessionPlanner.getPlanActions(sessionID);
                sessionPlanner.closeDatabase();
                session.runOnUiThread(new A0.v_2(session, 8, sessionActionsArray));
                return;
            case 6:
                PlansList plans = (PlansList) target;
                ArrayList<models.Plan> plansArray = new ArrayList();
                String filterStr = "plans.ResourceID >= 0";
                switch (plans.resourceFilter) {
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
                if (!plans.showAllLanguages) {
                    filterStr = filterStr + " AND languages.LanguageCode IN (SELECT LanguageCode FROM (user_languages INNER JOIN languages ON languages.LanguageID = user_languages.LanguageID))";
                }

                storage.PlansHelper db2 = new storage.PlansHelper(plans.getApplicationContext(), 1);
                db2.open();
                plansArray = db2.getPlans(0, filterStr, "", 1000);
                db2.closeDatabase();
                plans.runOnUiThread(new A0.v_2(plans, 10, plansArray));
                return;
            case 7:
                ProgressCertificatesList certificates = (ProgressCertificatesList) target;
                var plans2Array = new ArrayList<models.Plan>();
                var certificatesArray = new ArrayList<Certificate>();
                Context ctx = certificates.context;
                storage.PlansHelper db21 = new storage.PlansHelper(ctx, 1);
                db21.open();
                plans2Array = db21.getPlans(0, "(user_plans.PercentComplete >= 100)", "user_plans.DateUpdated DESC", 1000);
                db21.closeDatabase();
                for (models.Plan plan2 : plans2Array) {
                    Certificate certificate = new Certificate("plan", plan2.id, plan2.title, plan2.dateCompleted, "", "", "");
                    certificatesArray.add(certificate);
                }

                ArrayList<UserTest> testsArray = new ArrayList();
                storage.TestsHelper db22 = new storage.TestsHelper(ctx, 1);
                db22.open();
                testsArray = db22.getTests(-1, "(user_tests.Status = 2)");
                db22.database.close();
                for (UserTest testobj : testsArray) {
                    if (testobj.score >= testobj.passScore) {
                        certificatesArray.add(new Certificate("test", testobj.id, testobj.title, testobj.dateCompleted, testobj.score + "%", "", ""));
                    }
                }

                certificates.runOnUiThread(new A0.v_2(certificates, 15, certificatesArray));
                return;
            case 8:
                SeriesList seriesList=(SeriesList) target;
                storage.LibraryHelper series = new storage.LibraryHelper(seriesList.getApplicationContext(), 2);
                series.open();
                boolean showAllLanguages = seriesList.showAllLanguages;
                var seriesItemsArray = new ArrayList<Series>();
                String Query1 = " ORDER BY series.Title ASC";
                String SQLQuery = "SELECT series.*, languages.LanguageCode, languages.Direction as LanguageDirection FROM series INNER JOIN languages ON languages.LanguageID = series.LanguageID WHERE ";
                if (!showAllLanguages) {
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
                    res1 = series.queryDatabase.rawQuery(SQLQuery, null);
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
                            ArrayList seriesVideosArray = series.getSeriesVideos(series_id);
                            Series seriesObj = new Series();
                            seriesObj.languageDirection="ltr";
                            seriesObj.title= Title1;
                            seriesObj.overview= Overview;
                            seriesObj.image= ImageBLOB1;
                            seriesObj.languageDirection=LanguageDirection;
                            seriesObj.dateAdded= DateAdded1;
                            seriesObj.videos= seriesVideosArray;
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
                series.closeDatabase();
                seriesList.runOnUiThread(new A0.v_2(seriesList, 16, seriesItemsArray));
                return;

            case 9:
                UsbInstallation usb = (UsbInstallation) target;

                String result = "";
                try {
                    V.a_2 sdCardDir = V.a_2.a(usb.context, usb.treeUri);
                    for (V.a_2 file : sdCardDir.f()) {
                        if (file.d() && file.b() != null && !file.b().toLowerCase().contains("lost.dir")) {
                            String file_name = file.b();
                            if (file_name.equalsIgnoreCase("bibles")) {
                                for (V.a_2 biblefile : file.f()) {
                                    if (biblefile.d()) {
                                        String filename = biblefile.b();
                                        CheckBox checkBox = new CheckBox(usb.getApplicationContext());
                                        checkBox.setText(filename);
                                        checkBox.setChecked(true);
                                        checkBox.setPadding(5, 5, 5, 5);
                                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                        usb.bibleCheckBoxes.add(checkBox);
                                    }
                                }
                            }
                            if (file_name.equalsIgnoreCase("videos")) {
                                usb.videosCheckBox.setEnabled(true);
                                usb.videosCheckBox.setChecked(true);
                            }
                            if (file_name.equalsIgnoreCase("resources")) {
                                usb.resourcesCheckBox.setEnabled(true);
                                usb.resourcesCheckBox.setChecked(true);
                            }
                            if (file_name.equalsIgnoreCase("slideshow")) {
                                usb.slideshowCheckBox.setEnabled(true);
                                usb.slideshowCheckBox.setChecked(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = e.getMessage();
                }
                usb.runOnUiThread(new UsbScanFinished(usb, result, 0));
                return;

            case 10:
                screens.MediaPlayerFragment fragment = (screens.MediaPlayerFragment) target;
                if (fragment.seekBar != null) {
                    fragment.position = fragment.seekBar.getCurrentProgress();
                    fragment.positionText.setText(formatting.TimeFormat.toTimeString((int) fragment.position));
                }
                Handler handler = fragment.handler;
                if (handler != null)
                    handler.postDelayed(fragment.progressUpdater, 1000);

                return;
            case 11:
                screens.VersionsFragment fragment2 = (screens.VersionsFragment) target;;
                storage.VersionsHelper versions = new storage.VersionsHelper(fragment2.context, 0);
                versions.open();
                fragment2.versions = versions.getVersions();
                versions.closeDatabase();
                Resource resource = fragment2.resource;
                Thread thread = new Thread(new screens.VersionsLoader(fragment2, resource, 0));
                thread.start();

                
                return;
            case 12:
                app.ui.MediaGalleryFragment fragment3 = (app.ui.MediaGalleryFragment) target;
                if (fragment3.webView.getVisibility() == View.VISIBLE) {
                    String script = "androidToJs(JSON.stringify({action:\"SEARCH\",data:" + fragment3.getSearchData() + "}));";
                    WebView webView = fragment3.webView;
                    if (webView != null)
                        webView.loadUrl("javascript:(function(){" + script + "})()");
                } else {
                    fragment3.webView.setWebViewClient(new WebViewClient());
                    WebSettings settings = fragment3.webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowFileAccess(true);
                    settings.setBuiltInZoomControls(true);
                    settings.setDisplayZoomControls(false);
                    settings.setAllowUniversalAccessFromFileURLs(true);
                    WebView.setWebContentsDebuggingEnabled(true);
                    
                    screens.MediaGalleryInterface keysInterface = new screens.MediaGalleryInterface(fragment3, fragment3.context);
                    fragment3.webView.addJavascriptInterface(keysInterface, "AndroidFunction");
                    fragment3.webView.setWebViewClient(new handlers.GalleryWebViewClient(7, fragment3));
                    String html = fragment3.getSearchData();
                    try {
                        html = URLEncoder.encode(html, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    
                    fragment3.webView.loadUrl("file:///android_asset/html/media_gallery.html?languageCode=" + language.LanguageUtils.getLanguageCode(fragment3.context) + "&languageDirection=" + language.LanguageUtils.getLanguageDirection(fragment3.context) + "&data=" + html);
                    fragment3.webView.setVisibility(View.VISIBLE);
                }
                return;
            case 13:
                PermissionRequest request2 = (PermissionRequest) target;;
                request2.grant(request2.getResources());
                return;
            case 14:
                RefreshableFragment fragment4 = (RefreshableFragment) target;;
                RefreshableFragment.refresh(fragment4);
                return;
            case 15:
                OverlayFragment fragment5 = (OverlayFragment) target;;
                fragment5.firstOverlay.animate().alpha(0f);
                fragment5.firstOverlay.setVisibility(View.GONE);
                fragment5.secondOverlay.animate().alpha(0f);
                fragment5.secondOverlay.setVisibility(View.GONE);
                return;
            case 16:
                J.c_2 prefHandler = (J.c_2) target;;
                synchronized (prefHandler.m) {
                    SharedPreferences.Editor editor = ((SharedPreferences) prefHandler.l).edit();
                    String key = (String) prefHandler.j;
                    StringBuilder builder = new StringBuilder();
                    for (String entry : (ArrayDeque<String>) prefHandler.m) {
                        builder.append(entry);
                        builder.append((String) prefHandler.k);
                    }
                    editor.putString(key, builder.toString()).commit();
                }
                return;
            case 17:
                L2.J_2 serviceProcessor = (L2.J_2) target;;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + serviceProcessor.a.getAction() + " finishing.");
                serviceProcessor.b.c((Object) null);
                return;
            case 18:
                View v1 = (View) target;;
                InputMethodManager imm = (InputMethodManager) v1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v1, 0);
                return;
            case 19:
                resumeDelegate();
                return;
            case 20:
                M_2 job = (M_2) target;;
                p3.h_2.e((Object) job, "$job");
                job.a(null);
                return;
            case 21:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) target;;
                carouselLayoutManager.t0();
                return;
            case 22:
                W0.l_2 bookmarksProductsViewHolder = (W0.l_2) target;;
                ((X0.j_2) bookmarksProductsViewHolder.d).f(new A0.p_2(21, bookmarksProductsViewHolder));
                return;
            case 23:
                androidx.activity.k_2 menuHost = (androidx.activity.k_2) target;;
                menuHost.invalidateOptionsMenu();
                return;
            case 24:
                androidx.activity.j_2 fullyDrawnReporter = (androidx.activity.j_2) target;;
                Runnable runnable = fullyDrawnReporter.j;
                if (runnable != null) {
                    runnable.run();
                    fullyDrawnReporter.j = null;
                    return;
                }
                return;
            case 25:
                androidx.activity.l_2 serviceProcessor2 = (androidx.activity.l_2) target;;
                androidx.activity.l_2.a(serviceProcessor2);
                return;
            case 26:
                loadEmojiFont();
                return;
            case 27:
                androidx.lifecycle.H lifecycleRegistry = (androidx.lifecycle.H) target;;
                p3.h_2.e((Object) lifecycleRegistry, "this$0");
                int i = lifecycleRegistry.j;
                androidx.lifecycle.t_2 registry = lifecycleRegistry.n;
                if (i == 0) {
                    lifecycleRegistry.k = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (lifecycleRegistry.i == 0 && lifecycleRegistry.k) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    lifecycleRegistry.l = true;
                }
                return;
            case 28:
                A2.i transitionState = (A2.i) target;;
                b2.c_2 callback = (b2.c_2) transitionState.j;
                if (callback != null) {
                    View view = (View) transitionState.l;
                    callback.b((b2.b_2) transitionState.k, view, true);
                    
                    return;
                }
                return;
            default:
                com.google.android.material.timepicker.e_2 timePickerProgressIndicator = (com.google.android.material.timepicker.e_2) target;;
                timePickerProgressIndicator.f();
                return;
        }
    }
}
