/*
 * Builds SQLite queries over a commentary_search table from a JSON filter, turns the result
 * cursors into CommentaryEntry lists, and lists commentary versions joined with their languages.
 * The static builder and reader work as a pair: the SELECT from buildCommentaryQuery yields
 * exactly the columns readCommentaries reads, including a constant Score of 0. An instance wraps a
 * DatabaseHelper in primary. openDatabase must run before getCommentaryVersions, because only
 * openDatabase stores the readable SQLiteDatabase in secondary. closeDatabase closes the helper.
 */
package app.commentary;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.DatabaseHelper;
import app.model.CommentaryEntry;
import app.model.DisplayPrefs;
import app.util.FileUtils;

public final class CommentaryStore {
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Every key read here (query, versionID, onlyUserLanguages, id, orderBy) must be present with
     * a usable type; otherwise JSONException is caught and an empty string is returned. With
     * countOnly the paging and ordering are ignored and a one-row COUNT over the same WHERE clause
     * is returned.
     */
    public static String buildCommentaryQuery(String json, int page, int pageSize, boolean countOnly) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String query = jsonObject.getString("query");
            // Page and page size below 1 are raised to 1, so the computed LIMIT offset is never
            // negative.
            if (page < 1) {
                page = 1;
            }
            if (pageSize < 1) {
                pageSize = 1;
            }
            String search = !query.trim().isEmpty() ? jsonObject.getString("query").trim() : "";
            // The clause starts as the always-true "1" so that each filter can simply be appended
            // as " AND ...".
            String where = "1";
            if (jsonObject.getLong("versionID") != 0) {
                where = "1 AND VersionID = " + jsonObject.getLong("versionID");
            }
            if (jsonObject.getBoolean("onlyUserLanguages")) {
                where = where + " AND LanguageCode IN (SELECT LanguageCode FROM (user_languages INNER JOIN languages ON languages.LanguageID = user_languages.LanguageID))";
            }
            // An id of "0", compared ignoring case, means no id filter.
            if (!jsonObject.getString("id").equalsIgnoreCase("0")) {
                where = where + " AND ID = '" + FileUtils.escapeSql(jsonObject.getString("id")) + "'";
            }
            // A "commentary:" prefix in any case switches from full-text MATCH to verse-range
            // filtering. For example, "commentary:1001005" keeps rows whose
            // StartVerseID..EndVerseID range contains 1001005. Any other non-empty text is sent to
            // MATCH instead.
            if (search.length() > 11 && search.substring(0, 11).equalsIgnoreCase("commentary:")) {
                String reference = search.substring(11, search.length());
                if (reference.matches("[0-9]+")) {
                    where = where + " AND " + reference + " BETWEEN StartVerseID AND EndVerseID";
                } else if (reference.length() == 17 && reference.contains("-")) {
                    // A hyphenated reference of exactly 17 characters is split at its first
                    // hyphen. Only when both halves are all digits is a containment filter added;
                    // any other form adds no verse condition at all.
                    String endVerse = reference.substring(reference.indexOf("-") + 1);
                    String startVerse = reference.substring(0, reference.indexOf("-"));
                    if (startVerse.matches("[0-9]+") && endVerse.matches("[0-9]+")) {
                        where = where + " AND StartVerseID >= " + startVerse + " AND EndVerseID <= " + endVerse + " ";
                    }
                }
            } else if (!search.isEmpty()) {
                where = where + " AND commentary_search MATCH '" + FileUtils.escapeSql(search) + "'";
            }
            // Score terms are dropped because the SELECT uses a constant Score of 0. Trace:
            // "StartVerseID ASC, Score DESC" becomes "StartVerseID ASC," after trimming, and the
            // next step cuts the trailing comma.
            String orderBy = jsonObject.getString("orderBy").trim().replace("Score DESC", "").replace("Score ASC", "").trim();
            if (!orderBy.isEmpty() && orderBy.substring(orderBy.length() - 1).equals(",")) {
                orderBy = orderBy.substring(0, orderBy.length() - 1);
            }
            // Anything that is not a comma list of identifiers with optional ASC/DESC is
            // discarded, and the order falls back to StartVerseID ASC. An example is the leading
            // comma left after removing an initial "Score DESC".
            if (!isOrderByList(orderBy.trim())) {
                orderBy = "";
            }
            if (orderBy.isEmpty()) {
                orderBy = "StartVerseID ASC";
            }
            // Uses SQLite's "LIMIT offset,count" form: page 3 with pageSize 20 gives "LIMIT
            // 40,20", and page 1 gives "LIMIT 20".
            String limit = "LIMIT " + (page > 1 ? (page - 1) * pageSize + "," + pageSize : String.valueOf(pageSize));
            return countOnly
                    ? "SELECT COUNT(*) AS TotalResults FROM commentary_search WHERE " + where + " LIMIT 1"
                    : "SELECT ID, CommentaryText, StartVerseID, EndVerseID, VersionID, LanguageCode, LanguageDirection, 0 as Score  FROM commentary_search  WHERE " + where + " GROUP BY ID, CommentaryText, StartVerseID, EndVerseID, VersionID, LanguageCode, LanguageDirection, Score ORDER BY " + orderBy + " " + limit;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each term is an identifier starting with a letter or underscore, possibly dotted, optionally
     * followed by ASC or DESC in any case. Terms are separated by commas with optional surrounding
     * whitespace.
     */
    private static boolean isOrderByList(String orderBy) {
        String term = "[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?";
        return orderBy.matches(term + "(\\s*,\\s*" + term + ")*");
    }

