package app.async;

import android.app.Activity;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Bootloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.BibleReaderFragment;
import app.bible.db.UserDataSync;
import app.dialog.AlertDialogBuilder;
import app.listeners.BootloaderActionTask;
import app.model.DiagnosticsReport;
import app.model.Publication;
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
                        schema.reopen();
                        results += action.equalsIgnoreCase("all") ? "\n\nSchemas:\n" : "";
                        results += schema.dumpSchema("", true);
                        schema.closeHelper();
                    }
                    if (action.equalsIgnoreCase("user_data") || action.equalsIgnoreCase("all")) {
                        UserDataSync userData = new UserDataSync(bootloader.self);
                        userData.reopen();
                        results += action.equalsIgnoreCase("all") ? "\n\nUser Data:\n" : "";
                        results += userData.exportJson(false, new String[0]);
                        userData.closeHelper();
                    }
                    if (action.equalsIgnoreCase("diagnostics") || action.equalsIgnoreCase("all")) {
                        DiagnosticsReport diagnostics = new DiagnosticsReport(bootloader.self);
                        results += action.equalsIgnoreCase("all") ? "\n\nDiagnostics:\n" : "";
                        results += diagnostics.buildReport();
                    }
                    if (action.equalsIgnoreCase("repair") || action.equalsIgnoreCase("all")) {
                        UserDataSync db = new UserDataSync(bootloader.self);
                        db.reopen();
                        try {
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
                        } finally {
                            db.closeHelper();
                        }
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
                    fragment.topics = json.entries;
                    fragment.topicTotal = json.total;
                    JSONObject data = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (Publication entry : (ArrayList<Publication>) fragment.topics) {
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
                    fragment.searchResults = json.entries;
                    fragment.searchTotal = json.total;
                    JSONObject data = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (Publication entry : (ArrayList<Publication>) fragment.searchResults) {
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
                        message.put("query", fragment.searchQuery);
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
                final BibleReaderFragment db = new BibleReaderFragment(((StrongsSearchFragment) target).activity, 0);
                db.open();
                ((StrongsSearchFragment) target).results = db.searchStrongs(strongs, isOldTest);
                db.close();
                Activity activity = ((StrongsSearchFragment) target).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new BibleDataRunnable((StrongsSearchFragment) target, 0));
                }
                break;
            }
            case 4: {
                String strongs = (String) this.arg;
                boolean isOldTest = this.flag;

                final BibleReaderFragment db = new BibleReaderFragment(((BibleFragment) target).activity, 0);
                db.open();
                ((BibleFragment) target).strongsResults = db.searchStrongs(strongs, isOldTest);
                db.close();
                Activity activity = ((BibleFragment) target).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new BibleLoadTask((BibleFragment) target, 1));
                }
                break;
            }
        }
    }
}
