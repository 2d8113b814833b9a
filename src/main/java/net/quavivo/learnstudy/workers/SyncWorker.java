/*
 * Runs as a WorkManager background job that pulls server data into the local databases and then
 * uploads the local user data. doWork reads its options from the input Data, asks the server which
 * tables changed, runs SQL patch statements, and then fetches each table in an ordered list page
 * by page through fetchPage, passing every page to the matching DataImporter method; dictionary,
 * commentary and bible versions also trigger downloads of their full contents. Each fetch first
 * tries a zip variant of the URL, read by readZipEntry, and falls back to plain JSON from
 * fetchText. Progress goes to a notification and to the worker's progress Data through
 * reportProgress, and every failure ends in buildError, which closes the importer, cancels the
 * notification with id 198 and packs the error type and message. The context field is set at the
 * start of doWork, and buildError and reportProgress depend on it.
 */
package net.quavivo.learnstudy.workers;


import app.bible.db.BibleDatabase;
import app.bible.db.DatabaseHelper;
import app.bible.db.DataImporter;
import app.bible.db.LearningDatabase;
import app.bible.db.UserDataSync;

import app.commentary.AppUtils;
import app.commentary.CommentaryStore;

import app.model.AppConfig;
import app.model.AppSettings;
import app.model.ReaderSettings;
import app.model.DeviceRecord;
import app.model.DisplayPrefs;
import app.model.Resource;



import M3.ZipArchive;






import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.quavivo.learnstudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.time.DateUtils;
import app.util.LanguageUtils;
import app.util.FileUtils;

import app.util.AppLogger;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * A Worker whose single run performs a whole sync; WorkManager calls doWork on a background
 * thread, so the blocking network and database calls below are made directly on it.
 */
public class SyncWorker extends Worker {

    /**
     * Application context, assigned at the start of doWork; reportProgress, buildError and
     * postUserUpload all read it, so they cannot be used before doWork has set it.
     */
    public Context context;
    /**
     * Shared zip password: readZipEntry applies it to encrypted downloads, and postUserUpload
     * passes it to FileUtils.createZip for the upload archive.
     */
    public final String password = "ZIP_PASSWORD_PLACEHOLDER";

    /**
     * Only forwards to Worker; the context field stays unset until doWork fills it in.
     */
    public SyncWorker(
            Context context,
            WorkerParameters params){
        super(context, params);
    }