    /**
     * Reads rows from the first onward and expects the column names produced by
     * buildCommentaryQuery. The cursor is closed in finally, so callers must not reuse it. An
     * exception stops reading, and the rows read so far are returned.
     */
    public static ArrayList<CommentaryEntry> readCommentaries(Cursor cursor) {
        ArrayList<CommentaryEntry> commentaries = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    CommentaryEntry commentaryEntry = new CommentaryEntry();
                    commentaryEntry.id = cursor.getString(cursor.getColumnIndex("ID"));
                    commentaryEntry.text = cursor.getString(cursor.getColumnIndex("CommentaryText"));
                    commentaryEntry.startVerseId = cursor.getString(cursor.getColumnIndex("StartVerseID"));
                    commentaryEntry.endVerseId = cursor.getString(cursor.getColumnIndex("EndVerseID"));
                    commentaryEntry.versionId = cursor.getLong(cursor.getColumnIndex("VersionID"));
                    commentaryEntry.score = cursor.getFloat(cursor.getColumnIndex("Score"));
                    commentaryEntry.languageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                    commentaryEntry.languageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                    commentaries.add(commentaryEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return commentaries;
    }

    public final void closeDatabase() {
        ((DatabaseHelper) this.primary).close();
    }

    /**
     * Requires openDatabase first. The LEFT JOIN keeps versions that have no matching language
     * row. Grouping by CommentaryVersionID yields one entry per version, ordered by that id.
     * Closing and partial results on error work as in readCommentaries.
     */
    public final ArrayList getCommentaryVersions() {
        ArrayList<DisplayPrefs> versions = new ArrayList<>();
        Cursor cursor = ((SQLiteDatabase) this.secondary).rawQuery("SELECT commentary_versions.*, languages.Name as LanguageName, languages.LanguageCode, languages.Direction as LanguageDirection, languages.CountryCode FROM (commentary_versions LEFT JOIN languages ON commentary_versions.LanguageID = languages.LanguageID) GROUP BY commentary_versions.CommentaryVersionID ORDER BY commentary_versions.CommentaryVersionID", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    DisplayPrefs displayPrefs = new DisplayPrefs();
                    displayPrefs.id = cursor.getLong(cursor.getColumnIndex("CommentaryVersionID"));
                    displayPrefs.version = cursor.getString(cursor.getColumnIndex("Version"));
                    displayPrefs.totalDefinitions = cursor.getLong(cursor.getColumnIndex("TotalDefinitions"));
                    displayPrefs.downloadedDefinitions = cursor.getLong(cursor.getColumnIndex("DownloadedDefinitions"));
                    // Both flags are true only when the stored integer is exactly -1; any other
                    // value, including 1, gives false.
                    displayPrefs.mustDownload = cursor.getInt(cursor.getColumnIndex("MustDownload")) == -1;
                    displayPrefs.toDownload = cursor.getInt(cursor.getColumnIndex("ToDownload")) == -1;
                    long languageId = cursor.getLong(cursor.getColumnIndex("LanguageID"));
                    cursor.getString(cursor.getColumnIndex("LanguageName"));
                    String languageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                    String languageDirection = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                    cursor.getString(cursor.getColumnIndex("CountryCode"));
                    displayPrefs.languageCode = languageCode;
                    displayPrefs.languageDirection = languageDirection;
                    displayPrefs.languageId = languageId;
                    versions.add(displayPrefs);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return versions;
    }

    /**
     * Calls the helper's openDatabase, closes the helper, then asks it for a readable database and
     * keeps it in secondary. An SQLException is swallowed and leaves secondary as it was.
     */
    public final void openDatabase() {
        DatabaseHelper bibleDatabaseHelper = (DatabaseHelper) this.primary;
        try {
            bibleDatabaseHelper.openDatabase();
            bibleDatabaseHelper.close();
            this.secondary = bibleDatabaseHelper.getReadableDatabase();
        } catch (SQLException ignored) {

        }
    }


    /**
     * kind is fixed at 3 and the helper is created here, but no database is opened until
     * openDatabase is called.
     */
    public CommentaryStore(Context context) {
        this.kind = 3;
        this.primary = new DatabaseHelper(context);
    }

}
