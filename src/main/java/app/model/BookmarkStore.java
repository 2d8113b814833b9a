/*
 * Keeps one user bookmark per resource in the user_bookmarks table, with its details packed as
 * JSON in the Note column. buildBookmarkJson creates that JSON and readNote unpacks it into
 * highlights, resources and position. loadBookmark reads the row for a resource into both this
 * instance and its return value, and save writes this instance's resourceId, resourceRef and note
 * back as an update or an insert. Both database methods need the Context given to the constructor,
 * because the no-argument constructor leaves it null.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.DatabaseHelper;

import app.commentary.AppUtils;
import app.time.DateUtils;
import app.util.StringUtils;

public final class BookmarkStore {
    public long bookmarkId;
    public long resourceId;
    public String resourceRef;
    public String note;
    /**
     * Raw items of the note's highlights array, kept in their JSON order.
     */
    public ArrayList highlights;
    // The bookmarks kept in note, as Download rows for the bookmark list
    public ArrayList resources;
    /**
     * The note's place entry, or a default 00:00:00 Timestamp when the note has none.
     */
    public Timestamp position;
    /**
     * Needed by loadBookmark and save to open the database.
     */
    public Context context;

    /**
     * Returns a fresh note with empty bookmarks, highlights and options and a place built from the
     * arguments; for example resourceType "audio" gives bookmarkType "audio-place". positionMs is
     * narrowed to int before DateUtils formats it.
     */
    public static String buildBookmarkJson(long positionMs, String ref, String resourceType) {
        JSONObject promoted = new JSONObject();
        try {
            JSONObject place = new JSONObject();
            place.put("bookmarkName", ref);
            place.put("bookmarkType", resourceType.concat("-place"));
            place.put("startTime", DateUtils.formatDuration((int) positionMs));

            promoted.put("bookmarks", new JSONArray());
            promoted.put("highlights", new JSONArray());
            promoted.put("options", new JSONObject());
            promoted.put("place", place);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return promoted.toString();
    }

    /**
     * Reads the bookmark JSON kept in note (see buildBookmarkJson): its highlights, its bookmarks
     * as resources (name from bookmarkName, path from bookmarkVersion, mimeType from bookmarkRef,
     * size the resource id), and its place as position (time from startTime, label from
     * bookmarkName, note from bookmarkVersion). A note that is not such JSON gives empty lists and
     * a 00:00:00 position.
     */
    public static void readNote(BookmarkStore bookmark) {
        // Fresh lists and position are set before parsing, so when parsing stops part way, the
        // entries read up to that point are kept.
        bookmark.highlights = new ArrayList();
        bookmark.resources = new ArrayList();
        bookmark.position = new Timestamp();
        try {
            JSONObject json = new JSONObject(bookmark.note);
            JSONArray highlights = json.optJSONArray("highlights");
            // optJSONArray gives null for a missing or non-array key, which the loop condition
            // turns into zero passes.
            for (int i = 0; highlights != null && i < highlights.length(); i++) bookmark.highlights.add(highlights.get(i));
            JSONArray bookmarks = json.optJSONArray("bookmarks");
            for (int i = 0; bookmarks != null && i < bookmarks.length(); i++) {
                // An entry that is not an object throws here and ends parsing; earlier entries
                // stay in resources.
                JSONObject item = bookmarks.getJSONObject(i);
                Download download = new Download();
                download.name = item.optString("bookmarkName", "");
                download.path = item.optString("bookmarkVersion", "");
                download.mimeType = item.optString("bookmarkRef", "");
                download.size = bookmark.resourceId;
                bookmark.resources.add(download);
            }
            JSONObject place = json.optJSONObject("place");
            if (place != null) {
                bookmark.position.time = place.optString("startTime", "00:00:00");
                bookmark.position.label = place.optString("bookmarkName", "");
                bookmark.position.note = place.optString("bookmarkVersion", "");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Runs a join for the resource, reads the first matching row into a new BookmarkStore, parses
     * its note and then copies every field into this instance so a later save writes the same data
     * back. When there is no row or any step fails, the result is an empty bookmark with ids 0, so
     * the return value is never null.
     */
    public final BookmarkStore loadBookmark(long resourceId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
        SQLiteDatabase database = null;
        try {
            // The helper is opened and closed before a readable handle is taken; if that throws,
            // database stays null, rawQuery below throws, and the catch turns it into the empty
            // bookmark.
            databaseHelper.openDatabase();
            databaseHelper.close();
            database = databaseHelper.getReadableDatabase();
        } catch (SQLException ignored) {
        }
        // Only bookmarks whose resource has Live equal to -1 match; resourceId is a long, so it
        // goes into the SQL as a plain number.
        String query = StringUtils.concat("SELECT user_bookmarks.*, resources.Title as ResourceTitle, resources.ResourceTypeID, resource_types.Name as ResourceTypeName FROM ((user_bookmarks INNER JOIN resources ON user_bookmarks.ResourceID = resources.ResourceID) INNER JOIN resource_types ON resources.ResourceTypeID = resource_types.ResourceTypeID) WHERE ", "user_bookmarks.ResourceID = " + resourceId + " AND resources.Live = -1");
        BookmarkStore result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            // Only the first row is used, even if several bookmarks share this ResourceID.
            if (cursor.moveToFirst()) {
                long bookmarkId = cursor.getLong(cursor.getColumnIndex("UserBookmarkID"));
                cursor.getLong(cursor.getColumnIndex("ResourceTypeID"));
                cursor.getString(cursor.getColumnIndex("ResourceTypeName"));
                cursor.getString(cursor.getColumnIndex("ResourceTitle"));
                String ref = cursor.getString(cursor.getColumnIndex("ResourceRef"));
                String note = cursor.getString(cursor.getColumnIndex("Note"));
                cursor.getString(cursor.getColumnIndex("DateAdded"));
                cursor.getString(cursor.getColumnIndex("DateUpdated"));

                BookmarkStore bookmarkStore = new BookmarkStore();
                bookmarkStore.bookmarkId = bookmarkId;
                bookmarkStore.resourceId = resourceId;
                bookmarkStore.resourceRef = ref;
                bookmarkStore.note = note;
                readNote(bookmarkStore);
                result = bookmarkStore;
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if ((cursor != null)) {
                    cursor.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        databaseHelper.close();
        // An empty bookmark has blank strings and empty lists rather than nulls, so callers can
        // read it without checks.
        if (result == null) {
            result = new BookmarkStore();
            result.bookmarkId = 0L;
            result.resourceId = 0L;
            result.resourceRef = "";
            result.note = "";
            result.highlights = new ArrayList();
            result.resources = new ArrayList();
            result.position = new Timestamp();
        }
        // Mirrors the result into this instance so save works on what was loaded.
        this.bookmarkId = result.bookmarkId;
        this.resourceId = result.resourceId;
        this.resourceRef = result.resourceRef;
        this.note = result.note;
        this.highlights = result.highlights;
        this.resources = result.resources;
        this.position = result.position;
        return result;
    }

    public BookmarkStore() {

    }

    /**
     * A null context is stored first and then rejected with a NullPointerException.
     */
    public BookmarkStore(Context context) {
        this.context = context;
        java.util.Objects.requireNonNull(context);
    }

    /**
     * Writes one row per ResourceID: it updates the row already holding this resource, or inserts
     * a new row with a negative UserBookmarkID.
     */
    public final void save() {
        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);
        SQLiteDatabase database = null;
        try {
            databaseHelper.openDatabase();
            databaseHelper.close();
            database = databaseHelper.getReadableDatabase();
        } catch (SQLException ignored) {
        }
        long resourceId = this.resourceId;
        String resourceRef = this.resourceRef;
        String note = this.note;
        // A null note is stored as empty text.
        if (note == null) {
            note = "";
        }

        // These values are used only for the update; DateUpdated is set here and not in the insert
        // values below.
        ContentValues values = new ContentValues();
        values.put("ResourceID", resourceId);
        values.put("ResourceRef", resourceRef);
        values.put("Note", AppUtils.toDbValue(note));
        values.put("Synced", 0);
        values.put("DateUpdated", DateUtils.currentDateTime());
        // Determine if there is already a bookmark
        SQLiteStatement statement = database.compileStatement("SELECT user_bookmarks.UserBookmarkID FROM user_bookmarks WHERE ResourceID = " + resourceId);
        long bookmarkRows = 0L;
        try {
            bookmarkRows = statement.simpleQueryForLong();
        } catch (Exception ignored) {
        } finally {
            statement.close();
        }
        try {
            // If there is a bookmark, update
            if ((bookmarkRows != 0L)) {
                // bookmarkRows holds the found UserBookmarkID, not a row count, and selects the
                // row to update.
                database.update("user_bookmarks", values, StringUtils.concat(bookmarkRows, "UserBookmarkID="), null);
            } else {
                // Add
                // Determine next default bookmark idx
                long bookmarkIdx = 0L;
                long maxBookmarkIdx;
                SQLiteStatement minStatement = null;
                SQLiteStatement maxStatement = null;
                try {
                    minStatement = database.compileStatement("SELECT MIN(UserBookmarkID) as MinTotalRows FROM user_bookmarks");
                    bookmarkIdx = minStatement.simpleQueryForLong();
                    maxStatement = database.compileStatement("SELECT MAX(UserBookmarkID) as MaxTotalRows FROM user_bookmarks");
                    maxBookmarkIdx = maxStatement.simpleQueryForLong();
                } catch (Exception ignored2) {
                    maxBookmarkIdx = 0L;
                } finally {
                    if (minStatement != null) minStatement.close();
                    if (maxStatement != null) maxStatement.close();
                }
                // New ids count downward below zero: if MIN is -3 the new id is -4; if all ids are
                // positive with MAX 10 it is -11. If the first query fails, both values stay 0 and
                // the id is -1.
                if ((bookmarkIdx < 0L)) {
                    bookmarkIdx = (bookmarkIdx - 1L);
                } else {
                    bookmarkIdx = -(maxBookmarkIdx + 1L);
                }
                // Add bookmark record
                ContentValues bookmarkValues = new ContentValues();
                bookmarkValues.put("UserBookmarkID", bookmarkIdx);
                bookmarkValues.put("ResourceID", resourceId);
                bookmarkValues.put("ResourceRef", resourceRef);
                bookmarkValues.put("Note", AppUtils.toDbValue(note));
                bookmarkValues.put("Synced", 0);
                database.insert("user_bookmarks", null, bookmarkValues);
            }
        } finally {
            // The helper is closed whether the update or the insert throws.
            databaseHelper.close();
        }
    }
}
