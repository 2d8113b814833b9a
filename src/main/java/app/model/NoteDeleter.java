/*
 * Removes a user note row and records the removal. deleteNote deletes the row from user_notes,
 * then opens the database a second time to insert a user_deletes row naming the removed id and
 * table. The two steps use separate DatabaseHelper instances and are not wrapped in one
 * transaction.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import app.bible.db.DatabaseHelper;
import app.util.StringUtils;

/**
 * Deletes a note from the database.
 */
public final class NoteDeleter {
    public long resourceId;
    public String content;
    public long resourceTypeId;
    public Drawable icon;
    public String resourceRef;
    public String dateAdded;
    public String dateUpdated;
    public String title;
    public long noteId;
    public Context context;

    public final void deleteNote(long durableId) {
        // Delete the note from the local db
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = null;
        // The helper is opened, closed and then fetched through getReadableDatabase. On an
        // SQLException the helper is closed and the exception is rethrown before anything is
        // deleted.
        try {
            dbHelper.openDatabase();
            dbHelper.close();
            db = dbHelper.getReadableDatabase();
        } catch (SQLException e) {
            dbHelper.close();
            throw e;
        }
        try {
            // The where clause is built from durableId with StringUtils.concat and targets the
            // UserNoteID column. No selection arguments are passed.
            db.delete("user_notes", StringUtils.concat(durableId, "UserNoteID="), null);
        } finally {
            // The helper is closed even if the delete throws. In that case the method exits, and
            // no user_deletes row is written.
            dbHelper.close();
        }

        // Store the delete locally
        DatabaseHelper noteDeleteHelper = new DatabaseHelper(context);
        SQLiteDatabase db2 = null;
        try {
            noteDeleteHelper.openDatabase();
            noteDeleteHelper.close();
            db2 = noteDeleteHelper.getReadableDatabase();
        } catch (SQLException e) {
            noteDeleteHelper.close();
            throw e;
        }
        // The record stores the deleted id under DeleteID and the source table name under
        // DeleteTable, so user_deletes can hold deletions from more than one table.
        ContentValues values = new ContentValues();
        values.put("DeleteID", Long.valueOf(durableId));
        values.put("DeleteTable", "user_notes");
        db2.insert("user_deletes", null, values);
        noteDeleteHelper.close();
    }
}
