package app.bible.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.BrowserConnectCallback;
import app.model.BrowserHelper;
import app.ui.PlaybackCallbacks;
import app.ui.PlayerFragment;

import net.quavivo.learnstudy.services.MusicService;
import net.quavivo.learnstudy.workers.SyncWorker;

/**
 * Writes the rows the sync server sends into main.db. Each importX takes one page of rows, a JSON
 * array of objects keyed by column name, and returns how many it stored. A row already present
 * (same primary key) gets only the columns sent, so local columns such as Downloaded or
 * FileDeviceLocation keep their values; user rows from the server are stored as synced.
 */
public final class DataImporter {
    public Context context;
    /**
     * Built only by the Context constructor; with the PlayerFragment constructor helper and db
     * stay null, so the database methods need an instance from the first constructor.
     */
    public DatabaseHelper helper;
    /**
     * Null until openDatabase succeeds and again after closeDatabase; isDatabaseOpen checks both
     * this and isOpen.
     */
    public SQLiteDatabase db;
    // Set by SyncWorker for the requests of this sync.
    public String apiUrl;
    public String apiKey;
    public String deviceCode;
    public String deviceCodeId;
    public String versionNumber;
    // Media-browser role (PlayerFragment): the MediaBrowserCompat (mediaBrowser) connected to
    // MusicService (serviceClass), its MediaControllerCompat (mediaController), and the controller
    // callbacks (controllerCallbacks).
    public Object controllerCallbacks;
    public Object mediaController;
    public Object mediaBrowser;
    /**
     * The single PlaybackCallbacks (kind 1) bound to this instance, kept apart from the
     * controllerCallbacks list.
     */
    public Object controllerCallback;
    /**
     * BrowserConnectCallback and BrowserHelper both receive this instance, so they reach the other
     * media fields through it.
     */
    public Object connectionCallback;
    public Object serviceClass;
    public Object playerFragment;
    public Object subscriptionCallback;

