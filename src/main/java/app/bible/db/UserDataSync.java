/*
 * Reads, exports and maintains the user tables of the app's SQLite database through one
 * DatabaseHelper. exportJson turns those tables into a single JSON string, which writeUserDataFile
 * can save as user_data.json. markSynced then flags the exported rows and logs the export, while
 * removeDuplicateRows, clearUserTables and resetContent prune or wipe data. compareSchema copies
 * the bundled assets/databases/main.db, attaches it, and uses dumpSchema, findTableByName and
 * addColumn to add any tables or columns the live database lacks. Every method shares the database
 * field, which reopen sets and dumpSchema opens on demand. exportJson and importActivities close
 * it when they finish, so reopen must run again before the next query method.
 */
package app.bible.db;

import app.commentary.AppUtils;
import app.model.AppSettings;
import app.model.CountedItem;
import app.model.DeviceRecord;
import app.model.Resource;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtils;
import app.time.DateUtils;

/**
 * No method is synchronized, and every method works through the same database field, so calls on
 * one instance all run on one shared connection in whatever order callers make them. The
 * Object-typed fields are cast back to Context, DatabaseHelper and SQLiteDatabase at each use.
 */
public final class UserDataSync {

    /**
     * Holds a long[] of slot values, a DatabaseHelper, or the b_2 passed in, depending on the
     * constructor.
     */
    public final Object helper;

    /**
     * Starts false in the constructor and is overwritten on each successful reopen with the
     * helper's upgraded flag. No method here reads it.
     */
    public boolean dirty;

    /**
     * Held as Object but cast to SQLiteDatabase at every use. It is null until reopen or
     * dumpSchema opens it. After exportJson, importActivities or closeHelper it can still refer to
     * a handle that has been closed.
     */
    public Object database;

    /**
     * The Context passed to the constructor. It supplies string resources, the assets directory
     * and database paths, and it is handed to the other database classes this code creates
     * (BibleDatabase, ResourceRepository).
     */
    public final Object context;

    /**
     * Builds the helper but opens no connection. reopen must run before any query method, except
     * dumpSchema and compareSchema, which open a connection themselves when the field is null or
     * closed.
     */
    public UserDataSync(Context _context) {
        this.dirty = false;
        this.context = _context;
        this.helper = new DatabaseHelper(_context);
    }