    /**
     * Returns success with RESULT holding the upload answer, or "{}" when a scheduled check finds
     * nothing to import, or failure with the keys built by buildError. The steps run in a fixed
     * order: read options, read the import log, resolve the API key and device, fetch the table
     * summary, decide whether to import, run patches, build the table list, import each table,
     * clean up and apply, save the log, upload, and finish.
     */
    @Override
    public final Result doWork(){

        // Set first because buildError and reportProgress use it, including on the failure paths
        // below.
        this.context = getApplicationContext();

        try {

            /* Processing parameters */
            Data inputData = getInputData();

            // An empty or missing from date is replaced below by the last import time.
            String fromDate = inputData.getString("SYNC_PARAMS_FROM_DATE");

            // Flags are read from the raw key-value map and checked with instanceof, so a missing
            // key or a value of another type keeps the default: onlyUserX false, immediate true,
            // isRegisterSync false.
            boolean onlyUserX = false;
            Object onlyUserTemp = inputData.getKeyValueMap().get("SYNC_PARAMS_ONLYUSERX");
            if(onlyUserTemp instanceof Boolean){
                onlyUserX = (boolean)onlyUserTemp;
            }

            boolean immediate = true;
            Object immediateTemp = inputData.getKeyValueMap().get("SYNC_PARAMS_IMMEDIATE");
            if(immediateTemp instanceof Boolean){ immediate = (boolean)immediateTemp; }

            // Base API address; resource.buildUrl combines it with the device code, device id, API
            // key and version number.
            String apiUri = inputData.getString("SYNC_PARAMS_API_URI");

            boolean isRegisterSync = false;
            Object isRegisterSyncTemp = inputData.getKeyValueMap().get("SYNC_PARAMS_IS_REGISTER_SYNC");
            if(isRegisterSyncTemp instanceof Boolean){ isRegisterSync = (boolean)isRegisterSyncTemp; }

            AppLogger.logRequest();

            // Read the time of the last import and the last update date
            DataImporter dataImporter = new DataImporter(context);
            // The importer's database is opened only long enough to read the import log time and
            // the stored last update date.
            dataImporter.openDatabase();
            // logTime is the last logged time for imports; it becomes the start date when none is
            // given and is parsed as yyyy-MM-dd HH:mm:ss in scheduled mode.
            String logTime = dataImporter.getLastLogDateTime("imports");
            String lastUpdateDate = dataImporter.getLastUpdateDate();
            dataImporter.closeDatabase();

            if ((fromDate == null) || (fromDate.isEmpty())){
                // Without a given from date, continue from the last import
                fromDate = logTime;
            }

            AppConfig config = new AppConfig(context);

            // A stored key wins; only an empty stored value falls back to the key bundled in the
            // string resources.
            String JsonAPIKey = config.findConfig("AppAPIKey").value;
            if (JsonAPIKey.equalsIgnoreCase("")) {
                JsonAPIKey = context.getResources().getString(R.string.json_api_key);
            }

            // The same VersionNumber key is read again below for the importer, so both uses get
            // the same value.
            String versionNumber = config.findConfig("VersionNumber").value;

            // Get the registered device
            UserDataSync ud = new UserDataSync(context);
            ud.reopen();
            // Only the first device record is used; an empty list makes get(0) throw, which the
            // outer catch turns into a worker_dowork failure.
            ArrayList<DeviceRecord> registeredDevice = ud.listUsers();
            ud.closeHelper();

            String DeviceCode = registeredDevice.get(0).serial;
            long deviceCodeId = registeredDevice.get(0).id;
            // The groupsUsers field serves as the device hash; when it is empty the users table is
            // appended to the import list and fetched from the earliest date.
            String deviceHash = registeredDevice.get(0).groupsUsers;

            Resource resource = new Resource(context);

            // Built with an empty first argument; the upload URL later calls buildUrl with "sync"
            // on top of sync_url instead.
            String api_products_url = resource.buildUrl( "", apiUri, DeviceCode, deviceCodeId, JsonAPIKey, versionNumber);

            // The sentinel date keeps the parsing and comparison below working when no update date
            // was stored, and it is older than any real timestamp.
            if (lastUpdateDate==null || lastUpdateDate.isEmpty()){
                lastUpdateDate = "1800-01-01 00:00:00";
            }

            // A second importer, separate from the one used above, holds the API details and stays
            // open across the table loop; buildError closes it on failure.
            final DataImporter im = new DataImporter(context);

            // The device id is stored on the importer as text, while the other API details are
            // copied as they are.
            im.apiUrl = api_products_url;
            im.apiKey = JsonAPIKey;
            im.deviceCode = DeviceCode;
            im.deviceCodeId = String.valueOf(deviceCodeId);
            im.versionNumber = config.findConfig("VersionNumber").value;
            im.openDatabase();

            // The progress maximum is 100 until the table count is known.
            reportProgress(context.getResources().getString(R.string.msg_checking_updates)+"...", 0, 100);

            // Url used for all further api requests
            String sync_url = api_products_url;

            ZipArchive zr;
            try {
                // Summary request of type sync_db from fromDate, page 1: its Data lists the
                // changed tables and its time stamp is compared below. Any failure, including bad
                // JSON, leaves zr null, which skips both the timestamp check and the table
                // discovery.
                zr = fetchPage(api_products_url, "sync_db", "", fromDate, 1, false);
            } catch (Exception e0) {
                e0.printStackTrace();
                zr = null;
            }

            // Scheduled runs, with immediate false, first decide whether an import is due;
            // immediate runs go straight to the import.
            if (!immediate){

                // In this mode all later requests go to the update check endpoint: the base URL
                // plus a path resource whose api.version token is replaced by the configured API
                // version, then passed through buildUrl like the products URL.
                String p = AppUtils.getBaseUrl(context)+context.getResources().getString(R.string.json_api_update_check);
                p = p.replaceAll("api.version",context.getResources().getString(R.string.json_api_version));
                sync_url = resource.buildUrl( "", p, DeviceCode, deviceCodeId, JsonAPIKey, versionNumber);

                SimpleDateFormat dateFormat;
                Date lastSyncDate;
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // A missing or badly formatted logTime throws here, and the run ends in the
                // generic worker_dowork failure.
                lastSyncDate = dateFormat.parse(logTime);

                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date lastUpdateRemoteServerDate = dateFormat.parse(lastUpdateDate);

                if (lastUpdateRemoteServerDate==null){
                    lastUpdateRemoteServerDate = lastSyncDate;
                }

                boolean doimport = false;

                // Import when the sync interval has passed since the last import
                Date today = new Date();
                // Whole days since the last import, truncated: 6 days and 23 hours counts as 6, so
                // with an interval of 7 no import is triggered by age alone, while 7 days or more
                // triggers one.
                long x = (today.getTime() - lastSyncDate.getTime());
                String syncInterval = context.getResources().getString(R.string.sync_interval_if_below_than_do_nothing);
                if (TimeUnit.DAYS.convert(x, TimeUnit.MILLISECONDS) >= Integer.parseInt(syncInterval)){
                    doimport = true;
                }

                // A stored server update date later than the last import also forces an import.
                if (lastUpdateRemoteServerDate.after(lastSyncDate)){
                    doimport = true;
                }

                // Import when the server data is newer than the last import
                if (zr!=null){
                    try {

                        // Errors in reading or parsing the server time stamp are caught and only
                        // leave doimport as it was.
                        String ApiDBVersion = zr.getTimeStamp();

                        if (!ApiDBVersion.isEmpty()){

                            Date ApiDBLastSyncDate = DateUtils.parseDate(ApiDBVersion);

                            if (ApiDBLastSyncDate.after(lastSyncDate)){
                                doimport = true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Nothing new: an empty import log entry with count 0 is still saved, and the
                // worker succeeds with RESULT "{}" without patching or uploading anything.
                if (!doimport){
                    ((NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(198);

                    if (!im.isDatabaseOpen()){
                        im.openDatabase();
                    }
                    im.saveImportLog("",0);

                    // Closing db
                    im.closeDatabase();

                    HashMap<String, Object> hm0 = new HashMap<>();
                    hm0.put("RESULT", "{}");
                    Data workData0 = new Data.Builder().putAll(hm0).build();
                    return Result.success(workData0);
                }

                // Once an import is due in scheduled mode, it always starts from the last import
                // time and covers all tables, whatever the input asked.
                fromDate = logTime;
                onlyUserX = false;
            }

            // Tables always imported, the tables reported by the server are added in front of them
            ArrayList<String> apiTablesImportFirstFixedSet = new ArrayList<>();
            // user_support is imported in every mode; the rest of the fixed list only when the run
            // is not limited to user tables.
            apiTablesImportFirstFixedSet.add("user_support");

            // The two -status entries act as anchors: series and resources from the server are
            // inserted just before them, so each main table is imported before its status table.
            if (!onlyUserX){
                apiTablesImportFirstFixedSet.add("bible_versions");
                apiTablesImportFirstFixedSet.add("dictionary_versions");
                apiTablesImportFirstFixedSet.add("commentary_versions");
                apiTablesImportFirstFixedSet.add("series-status");
                apiTablesImportFirstFixedSet.add("resources-status");
            }

            try {

                // The message comes from a string resource looked up by its numeric id rather than
                // an R constant.
                reportProgress(context.getResources().getString(2131886766)+"...", 0, 100);

                // Run the sql patch statements sent by the server
                DatabaseHelper dbBb = new DatabaseHelper(context);
                // Stays null if creating the database throws SQLException, which is ignored here.
                SQLiteDatabase db_ = null;
                try {
                    try {
                        // The database is created if needed and closed before a readable handle is
                        // taken for the patches.
                        dbBb.createDatabase();
                        dbBb.close();
                        db_ = dbBb.getReadableDatabase();
                    } catch (SQLException ignored) {
                    }

                    // Patches are always fetched from sync_url with type patch and no start date;
                    // an error reply fails the sync, and a Data value that is not a JSON array is
                    // logged and skipped by the catch below.
                    ZipArchive patchResult = fetchPage(sync_url, "patch", "", "", 1, false);

                    if (patchResult != null) {
                        if (patchResult.isError) {
                            return Result.failure(buildError(patchResult.errorType, patchResult.errorMessage, im));
                        }

                        String r = patchResult.data;
                        JSONArray q = new JSONArray(r);
                        for (int i = 0; i < q.length(); i++) {
                            try {
                                // Each array element is one SQL statement run as is; only
                                // JSONException is caught per element, so an SQL error escapes to
                                // the outer catch and fails the worker with worker_dowork.
                                db_.execSQL(q.get(i).toString());
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                } finally {
                    // Runs on every path, including the error return above.
                    dbBb.close();
                }

                // Add the tables reported by the server
                if (zr != null) {
                    try {
                        // An error reply on the summary fails the sync, even though a failed
                        // summary fetch was tolerated earlier.
                        if (zr.isError) {
                            return Result.failure(buildError(zr.errorType, zr.errorMessage, im));
                        }

                        // Each element must have TableName, TotalRecords and DateUpdated; the two
                        // reads whose values are unused still throw JSONException when a key is
                        // missing, which abandons the whole server list.
                        JSONArray tablesJson = new JSONArray(zr.data);
                        ArrayList<String> apiTables = new ArrayList<>();
                        for (int i = 0; i < tablesJson.length(); i++) {
                            JSONObject jsonObject = tablesJson.getJSONObject(i);
                            String tableName = jsonObject.getString("TableName");
                            tablesJson.getJSONObject(i).getLong("TotalRecords");
                            tablesJson.getJSONObject(i).getString("DateUpdated");
                            // Keeps only tables the importer has; lhs is always kept, and with
                            // onlyUserX any name not starting with "user", compared
                            // case-insensitively, is dropped, so users and user_notes pass while
                            // lhs and languages do not.
                            boolean addTable = im.hasTable(tableName);
                            if (tableName.equalsIgnoreCase("lhs")) {
                                addTable = true;
                            }
                            if (onlyUserX && (tableName.length() < 4 || !tableName.substring(0, 4).equalsIgnoreCase("user"))) {
                                addTable = false;
                            }
                            if (addTable) {
                                apiTables.add(tableName);
                            }
                        }

                        // Reversed so that repeated insertion at index 0 restores the server order
                        // at the front. Example: server [languages, series, resources, lhs] with
                        // the full fixed set gives [languages, config_app, user_support,
                        // bible_versions, dictionary_versions, commentary_versions, series,
                        // series-status, resources, resources-status].
                        Collections.reverse(apiTables);
                        for (String tableName : apiTables) {
                            int indexOf;
                            // series and resources go directly before their status entries only
                            // when those anchors exist, that is outside onlyUserX mode; every
                            // other table goes to the front.
                            if (!onlyUserX && tableName.equalsIgnoreCase("series")) {
                                indexOf = apiTablesImportFirstFixedSet.indexOf("series-status");
                            } else {
                                indexOf = 0;
                            }
                            if (!onlyUserX && tableName.equalsIgnoreCase("resources")) {
                                indexOf = apiTablesImportFirstFixedSet.indexOf("resources-status");
                            }
                            // The "lhs" table is imported as config_app
                            if (tableName.equalsIgnoreCase("lhs")) {
                                tableName = "config_app";
                            }
                            apiTablesImportFirstFixedSet.add(indexOf, tableName);
                        }

                        // The name resources_categories, with this exact spelling, is removed
                        // wherever it came from.
                        int indexOf = apiTablesImportFirstFixedSet.indexOf("resources_categories");
                        if (indexOf > -1) {
                            apiTablesImportFirstFixedSet.remove(indexOf);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

                // Count how many steps for the progress bar
                int tempOffset = apiTablesImportFirstFixedSet.size() + 7;
                // The progress maximum, tempOffset, is the list size plus 7, taken before users
                // may be appended here; with 10 tables it is 17. users is added at the end only
                // when the device hash is empty and the server did not already list it.
                if (deviceHash.isEmpty()){
                    if (!apiTablesImportFirstFixedSet.contains("users")){
                        apiTablesImportFirstFixedSet.add("users");
                    }
                }

                // Sum of the counts returned by the import methods, saved in the import log at the
                // end.
                int importResult = 0;

                int progressStep = 0;

                // Tables are processed strictly in list order; each gets a summary fetch, an
                // optional skip decision, then a fetch and an import per page, and progressStep
                // grows by one per table.
                for(String tableImport : apiTablesImportFirstFixedSet){

                    // Reopened at the start of each table in case an earlier step closed the
                    // importer's database.
                    if (!im.isDatabaseOpen()){
                        im.openDatabase();
                    }

                    try {

                        // if the users table was not synced before, sync it completely from 1800-01-01 00:00:00
                        String lLastUpdateDate;
                        // When the device hash is empty, only the users table is fetched from the
                        // earliest date; every other table uses fromDate.
                        if (deviceHash.isEmpty()){
                            if (tableImport.equalsIgnoreCase("users")){
                                lLastUpdateDate = "1800-01-01 00:00:00";
                            } else {
                                lLastUpdateDate = fromDate;
                            }
                        } else {
                            lLastUpdateDate = fromDate;
                        }

                        reportProgress(context.getResources().getString(R.string.msg_sync_importing) + " " + capitalizeWords(tableImport) + "...", progressStep, tempOffset);

                        // Summary request, with summary=true, for this table, used for
                        // TotalResults and PageCount; a null reply fails with download_json and an
                        // error reply fails with its own type.
                        zr = fetchPage(sync_url, tableImport, "", lLastUpdateDate, 1, true);

                        if (zr!=null){
                            if (zr.isError) {
                                return Result.failure(buildError(zr.errorType, zr.errorMessage, im));
                            }
                        } else {
                            return Result.failure(buildError("download_json", capitalizeWords(tableImport) + " download error", im));
                        }

                        boolean doParse = true;

                        // On a full sync skip tables that already hold all records
                        if (lLastUpdateDate.equals("1800-01-01 00:00:00")){

                            // Skip check on a full sync, where the start date is the earliest
                            // sentinel: names with a dash always parse; other tables are counted
                            // locally and skipped when they already hold at least the server's
                            // total, except users. Example: 500 local rows and 500 on the server
                            // skip, 480 local rows parse.
                            if (tableImport.contains("-")) {
                                doParse = true;
                            } else {

                                DatabaseHelper db = new DatabaseHelper(context);
                                SQLiteDatabase db_api = null;
                                int rowCount = 0;
                                try {
                                    db.createDatabase();
                                    db.close();
                                    db_api = db.getReadableDatabase();
                                } catch (SQLException ignored) {
                                }

                                // SQL Count
                                try {
                                    // The table name is concatenated straight into the query; an
                                    // unknown name or a null handle throws, is caught, and leaves
                                    // the count at 0, which means the table is parsed.
                                    String query = "SELECT COUNT(*) FROM " + tableImport;
                                    Cursor cur = db_api.rawQuery(query, null);
                                    cur.moveToFirst();
                                    rowCount = cur.getInt(0);
                                    cur.close();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                db.close();

                                if (rowCount>0){
                                    if (rowCount < zr.totalResults || tableImport.equalsIgnoreCase("users")) {
                                        doParse = true;
                                    } else {
                                        doParse = false;
                                    }
                                }
                            }

                        }

                        // The overrides apply in this order: config_app always parses, then zero
                        // results turns parsing off, also for config_app, and last the three
                        // version tables parse even when the server reports 0 results.
                        if (tableImport.equalsIgnoreCase("config_app")){
                            doParse = true;
                        }

                        if (zr.totalResults==0){
                            doParse = false;
                        }

                        // Version tables are fetched in a single page
                        if ((tableImport.equals("bible_versions")) || (tableImport.equals("dictionary_versions")) || (tableImport.equals("commentary_versions"))){
                            // A page count of 1 makes the loop below fetch only page 1 for the
                            // version tables.
                            zr.pageCount = 1;
                            doParse = true;
                        }

                        if (doParse){

                            // The loop bound rereads zr.pageCount after zr is replaced by each
                            // page reply, so it follows the page count of the latest page. A null
                            // page is skipped without failing.
                            for (int i = 1; i <= zr.pageCount; i++) {

                                String tablePagedOrAll = "all";

                                reportProgress(context.getResources().getString(R.string.msg_im_fetching_page_from_api) + " " + capitalizeWords(tableImport) + "...", progressStep, tempOffset);

                                // Pages are requested with subtype all and page number i, without
                                // the summary flag.
                                ZipArchive pageResult = fetchPage(sync_url, tableImport, tablePagedOrAll, lLastUpdateDate, i, false);

                                if (pageResult == null){
                                    continue;
                                }
                                zr = pageResult;
                                if (zr.isError) {
                                    return Result.failure(buildError(zr.errorType, zr.errorMessage, im));
                                }

                                // Reporting the current page of downloaded data
                                String s = "";
                                // The suffix appears on all but the last page: with 3 pages the
                                // messages show (1/3), (2/3) and then none.
                                if ((i!=zr.pageCount) && (zr.pageCount!=0)){
                                    s = " ("+i+"/"+zr.pageCount+")";
                                }

                                reportProgress(context.getResources().getString(2131886783) + " " + capitalizeWords(tableImport) + s, progressStep, tempOffset);

                                try {

                                    // Dispatch is a chain of separate case-insensitive tests, so a
                                    // table name that matches none of them is downloaded but not
                                    // imported; each import method's count is added to
                                    // importResult.
                                    if (tableImport.equalsIgnoreCase("authors") || tableImport.equalsIgnoreCase("publishers")) {
                                        importResult += im.importAuthorsOrPublishers(tableImport, zr.data, lLastUpdateDate);
                                    }

                                    if (tableImport.equalsIgnoreCase("plan_categories")) {
                                        importResult += im.importCategories(tableImport, zr.data, lLastUpdateDate);
                                    }

                                    if (tableImport.equalsIgnoreCase("resource_categories")) {
                                        importResult += im.importCategories(tableImport, zr.data, lLastUpdateDate);
                                    }

                                    if (tableImport.equalsIgnoreCase("plans")) {
                                        importResult += im.importPlans(zr.data, lLastUpdateDate);
                                    }

                                    if (tableImport.equalsIgnoreCase("plan_sessions")) {
                                        importResult += im.importPlanSessions(zr.data);
                                    }

                                    if (tableImport.equalsIgnoreCase("resources")) {
                                        importResult += im.importResources(zr.data, lLastUpdateDate);
                                    }

                                    if (tableImport.equalsIgnoreCase("media")) {
                                        importResult += im.importMedia(zr.data, lLastUpdateDate);
                                    }

                                    if (tableImport.equalsIgnoreCase("resources-status")) {
                                        importResult += im.importStatus("resources", zr.data);
                                    }

                                    if (tableImport.equalsIgnoreCase("languages")) { importResult += im.importLanguages(zr.data); }
                                    if (tableImport.equalsIgnoreCase("tests")) { importResult += im.importTests(zr.data); }
                                    if (tableImport.equalsIgnoreCase("test_questions")) { importResult += im.importTestQuestions(zr.data); }
                                    if (tableImport.equalsIgnoreCase("test_answers")) { importResult += im.importTestAnswers(zr.data); }
                                    if (tableImport.equalsIgnoreCase("test_categories")) { importResult += im.importTestCategories(zr.data); }
                                    if (tableImport.equalsIgnoreCase("tests_questions")) { importResult += im.importTestsQuestions(zr.data); }

                                    if (tableImport.equalsIgnoreCase("series")) {
                                        importResult += im.importSeries(zr.data, lLastUpdateDate);
                                    }

                                    if (tableImport.equalsIgnoreCase("series-status")) {
                                        importResult += im.importStatus("series", zr.data);
                                    }

                                    if (tableImport.equalsIgnoreCase("bible_daily")) { importResult += im.importBibleDaily(zr.data); }

                                    if (tableImport.equalsIgnoreCase("bible_cross_reference")) { importResult += im.importBibleCrossReferences(zr.data); }
                                    if (tableImport.equalsIgnoreCase("bible_books")) { importResult += im.importBibleBooks(zr.data); }
                                    if (tableImport.equalsIgnoreCase("bible_strongs")) { importResult += im.importBibleStrongs(zr.data); }
                                    if (tableImport.equalsIgnoreCase("bible_strongs_groups")) { importResult += im.importBibleStrongsGroups(zr.data); }
                                    if (tableImport.equalsIgnoreCase("config_app")) { importResult += im.importConfigApp(zr.data); }

                                    if (tableImport.equalsIgnoreCase("news")) { importResult += im.importNews( zr.data, lLastUpdateDate); }

                                    if (tableImport.equalsIgnoreCase("dictionary_licences")) { importResult += im.importDictionaryLicences( zr.data); }
                                    if (tableImport.equalsIgnoreCase("dictionary_versions")) {

                                        importResult += im.importDictionaryVersions(zr.data, lLastUpdateDate);

                                        ReaderSettings dictVersion;

                                        // Build list of dictionary versions to download the zip files
                                        LearningDatabase dictionaryDtbase = new LearningDatabase(context, 0);
                                        // The version list is read after importDictionaryVersions
                                        // has run for this page.
                                        dictionaryDtbase.reopen();
                                        ArrayList<ReaderSettings> dictionaryVersionList = dictionaryDtbase.getDictionaryVersions();
                                        dictionaryDtbase.close();

                                        // Ensures the importer's database is open before the
                                        // per-version imports below.
                                        if (!im.isDatabaseOpen()){
                                            im.openDatabase();
                                        }

                                        Iterator<ReaderSettings> it = dictionaryVersionList.iterator();

                                        while (it.hasNext()) {
                                            dictVersion = it.next();

                                            boolean isUpdate = false;
                                            if (dictVersion.totalDefinitions != dictVersion.downloadedDefinitions){
                                                isUpdate = (dictVersion.toDownload || dictVersion.mustDownload);
                                            }
                                            if ("1800-01-01 00:00:00".equals(lLastUpdateDate)) {
                                                if (dictVersion.id != 1 && dictVersion.toDownload){
                                                    isUpdate = true;
                                                }
                                            }

                                            if (isUpdate){

                                                long vId = dictVersion.id;

                                                if ("1800-01-01 00:00:00".equals(lLastUpdateDate)) {

                                                }

                                                String path;
                                                // Full-content URL: sync_url with type dictionary,
                                                // the version id and subtype all; the zip variant
                                                // adds zip=true to it.
                                                path = Uri.parse(sync_url).buildUpon()
                                                        .appendQueryParameter("type", "dictionary")
                                                        .appendQueryParameter("dictionaryVersionID", Long.toString(dictVersion.id))
                                                        .appendQueryParameter("subtype", "all")
                                                        .build().toString();

                                                File fZip = null;

                                                String json = "";

                                                try {

                                                    reportProgress(context.getResources().getString(R.string.msg_im_fetching_dictionary_zip_file) + " (" + dictVersion.version + ")...", progressStep, tempOffset);

                                                    // Try to download the zip file and read the json, otherwise request the plain json
                                                    try {

                                                        String pathZip;
                                                        pathZip = Uri.parse(path).buildUpon()
                                                            .appendQueryParameter("zip", "true")
                                                            .build().toString();

                                                        fZip = FileUtils.downloadFile(pathZip, ".zip");

                                                        reportProgress(context.getResources().getString(R.string.msg_im_fetching_dictionary_zip_text) + " (" + dictVersion.version + ")...", progressStep, tempOffset);

                                                        // Any failure in the zip download or reading leaves
                                                        // json empty, and the temporary zip is deleted
                                                        // either way; the plain request below then runs.
                                                        json = readZipEntry(fZip);

                                                    } catch (Exception e0) {
                                                        e0.printStackTrace();
                                                    } finally {
                                                        if (fZip != null && fZip.exists()) {
                                                            fZip.delete();
                                                        }
                                                    }


                                                    // If the plain request also returns nothing, this
                                                    // version is skipped without an error.
                                                    if (json.isEmpty()) {
                                                        json = fetchText(path);
                                                    }

                                                    if (!json.isEmpty()) {

                                                        JSONObject jsonObj0 = new JSONObject(json);
                                                        // Only the data field of the current page object is
                                                        // replaced, so its page count and time stamp stay
                                                        // those of the page reply.
                                                        zr.data = jsonObj0.getString("Data");

                                                        reportProgress(context.getResources().getString(2131886786) + " (" + dictVersion.version + ")...", progressStep, tempOffset);

                                                        // Import from text
                                                        importResult += im.importDictionary( vId, zr.data);

                                                    }

                                                } catch (JSONException e0) {
                                                    e0.printStackTrace();
                                                    // Bad JSON in a version download fails the whole
                                                    // sync with json_exception, and buildError closes
                                                    // the importer.
                                                    return Result.failure(buildError("json_exception", e0.getMessage(), im));
                                                }

                                            }
                                        }

                                    }
                                    if (tableImport.equalsIgnoreCase("commentary_licences")) { importResult += im.importCommentaryLicences( zr.data); }

                                    if (tableImport.equalsIgnoreCase("commentary_versions")) {

                                        importResult += im.importCommentaryVersions( zr.data);

                                        DisplayPrefs commenVersion;

                                        // Build list of commentary versions to download the zip files
                                        CommentaryStore commentaryDb = new CommentaryStore(context);
                                        commentaryDb.openDatabase();
                                        ArrayList<DisplayPrefs> commenVersionList = commentaryDb.getCommentaryVersions();
                                        commentaryDb.closeDatabase();

                                        // Ensures the importer's database is open before the
                                        // per-version imports below.
                                        if (!im.isDatabaseOpen()){
                                            im.openDatabase();
                                        }

                                        Iterator<DisplayPrefs> it = commenVersionList.iterator();

                                        while (it.hasNext()) {
                                            commenVersion = it.next();

                                            boolean isUpdate = false;
                                            // Commentary versions use only the count and flag
                                            // test; unlike dictionaries and bibles, a full sync
                                            // does not force extra downloads here.
                                            if (commenVersion.totalDefinitions != commenVersion.downloadedDefinitions){
                                                isUpdate = (commenVersion.toDownload || commenVersion.mustDownload);
                                            }

                                            if (isUpdate){

                                                long vId = commenVersion.id;

                                                String path;
                                                // Same zip-then-plain pattern as the dictionaries,
                                                // with type commentary and the commentary version
                                                // id.
                                                path = Uri.parse(sync_url).buildUpon()
                                                        .appendQueryParameter("type", "commentary")
                                                        .appendQueryParameter("commentaryVersionID", Long.toString(commenVersion.id))
                                                        .appendQueryParameter("subtype", "all")
                                                        .build().toString();

                                                File fZip = null;

                                                String json = "";

                                                try {

                                                    reportProgress(context.getResources().getString(R.string.msg_im_fetching_commentary_zip_file) + " (" + commenVersion.version + ")...", progressStep, tempOffset);

                                                    // Try to download the zip file and read the json, otherwise request the plain json
                                                    try {

                                                        String pathZip;
                                                        pathZip = Uri.parse(path).buildUpon()
                                                            .appendQueryParameter("zip", "true")
                                                            .build().toString();

                                                        fZip = FileUtils.downloadFile(pathZip, ".zip");

                                                        reportProgress(context.getResources().getString(R.string.msg_im_fetching_commentary_zip_text) + " (" + commenVersion.version + ")...", progressStep, tempOffset);

                                                        json = readZipEntry(fZip);

                                                    } catch (Exception e0) {
                                                        e0.printStackTrace();
                                                    } finally {
                                                        if (fZip != null && fZip.exists()) {
                                                            fZip.delete();
                                                        }
                                                    }


                                                    if (json.isEmpty()) {
                                                        json = fetchText(path);
                                                    }

                                                    if (!json.isEmpty()) {

                                                        JSONObject jsonObj0 = new JSONObject(json);
                                                        zr.data = jsonObj0.getString("Data");

                                                        reportProgress(context.getResources().getString(2131886785) + " (" + commenVersion.version + ")...", progressStep, tempOffset);

                                                        // Import from text
                                                        importResult += im.importCommentary( vId, zr.data);

                                                    }

                                                } catch (JSONException e0) {
                                                    e0.printStackTrace();
                                                    return Result.failure(buildError("json_exception", e0.getMessage(), im));
                                                }

                                            }
                                        }

                                    }
                                    if (tableImport.equalsIgnoreCase("bible_licences")) { importResult += im.importBibleLicences( zr.data); }
                                    if (tableImport.equalsIgnoreCase("bible_versions")) {

                                        importResult += im.importBibleVersions( zr.data,lLastUpdateDate);

                                        AppSettings bibleVersion;

                                        // Build list of bible versions to download the zip files
                                        BibleDatabase bibleDatabase = new BibleDatabase(context, 0);
                                        bibleDatabase.open();
                                        ArrayList<AppSettings> bibleVersionArrary = bibleDatabase.getVersions();
                                        bibleDatabase.close();

                                        // Ensures the importer's database is open before the
                                        // per-version imports below.
                                        if (!im.isDatabaseOpen()){
                                            im.openDatabase();
                                        }

                                        Iterator<AppSettings> it = bibleVersionArrary.iterator();

                                        while (it.hasNext()) {
                                            bibleVersion = it.next();

                                            boolean isUpdate = false;
                                            if (bibleVersion.totalVerses!=bibleVersion.downloadedVerses){
                                                isUpdate = (bibleVersion.toDownload || bibleVersion.mustDownload);
                                            }
                                            if ("1800-01-01 00:00:00".equals(lLastUpdateDate)) {
                                                if (!bibleVersion.name.equals("kjv") && bibleVersion.toDownload){
                                                    isUpdate = true;
                                                }
                                            }

                                            if (isUpdate){

                                                String path;
                                                // The parameter names are derived by replacing bible
                                                // with bb: the type becomes bb_verses and the
                                                // version parameter bb_version, which holds the
                                                // version name; show_refs is false.
                                                path = Uri.parse(sync_url).buildUpon()
                                                        .appendQueryParameter("type", "bible_verses".replaceAll("bible","bb").replaceAll("Bible","bb"))
                                                        .appendQueryParameter("bible_version".replaceAll("bible","bb").replaceAll("Bible","bb"), bibleVersion.name)
                                                        .appendQueryParameter("show_refs", "false")
                                                        .appendQueryParameter("subtype", "all")
                                                        .build().toString();

                                                File fZip = null;

                                                String json = "";

                                                try {

                                                    reportProgress(context.getResources().getString(R.string.msg_im_fetching_bible_version_zip_file) + " (" + bibleVersion.path + ")...", progressStep, tempOffset);

                                                    // Try to download the zip file and read the json, otherwise request the plain json
                                                    try {

                                                        String pathZip;
                                                        pathZip = Uri.parse(path).buildUpon()
                                                            .appendQueryParameter("zip", "true")
                                                            .build().toString();

                                                        fZip = FileUtils.downloadFile(pathZip, ".zip");

                                                        reportProgress(context.getResources().getString(R.string.msg_im_fetching_bible_version_zip_text) + " (" + bibleVersion.path + ")...", progressStep, tempOffset);

                                                        json = readZipEntry(fZip);

                                                    } catch (Exception e0) {
                                                        e0.printStackTrace();
                                                    } finally {
                                                        if (fZip != null && fZip.exists()) {
                                                            fZip.delete();
                                                        }
                                                    }


                                                    if (json.isEmpty()) {
                                                        json = fetchText(path);
                                                    }

                                                    if (!json.isEmpty()) {

                                                        JSONObject jsonObj0 = new JSONObject(json);
                                                        zr.data = jsonObj0.getString("Data");

                                                        reportProgress(context.getResources().getString(2131886784) + " (" + bibleVersion.path + ")...", progressStep, tempOffset);

                                                        // Import from text
                                                        importResult += im.importBibleVerses(zr.data, bibleVersion.name);

                                                    }

                                                } catch (JSONException e0) {
                                                    e0.printStackTrace();
                                                    return Result.failure(buildError("json_exception", e0.getMessage(), im));
                                                }

                                            }
                                        }

                                    }

                                    if (tableImport.equalsIgnoreCase("user_bookmarks")) { importResult += im.importUserBookmarks(zr.data); }
                                    if (tableImport.equalsIgnoreCase("user_favourites")) { importResult += im.importUserFavourites(zr.data); }
                                    if (tableImport.equalsIgnoreCase("user_notes")) { importResult += im.importUserNotes(zr.data); }
                                    if (tableImport.equalsIgnoreCase("user_plans")) { importResult += im.importUserPlans(zr.data); }
                                    if (tableImport.equalsIgnoreCase("user_plan_sessions")) { importResult += im.importUserPlanSessions(zr.data); }
                                    // The result of importUserDeletes is added and the sum is
                                    // narrowed back to int with a cast.
                                    if (tableImport.equalsIgnoreCase("user_deletes")) { importResult = (int) (importResult + im.importUserDeletes(zr.data)); }
                                    if (tableImport.equalsIgnoreCase("user_tests")) { importResult += im.importUserTests(zr.data); }
                                    if (tableImport.equalsIgnoreCase("user_languages")) { importResult += im.importUserLanguages(zr.data, lLastUpdateDate); }
                                    if (tableImport.equalsIgnoreCase("user_support")) { importResult += im.importUserSupport(zr.data); }
                                    if (tableImport.equalsIgnoreCase("user_sermons")) { importResult += im.importUserSermons(zr.data); }
                                    if (tableImport.equalsIgnoreCase("user_sermons_backups")) { importResult += im.importUserSermonsBackups(zr.data); }
                                    if (tableImport.equalsIgnoreCase("users")) { importResult += im.importUsers(zr.data); }

                                } catch (JSONException e0) {
                                    // A JSONException from any import method fails the sync with
                                    // the table's label appended to the message, e.g. "... (User
                                    // Notes)".
                                    return Result.failure(buildError("json_exception", e0.getMessage() + " (" + capitalizeWords(tableImport) + ")", im));
                                }

                            }

                        }


                    } catch (Exception e0) {
                        // Any other exception for this table fails the sync with json_exception
                        // and that exception's message.
                        return Result.failure(buildError("json_exception", e0.getMessage(), im));
                    }

                    // Only reached when the table finished without a failure return.
                    progressStep++;

                }

                // Ensures the importer's database is open for the post-import steps.
                if (!im.isDatabaseOpen()){
                    im.openDatabase();
                }

                try {
                    reportProgress(context.getResources().getString(2131886761)+"...", progressStep, tempOffset);
                    // A JSONException in this step or the next is logged and skipped, and
                    // progressStep then does not advance for that step.
                    im.cleanUpData();
                    progressStep++;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                try {
                    reportProgress(context.getResources().getString(2131886760)+"...", progressStep, tempOffset);
                    im.applyChanges();
                    progressStep++;
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                // Save the import log and close the db
                if (!im.isDatabaseOpen()){
                    im.openDatabase();
                }
                // zr is the last reply kept in the loop, so the logged time stamp comes from the
                // last table's last non-null page; the list is never empty because user_support is
                // always in it.
                im.saveImportLog(zr.timeStamp, importResult);
                im.closeDatabase();

                reportProgress(context.getResources().getString(2131886773)+"...", progressStep + 1, tempOffset);

                // Upload the local user data
                ud = new UserDataSync(context);
                ud.reopen();

                String json = ud.exportJson(true, new String[0]);
                // exportJson closed the database; the full export for the user data file needs it
                ud.reopen();
                ud.writeUserDataFile("");

                ud.closeHelper();

                // Upload URL built with "sync" as the first argument on top of sync_url.
                String p = resource.buildUrl( "sync", sync_url, DeviceCode, deviceCodeId, JsonAPIKey, versionNumber);
                // Progress jumps by 2 for the upload step, so after N tables with both post steps
                // it reports N+4 of N+7.
                progressStep += 2;
                reportProgress(context.getResources().getString(R.string.msg_sync_uploading) + "...", progressStep, tempOffset);

                String answer;

                // An empty export means nothing to upload: the server is not contacted and a fixed
                // success answer of type data_alreadysynced stands in as the reply.
                if (json.equals("")){
                    answer = "{\"result\":\"success\",\"type\":\"data_alreadysynced\",\"message\":\"\"}";
                } else {
                    // A failed upload throws a RuntimeException from postUserUpload, which the
                    // outer catch turns into a worker_dowork failure.
                    answer = postUserUpload(p, json);
                }

                try {
                    // Errors while updating file locations are only logged and do not fail the
                    // sync.
                    Resource.updateFileLocations(context);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                // Register syncs mark the user data as synced, with argument 0, only after the
                // upload has succeeded.
                if (isRegisterSync){
                    ud.reopen();
                    ud.markSynced(0);
                    ud.closeHelper();
                }

                reportProgress(context.getResources().getString(R.string.msg_sync_complete), progressStep, tempOffset);

                // Cancel the sync notification
                ((NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(198);

                HashMap<String, Object> hm = new HashMap<>();
                // RESULT carries the server's upload answer as raw text for the caller to parse.
                hm.put("RESULT", answer);
                Data workData = new Data.Builder().putAll(hm).build();
                return Result.success(workData);

            } catch (Exception e1) {
                e1.printStackTrace();
                // Rethrown so the Throwable catch below builds the single generic failure.
                throw e1;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // Passes no importer, so buildError only cancels the notification and packs the error;
            // the type is worker_dowork with the throwable's localized message, which may be null.
            return Result.failure(buildError("worker_dowork", e.getLocalizedMessage(), null));
        }

    }

    /**
     * Builds the failure data for every failure path: closes the given importer if there is one,
     * cancels the notification with id 198 and returns Data with RESULT_ERROR_TYPE and
     * RESULT_ERROR_MESSAGE. Needs the context field to be set.
     */
    public final Data buildError(String errorType, String message, DataImporter im){
        if (im!=null){
            im.closeDatabase();
        }
        // Cancel the sync notification
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(198);

        HashMap<String, Object> hm = new HashMap<>();
        hm.put("RESULT_ERROR_TYPE", errorType);
        hm.put("RESULT_ERROR_MESSAGE", message);
        Data workData = new Data.Builder().putAll(hm).build();
        return workData;
    }

    /**
     * Turns a table name into a label: underscores and dashes become spaces and each word's first
     * letter is upper-cased, e.g. user_plan_sessions gives User Plan Sessions and series-status
     * gives Series Status. An empty word, from an empty name, a leading separator or two
     * separators in a row, makes substring throw, so names must not contain them.
     */
    public static String capitalizeWords(String str){
        String words[] = str.replaceAll("_" ," ").replaceAll("-" ," ").split(" ");
        StringBuilder capitalizeWord = new StringBuilder();
        for(String w:words){
            String first = w.substring(0,1);
            String afterfirst = w.substring(1);
            capitalizeWord.append(first.toUpperCase()).append(afterfirst).append(" " );
        }
        return capitalizeWord.toString().trim();
    }

    /**
     * Plain GET returning the body as one string: lines are read as UTF-8 and joined without their
     * line breaks, which leaves JSON intact. A malformed URL or any IOException, including a
     * 30-second connect or read timeout, gives an empty string, which callers treat as no reply.
     */
    public static String fetchText(String mURL) {

        URL url = null;
        try {
            url = new URL(mURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }

        URLConnection urlConnection = null;
        try {

            urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(30 * 1000); // timeout for connection
            urlConnection.setReadTimeout(30 * 1000); // timeout for reading
            try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {

                int contentLength = urlConnection.getContentLength();
                int byteCount = 0;

                StringBuilder responseData = new StringBuilder();
                String inputLine = "";
                while ((inputLine = in.readLine()) != null) {
                    byteCount += inputLine.getBytes(StandardCharsets.UTF_8).length;
                    responseData.append(inputLine);

                }

                return responseData.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Fetches one API page and wraps it in a ZipArchive. Returns null when both the zip and the
     * plain request give nothing; an error reply, with result equal to error, gives isError with
     * the reply's message and type; otherwise TotalResults, PageCount, TimeStamp and Data are
     * copied, and a missing key throws JSONException to the caller. Page and DataFormat are read
     * but not stored.
     */
    public final ZipArchive fetchPage(String urlSource, String type, String subTypeId, String lastUpdateDate, int page, boolean summary2Display) throws JSONException {

        // Parameters are appended in this order and encoded by Uri.Builder; an empty subtype is
        // still sent as an empty value. Example: type news, subtype all and page 2 give
        // ...?date_from=<date>&type=news&subtype=all&page=2.
        Uri uri = Uri.parse(urlSource).buildUpon()
                .appendQueryParameter("date_from", lastUpdateDate)
                .appendQueryParameter("type", type)
                .appendQueryParameter("subtype", subTypeId)
                .appendQueryParameter("page", Integer.toString(page))
                .build();

        if (!subTypeId.isEmpty()){
            uri.buildUpon()
                    .appendQueryParameter("subtype", subTypeId)
                    .build();
        }

        // With the summary flag, summary=true is added after the other parameters.
        String url = (summary2Display ? uri.buildUpon().appendQueryParameter("summary", "true").build() : uri).toString();

        String json = "";

        File fZip = null;

        // Try to download the zip file and read the json, otherwise request the plain json
        try {

            String pathZip;
            pathZip = Uri.parse(url).buildUpon()
                    .appendQueryParameter("zip", "true")
                    .build().toString();

            fZip = FileUtils.downloadFile(pathZip, ".zip");

            // Any failure here, such as an empty or unreadable archive, is logged and the plain
            // URL is tried next; the temporary file is deleted in every case.
            json = readZipEntry(fZip);

        } catch (Exception e0) {
            e0.printStackTrace();
            json = "";
        } finally {
            if (fZip != null && fZip.exists()) {
                fZip.delete();
            }
        }

        // The plain request is the fallback only when the zip path produced no text.
        if (json.isEmpty()){
            json = fetchText(url);
        }

        JSONObject jsonObj;
        ZipArchive ziRe = null;

        if (!json.isEmpty()){

            jsonObj = new JSONObject(json);

            if (jsonObj.has("result") && jsonObj.getString("result").equalsIgnoreCase("error")) {
                String message = jsonObj.getString("message");
                String type0 = jsonObj.getString("type");
                ziRe = new ZipArchive();
                ziRe.isError = true;
                ziRe.errorMessage = message;
                ziRe.errorType = type0;

            } else {

                long totalResults = jsonObj.getLong("TotalResults");
                int pageCount = jsonObj.getInt("PageCount");
                int page0 = jsonObj.getInt("Page");
                String timeStamp = jsonObj.getString("TimeStamp");
                String dataFormat = jsonObj.getString("DataFormat");
                String data = jsonObj.getString("Data");

                ziRe = new ZipArchive();
                ziRe.isError = false;
                ziRe.totalResults = totalResults;
                ziRe.pageCount = pageCount;
                ziRe.timeStamp = timeStamp;
                ziRe.data = data;

            }

        }

        // Null tells callers that neither request returned anything.
        return ziRe;

    }

    // Reads the first entry of the zip file as text
    public final String readZipEntry(File zipFile) throws IOException {

        // The archive is opened without a password, and the shared password is set only when it
        // reports encryption. Only the first entry is read; an archive with no entries throws
        // IndexOutOfBoundsException, which callers catch and answer with the plain request.
        try (ZipFile zp = new ZipFile(zipFile, null)) {
            zp.setRunInThread(true);
            if (zp.isEncrypted()){
                zp.setPassword(password.toCharArray());
            }

            FileHeader fileHeader = zp.getFileHeaders().get(0);

            try (ZipInputStream inputStreamZip = zp.getInputStream(fileHeader)) {

                // The uncompressed size only sets the buffer's starting capacity; the stream is
                // read to its end in 4096-byte chunks whatever that size says.
                int lengthOfFile = (int) fileHeader.getUncompressedSize();

                ByteArrayOutputStream zoutput = new ByteArrayOutputStream(lengthOfFile);
                byte data[] = new byte[4096];
                int count;

                while ((count = inputStreamZip.read(data, 0, 4096)) != -1) {
                    zoutput.write(data, 0, count);
                }

                // ByteArrayOutputStream.toString without an argument decodes with the platform
                // default charset.
                String content = zoutput.toString();

                zoutput.close();

                return content;
            }
        }

    }

    /**
     * Sends the same message to a notification through LanguageUtils and to the worker's progress
     * Data under PROGRESS_MESSAGE, PROGRESS_VALUE and PROGRESS_VALUE_MAX. Exceptions are logged
     * and swallowed, so a progress failure never stops the sync.
     */
    public final void reportProgress(String message, int progress, int progressMax) {
        try {
            /*show in notification*/
            LanguageUtils.showNotification(context.getString(R.string.app_name), context.getString(R.string.app_name_s), message, context.getString(R.string.processing_in_the_background), context);

            HashMap<String, Object> hm = new HashMap<>();
            hm.put("PROGRESS_MESSAGE", message);
            hm.put("PROGRESS_VALUE", progress);
            hm.put("PROGRESS_VALUE_MAX", progressMax);

            Data progressData = new Data.Builder().putAll(hm).build();

            // Publish the progress through the worker's progress updater
            setProgressAsync(progressData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Zips the user data and posts it base64 encoded
    public final String postUserUpload(String postUrl, String fileName){
        // The JSON export passed in as fileName goes to FileUtils.createZip with the files
        // directory and the shared password; the resulting file is read whole and sent base64
        // encoded in a form body.
        HttpURLConnection connection = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            URL url = new URL(postUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            File uFile = FileUtils.createZip(fileName, context.getFilesDir().getPath() + File.separator, password);

            /* Instantiate the buffer */
            FileInputStream in = new FileInputStream(uFile);
            // The buffer is sized from the file length, so the zip must fit in an int-sized array.
            byte[] buffer = new byte[(int) uFile.length()];

            /* Read the file from the data stream */
            try {
                in.read(buffer, 0, buffer.length);
            } finally {
                in.close();
            }

            // Base64.DEFAULT inserts line breaks, and URLEncoder turns those breaks and the + and
            // / characters into percent escapes for the form body.
            String encodedString = Base64.encodeToString(buffer, Base64.DEFAULT);
            // Send data
            OutputStream os = new DataOutputStream(connection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));

            // Form fields: data_type zip, fixed zip and content file names, and the encoded data.
            String data = "data_type=zip&zip_file_name=user_upload.zip&zip_content_file_name=user_upload.json&data=" + URLEncoder.encode(encodedString, "UTF-8");

            writer.write(data);
            writer.close();
            os.close();
            // Read the response
            InputStream inputStream = connection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream);
            // The response is read one char at a time with the default charset and returned whole.
            int data0 = reader.read();
            while (data0 != -1) {
                jsonResults.append((char) data0);
                data0 = reader.read();
            }

            // The temporary zip is deleted only after a successful exchange.
            uFile.delete();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed upload fails the sync, with the cause's message.
            throw new RuntimeException(e.getLocalizedMessage(), e);
        } finally {
            if(connection != null){
                connection.disconnect();
            }
        }
        return jsonResults.toString();
    }

}
