/*
 * Gathers app, database, device, storage and preference details into one JSON report, and stores a
 * support ticket with that report as a new local user_support row. buildReport opens and closes
 * several data sources in turn: the user store (first user and a row count per table), the Bible
 * database (downloaded versions) and the importer (last import and export times), then adds Build
 * fields. saveTicket copies the public ticket fields, calls buildReport and inserts the row under
 * a fresh negative ThreadEntryID. Most failures are printed or swallowed, so the report can come
 * back with empty parts instead of failing.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.BibleDatabase;
import app.bible.db.DatabaseHelper;
import app.bible.db.DataImporter;
import app.bible.db.UserDataSync;
import app.commentary.AppUtils;
import app.util.LanguageUtils;

public final class DiagnosticsReport {

    // user support
    public Context context;
    public long id;
    /**
     * A value of 0 makes saveTicket use the newly allocated ThreadEntryID as the TicketID.
     */
    public long ticketId;
    public long ticketNumber;
    public String subject;
    public long topicId;
    public String topicName;
    public long statusId;
    public String statusState;
    public String closed;
    public String created;
    public String reopened;
    public long staffId;
    public String body;
    public String poster;
    public String lastSyncedDate;
    public String serialNumber;

    /**
     * Both methods use this context to open databases and read the default shared preferences.
     */
    public DiagnosticsReport(Context context) {
        super();
        this.context = context;
    }

    public final String buildReport() {
        JSONObject appValues = new JSONObject();
        JSONObject dbValues = new JSONObject();
        JSONObject deviceValues = new JSONObject();
        JSONArray externalStorageDiagnostics = new JSONArray();
        JSONObject sharedPrefsDiagnostics = new JSONObject();
        JSONObject report = new JSONObject();

        AppConfig dbHelperAppConfig = new AppConfig(this.context);

        // With no users stored, a blank record with id 0 stands in, so the user line reads "0:  "
        // and the serial is empty.
        DeviceRecord userData = null;
        UserDataSync dbHelperUserData = new UserDataSync(this.context);
        // The user store is reopened here because its database handle is also used below for the
        // table queries; closeHelper runs only after both of them.
        dbHelperUserData.reopen();
        ArrayList userList = dbHelperUserData.listUsers();
        if (!userList.isEmpty()) {
            userData = (DeviceRecord) userList.get(0);
        } else {
            userData = new DeviceRecord();
            userData.id = 0;
            userData.serial = "";
            userData.firstName = "";
            userData.lastName = "";
            userData.email = "";
            userData.dateAdded = "";
        }

        try {

            // If this throws, the empty array created above stays in the report.
            externalStorageDiagnostics = dbHelperAppConfig.getStorageDiagnostics();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Puts every entry of the default shared preferences into the report under its own key.
        sharedPrefsDiagnostics = new JSONObject(
                PreferenceManager.getDefaultSharedPreferences(this.context).getAll()
        );

        // get info about app
        String appName = dbHelperAppConfig.findConfig("AppName").value;
        String versionNumber = dbHelperAppConfig.findConfig("VersionNumber").value;
        // Joins the first user's dateAdded with the VersionDate config value, for example "a / b".
        String versionInstalled = userData.dateAdded + " / " +
                dbHelperAppConfig.findConfig("VersionDate").value;
        String userName = userData.id + ": " +
                userData.firstName + " " + userData.lastName;
        String serialNumber = userData.serial;
        // Only LHSKey is checked for null; when no such config exists, an empty string is
        // reported.
        String licenseKey = (dbHelperAppConfig.findConfig("LHSKey") != null ) ? dbHelperAppConfig.findConfig("LHSKey").value : "";

        // This is a fixed string and is not read from the open database.
        String databaseVersion = Integer.toString(27);
        String databaseFile = DatabaseHelper.mainPath;

        // get database summary
        JSONArray databaseSummary = new JSONArray();
        // sqlite_master lists every table in the user store's database, so the summary below
        // covers all of them.
        String sql = "SELECT name as TableName FROM sqlite_master WHERE type='table'";
        String tableNames = "";
        Cursor c = null;
        try {
            c = ((SQLiteDatabase) dbHelperUserData.database).rawQuery(sql,null);

            if(c.moveToFirst()){
                do {
                    String tableName = c.getString(c.getColumnIndex("TableName"));
                    // android_metadata and sqlite_sequence are internal tables, so they are left
                    // out of the counts.
                    if (!tableName.equalsIgnoreCase("android_metadata")
                            && !tableName.equalsIgnoreCase("sqlite_sequence")) {
                        // Builds one COUNT query per table and chains them with UNION. For tables
                        // notes and users this gives "SELECT COUNT(*) as Total, 'notes' as
                        // TableName FROM notes UNION SELECT COUNT(*) as Total, 'users' as
                        // TableName FROM users UNION ".
                        tableNames += "SELECT COUNT(*) as Total, '" + tableName + "' as TableName FROM " + tableName + " UNION ";
                    }
                }
                while(c.moveToNext());
            }
        }
        catch (Exception e){}
        finally {
            if(c != null)
                try {
                    c.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
        }

        // Drops the trailing " UNION " (seven characters), so the chain ends with the last table's
        // query.
        tableNames = tableNames.substring(0,tableNames.length() - 7).trim();
        sql = tableNames;
        try {
            // The query returns one row per table. UNION cannot merge rows from two tables because
            // each row carries its own TableName.
            c = ((SQLiteDatabase) dbHelperUserData.database).rawQuery(sql,null);

            if(c.moveToFirst()){
                do {
                    JSONObject row = new JSONObject();
                    row.put("TableName", c.getString(c.getColumnIndex("TableName")));
                    row.put("Rows", c.getLong(c.getColumnIndex("Total")));
                    databaseSummary.put(row);
                }
                while(c.moveToNext());
            }
        }
        catch (Exception e){}
        finally {
            if(c != null)
                try {
                    c.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
        }

        // be sure to close the last connection
        dbHelperUserData.closeHelper();

        // get downloaded bible versions
        JSONArray bibleVersions = new JSONArray();
        // The versions are read with their own open and close, before the importer's database is
        // opened.
        BibleDatabase bibleDatabase = new BibleDatabase(this.context, 0);
        bibleDatabase.open();
        ArrayList bibleVersionList = new ArrayList();
        try {
            // If reading fails, the empty list stays and the report shows no Bible versions.
            bibleVersionList = bibleDatabase.getVersions();
        } catch (Exception e) {}
        bibleDatabase.close();
        AppSettings bibleVersion;
        JSONObject bibleVersionItem;
        Iterator it = bibleVersionList.iterator();
        while (it.hasNext()) {
            bibleVersionItem = new JSONObject();
            bibleVersion = (AppSettings) it.next();
            try {
                // Maps AppSettings fields to report keys: name becomes BibleVersionID and path
                // becomes Version.
                bibleVersionItem.put("BibleVersionID", bibleVersion.name);
                bibleVersionItem.put("TotalVerses", bibleVersion.totalVerses);
                bibleVersionItem.put("DownloadedVerses", bibleVersion.downloadedVerses);
                bibleVersionItem.put("Version", bibleVersion.path);
                bibleVersions.put(bibleVersionItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // first, initialize our existing helper to open the database
        DataImporter dbHelperImporter = new DataImporter(this.context);
        dbHelperImporter.openDatabase();
        // Reads the latest log time for the "imports" log and for the "exports" log; the two times
        // are also joined into the LastSynced text.
        String dateLastImport = dbHelperImporter.getLastLogDateTime("imports");
        String dateLastExport = dbHelperImporter.getLastLogDateTime("exports");
        dbHelperImporter.closeDatabase();
        String syncDBSummary = "Import: " + dateLastImport + " Export: " + dateLastExport;

        // get device hardware
        String buildModel = Build.MODEL;
        String buildBrand = Build.BRAND;
        String buildDevice = Build.DEVICE;
        String buildHardware = Build.HARDWARE;
        String buildManufacturer = Build.MANUFACTURER;
        String buildProduct = Build.PRODUCT;
        // The serial comes from LanguageUtils, not from Build.
        String buildSerial = LanguageUtils.getDeviceSerial();
        String buildID = Build.ID;
        String buildDisplay = Build.DISPLAY;
        String buildFingerprint = Build.FINGERPRINT;
        String buildUser = Build.USER;

        // assign values to app block
        try {
            appValues.put("AppName", appName);
            // The app version string is fixed in code, while AppVersionNumber comes from config.
            appValues.put("AppVersion", "3.0.0.0 (Code: 101)");
            appValues.put("AppVersionNumber", versionNumber);
            appValues.put("AppInstalledVersionDate", versionInstalled);
            appValues.put("UserName", userName);
            appValues.put("Serial", serialNumber);
            appValues.put("LHSKey", licenseKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // assign values to database block
        try {
            dbValues.put("DatabaseVersion", databaseVersion);
            dbValues.put("DatabaseName", "main.db");
            dbValues.put("DateLastImport", dateLastImport);
            dbValues.put("DateLastExport", dateLastExport);
            dbValues.put("LastSynced", syncDBSummary);
            dbValues.put("DatabaseSummary", databaseSummary);
            dbValues.put("BibleVersions", bibleVersions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // assign values to device block
        try {
            deviceValues.put("BuildModel", buildModel);
            deviceValues.put("BuildBrand", buildBrand);
            deviceValues.put("BuildDevice", buildDevice);
            deviceValues.put("BuildHardware", buildHardware);
            deviceValues.put("BuildHost", Build.HOST);
            deviceValues.put("BuildManufacturer", buildManufacturer);
            deviceValues.put("BuildProduct", buildProduct);
            deviceValues.put("BuildSerial", buildSerial);
            deviceValues.put("BuildID", buildID);
            deviceValues.put("BuildDisplay", buildDisplay);
            deviceValues.put("BuildFingerprint", buildFingerprint);
            deviceValues.put("BuildUser", buildUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // build the report root
        try {
            // The report root has five keys: App, Database, Device, EmulatedStorageFileDiagnostics
            // and SharedPrefsDiagnostics.
            report.put("App", appValues);
            report.put("Database", dbValues);
            report.put("Device", deviceValues);
            report.put("EmulatedStorageFileDiagnostics", externalStorageDiagnostics);
            report.put("SharedPrefsDiagnostics", sharedPrefsDiagnostics);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return report.toString();

    }

    /**
     * Saves the current field values plus a new diagnostics report as one unsynced user_support
     * row under a new negative ThreadEntryID. The row is always inserted, never updated.
     */
    public final void saveTicket() {

        DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(this.context);
        SQLiteDatabase db = null;
        try {
            // Opens and closes the helper's database, then takes a handle from
            // getReadableDatabase, which the queries and the insert below use.
            bibleDatabaseHelper.openDatabase();
            bibleDatabaseHelper.close();
            db = bibleDatabaseHelper.getReadableDatabase();
        } catch (SQLException e) {
        }
        ContentValues cv = new ContentValues();

        String selectMax;
        long largestLocalUniqueId = 0, prevThreadEntryID,
                prevTicketID = this.ticketId, prevTicketNumber = this.ticketNumber;
        String prevSubject = this.subject;
        long prevTopicID = this.topicId;
        String prevTopicName = this.topicName;
        long prevStatusID = this.statusId;
        // buildReport runs in full here and opens its own databases before the ID queries below.
        String prevStatusState = this.statusState, prevClosed = this.closed, prevCreated = this.created, prevReopened = this.reopened, prevBody = this.body, prevPoster = this.poster, prevDiagnostics = this.buildReport();

        long smallestLocalUniqueId = 0;
        try {
            selectMax = "SELECT MIN(ThreadEntryID) as MinTotalRows FROM user_support";
            SQLiteStatement stmtCount = db.compileStatement(selectMax);
            // Any failure in these two queries leaves the value at 0.
            smallestLocalUniqueId = stmtCount.simpleQueryForLong();
            selectMax = "SELECT MAX(ThreadEntryID) as MaxTotalRows FROM user_support";
            stmtCount = db.compileStatement(selectMax);
            largestLocalUniqueId = stmtCount.simpleQueryForLong();
        } catch (Exception e) {
        }

        // Allocates an ID below every existing one. If the smallest is -3, the new ID is -4; if
        // the smallest is not negative and the largest is 12, it is -13; if both stay 0, it is -1.
        prevThreadEntryID = smallestLocalUniqueId < 0 ? (smallestLocalUniqueId - 1) : (-largestLocalUniqueId + -1);
        // A ticket with no ID yet shares the new entry's ID, for example -13.
        prevTicketID = (prevTicketID == 0) ? prevThreadEntryID : prevTicketID;

        cv.put("ThreadEntryID", prevThreadEntryID);
        cv.put("TicketID", prevTicketID);
        cv.put("TicketNumber", prevTicketNumber);
        cv.put("TicketSubject", AppUtils.toDbValue(prevSubject));
        cv.put("TopicID", prevTopicID);
        cv.put("TopicName", AppUtils.toDbValue(prevTopicName));
        cv.put("StatusID", prevStatusID);
        cv.put("StatusState", AppUtils.toDbValue(prevStatusState));
        cv.put("Closed", prevClosed);
        cv.put("Created", prevCreated);
        cv.put("Reopened", prevReopened);
        // StaffID is always stored as 0, whatever the staffId field holds.
        cv.put("StaffID", 0);
        cv.put("Body", AppUtils.toDbValue(prevBody));
        cv.put("Poster", AppUtils.toDbValue(prevPoster));
        cv.put("Diagnostics", AppUtils.toDbValue(prevDiagnostics));
        // Synced 0 marks the row as not yet synced.
        cv.put("Synced", 0);
        db.insert("user_support", null, cv);

        bibleDatabaseHelper.close();


    }

    /**
     * This constructor leaves context null.
     */
    public DiagnosticsReport() {
    }

}