    /**
     * Scans the array in order and returns the first element whose "name" equals _table, ignoring
     * case. It returns null when nothing matches or the array is empty. An element without a
     * string "name" throws JSONException, which is printed and skipped, so the scan goes on.
     * compareSchema uses this for tables and for columns alike, because dumpSchema gives both
     * kinds of object a "name" key.
     */
    public static JSONObject findTableByName(JSONArray _ja, String _table) {
        JSONObject _jo = null;
        for (int i = 0; i < _ja.length(); i++) {
            try {
                if (_ja.getJSONObject(i).getString("name").equalsIgnoreCase(_table)) {
                    _jo = _ja.getJSONObject(i);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return _jo;
    }

    /**
     * Maps a user table name to the column that holds its id, matching case-insensitively after
     * toLowerCase. A null name is treated as empty. Any name not listed, including empty, yields
     * "". For example, "USER_NOTES" gives "UserNoteID" and "user_languages" gives "LanguageID".
     * exportJson builds its per-row DELETE statement from this result.
     */
    public static String idColumnFor(String _table_name) {
        String IdColumn = "";
        if (_table_name == null) {
            _table_name = "";
        }
        switch (_table_name.toLowerCase()) {
            case "user_tests":
                IdColumn = "UserTestID";
                break;
            case "user_plans":
                IdColumn = "UserPlansID";
                break;
            case "user_notes":
                IdColumn = "UserNoteID";
                break;
            case "user_favourites":
                IdColumn = "UserFavouriteID";
                break;
            case "user_plan_sessions":
                IdColumn = "UserPlanSessionsID";
                break;
            case "user_activities":
                IdColumn = "UserActivityID";
                break;
            case "user_languages":
                IdColumn = "LanguageID";
                break;
            case "user_bookmarks":
                IdColumn = "UserBookmarkID";
                break;
            case "users":
                IdColumn = "UserID";
                break;
            case "user_sermons":
                IdColumn = "UserSermonID";
                break;
            case "user_sermons_backups":
                IdColumn = "UserSermonBackupID";
                break;
            case "user_support":
                IdColumn = "ThreadEntryID";
                break;
        }

        return IdColumn;
    }

//    Writes the user data JSON (exported when none is given) to user_data.json
    public void writeUserDataFile(final String _json) {
        // _json must not be null, since trim is called on it. A blank or whitespace-only string
        // triggers a full export with no Synced filter and no skipped tables. That export also
        // applies the pending user_deletes and closes the database handle.
        String s = _json;
        byte[] dataToSave;

        if (_json.trim().isEmpty()) {
            s = exportJson(false, new String[]{});
        }

        dataToSave = s.getBytes(StandardCharsets.UTF_8);

        // A file is written only when the export produced bytes. exportJson returns "" when no
        // table had rows, or when it failed before the first table was added, and in that case
        // nothing is saved.
        if (dataToSave.length > 0) {
            Context context = (Context) this.context;
            // The folder name comes from a string resource read by its numeric id.
            // FileUtils.saveFile then writes the UTF-8 bytes under that folder as user_data.json.
            String folder_file_name = context.getResources().getString(2131886161);
            FileUtils.saveFile(folder_file_name, "user_data.json", dataToSave, context);
        }
    }

    /**
     * Adds one column, described by a column object from dumpSchema (name, type, optional
     * dflt_value), to the named table, then runs an UPDATE over the existing rows. It needs an
     * open connection in the database field. Any failure, whether a JSON lookup or an SQL error,
     * is printed and swallowed. compareSchema therefore still reports the column as missing even
     * when the ALTER did not succeed.
     */
    public final void addColumn(final String _tableName, final JSONObject _jsonObject) {
        try {
            String SQL = "ALTER TABLE " + _tableName + " ADD COLUMN `" + _jsonObject.getString("name") + "` " + _jsonObject.getString("type") + " ";
            if (_jsonObject.has("dflt_value")) {
                SQL += "DEFAULT " + _jsonObject.getString("dflt_value");
            }
            ((SQLiteDatabase) database).execSQL(SQL);

            // Populating the new field with a value depending on the type
            SQL = "UPDATE " + _tableName + " SET `" + _jsonObject.getString("name") + "` = ";
            if (!_jsonObject.has("dflt_value") && _jsonObject.getString("type").equalsIgnoreCase("INTEGER")) {
                SQL += "0 ";
            }
            if (!_jsonObject.has("dflt_value") && _jsonObject.getString("type").equalsIgnoreCase("TEXT")) {
                SQL += "'' ";
            }

            ((SQLiteDatabase) database).execSQL(SQL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

//    Checks whether any user table holds rows with a negative rowid
    public final boolean hasLocalRows() {
        // Each query counts rows whose rowid is negative, so longForQuery always receives one row
        // with one number. The method returns true at the first table with such a row, checking
        // nine tables in the order shown. users, user_plans, user_deletes and user_activities are
        // not checked. It needs an open connection.
        long tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_plan_sessions WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_bookmarks WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_favourites WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_notes WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_tests WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_languages WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_support WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_sermons WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        tp = DatabaseUtils.longForQuery((SQLiteDatabase) this.database, "SELECT COUNT(_rowid_) AS Total FROM user_sermons_backups WHERE _rowid_ < 0", null);
        if (tp > 0) {
            return true;
        }

        return false;
    }

    public final void reopen() {
        Object ref = this.helper;
        DatabaseHelper helper = ((DatabaseHelper) ref);
        // createDatabase runs first. The helper is then closed, so getReadableDatabase opens a new
        // connection instead of returning a cached one. That call normally returns the same
        // writable database as getWritableDatabase, which is why the other methods can write
        // through this field. An SQLException is swallowed, leaving database and dirty as they
        // were.
        try {
            helper.createDatabase();
            helper.close();
            this.database = helper.getReadableDatabase();
            // dirty takes the helper's upgraded flag as it stands after the database has been
            // opened.
            this.dirty = helper.upgraded;
        } catch (SQLException sQLException) {
        }
    }

    /**
     * Builds one JSON object with an array per user table, keyed by table name. Names listed in
     * _skip_tables are skipped, and tables with no matching rows are left out. When _isSync_check
     * is true, most tables are filtered to Synced = 0. user_activities, user_languages and the two
     * log tables are exported in full, with the logs capped at ten rows each. The user_deletes
     * pass also deletes the rows it reports, and the connection is closed at the end.
     */
    public final String exportJson(final boolean _isSync_check, String[] _skip_tables) {
        Cursor ic = null;
        boolean _in_delete_tx = false;
        JSONObject o;
        JSONArray ja;
        // styled is serialized again after each table that adds rows. If an exception stops the
        // export midway, the method still returns every table finished before it, rather than an
        // empty string.
        String styled = "";
        try {
            o = new JSONObject();
            int i;

            // The skip list is compared by exact, case-sensitive table name. A null array makes
            // Arrays.asList throw; the outer catch handles it, and the method returns "".
            if (!Arrays.asList(_skip_tables).contains("users")) {
                if (_isSync_check) {
                    ic = ((SQLiteDatabase) this.database).rawQuery("SELECT * FROM users WHERE Synced = 0", null);
                } else {
                    ic = ((SQLiteDatabase) this.database).rawQuery("SELECT * FROM users ", null);
                }
                ja = new JSONArray();

                // i ends as the number of rows placed in the array. It stays 0 for an empty
                // cursor, and then the table's key is not added to the output object.
                i = 0;
                ic.moveToFirst();
                // moveToFirst returns false for an empty result, so the do-while body runs only
                // when the cursor has at least one row.
                if (ic.moveToFirst()) {
                    long _uid;
                    String _serial;
                    String _firstName;
                    String _lastName;
                    String _email;
                    String _gmail;
                    String _phone;
                    String _groupsUsers;
                    String _dateExpires;
                    String _dateAdded;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        // Columns are looked up by name on every row. If a column is missing,
                        // getColumnIndex returns -1 and the getter throws. That exception is not a
                        // JSONException, so it aborts the whole export in the outer catch.
                        _uid = ic.getLong(ic.getColumnIndex("UserID"));
                        _serial = ic.getString(ic.getColumnIndex("Serial"));
                        _firstName = ic.getString(ic.getColumnIndex("FirstName"));
                        _lastName = ic.getString(ic.getColumnIndex("LastName"));
                        _email = ic.getString(ic.getColumnIndex("Email"));
                        _gmail = ic.getString(ic.getColumnIndex("Gmail"));
                        _phone = ic.getString(ic.getColumnIndex("Phone"));
                        _groupsUsers = ic.getString(ic.getColumnIndex("GroupsUsers"));
                        _dateExpires = ic.getString(ic.getColumnIndex("DateExpires"));
                        _dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("Serial", _serial);
                            jo.put("UserID", _uid);
                            jo.put("FirstName", _firstName);
                            jo.put("LastName", _lastName);
                            jo.put("Email", _email);
                            jo.put("Gmail", _gmail);
                            jo.put("Phone", _phone);
                            jo.put("GroupsUsers", _groupsUsers);
                            jo.put("DateExpires", _dateExpires);
                            jo.put("DateAdded", _dateAdded);
                            jo.put("DateUpdated", _dateUpdated);
                            // j advances only after the put succeeds. A row whose object fails to
                            // build is therefore skipped without leaving a gap in the array
                            // indices.
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("users", ja);
                    styled = o.toString();
                }
            }

            if (!Arrays.asList(_skip_tables).contains("user_plans")) {
                // PlanTitle is not a user_plans column. It is taken from plans through the LEFT
                // JOIN, so user plans with no matching plan are still exported, with a null title.
                // org.json then drops that null title from the exported object.
                String _sql = "SELECT user_plans.*, plans.Title as PlanTitle FROM (user_plans LEFT JOIN plans ON user_plans.PlanID = plans.PlanID) ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _sermonID;
                    long _planID;
                    String _planTitle;
                    long _currentPlanSessionsID;
                    int _percentComplete;
                    String _dateStart;
                    String _dateUpdated;
                    String _dateComplete;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _sermonID = ic.getLong(ic.getColumnIndex("UserPlansID"));
                        _planID = ic.getLong(ic.getColumnIndex("PlanID"));
                        _planTitle = ic.getString(ic.getColumnIndex("PlanTitle"));
                        _currentPlanSessionsID = ic.getLong(ic.getColumnIndex("CurrentPlansSessionID"));
                        _percentComplete = ic.getInt(ic.getColumnIndex("PercentComplete"));
                        _dateStart = ic.getString(ic.getColumnIndex("DateStart"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));
                        _dateComplete = ic.getString(ic.getColumnIndex("DateComplete"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserPlansID", _sermonID);
                            jo.put("PlanID", _planID);
                            jo.put("PlanTitle", _planTitle);
                            jo.put("CurrentPlansSessionID", _currentPlanSessionsID);
                            jo.put("PercentComplete", _percentComplete);
                            jo.put("DateStart", _dateStart);
                            jo.put("DateUpdated", _dateUpdated);
                            jo.put("DateComplete", _dateComplete);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_plans", ja);
                    styled = o.toString();
                }
            }

            if (!Arrays.asList(_skip_tables).contains("user_plan_sessions")) {
                // Plan sessions follow the same pattern as the tables above: an optional Synced =
                // 0 filter, then each row copied column by column into an array stored under the
                // table's name.
                String _sql = "SELECT * FROM user_plan_sessions ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _sermonID;
                    long _planSessionsID;
                    String _dateAdded;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _sermonID = ic.getLong(ic.getColumnIndex("UserPlanSessionsID"));
                        _planSessionsID = ic.getLong(ic.getColumnIndex("PlanSessionsID"));
                        _dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserPlanSessionsID", _sermonID);
                            jo.put("PlanSessionsID", _planSessionsID);
                            jo.put("DateAdded", _dateAdded);
                            jo.put("DateUpdated", _dateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_plan_sessions", ja);
                    styled = o.toString();
                }
            }

            if (!Arrays.asList(_skip_tables).contains("user_bookmarks")) {
                // getString returns null for NULL cells, and org.json removes keys whose value is
                // null. A bookmark with no Note or ResourceRef is therefore exported without those
                // keys, rather than with null values.
                String _sql = "SELECT * FROM user_bookmarks ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _bookmarkID;
                    long _resourceID;
                    String _resourceRef;
                    String _note;
                    String _dateAdded;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _bookmarkID = ic.getLong(ic.getColumnIndex("UserBookmarkID"));
                        _resourceID = ic.getLong(ic.getColumnIndex("ResourceID"));
                        _resourceRef = ic.getString(ic.getColumnIndex("ResourceRef"));
                        _note = ic.getString(ic.getColumnIndex("Note"));
                        _dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserBookmarkID", _bookmarkID);
                            jo.put("ResourceID", _resourceID);
                            jo.put("ResourceRef", _resourceRef);
                            jo.put("Note", _note);
                            jo.put("DateAdded", _dateAdded);
                            jo.put("DateUpdated", _dateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_bookmarks", ja);
                    styled = o.toString();
                }
            }

            // Favourites carry only their id, the resource id and the two dates, so unlike
            // bookmarks and notes a favourite has no reference or note text.
            if (!Arrays.asList(_skip_tables).contains("user_favourites")) {
                String _sql = "SELECT * FROM user_favourites ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _bookmarkID;
                    long _resourceID;
                    String _dateAdded;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _bookmarkID = ic.getLong(ic.getColumnIndex("UserFavouriteID"));
                        _resourceID = ic.getLong(ic.getColumnIndex("ResourceID"));
                        _dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserFavouriteID", _bookmarkID);
                            jo.put("ResourceID", _resourceID);
                            jo.put("DateAdded", _dateAdded);
                            jo.put("DateUpdated", _dateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_favourites", ja);
                    styled = o.toString();
                }
            }

            // Notes export the same fields as bookmarks but are keyed by UserNoteID.
            // removeDuplicateRows groups notes by ResourceID together with ResourceRef, not by
            // ResourceID alone.
            if (!Arrays.asList(_skip_tables).contains("user_notes")) {
                String _sql = "SELECT * FROM user_notes ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _bookmarkID;
                    long _resourceID;
                    String _resourceRef;
                    String _note;
                    String _dateAdded;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _bookmarkID = ic.getLong(ic.getColumnIndex("UserNoteID"));
                        _resourceID = ic.getLong(ic.getColumnIndex("ResourceID"));
                        _resourceRef = ic.getString(ic.getColumnIndex("ResourceRef"));
                        _note = ic.getString(ic.getColumnIndex("Note"));
                        _dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserNoteID", _bookmarkID);
                            jo.put("ResourceID", _resourceID);
                            jo.put("ResourceRef", _resourceRef);
                            jo.put("Note", _note);
                            jo.put("DateAdded", _dateAdded);
                            jo.put("DateUpdated", _dateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_notes", ja);
                    styled = o.toString();
                }
            }

            // Support thread entries are the widest export: sixteen ticket, topic, status, body
            // and date columns, keyed by ThreadEntryID. These are the rows that idColumnFor maps
            // to user_support.
            if (!Arrays.asList(_skip_tables).contains("user_support")) {
                String _sql = "SELECT * FROM user_support ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _ThreadEntryID;
                    long _TicketID;
                    long _TicketNumber;
                    String _TicketSubject;
                    long _TopicID;
                    String _TopicName;
                    long _StatusID;
                    String _StatusState;
                    String _Closed;
                    String _Reopened;
                    long _StaffID;
                    String _Body;
                    String _Poster;
                    String _Diagnostics;
                    String _DateAdded;
                    String _DateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _ThreadEntryID = ic.getLong(ic.getColumnIndex("ThreadEntryID"));
                        _TicketID = ic.getLong(ic.getColumnIndex("TicketID"));
                        _TicketNumber = ic.getLong(ic.getColumnIndex("TicketNumber"));
                        _TicketSubject = ic.getString(ic.getColumnIndex("TicketSubject"));
                        _TopicID = ic.getLong(ic.getColumnIndex("TopicID"));
                        _TopicName = ic.getString(ic.getColumnIndex("TopicName"));

                        _StatusID = ic.getLong(ic.getColumnIndex("StatusID"));
                        _StatusState = ic.getString(ic.getColumnIndex("StatusState"));
                        _Closed = ic.getString(ic.getColumnIndex("Closed"));
                        _Reopened = ic.getString(ic.getColumnIndex("Reopened"));
                        _StaffID = ic.getLong(ic.getColumnIndex("StaffID"));
                        _Body = ic.getString(ic.getColumnIndex("Body"));
                        _Poster = ic.getString(ic.getColumnIndex("Poster"));
                        _Diagnostics = ic.getString(ic.getColumnIndex("Diagnostics"));
                        _DateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _DateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("ThreadEntryID", _ThreadEntryID);
                            jo.put("TicketID", _TicketID);
                            jo.put("TicketNumber", _TicketNumber);
                            jo.put("TicketSubject", _TicketSubject);
                            jo.put("TopicID", _TopicID);
                            jo.put("TopicName", _TopicName);
                            jo.put("StatusID", _StatusID);
                            jo.put("StatusState", _StatusState);
                            jo.put("Closed", _Closed);
                            jo.put("Reopened", _Reopened);
                            jo.put("StaffID", _StaffID);
                            jo.put("Body", _Body);
                            jo.put("Poster", _Poster);
                            jo.put("Diagnostics", _Diagnostics);
                            jo.put("DateAdded", _DateAdded);
                            jo.put("DateUpdated", _DateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_support", ja);
                    styled = o.toString();
                }
            }

            // This pass both reports deletes and applies them. Each user_deletes row names a table
            // and an id, and the row it points to is removed, inside one transaction, while the
            // user_deletes row itself is exported. The user_deletes rows stay in place: markSynced
            // flags them later and prunes the old ones.
            if (!Arrays.asList(_skip_tables).contains("user_deletes")) {
                String _sql;

                if (_isSync_check) {
                    _sql = "SELECT * FROM user_deletes WHERE Synced = 0";
                } else {
                    _sql = "SELECT * FROM user_deletes ";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ((SQLiteDatabase) this.database).beginTransactionNonExclusive();
                // The flag records that a transaction is open so the outer catch can end it.
                // Ending a transaction without setTransactionSuccessful rolls back every delete
                // made in this pass.
                _in_delete_tx = true;

                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _UserDeleteID;
                    long _DeleteID;

                    String _DeleteTable;
                    String _sql_delete;

                    String _DateAdded;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _UserDeleteID = ic.getLong(ic.getColumnIndex("UserDeleteID"));
                        _DeleteID = ic.getLong(ic.getColumnIndex("DeleteID"));
                        _DeleteTable = ic.getString(ic.getColumnIndex("DeleteTable"));
                        _DateAdded = ic.getString(ic.getColumnIndex("DateAdded"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserDeleteID", _UserDeleteID);
                            jo.put("DeleteID", _DeleteID);
                            jo.put("DeleteTable", _DeleteTable);
                            jo.put("DateAdded", _DateAdded);
                            ja.put(j, jo);
                            ++j;

//                            Delete the record
                            _sql_delete = "DELETE FROM " + _DeleteTable + " WHERE " + idColumnFor(_DeleteTable) + " = ?";
                            // The table name from the row and the column name from idColumnFor are
                            // placed in the SQL text; only the id is bound. For example,
                            // DeleteTable user_notes and DeleteID 42 delete the note whose
                            // UserNoteID is 42. An unknown table gives an empty column name, the
                            // statement fails to compile, and the SQLException reaches the outer
                            // catch, which rolls the pass back.
                            SQLiteStatement statement_bm = ((SQLiteDatabase) this.database).compileStatement(_sql_delete);
                            statement_bm.bindLong(1, _DeleteID);
                            statement_bm.executeInsert();
                            statement_bm.clearBindings();
                            statement_bm.close();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());

                    i = j;
                }

                ic.close();

                ((SQLiteDatabase) this.database).setTransactionSuccessful();
                ((SQLiteDatabase) this.database).endTransaction();
                // The flag is cleared only after endTransaction. A failure before that point still
                // lets the catch end the open transaction.
                _in_delete_tx = false;

                if (i > 0) {
                    o.put("user_deletes", ja);
                    styled = o.toString();
                }
            }

            if (!Arrays.asList(_skip_tables).contains("user_activities")) {
                // No Synced filter applies here, so every stored activity is exported on every
                // call. markSynced later empties this table rather than flagging its rows.
                String _sql = "SELECT * FROM user_activities";
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _userActivityID;
                    long _resourceID;
                    String _resourceRef;
                    String _resourceSubRef;
                    String _ActivityType;
                    String _DateActivityStart;
                    String _DateActivityEnd;
                    String _DateAdded;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _userActivityID = ic.getLong(ic.getColumnIndex("UserActivityID"));
                        _resourceID = ic.getLong(ic.getColumnIndex("ResourceID"));
                        _resourceRef = ic.getString(ic.getColumnIndex("ResourceRef"));
                        _resourceSubRef = ic.getString(ic.getColumnIndex("ResourceSubRef"));
                        _ActivityType = ic.getString(ic.getColumnIndex("ActivityType"));
                        _DateActivityStart = ic.getString(ic.getColumnIndex("DateActivityStart"));
                        _DateActivityEnd = ic.getString(ic.getColumnIndex("DateActivityEnd"));
                        _DateAdded = ic.getString(ic.getColumnIndex("DateAdded"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserActivityID", _userActivityID);
                            jo.put("ResourceID", _resourceID);
                            jo.put("ResourceRef", _resourceRef);
                            jo.put("ResourceSubRef", _resourceSubRef);
                            jo.put("ActivityType", _ActivityType);
                            jo.put("DateActivityStart", _DateActivityStart);
                            jo.put("DateActivityEnd", _DateActivityEnd);
                            jo.put("DateAdded", _DateAdded);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_activities", ja);
                    styled = o.toString();
                }
            }

            // Tests export their score fields (Status, TotalPoints, TotalPercent) and the Progress
            // text. The Synced = 0 filter applies when _isSync_check is true.
            if (!Arrays.asList(_skip_tables).contains("user_tests")) {
                String _sql = "SELECT * FROM user_tests ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _userTestID;
                    long _testID;
                    int _status;
                    int _totalPoints;
                    int _totalPercent;
                    String _progress;
                    String _dateStart;
                    String _dateComplete;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _userTestID = ic.getLong(ic.getColumnIndex("UserTestID"));
                        _testID = ic.getLong(ic.getColumnIndex("TestID"));
                        _status = ic.getInt(ic.getColumnIndex("Status"));
                        _totalPoints = ic.getInt(ic.getColumnIndex("TotalPoints"));
                        _totalPercent = ic.getInt(ic.getColumnIndex("TotalPercent"));
                        _progress = ic.getString(ic.getColumnIndex("Progress"));
                        _dateStart = ic.getString(ic.getColumnIndex("DateStart"));
                        _dateComplete = ic.getString(ic.getColumnIndex("DateComplete"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserTestID", _userTestID);
                            jo.put("TestID", _testID);
                            jo.put("Status", _status);
                            jo.put("TotalPoints", _totalPoints);
                            jo.put("TotalPercent", _totalPercent);
                            jo.put("Progress", _progress);
                            jo.put("DateStart", _dateStart);
                            jo.put("DateComplete", _dateComplete);
                            jo.put("DateUpdated", _dateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_tests", ja);
                    styled = o.toString();
                }
            }

            // Sermons export their title, content, meta and tags text in full, so this array can
            // be the largest part of the output.
            if (!Arrays.asList(_skip_tables).contains("user_sermons")) {
                String _sql = "SELECT * FROM user_sermons ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _sermonID;
                    String _title;
                    String _content;
                    String _meta;
                    String _tags;
                    String _dateAdded;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _sermonID = ic.getLong(ic.getColumnIndex("UserSermonID"));
                        _title = ic.getString(ic.getColumnIndex("Title"));
                        _content = ic.getString(ic.getColumnIndex("Content"));
                        _meta = ic.getString(ic.getColumnIndex("Meta"));
                        _tags = ic.getString(ic.getColumnIndex("Tags"));
                        _dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserSermonID", _sermonID);
                            jo.put("Title", _title);
                            jo.put("Content", _content);
                            jo.put("Meta", _meta);
                            jo.put("Tags", _tags);
                            jo.put("DateAdded", _dateAdded);
                            jo.put("DateUpdated", _dateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_sermons", ja);
                    styled = o.toString();
                }
            }

            // Each backup carries its own id plus the UserSermonID of the sermon it belongs to, so
            // backups can be matched to their sermon.
            if (!Arrays.asList(_skip_tables).contains("user_sermons_backups")) {
                String _sql = "SELECT * FROM user_sermons_backups ";
                if (_isSync_check) {
                    _sql += "WHERE Synced = 0";
                }
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _sermonBackupID;
                    long _sermonID;
                    String _title;
                    String _content;
                    String _meta;
                    String _tags;
                    String _dateAdded;
                    String _dateUpdated;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _sermonBackupID = ic.getLong(ic.getColumnIndex("UserSermonBackupID"));
                        _sermonID = ic.getLong(ic.getColumnIndex("UserSermonID"));
                        _title = ic.getString(ic.getColumnIndex("Title"));
                        _content = ic.getString(ic.getColumnIndex("Content"));
                        _meta = ic.getString(ic.getColumnIndex("Meta"));
                        _tags = ic.getString(ic.getColumnIndex("Tags"));
                        _dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                        _dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                        jo = new JSONObject();
                        try {
                            jo.put("UserSermonBackupID", _sermonBackupID);
                            jo.put("UserSermonID", _sermonID);
                            jo.put("Title", _title);
                            jo.put("Content", _content);
                            jo.put("Meta", _meta);
                            jo.put("Tags", _tags);
                            jo.put("DateAdded", _dateAdded);
                            jo.put("DateUpdated", _dateUpdated);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_sermons_backups", ja);
                    styled = o.toString();
                }
            }

            if (!Arrays.asList(_skip_tables).contains("user_languages")) {
                // Languages are exported in full whatever _isSync_check is. After clearUserTables
                // this table holds its one seeded row, so it still adds a "user_languages" array.
                String _sql = "SELECT * FROM user_languages ";
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _LanguageID;
                    String _DateAdded;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _LanguageID = ic.getLong(ic.getColumnIndex("LanguageID"));
                        _DateAdded = ic.getString(ic.getColumnIndex("DateAdded"));

                        jo = new JSONObject();
                        try {
                            jo.put("LanguageID", _LanguageID);
                            jo.put("DateAdded", _DateAdded);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("user_languages", ja);
                    styled = o.toString();
                }
            }

            if (!Arrays.asList(_skip_tables).contains("log_exports")) {
                // Only the ten export log entries with the highest LogExportID are included,
                // newest first, and no sync filter applies. The entry markSynced writes therefore
                // appears in later exports.
                String _sql = "SELECT * FROM log_exports ORDER BY LogExportID DESC LIMIT 10";
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _LogExportID;
                    long _ImportID;
                    String _Description;
                    String _DateAdded;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _LogExportID = ic.getLong(ic.getColumnIndex("LogExportID"));
                        _ImportID = ic.getLong(ic.getColumnIndex("ImportID"));
                        _Description = ic.getString(ic.getColumnIndex("Description"));
                        _DateAdded = ic.getString(ic.getColumnIndex("DateAdded"));

                        jo = new JSONObject();
                        try {
                            jo.put("LogExportID", _LogExportID);
                            jo.put("ImportID", _ImportID);
                            jo.put("Description", _Description);
                            jo.put("DateAdded", _DateAdded);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("log_exports", ja);
                    styled = o.toString();
                }
            }

            if (!Arrays.asList(_skip_tables).contains("log_imports")) {
                // The import log is capped the same way, at the ten highest LogImportID values,
                // newest first.
                String _sql = "SELECT * FROM log_imports ORDER BY LogImportID DESC LIMIT 10";
                ic = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
                ja = new JSONArray();

                i = 0;
                ic.moveToFirst();
                if (ic.moveToFirst()) {
                    long _LogExportID;
                    String _Description;
                    String _DateAdded;
                    JSONObject jo;
                    int j = 0;
                    do {
                        _LogExportID = ic.getLong(ic.getColumnIndex("LogImportID"));
                        _Description = ic.getString(ic.getColumnIndex("Description"));
                        _DateAdded = ic.getString(ic.getColumnIndex("DateAdded"));

                        jo = new JSONObject();
                        try {
                            jo.put("LogImportID", _LogExportID);
                            jo.put("Description", _Description);
                            jo.put("DateAdded", _DateAdded);
                            ja.put(j, jo);
                            ++j;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (ic.moveToNext());
                    i = j;
                }

                ic.close();
                if (i > 0) {
                    o.put("log_imports", ja);
                    styled = o.toString();
                }
            }

            ((SQLiteDatabase) this.database).close();
        } catch (Exception ex) {
            // On any failure the current cursor is closed and an open delete transaction is ended,
            // which rolls it back. The connection is left open on this path, whereas the normal
            // path closes it.
            ex.printStackTrace();
            if (ic != null) {
                ic.close();
            }
            if (_in_delete_tx) {
                ((SQLiteDatabase) this.database).endTransaction();
            }
        }
        return styled;
    }

//    Fetching the user data
    public ArrayList listUsers() {
        // Reads every users row into a DeviceRecord, including LID, which exportJson does not
        // export. The list is created before the query, so an empty table or an early failure
        // returns an empty or partial list, never null. The cursor is closed in finally in every
        // case.
        Cursor ic = null;
        DeviceRecord ud;
        ArrayList<DeviceRecord> user_data = new ArrayList<>();
        try {
            ic = ((SQLiteDatabase) this.database).rawQuery("SELECT * FROM users", null);
            if (ic.moveToFirst()) {
                do {
                    ud = new DeviceRecord();
                    ud.id = ic.getLong(ic.getColumnIndex("UserID"));
                    ud.firstName = ic.getString(ic.getColumnIndex("FirstName"));
                    ud.lastName = ic.getString(ic.getColumnIndex("LastName"));
                    ud.serial = ic.getString(ic.getColumnIndex("Serial"));
                    ud.email = ic.getString(ic.getColumnIndex("Email"));
                    ud.gmail = ic.getString(ic.getColumnIndex("Gmail"));
                    ud.phone = ic.getString(ic.getColumnIndex("Phone"));
                    ud.groupsUsers = ic.getString(ic.getColumnIndex("GroupsUsers"));
                    ud.dateExpires = ic.getString(ic.getColumnIndex("DateExpires"));
                    ud.dateAdded = ic.getString(ic.getColumnIndex("DateAdded"));
                    ud.dateUpdated = ic.getString(ic.getColumnIndex("DateUpdated"));

                    ud.lid = ic.getLong(ic.getColumnIndex("LID"));

                    user_data.add(ud);
                } while (ic.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (ic != null) {
                try {
                    ic.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return user_data;
    }

//    Counts user plans per month of their start or completion date
    public ArrayList countPlanProgress(final String _plan_type) {
        // Returns one CountedItem per month label, holding the number of user plans that fall in
        // it. value is the month name from DateUtils.monthName, a space and the four-digit year.
        // count is the number of plans, for example 3 for three plans completed in that month.
        // Only plans whose plans.ResourceID is zero or more are counted. _plan_type must not be
        // null.
        ArrayList<CountedItem> path = new ArrayList<>();
        Cursor cur = null;
        CountedItem mi;
        String _sql;

        // The clause starts with 1 so that every condition can be appended with AND. A NULL or
        // unparsable date gives a NULL DateValue. The completed and started filters drop such
        // rows, while any other _plan_type keeps them as one NULL group and applies no
        // PercentComplete filter.
        String _where_clause = "1 ";
        _where_clause += "AND plans.ResourceID >= 0 ";
        if (_plan_type.equalsIgnoreCase("completed")) {
            _where_clause += "AND PercentComplete = 100 ";
            _where_clause += "AND DateValue IS NOT NULL ";
        }
        if (_plan_type.equalsIgnoreCase("started")) {
            _where_clause += "AND PercentComplete < 100 ";
            _where_clause += "AND DateValue IS NOT NULL ";
        }

        // Completed plans are grouped by DateComplete and started plans by DateStart. Any other
        // type also uses DateComplete.
        String _date_column = "DateComplete";
        if (_plan_type.equalsIgnoreCase("started")) {
            _date_column = "DateStart";
        }

        _sql = "SELECT COUNT(*) AS TotalCount, ";
        _sql += "case strftime('%m', date(" + _date_column + ")) ";

        // Two-digit month number mapped to the month's name
        for (byte i = 0; i < 12; ++i) {
            // i runs from 0 to 11. Months 1 to 9 get a leading zero so that they match
            // strftime('%m'). For example, i = 2 gives when '03' then monthName(2), and i = 9
            // gives '10' with no padding.
            _sql += "when '" + (i < 9 ? "0" : "") + (i + 1) + "' ";
            _sql += "then '" + DateUtils.monthName(i) + "' ";
        }
        // If the date is NULL, no when branch matches, and the NULL year makes the whole
        // concatenation NULL. That is why a NULL date ends up as a NULL DateValue.
        _sql += "else '' end || ' ' || strftime('%Y', " + _date_column + ") as DateValue ";
        // The INNER JOIN drops user plans that have no matching plans row, unlike the LEFT JOIN
        // used in exportJson. DateValue is a select alias that the WHERE clause and GROUP BY refer
        // to directly.
        _sql += "FROM user_plans INNER JOIN plans ON plans.PlanID = user_plans.PlanID WHERE " + _where_clause + " GROUP BY DateValue ORDER BY user_plans." + _date_column + " ASC";

        // Query errors are swallowed without being printed, so a bad query returns an empty list,
        // or whatever was read before the failure.
        try {
            cur = ((SQLiteDatabase) this.database).rawQuery(_sql, null);
            if (cur.moveToFirst()) {
                do {
                    mi = new CountedItem();
                    mi.count = cur.getInt(cur.getColumnIndex("TotalCount"));
                    mi.value = cur.getString(cur.getColumnIndex("DateValue"));
                    path.add(mi);
                } while (cur.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return path;
    }

    /**
     * Closing the helper also closes the connection it opened, so the database field then refers
     * to a closed handle. Among the query methods only dumpSchema checks for this and opens a new
     * one; the others need reopen first.
     */
    public final void closeHelper() {
        Object object = this.helper;
        DatabaseHelper bibleDatabaseHelper = ((DatabaseHelper) object);
        bibleDatabaseHelper.close();
    }

    /**
     * Brings the live schema up to the bundled one. It copies the asset database to temp_main.db,
     * attaches it as tempDb, and dumps both schemas. It then creates each missing table from its
     * stored CREATE statement and adds each missing column through addColumn. The result is a JSON
     * array string of what was missing, such as
     * [{"table_not_exist":"t"},{"field_not_exist":"user_sermons:Tags"}]. Tables and columns that
     * exist only in the live database are left alone.
     */
    public final String compareSchema() {
        Context context = (Context) this.context;
        JSONArray loggedIn = new JSONArray();
        String tableSql;
        // The live schema is dumped first. This also opens a connection when the field is null or
        // closed, so the ATTACH below has a connection to run on.
        String tables = dumpSchema("", false);
        String string = tables;
        try (InputStream inputStream = context.getAssets().open("databases/main.db");
             FileOutputStream fileOutputStream = new FileOutputStream(context.getDatabasePath("temp_main.db").getPath())) {
            // The asset is copied in 1 KB chunks until read returns no bytes. Any IOException is
            // only printed, and the ATTACH still runs. SQLite then attaches whatever file is at
            // that path, or creates an empty database if there is none, which gives an empty asset
            // schema and so an empty report.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Once attached, queries prefixed with tempDb. read the copied file's sqlite_master and
        // table_info through the same connection as the live database.
        String string4 = context.getDatabasePath("temp_main.db").getPath();
        ((SQLiteDatabase) this.database).execSQL("ATTACH DATABASE '" + string4 + "' AS tempDb");
        string4 = dumpSchema("tempDb.", false);
        tableSql = string4;

        ((SQLiteDatabase) this.database).execSQL("DETACH tempDb");
        // The copy is detached and its file deleted before the comparison, because from here on
        // only the dumped JSON is needed.
        File file = new File(context.getDatabasePath("temp_main.db").getPath());
        file.delete();

        try {
            // tableSql holds the asset schema and string holds the live one. The loops walk the
            // asset's tables, so the asset is the reference the live database is brought up to.
            JSONObject tempRootObject = new JSONObject(tableSql);
            JSONObject rootJsonObject = new JSONObject(string);
            JSONArray tempTablesArray = tempRootObject.getJSONArray("tables");
            JSONArray rootTablesArray = rootJsonObject.getJSONArray("tables");


            for (int i = 0; i < tempTablesArray.length(); i++) {
                JSONObject tempTableObject = tempTablesArray.getJSONObject(i);
                JSONObject rootTableObject = findTableByName(rootTablesArray, tempTableObject.getString("name"));
                // A missing table is created by running the CREATE statement exactly as the asset
                // stores it. If that fails, the error is printed and the table is still listed in
                // the report.
                if (rootTableObject == null) {
                    JSONObject notExistObject = new JSONObject();
                    notExistObject.put("table_not_exist", tempTableObject.getString("name"));

                    try {
                        ((SQLiteDatabase) this.database).execSQL(tempTableObject.getString("sql"));
                    } catch (SQLException ecc) {
                        ecc.printStackTrace();
                    }
                    loggedIn.put(notExistObject);
                } else {
                    JSONArray tempTableSchemaArray = tempTableObject.getJSONArray("schema");

                    for (int is = 0; is < tempTableSchemaArray.length(); is++) {
                        JSONObject tempRowObject = tempTableSchemaArray.getJSONObject(is);

                        // Columns are matched by name only, ignoring case, so the type, default,
                        // notnull and pk values of a column that already exists are never
                        // compared.
                        JSONObject rootTableSchemaObject = findTableByName(rootTableObject.getJSONArray("schema"), tempRowObject.getString("name"));
                        if (rootTableSchemaObject == null) {
                            JSONObject notExistObject = new JSONObject();
                            notExistObject.put("field_not_exist", tempTableObject.getString("name") + ":" + tempRowObject.getString("name"));
                            // The ALTER TABLE runs against the live database, because the table
                            // name is used without the tempDb. prefix.
                            addColumn(tempTableObject.getString("name"), tempRowObject);
                            loggedIn.put(notExistObject);
                        }
                    }
                }
            }
        } catch (JSONException ject) {
            // A JSON error stops the comparison. Changes already made stay in place, and the
            // report built so far is returned.
            ject.printStackTrace();
        }
        return loggedIn.toString();
    }

//    Lists the tables (name, sql and, unless skipped, their columns) of the database with the given prefix as JSON
    public String dumpSchema(String _prefix, boolean _skipColumns) {
        // _prefix picks the schema, "" for main or "tempDb." for an attached one, and must end
        // with its dot, because it goes straight before both sqlite_master and table_info. The
        // output has the form
        // {"total":n,"tables":[{"name":..,"sql":..,"schema":[{"name":..,"type":..,"notnull":0,"pk":1}]}]}.
        // The schema arrays are omitted when _skipColumns is true.
        JSONArray tablesArray = new JSONArray();
        JSONObject rootObject = new JSONObject();
        SQLiteDatabase db = (SQLiteDatabase) this.database;
        SQLiteOpenHelper helper = (DatabaseHelper) this.helper;
        // A connection is opened on demand when the field is null, or when it is closed, for
        // example after exportJson or closeHelper.
        if (db == null) {
            this.database = helper.getReadableDatabase();
        }
        if (!((SQLiteDatabase) this.database).isOpen()) {
            this.database = helper.getReadableDatabase();
        }
        // Tables are listed in name order. The only filter is type = 'table', so internal tables
        // such as sqlite_sequence are included as well.
        Cursor ic = ((SQLiteDatabase) this.database)
                .rawQuery("SELECT name, sql FROM " + _prefix + "sqlite_master WHERE type = 'table' ORDER BY name", null);
        ic.moveToFirst();
        if (ic.moveToFirst()) {
            int j = 0;
            do {
                String _name = ic.getString(ic.getColumnIndex("name"));
                String _tableSql = ic.getString(ic.getColumnIndex("sql"));
                JSONObject tableObject = new JSONObject();
                try {
                    tableObject.put("name", _name);
                    tableObject.put("sql", _tableSql);
                    if (!_skipColumns) {
                        JSONArray schemaArray = new JSONArray();
                        Cursor columns = ((SQLiteDatabase) this.database)
                                .rawQuery("pragma " + _prefix + "table_info(" + _name + ")", null);
                        if (columns.moveToFirst()) {
                            do {
                                String _columnName = columns.getString(columns.getColumnIndex("name"));
                                String _type = columns.getString(columns.getColumnIndex("type"));
                                int _notNull = columns.getInt(columns.getColumnIndex("notnull"));
                                String _default = columns.getString(columns.getColumnIndex("dflt_value"));
                                int _pk = columns.getInt(columns.getColumnIndex("pk"));

                                JSONObject columnObject = new JSONObject();
                                columnObject.put("name", _columnName);
                                columnObject.put("type", _type);
                                columnObject.put("notnull", _notNull);
                                // A NULL default arrives here as null, and org.json's put with a
                                // null value leaves the key out. addColumn relies on that when it
                                // tests has("dflt_value").
                                columnObject.put("dflt_value", _default);
                                columnObject.put("pk", _pk);
                                schemaArray.put(columnObject);
                            } while (columns.moveToNext());
                        }
                        columns.close();
                        tableObject.put("schema", schemaArray);
                    }
                    // j advances only after a table object is fully built. A JSON failure
                    // therefore skips that table without leaving a gap in the array.
                    tablesArray.put(j, tableObject);
                    j++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (ic.moveToNext());
        }
        ic.close();
        try {
            // total is the number of tables that reached the array, which can be fewer than the
            // tables in sqlite_master if some failed to build.
            rootObject.put("total", tablesArray.length());
            rootObject.put("tables", tablesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObject.toString();
    }

    /**
     * Empties thirteen user tables, including user_deletes and users, and reseeds user_languages
     * with a single row. It then sets the AUTOINCREMENT counter to 0 for twelve of them, all
     * except user_languages, so the next new bookmark gets id 1. Finally it runs VACUUM, which
     * fails inside an open transaction. Nothing here runs in a transaction, so an error partway
     * leaves some tables cleared and others not. The log tables are left untouched.
     */
    public final void clearUserTables() {

        ((SQLiteDatabase) this.database).delete("user_activities", null, null);
        ((SQLiteDatabase) this.database).delete("user_bookmarks", null, null);
        ((SQLiteDatabase) this.database).delete("user_deletes", null, null);
        ((SQLiteDatabase) this.database).delete("user_favourites", null, null);
        ((SQLiteDatabase) this.database).delete("user_notes", null, null);
        ((SQLiteDatabase) this.database).delete("user_plan_sessions", null, null);
        ((SQLiteDatabase) this.database).delete("user_plans", null, null);
        ((SQLiteDatabase) this.database).delete("user_tests", null, null);
        ((SQLiteDatabase) this.database).delete("user_languages", null, null);
        ((SQLiteDatabase) this.database).delete("user_support", null, null);
        ((SQLiteDatabase) this.database).delete("user_sermons", null, null);
        ((SQLiteDatabase) this.database).delete("user_sermons_backups", null, null);

        ((SQLiteDatabase) this.database).delete("users", null, null);

        ((SQLiteDatabase) this.database).execSQL("INSERT INTO user_languages (LanguageID) VALUES (200);");

        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_activities'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_bookmarks'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_deletes'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_favourites'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_notes'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_plan_sessions'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_plans'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_tests'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_support'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_sermons'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'user_sermons_backups'");

        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'users'");
        ((SQLiteDatabase) this.database).execSQL("VACUUM;");
    }

    /**
     * Runs one statement through execSQL exactly as given. It must not be a query that returns
     * rows, and any SQLException goes to the caller.
     */
    public final void execute(String sql) {
        ((SQLiteDatabase) this.database).execSQL(sql);
    }

//    Saves the given activities to user_activities
    public final void importActivities(final long _resourceId, String _activity, JSONArray _activities) {
        // Inserts qualifying activities inside one transaction. In finally it ends the transaction
        // and closes the connection, so reopen is needed afterwards. A malformed item is skipped.
        // An SQL, number-format or missing-resource error stops the loop before
        // setTransactionSuccessful, so every insert from this call is rolled back.
        String _sql = "INSERT INTO user_activities (ResourceID,ResourceRef,ResourceSubRef,ActivityType,DateActivityStart,DateActivityEnd) VALUES (?,?,?,?,?,?)";
        JSONObject _resource;
        SQLiteStatement statement;
        Context context = (Context) this.context;

        try {
            ((SQLiteDatabase) this.database).beginTransactionNonExclusive();
            statement = ((SQLiteDatabase) this.database).compileStatement(_sql);

            for (int k = 0; k < _activities.length(); ++k) {
                String _resourceRef = "";
                String _resourceSubRef = "";

                try {
                    long _bible_id;
                    _resource = _activities.getJSONObject(k);
                    _bible_id = Resource.queryResourceId(context);
                    // There are three key layouts. The bible resource, whose id
                    // Resource.queryResourceId looks up again for each item, reads resourceRef and
                    // resourceSubRef. Ids -1 to -4 read query and params. Any other id reads
                    // componentId and resourceSubRef. Keys that are missing leave the ref fields
                    // as "".
                    if (_resourceId == _bible_id) {
                        _resourceRef = (_resource.has("resourceRef") ? _resource.getString("resourceRef") : _resourceRef);
                        _resourceSubRef = (_resource.has("resourceSubRef") ? _resource.getString("resourceSubRef") : _resourceSubRef);
                    } else if (_resourceId == -1L || _resourceId == -2L || _resourceId == -3L || _resourceId == -4L) {
                        // These ids store a query and its parameters
                        _resourceRef = (_resource.has("query") ? _resource.getString("query") : _resourceRef);
                        _resourceSubRef = (_resource.has("params") ? _resource.getString("params") : _resourceSubRef);
                    } else {
                        _resourceRef = (_resource.has("componentId") ? _resource.getString("componentId") : _resourceRef);
                        // resourceRef is read after componentId, so resourceRef wins when an item
                        // has both.
                        _resourceRef = (_resource.has("resourceRef") ? _resource.getString("resourceRef") : _resourceRef);
                        _resourceSubRef = (_resource.has("resourceSubRef") ? _resource.getString("resourceSubRef") : _resourceSubRef);
                    }

                    // A missing or empty start or end is replaced with the current time. An item
                    // with neither therefore spans about 0 seconds and passes only through the
                    // search or bibleAudio exceptions below.
                    String _start = (_resource.has("dateActivityStart") ? _resource.getString("dateActivityStart") : "");

                    String _end = (_resource.has("dateActivityEnd") ? _resource.getString("dateActivityEnd") : "");

                    if (_start.isEmpty()) {
                        _start = DateUtils.currentDateTime();
                    }

                    if (_end.isEmpty()) {
                        _end = DateUtils.currentDateTime();
                    }

                    // The span is measured in whole seconds, truncated toward zero. For example,
                    // an end 45,500 ms after the start gives 45. An end before the start gives a
                    // negative span, which fails the minimum check.
                    long intCurT = TimeUnit.MILLISECONDS.toSeconds(DateUtils.parseDate(_end).getTime() - DateUtils.parseDate(_start).getTime());
                    // The minimum duration comes from a string resource read by its numeric id and
                    // parsed as an integer. A non-numeric value throws NumberFormatException,
                    // which ends the whole import and rolls it back.
                    int intMinT = Integer.parseInt(context.getResources().getString(2131886143));
                    boolean _doImport = intCurT >= intMinT;
                    // A search with a non-empty ref, and any bibleAudio activity, is stored
                    // whatever its duration. Both activity names are matched ignoring case.
                    if (_activity.equalsIgnoreCase("search") && !_resourceRef.equalsIgnoreCase("")) {
                        _doImport = true;
                    }
                    if (_activity.equalsIgnoreCase("bibleAudio")) {
                        _doImport = true;
                    }
                    if (_doImport) {
                        statement.bindLong(1, _resourceId);
                        // The ref, sub-ref and activity name go through AppUtils.toDbValue before
                        // binding. The start and end strings are bound as they are.
                        statement.bindString(2, AppUtils.toDbValue(_resourceRef));
                        statement.bindString(3, AppUtils.toDbValue(_resourceSubRef));
                        statement.bindString(4, AppUtils.toDbValue(_activity));
                        statement.bindString(5, _start);
                        statement.bindString(6, _end);
                        statement.executeInsert();
                    }

                    // Bindings are cleared on every pass, whether or not a row was inserted, so
                    // one item's values cannot carry over to the next.
                    statement.clearBindings();
                } catch (JSONException etwo) {
                    etwo.printStackTrace();
                }
            }

            ((SQLiteDatabase) this.database).setTransactionSuccessful();
        } catch (SQLException | NumberFormatException | Resources.NotFoundException ense) {
            ense.printStackTrace();
        } finally {
            // endTransaction always runs, and commits only if setTransactionSuccessful was
            // reached. The connection is then closed, and an error while closing is only printed.
            try {
                ((SQLiteDatabase) this.database).endTransaction();
                ((SQLiteDatabase) this.database).close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void resetContent() {
//        Retrieve other translations
        BibleDatabase bibles = new BibleDatabase((Context) this.context, 0);
        // A separate BibleDatabase connection reads the list of versions and is closed before any
        // delete runs on this class's connection.
        bibles.open();
        ArrayList<AppSettings> mis = bibles.getVersions();
        bibles.close();

//        Delete other bibles
        for (AppSettings dictionary : mis) {
            try {
                // Every version other than kjv has its rows deleted from bible_verses_<name>. If
                // that table is missing, the error is printed and the loop moves on to the next
                // version.
                if (!(dictionary.name.equals("kjv"))) {
                    ((SQLiteDatabase) this.database).delete("bible_verses_" + dictionary.name, null, null);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        ((SQLiteDatabase) this.database).delete("authors", null, null);
        ((SQLiteDatabase) this.database).delete("bible_daily", null, null);
        ((SQLiteDatabase) this.database).delete("bible_versions", "BibleVersionID != 'kjv'", null);
        ((SQLiteDatabase) this.database).delete("commentary", null, null);
        ((SQLiteDatabase) this.database).delete("commentary_versions", null, null);

        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET DateAdded = '2019-01-17 00:00:00', DateUpdated = '2019-01-17 00:00:00'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET ItemValue = '', ItemBLOB = null WHERE Item = 'AppAPIKey'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET ItemValue = '', ItemBLOB = null WHERE Item = 'AppCertificateImageBLOB'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET ItemValue = '', ItemBLOB = null WHERE Item = 'AppCertificateImageBLOBType'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET ItemValue = '', ItemBLOB = null WHERE Item = 'AppLogoImageBLOB'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET ItemValue = '', ItemBLOB = null WHERE Item = 'AppLogoImageBLOBType'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET ItemValue = '', ItemBLOB = null WHERE Item = 'AppEncryptionKey'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE config_app SET ItemValue = '', ItemBLOB = null WHERE Item = 'LHSKey'");
        ((SQLiteDatabase) this.database).delete("dictionary", "DictionaryVersionID != 1", null);
        ((SQLiteDatabase) this.database).delete("dictionary_versions", null, null);
        ((SQLiteDatabase) this.database).delete("log_exports", null, null);
        ((SQLiteDatabase) this.database).delete("log_imports", null, null);
        ((SQLiteDatabase) this.database).delete("media", null, null);
        ((SQLiteDatabase) this.database).delete("news", null, null);
        ((SQLiteDatabase) this.database).delete("plan_categories", null, null);
        ((SQLiteDatabase) this.database).delete("plan_sessions", null, null);
        ((SQLiteDatabase) this.database).delete("plans", null, null);
        ((SQLiteDatabase) this.database).delete("publishers", null, null);
        ((SQLiteDatabase) this.database).delete("resource_categories", null, null);
        ((SQLiteDatabase) this.database).delete("resources", null, null);
        ((SQLiteDatabase) this.database).delete("resources_categories", null, null);
        ((SQLiteDatabase) this.database).delete("series", null, null);
        ((SQLiteDatabase) this.database).delete("series_resources", null, null);

        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 5 WHERE name = 'resource_types'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 343609 WHERE name = 'bible_cross_reference'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 11700 WHERE name = 'bible_strongs_groups'");
        ((SQLiteDatabase) this.database).execSQL("UPDATE sqlite_sequence SET seq = 31102 WHERE name = 'bible_verses_kjv'");

        ((SQLiteDatabase) this.database).delete("test_answers", null, null);
        ((SQLiteDatabase) this.database).delete("test_categories", null, null);
        ((SQLiteDatabase) this.database).delete("test_questions", null, null);
        ((SQLiteDatabase) this.database).delete("tests", null, null);
        ((SQLiteDatabase) this.database).delete("tests_questions", null, null);

        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS commentary_search;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS commentary_search_content;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS commentary_search_docsize;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS commentary_search_segdir;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS commentary_search_segments;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS commentary_search_stat;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS resources_search;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS resources_search_content;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS resources_search_docsize;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS resources_search_segdir;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS resources_search_segments;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS resources_search_stat;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS dictionary_search;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS dictionary_search_content;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS dictionary_search_docsize;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS dictionary_search_segdir;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS dictionary_search_segments;");
        ((SQLiteDatabase) this.database).execSQL("DROP TABLE IF EXISTS dictionary_search_stat;");

        ((SQLiteDatabase) this.database).execSQL("INSERT INTO dictionary_versions (DictionaryVersionID,Version,LanguageID,TotalDefinitions,DownloadedDefinitions,MustDownload,ToDownload) VALUES (1,'King James Version Dictionary',200,829,0,-1,0);");

        // Nothing above runs in a transaction or catches errors outside the version loop, so a
        // failure partway leaves the database partly reset and reaches the caller. clearUserTables
        // ends with VACUUM, which also reclaims the space freed by the content deletes above.
        clearUserTables();
    }

    /**
     * Flips Synced from 0 to -1 in the same eleven tables that exportJson filters by Synced, so
     * the next sync-check export leaves them out. It also prunes old synced deletes, empties
     * user_activities, and logs the export in log_exports with id as ImportID. It returns the new
     * log row id, or -1 if insert fails.
     */
    public final long markSynced(long id) {
        ((SQLiteDatabase) this.database).execSQL("UPDATE users SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_plans SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_plan_sessions SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_bookmarks SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_favourites SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_notes SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_deletes SET Synced = -1 WHERE Synced = 0");

//        Remove synced tracked deletes older than 60 days
        ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_deletes WHERE Synced = -1 AND DateAdded <= date('now','-60 day')");
        ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_activities");

        ((SQLiteDatabase) this.database).execSQL("UPDATE user_tests SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_sermons SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_sermons_backups SET Synced = -1 WHERE Synced = 0");
        ((SQLiteDatabase) this.database).execSQL("UPDATE user_support SET Synced = -1 WHERE Synced = 0");

        // DateAdded comes from DateUtils.currentDateTime, the same source importActivities uses
        // for default activity times.
        ContentValues value = new ContentValues();
        value.put("ImportID", id);
        value.put("Description", "All User tables synced");
        value.put("DateAdded", DateUtils.currentDateTime());
        long itemID = ((SQLiteDatabase) this.database).insert("log_exports", null, value);

        return itemID;
    }

    /**
     * Adds a users row with the given identity fields and empty Email, Gmail and Phone. Columns
     * not set here, such as DateAdded, DateUpdated and Synced, take the table's declared default,
     * or NULL. insert returns -1 on a constraint failure rather than throwing, and that result is
     * not passed back.
     */
    public final void insertUser(String _firstName, String _lastName, String _groupsUsers, String _dateExpires, String _serial, long _userID, long _lid) {
        ContentValues value = new ContentValues();
        value.put("Serial", _serial);
        value.put("UserID", _userID);
        value.put("LID", _lid);
        value.put("FirstName", _firstName);
        value.put("LastName", _lastName);
        value.put("Email", "");
        value.put("Gmail", "");
        value.put("Phone", "");
        value.put("GroupsUsers", _groupsUsers);
        value.put("DateExpires", _dateExpires);

        ((SQLiteDatabase) this.database).insert("users", null, value);
    }

    /**
     * First keeps only the lowest rowid per key in each table, passing over synced rows with
     * negative ids whenever the key has another row. For example, two bookmarks with
     * rowids 3 and 7 for the same ResourceID leave only rowid 3, whatever their Synced state. It
     * then removes rows with negative ids that are already synced, merges duplicate notes through
     * a separate connection and runs VACUUM. user_sermons and user_sermons_backups are not
     * deduplicated.
     */
    public final void removeDuplicateRows() {
        // No transaction wraps these statements. The first SQLException skips everything after it,
        // including the note merge and VACUUM, while the deletes already run stay applied. Within
        // a key group, a synced row with a negative id gives way to any other row: rowids 2 (such
        // a row) and 5 keep 5. A group holding only that row keeps it until the pass below removes
        // it. user_support simply keeps min(rowid) for each ThreadEntryID.
        try {
//            Remove duplicate Bookmarks
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_bookmarks WHERE rowid NOT IN (SELECT coalesce(min(CASE WHEN NOT (UserBookmarkID < 0 AND Synced = -1) THEN rowid END), min(rowid)) FROM user_bookmarks GROUP BY ResourceID)");
//            Remove duplicate Favourites
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_favourites WHERE rowid NOT IN (SELECT coalesce(min(CASE WHEN NOT (UserFavouriteID < 0 AND Synced = -1) THEN rowid END), min(rowid)) FROM user_favourites GROUP BY ResourceID)");
//            Remove duplicate Notes
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_notes WHERE rowid NOT IN (SELECT coalesce(min(CASE WHEN NOT (UserNoteID < 0 AND Synced = -1) THEN rowid END), min(rowid)) FROM user_notes GROUP BY ResourceID, ResourceRef)");
//            Remove duplicate sessions
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_plan_sessions WHERE rowid NOT IN (SELECT coalesce(min(CASE WHEN NOT (UserPlanSessionsID < 0 AND Synced = -1) THEN rowid END), min(rowid)) FROM user_plan_sessions GROUP BY PlanSessionsID)");
//            Remove duplicate plans
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_plans WHERE rowid NOT IN (SELECT coalesce(min(CASE WHEN NOT (UserPlansID < 0 AND Synced = -1) THEN rowid END), min(rowid)) FROM user_plans GROUP BY PlanID)");
//            Remove duplicate Tests
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_tests WHERE rowid NOT IN (SELECT coalesce(min(CASE WHEN NOT (UserTestID < 0 AND Synced = -1) THEN rowid END), min(rowid)) FROM user_tests GROUP BY TestID)");
//            Remove duplicate Support
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_support WHERE rowid NOT IN (SELECT min(rowid) FROM user_support GROUP BY ThreadEntryID)");

//            Remove synced temp Bookmarks
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_bookmarks WHERE UserBookmarkID < 0 AND Synced = -1");
//            Remove synced temp Favourites
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_favourites WHERE UserFavouriteID < 0 AND Synced = -1");
//            Remove synced temp Deletes
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_deletes WHERE UserDeleteID < 0 AND Synced = -1");
//            Remove synced temp Notes
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_notes WHERE UserNoteID < 0 AND Synced = -1");
//            Remove synced temp sessions
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_plan_sessions WHERE UserPlanSessionsID < 0 AND Synced = -1");
//            Remove synced temp plans
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_plans WHERE UserPlansID < 0 AND Synced = -1");
//            Remove synced temp Tests
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_tests WHERE UserTestID < 0 AND Synced = -1");
//            Remove synced temp Support
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_support WHERE ThreadEntryID < 0 AND Synced = -1");
//            Remove synced temp Sermons
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_sermons WHERE UserSermonID < 0 AND Synced = -1");
//            Remove synced temp Sermons' backups
            ((SQLiteDatabase) this.database).execSQL("DELETE FROM user_sermons_backups WHERE UserSermonID < 0 AND Synced = -1");

            // ResourceRepository opens its own connection to run mergeDuplicateNotes. Its helper
            // is closed right after the merge, before VACUUM runs on this class's connection.
            ResourceRepository rep = new ResourceRepository((Context) this.context, 1);
            rep.openDatabase();
            rep.mergeDuplicateNotes();
            rep.helper.close();

            ((SQLiteDatabase) this.database).execSQL("VACUUM;");
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }
}
