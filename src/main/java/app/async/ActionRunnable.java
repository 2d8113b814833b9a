package app.async;

import A0.c_2;
import A0.h_2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Bootloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.TestRepository;
import app.bible.db.UserDataSync;
import dialogs.AlertDialogBuilder;
import app.listeners.BootloaderActionTask;
import app.model.DiagnosticsReport;
import model.DictionaryEntry;
import app.ui.BibleDataRunnable;
import app.ui.BibleFragment;
import app.ui.BibleLoadTask;
import app.ui.SearchFragment;
import app.ui.StrongsSearchFragment;

/**
 * The kind selects the job: 0 to 4, or any other value. target and arg are cast per kind, and flag
 * carries a different meaning in each case.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object arg;

    public ActionRunnable(int kind, Object target, Object arg, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.arg = arg;
    }

    /**
     * Makes the same assignments as the Object overload.
     */
    public ActionRunnable(int kind, Object target, String arg, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.flag = flag;
    }

    /**
     * flag is always false with this constructor.
     */
    public ActionRunnable(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.flag = false;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // This only notifies listeners under the lock. Unlike the dispatch path, no entry
                // is removed.
                synchronized (((h_2) target).k) {
                    I0.j_2 workSpecId = ((I0.j_2) this.arg);
                    boolean needsReschedule = this.flag;

                    for (c_2 executionListener : (ArrayList<c_2>) ((h_2) target).j) {
                        executionListener.e(workSpecId, needsReschedule);
                    }
                }
                break;
            }
            case 1: {
                String action = (String) this.arg;
                Bootloader bootloader = (Bootloader) this.target;
                // Status is a one-element array so branches can replace it, and the same array is
                // handed to the UI task.
                final String[] status = {bootloader.self.getString(R.string.import_download_completed)};
                boolean details = this.flag;
                String results = "";
                try {
                    // Actions are matched case-insensitively. "all" runs schemas, user data,
                    // diagnostics and repair in that order, each under a header. A single action
                    // adds no header. An unknown action leaves results empty with the completed
                    // status.
                    if (action.equalsIgnoreCase("schemas") || action.equalsIgnoreCase("all")) {
                        UserDataSync schema = new UserDataSync(bootloader.self);
                        schema.openDatabase();
                        results += action.equalsIgnoreCase("all") ? "\n\nSchemas:\n" : "";
                        results += schema.dumpSchema("", true);
                        schema.closeDatabase();
                    }
                    if (action.equalsIgnoreCase("user_data") || action.equalsIgnoreCase("all")) {
                        UserDataSync userData = new UserDataSync(bootloader.self);
                        userData.openDatabase();
                        results += action.equalsIgnoreCase("all") ? "\n\nUser Data:\n" : "";
                        results += userData.exportJson(false, new String[0]);
                        userData.closeDatabase();
                    }
                    if (action.equalsIgnoreCase("diagnostics") || action.equalsIgnoreCase("all")) {
                        DiagnosticsReport diagnostics = new DiagnosticsReport(bootloader.self);
                        results += action.equalsIgnoreCase("all") ? "\n\nDiagnostics:\n" : "";
                        results += diagnostics.buildReport();
                    }
                    if (action.equalsIgnoreCase("repair") || action.equalsIgnoreCase("all")) {
                        UserDataSync db = new UserDataSync(bootloader.self);
                        db.openDatabase();
                        results += action.equalsIgnoreCase("all") ? "\n\nTable Differences Repaired:\n" : "";
                        try {
                            JSONArray differences = new JSONArray(db.compareSchema());
                            // The status changes only for "repair" alone. Under "all" it stays
                            // "completed" unless something fails.
                            if (action.equalsIgnoreCase("repair") && differences.length() > 0) {
                                status[0] = bootloader.self.getString(R.string.import_schema_updated);
                            }
                            else if (action.equalsIgnoreCase("repair")) {
                                status[0] = bootloader.self.getString(R.string.import_schema_no_change);
                            }
                            results += differences.toString();
                        } catch (JSONException e) {
                            // A parse failure marks the schema invalid, but the database is still
                            // closed below.
                            e.printStackTrace();
                            status[0] = bootloader.self.getString(R.string.import_schema_invalid);
                        }
                        if (action.equalsIgnoreCase("repair")) {
                            // Duplicate rows are removed only for "repair", not for "all".
                            db.removeDuplicateRows();
                        }
                        db.closeDatabase();
                    }
                }
                catch (Exception e) {
                    // Any other failure sets the failed status. results keeps whatever sections
                    // finished before it.
                    status[0] = bootloader.self.getString(R.string.import_download_failed);
                }
                String finalResults = results;
                // The status and results are shown on the UI thread.
                bootloader.runOnUiThread(new BootloaderActionTask(bootloader, action, details, finalResults, status));
                break;
            }
            case 2: {
                SearchFragment fragment = (SearchFragment) this.target;
                boolean state = this.flag;
                AlertDialogBuilder json = ((AlertDialogBuilder) this.arg);
                // A true flag means the topic list (ALPHABET). False means search results
                // (SEARCH). Both store entries and totals on the fragment before building the
                // message.
                if (state) {
                    fragment.topics = (ArrayList) json.entries;
                    fragment.topicTotal = json.total;
                    JSONObject data = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (DictionaryEntry entry : (ArrayList<DictionaryEntry>) fragment.topics) {
                        JSONObject item = new JSONObject();
                        try {
                            item.put("Topic", entry.topic);
                            item.put("LanguageCode", entry.languageCode);
                            item.put("LanguageDirection", entry.languageDirection);
                            array.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        data.put("TotalResults", fragment.topicTotal);
                        data.put("Data", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject message = new JSONObject();
                    try {
                        message.put("owner", "android");
                        message.put("bibleDictionaryData", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The JSON text is spliced in as an object literal, and the page
                    // re-stringifies it before androidToJs receives it.
                    fragment.runJs("androidToJs(JSON.stringify({action:\"ALPHABET\",data:" + message.toString() + "}));");
                } else {
                    fragment.searchResults = (ArrayList) json.entries;
                    fragment.searchTotal = json.total;
                    JSONObject data = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (DictionaryEntry entry : (ArrayList<DictionaryEntry>) fragment.searchResults) {
                        JSONObject item = new JSONObject();
                        try {
                            item.put("ID", entry.id);
                            item.put("Topic", entry.topic);
                            item.put("Definition", entry.definition);
                            item.put("VersionID", entry.versionId);
                            // Version is a fixed label for every entry, whatever its VersionID.
                            item.put("Version", "King James Version Dictionary");
                            item.put("LanguageCode", entry.languageCode);
                            item.put("LanguageDirection", entry.languageDirection);
                            item.put("Score", entry.score);
                            array.put(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        data.put("TotalResults", fragment.searchTotal);
                        data.put("Data", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject message = new JSONObject();
                    try {
                        message.put("owner", "android");
                        message.put("query", fragment.query);
                        message.put("bibleDictionaryData", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fragment.runJs("androidToJs(JSON.stringify({action:\"SEARCH\",data:" + message.toString() + "}));");
                }
                break;
            }
            case 3: {
                String strongs = (String) this.arg;
                boolean isOldTest = this.flag;

                // Cases 3 and 4 run the same search and differ only in which fragment and UI task
                // receive it. The results are assigned off the UI thread before the task is
                // posted.
                final TestRepository db = new TestRepository(((StrongsSearchFragment) target).activity, 0);
                db.openDatabase();
                ((StrongsSearchFragment) target).results = db.searchStrongs(strongs, isOldTest);
                db.closeDatabase();
                Activity activity = ((StrongsSearchFragment) target).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new BibleDataRunnable((StrongsSearchFragment) target, 0));
                }
                break;
            }
            case 4: {
                String strongs = (String) this.arg;
                boolean isOldTest = this.flag;

                final TestRepository db = new TestRepository(((BibleFragment) target).activity, 0);
                db.openDatabase();
                ((BibleFragment) target).strongsResults = db.searchStrongs(strongs, isOldTest);
                db.closeDatabase();
                Activity activity = ((BibleFragment) target).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new BibleLoadTask((BibleFragment) target, 1));
                }
                break;
            }
            default: {
                boolean enabled = this.flag;
                G1.i arg = ((G1.i) this.arg);
                try {
                    // Binder.getCallingUid() returns this process's uid when there is no incoming
                    // IPC call. Any other caller is only logged.
                    if (Binder.getCallingUid() == ((Context) target).getApplicationInfo().uid) {
                        SharedPreferences.Editor editor = a.a_2.v((Context) target).edit();
                        // The initialized flag is written before the delegate changes.
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();
                        NotificationManager notificationManager = ((Context) target).getSystemService(NotificationManager.class);
                        if (enabled) {
                            L2.u_2.o(notificationManager);
                        } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                            L2.u_2.w(notificationManager);
                        }
                    } else {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + ((Context) target).getPackageName());
                    }
                } finally {
                    // The task is completed on every path, including a uid mismatch or an
                    // exception.
                    arg.c(null);
                }
            }
        }
    }
}