    public DataImporter(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Media role only: helper, db and the sync fields are left unset.
     */
    public DataImporter(PlayerFragment fragment, Context context) {
        this.context = context;
        this.playerFragment = fragment;
        this.serviceClass = MusicService.class;
        this.controllerCallbacks = new ArrayList<MediaControllerCompat.Callback>();
        this.connectionCallback = new BrowserConnectCallback(this);
        this.controllerCallback = new PlaybackCallbacks(1, this);
        this.subscriptionCallback = new BrowserHelper(this);
    }

    /**
     * The helper is closed after createDatabase so getWritableDatabase opens a fresh connection on
     * the file as createDatabase left it. An SQLException is swallowed and db keeps its previous
     * value (null on a first call), which callers can see through isDatabaseOpen.
     */
    public void openDatabase() {
        try {
            helper.createDatabase();
            helper.close();
            db = helper.getWritableDatabase();
        } catch (SQLException ignored) {
        }
    }

    /**
     * Closing the helper closes the connection it handed out; clearing db makes isDatabaseOpen
     * report false.
     */
    public void closeDatabase() {
        helper.close();
        db = null;
    }

    public boolean isDatabaseOpen() {
        return db != null && db.isOpen();
    }

    public boolean hasTable(String table) {
        // The name is bound as a parameter, and type = 'table' excludes views and indexes of the
        // same name.
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table}) > 0;
    }

    /**
     * The DateAdded of the newest log_imports ("imports") or log_exports row, or
     * "1800-01-01 00:00:00" when there is none.
     */
    public String getLastLogDateTime(String log) {
        // Any other value, including null, reads log_imports, since equalsIgnoreCase(null) is
        // false.
        String table = "exports".equalsIgnoreCase(log) ? "log_exports" : "log_imports";
        // Ordering is by text; with the yyyy-MM-dd HH:mm:ss form saveImportLog writes, text order
        // matches time order.
        try (Cursor cursor = db.rawQuery("SELECT DateAdded FROM " + table + " ORDER BY DateAdded DESC LIMIT 1", null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This fallback sorts before any date in that form, so it acts as "no log yet".
        return "1800-01-01 00:00:00";
    }

    // The newest DateUpdated of the server's resources held here.
    public String getLastUpdateDate() {
        // MAX yields one row with NULL on an empty table, which the null check turns into the
        // fallback.
        try (Cursor cursor = db.rawQuery("SELECT MAX(DateUpdated) FROM resources", null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1800-01-01 00:00:00";
    }

    // An empty timeStamp logs the import at the current date-time.
    public void saveImportLog(String timeStamp, int count) {
        if (timeStamp == null || timeStamp.isEmpty()) {
            // Locale.US keeps the digits ASCII whatever the device language.
            timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
        ContentValues values = new ContentValues();
        // For example a count of 42 stores "42 records imported".
        values.put("Description", count + " records imported");
        values.put("DateAdded", timeStamp);
        db.insert("log_imports", null, values);
    }

    /**
     * Stores each row in table: rows whose primary key exists are updated with the columns sent,
     * the others inserted. Keys that are not columns of table are skipped, and text sent for a
     * BLOB column is Base64-decoded. With onlyUpdate, unknown rows are skipped.
     */
    private int importRows(String table, String data, boolean onlyUpdate) throws JSONException {
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> blobs = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) {
                String name = info.getString(info.getColumnIndex("name"));
                // Names are lower-cased for matching JSON keys in any case, while keys keeps the
                // table's spelling, which the WHERE clause and the optString lookup use.
                columns.add(name.toLowerCase());
                String type = info.getString(info.getColumnIndex("type"));
                if (type != null && type.toUpperCase().contains("BLOB")) blobs.add(name.toLowerCase());
                if (info.getInt(info.getColumnIndex("pk")) > 0) keys.add(name);
            }
        }
        if (columns.isEmpty()) return 0;

        JSONArray rows = new JSONArray(data);
        int count = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                String key = it.next();
                // The value is stored under the key as sent; SQLite column names ignore case, so
                // "downloaded" still writes Downloaded.
                if (!columns.contains(key.toLowerCase())) continue;
                Object value = row.get(key);
                // JSON null becomes SQL NULL rather than the text "null" that toString would give.
                if (value == JSONObject.NULL) {
                    values.putNull(key);
                } else if (blobs.contains(key.toLowerCase()) && value instanceof String) {
                    try {
                        // For example "AQID" decodes to the three bytes 1, 2, 3; text that is not
                        // valid Base64 throws IllegalArgumentException and is stored as text
                        // instead.
                        values.put(key, Base64.decode((String) value, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                        values.put(key, (String) value);
                    }
                } else {
                    // Numbers go as text, e.g. 12.5 as "12.5"; SQLite's column affinity turns
                    // numeric text back into numbers for INTEGER or REAL columns.
                    values.put(key, value.toString());
                }
            }
            // This overrides any Synced value the row carried, and only for users and user_ tables
            // that have such a column.
            if (table.equals("users") || table.startsWith("user_")) {
                if (columns.contains("synced")) values.put("Synced", -1);
            }

            String where = null;
            // With two key columns, e.g. PlanID and SessionID, where becomes "PlanID = ? AND
            // SessionID = ?" with args in the same order.
            String[] args = new String[keys.size()];
            for (int k = 0; k < keys.size(); k++) {
                String key = keys.get(k);
                String value = row.optString(key, null);
                // A key column absent from the row leaves where null, so the row is only inserted,
                // or skipped with onlyUpdate; a table with no primary key also never gets a WHERE.
                if (value == null) {
                    where = null;
                    break;
                }
                where = (where == null ? "" : where + " AND ") + key + " = ?";
                args[k] = value;
            }
            long stored = 0;
            // update returns the number of rows changed, 0 when no row matches the key.
            if (where != null) stored = db.update(table, values, where, args);
            // insert returns -1 on failure, such as a constraint violation, which counts as not
            // stored; with onlyUpdate unmatched rows are never inserted.
            if (stored == 0 && !onlyUpdate) stored = db.insert(table, null, values) == -1 ? 0 : 1;
            // Each JSON row adds at most one, however many rows the update touched.
            count += stored > 0 ? 1 : 0;
        }
        return count;
    }

    public int importAuthorsOrPublishers(String table, String data, String lastUpdateDate) throws JSONException {
        return importRows(table, data, false);
    }

    public int importCategories(String table, String data, String lastUpdateDate) throws JSONException {
        return importRows(table, data, false);
    }

    public int importPlans(String data, String lastUpdateDate) throws JSONException {
        return importRows("plans", data, false);
    }

    public int importPlanSessions(String data) throws JSONException {
        return importRows("plan_sessions", data, false);
    }

    /**
     * The resources' category links (SyncWorker imports no resources_categories of its own) are
     * fetched from the server with them, page by page, as the readers find a resource through its
     * category; cleanUpData drops the links of resources not held.
     */
    public int importResources(String data, String lastUpdateDate) throws JSONException {
        // The returned count covers the resources only; link rows stored below are not added.
        int count = importRows("resources", data, false);
        // pageCount starts at 1 so page 1 is always fetched, and each answer's PageCount resets
        // the bound: PageCount 3 fetches pages 1 to 3, PageCount 0 stops after page 1.
        for (int page = 1, pageCount = 1; page <= pageCount; page++) {
            Uri uri = Uri.parse(apiUrl).buildUpon().appendQueryParameter("date_from", lastUpdateDate)
                    .appendQueryParameter("type", "resources_categories").appendQueryParameter("page", Integer.toString(page)).build();
            // A missing PageCount or Data key throws JSONException out of this method, after the
            // resources rows are already stored.
            JSONObject links = new JSONObject(SyncWorker.fetchText(uri.toString()));
            pageCount = links.getInt("PageCount");
            importRows("resources_categories", links.getString("Data"), false);
        }
        return count;
    }

    public int importMedia(String data, String lastUpdateDate) throws JSONException {
        return importRows("media", data, false);
    }

    // Status pages carry a few columns (such as Live) of rows already held.
    public int importStatus(String table, String data) throws JSONException {
        // onlyUpdate is true, so rows not held locally are skipped instead of inserted as partial
        // rows.
        return importRows(table, data, true);
    }

    public int importLanguages(String data) throws JSONException {
        return importRows("languages", data, false);
    }

    public int importTests(String data) throws JSONException {
        return importRows("tests", data, false);
    }

    public int importTestQuestions(String data) throws JSONException {
        return importRows("test_questions", data, false);
    }

    public int importTestAnswers(String data) throws JSONException {
        return importRows("test_answers", data, false);
    }

    public int importTestCategories(String data) throws JSONException {
        return importRows("test_categories", data, false);
    }

    public int importTestsQuestions(String data) throws JSONException {
        return importRows("tests_questions", data, false);
    }

    public int importSeries(String data, String lastUpdateDate) throws JSONException {
        return importRows("series", data, false);
    }

    public int importBibleDaily(String data) throws JSONException {
        return importRows("bible_daily", data, false);
    }

    public int importBibleCrossReferences(String data) throws JSONException {
        return importRows("bible_cross_reference", data, false);
    }

    public int importBibleBooks(String data) throws JSONException {
        return importRows("bible_books", data, false);
    }

    public int importBibleStrongs(String data) throws JSONException {
        return importRows("bible_strongs", data, false);
    }

    public int importBibleStrongsGroups(String data) throws JSONException {
        return importRows("bible_strongs_groups", data, false);
    }

    public int importConfigApp(String data) throws JSONException {
        return importRows("config_app", data, false);
    }

    public int importNews(String data, String lastUpdateDate) throws JSONException {
        return importRows("news", data, false);
    }

    // Licence pages set the download flags of versions already held.
    public int importDictionaryLicences(String data) throws JSONException {
        return importRows("dictionary_versions", data, true);
    }

    public int importDictionaryVersions(String data, String lastUpdateDate) throws JSONException {
        return importRows("dictionary_versions", data, false);
    }

    public int importDictionary(long versionId, String data) throws JSONException {
        int count = importRows("dictionary", data, false);
        // versionId is bound twice, for the subquery and the outer WHERE; the count covers all
        // stored rows of that version, not only this page.
        db.execSQL("UPDATE dictionary_versions SET DownloadedDefinitions = (SELECT COUNT(*) FROM dictionary WHERE DictionaryVersionID = ?) WHERE DictionaryVersionID = ?", new Object[]{versionId, versionId});
        return count;
    }

    public int importCommentaryLicences(String data) throws JSONException {
        return importRows("commentary_versions", data, true);
    }

    public int importCommentaryVersions(String data) throws JSONException {
        return importRows("commentary_versions", data, false);
    }

    public int importCommentary(long versionId, String data) throws JSONException {
        int count = importRows("commentary", data, false);
        // Same recount as for the dictionary, keyed by CommentaryVersionID.
        db.execSQL("UPDATE commentary_versions SET DownloadedDefinitions = (SELECT COUNT(*) FROM commentary WHERE CommentaryVersionID = ?) WHERE CommentaryVersionID = ?", new Object[]{versionId, versionId});
        return count;
    }

    public int importBibleLicences(String data) throws JSONException {
        return importRows("bible_versions", data, true);
    }

    public int importBibleVersions(String data, String lastUpdateDate) throws JSONException {
        return importRows("bible_versions", data, false);
    }

    /**
     * Verses go to the version's own table, bible_verses_<version>, created on its first import.
     */
    public int importBibleVerses(String data, String versionName) throws JSONException {
        // For example "KJV 1611" becomes "kjv1611"; only lower-case letters, digits and
        // underscores are left, since the name goes into SQL as part of a table name.
        String version = versionName.toLowerCase().replaceAll("[^a-z0-9_]", "");
        // IF NOT EXISTS lets later pages reuse the table, and VerseID as primary key makes a verse
        // sent again an update.
        db.execSQL("CREATE TABLE IF NOT EXISTS bible_verses_" + version + " (VerseID TEXT NOT NULL,BibleVersionID TEXT NOT NULL,Heading TEXT NOT NULL,NewParagraph INTEGER NOT NULL DEFAULT 0,VerseText TEXT NOT NULL,PRIMARY KEY(VerseID));");
        int count = importRows("bible_verses_" + version, data, false);
        // BibleVersionID is matched against the cleaned name, e.g. "kjv1611", not versionName as
        // sent.
        db.execSQL("UPDATE bible_versions SET DownloadedVerses = (SELECT COUNT(*) FROM bible_verses_" + version + ") WHERE BibleVersionID = ?", new Object[]{version});
        return count;
    }

    public int importUserBookmarks(String data) throws JSONException {
        return importRows("user_bookmarks", data, false);
    }

    public int importUserFavourites(String data) throws JSONException {
        return importRows("user_favourites", data, false);
    }

    public int importUserNotes(String data) throws JSONException {
        return importRows("user_notes", data, false);
    }

    public int importUserPlans(String data) throws JSONException {
        return importRows("user_plans", data, false);
    }

    public int importUserPlanSessions(String data) throws JSONException {
        return importRows("user_plan_sessions", data, false);
    }

    /**
     * Each row names a user row deleted on another device (DeleteTable, DeleteID); it is deleted
     * here too.
     */
    public long importUserDeletes(String data) throws JSONException {
        JSONArray rows = new JSONArray(data);
        long count = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String table = row.getString("DeleteTable");
            // The table name is concatenated into the DELETE, so it is used only when idColumnFor
            // knows an id column for it and the table exists.
            String idColumn = UserDataSync.idColumnFor(table);
            if (idColumn.isEmpty() || !hasTable(table)) continue;
            // delete returns the rows removed, so a row already gone adds 0 and the result counts
            // rows, not JSON entries.
            count += db.delete(table, idColumn + " = ?", new String[]{row.getString("DeleteID")});
        }
        return count;
    }

    public int importUserTests(String data) throws JSONException {
        return importRows("user_tests", data, false);
    }

    public int importUserLanguages(String data, String lastUpdateDate) throws JSONException {
        return importRows("user_languages", data, false);
    }

    public int importUserSupport(String data) throws JSONException {
        return importRows("user_support", data, false);
    }

    public int importUserSermons(String data) throws JSONException {
        return importRows("user_sermons", data, false);
    }

    public int importUserSermonsBackups(String data) throws JSONException {
        return importRows("user_sermons_backups", data, false);
    }

    public int importUsers(String data) throws JSONException {
        return importRows("users", data, false);
    }

    /**
     * Drops link rows whose resource, series, plan or test is no longer held.
     */
    public void cleanUpData() throws JSONException {
        // Only link tables lose rows here; the parent tables are left as imported.
        db.execSQL("DELETE FROM resources_categories WHERE ResourceID NOT IN (SELECT ResourceID FROM resources)");
        db.execSQL("DELETE FROM series_resources WHERE ResourceID NOT IN (SELECT ResourceID FROM resources) OR SeriesID NOT IN (SELECT SeriesID FROM series)");
        db.execSQL("DELETE FROM plan_sessions WHERE PlanID NOT IN (SELECT PlanID FROM plans)");
        db.execSQL("DELETE FROM tests_questions WHERE TestID NOT IN (SELECT TestID FROM tests)");
    }

    /**
     * Rebuilds the full-text tables from the imported rows.
     */
    public void applyChanges() throws JSONException {
        // Each search table is dropped and rebuilt from the whole source tables, so entries of
        // removed records disappear and every call costs a full copy.
        db.execSQL("DROP TABLE IF EXISTS resources_search;");
        db.execSQL("CREATE VIRTUAL TABLE resources_search USING FTS4(ResourceID, Title, Subtitle, Overview, Ref, Tags);");
        db.execSQL("INSERT INTO resources_search SELECT ResourceID, Title, Subtitle, Overview, Ref, Tags FROM resources WHERE resources.ResourceTypeID != 5;");
        db.execSQL("DROP TABLE IF EXISTS dictionary_search;");
        db.execSQL("CREATE VIRTUAL TABLE dictionary_search USING FTS4(ID, VersionID, Topic, Definition, LanguageCode, LanguageDirection);");
        // The inner join leaves out dictionary rows whose LanguageID has no languages row.
        db.execSQL("INSERT INTO dictionary_search SELECT DictionaryID, DictionaryVersionID, Topic, Definition, LanguageCode, Direction FROM (dictionary INNER JOIN languages ON languages.LanguageID = dictionary.LanguageID);");
        // Strong's entries share the table with VersionID -1 and fixed 'en' and 'ltr', so one
        // search covers both and -1 tells them apart from dictionary versions.
        db.execSQL("INSERT INTO dictionary_search SELECT StrongsNo, -1, ShortDefinition, Definition, 'en', 'ltr' FROM bible_strongs;");
        db.execSQL("DROP TABLE IF EXISTS commentary_search;");
        db.execSQL("CREATE VIRTUAL TABLE commentary_search USING FTS4(ID, CommentaryText, StartVerseID, EndVerseID, VersionID, LanguageCode, LanguageDirection);");
        // A commentary row is indexed only when both its version and that version's language are
        // present.
        db.execSQL("INSERT INTO commentary_search SELECT CommentaryID, CommentaryText, StartVerseID, EndVerseID, commentary.CommentaryVersionID, LanguageCode, Direction FROM ((commentary INNER JOIN commentary_versions ON commentary_versions.CommentaryVersionID = commentary.CommentaryVersionID) INNER JOIN languages ON languages.LanguageID = commentary_versions.LanguageID);");
    }
}
