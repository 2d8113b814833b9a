/*
 * Saves and deletes sermons in the user_sermons table through freshly opened database helpers,
 * with each operation closing its helper when done. Saving matches an existing sermon by title: it
 * updates that row, or inserts a row under a new negative ID when none matches, and writes a
 * backup either way. Deleting removes the row and then logs the ID and table name in user_deletes.
 * The fields hold the sermon being saved, and only id, title, content, meta and tags are read by
 * saveSermon.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import app.bible.db.BibleDatabase;
import app.bible.db.DatabaseHelper;
import app.commentary.AppUtils;
import app.time.DateUtils;

public final class UserSermonStore {

    public ArrayList backups;
    public Context context;
    public long id;
    public String title;
    public String content;
    public String meta;
    public String tags;
    public String dateUpdated;
    public String lastSynced;

    public UserSermonStore(Context context) {
        this.context = context;
    }

    /**
     * Uses two separate helper sessions: the first deletes the row, and the second logs the
     * delete.
     */
    public final void deleteSermon(long userSermonId) {
        String where;
        DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(this.context);
        SQLiteDatabase db = null;
        try {
            bibleDatabaseHelper.openDatabase();
            bibleDatabaseHelper.close();
            db = bibleDatabaseHelper.getReadableDatabase();
        } catch (SQLException e) {
            // empty catch block
        }
        where = "UserSermonID=" + userSermonId;
        // If no row has this ID, nothing is deleted, but the delete below is still logged.
        db.delete("user_sermons", where, null);
        bibleDatabaseHelper.close();
        bibleDatabaseHelper = new DatabaseHelper(this.context);
        db = null;
        try {
            bibleDatabaseHelper.openDatabase();
            bibleDatabaseHelper.close();
            db = bibleDatabaseHelper.getReadableDatabase();
        } catch (SQLException e) {
            // empty catch block
        }
        ContentValues cv = new ContentValues();
        // Logs the deleted ID together with its table name, one user_deletes row per call.
        cv.put("DeleteID", Long.valueOf(userSermonId));
        cv.put("DeleteTable", "user_sermons");
        db.insert("user_deletes", null, cv);
        bibleDatabaseHelper.close();

    }

    /**
     * If a row with the same Title exists, this updates the row keyed by the id field (for id 0,
     * the row that the title lookup found) and returns the ID that the title lookup found.
     * Otherwise it inserts a row under a new
     * negative ID and returns that ID.
     */
    public final long saveSermon() {
        BibleDatabase bibleDatabase = new BibleDatabase(this.context, 1);
        DatabaseHelper helper = bibleDatabase.helper;
        try {
            helper.openDatabase();
            helper.close();
            // The handle from the helper is stored in bibleDatabase.db, which all queries and
            // writes below go through.
            bibleDatabase.db = helper.getReadableDatabase();
        } catch (SQLException e) {
        }
        ContentValues cv = new ContentValues();

        String selectMax;
        long largestLocalUniqueID = 0, prevUserSermonId = this.id;
        String prevTitle = this.title;
        String prevContent = this.content;
        String prevMeta = this.meta;
        String prevTags = this.tags;

        cv.put("Title", AppUtils.toDbValue(prevTitle));
        cv.put("Content", AppUtils.toDbValue(prevContent));
        cv.put("Meta", AppUtils.toDbValue(prevMeta));
        cv.put("Tags", AppUtils.toDbValue(prevTags));
        // Only the update path stamps DateUpdated, because the insert path builds new
        // ContentValues below.
        cv.put("DateUpdated", DateUtils.currentDateTime());
        cv.put("Synced", 0);

        selectMax = "SELECT user_sermons.UserSermonID FROM user_sermons WHERE Title = ?";
        SQLiteStatement stmt = bibleDatabase.db.compileStatement(selectMax);
        // The title is bound as a parameter, so its text is never placed into the SQL.
        stmt.bindString(1, prevTitle);

        long tmpNum = 0;
        try {
            // simpleQueryForLong reads the first matching row and throws SQLiteDoneException when
            // there is none; the catch then leaves tmpNum at 0, which selects the insert path.
            tmpNum = stmt.simpleQueryForLong();
        } catch (Exception e) {
        }
        stmt.close();

        if (tmpNum != 0) {

            // A sermon never saved (id 0) takes the row that its title found.
            if (prevUserSermonId == 0) {
                prevUserSermonId = tmpNum;
            }

            bibleDatabase.db.update("user_sermons", cv, "UserSermonID=" + prevUserSermonId, null);

            // The backup is written after the update, under the same ID that was updated.
            bibleDatabase.saveSermonBackup(prevUserSermonId, prevTitle,
                    prevContent, prevMeta, prevTags);

        } else {

            long smallestLocalUniqueId = 0;
            try {
                selectMax = "SELECT MIN(UserSermonID) as MinTotalRows FROM user_sermons";
                SQLiteStatement stmtCount = bibleDatabase.db.compileStatement(selectMax);
                smallestLocalUniqueId = stmtCount.simpleQueryForLong();
                stmtCount.close();

                selectMax = "SELECT MAX(UserSermonID) as MaxTotalRows FROM user_sermons";
                stmtCount = bibleDatabase.db.compileStatement(selectMax);
                largestLocalUniqueID = stmtCount.simpleQueryForLong();
                stmtCount.close();
            } catch (Exception e) {
            }

            // New IDs go below all existing ones: a smallest ID of -5 gives -6; if none are
            // negative and the largest is 40, it gives -41; if both queries fail, it gives -1.
            long nextLocalUniqueId = smallestLocalUniqueId < 0 ? (smallestLocalUniqueId - 1) : (-largestLocalUniqueID + -1);

            cv = new ContentValues();

            cv.put("UserSermonID", nextLocalUniqueId);
            cv.put("Title", AppUtils.toDbValue(prevTitle));
            cv.put("Content", AppUtils.toDbValue(prevContent));
            cv.put("Meta", AppUtils.toDbValue(prevMeta));
            cv.put("Tags", AppUtils.toDbValue(prevTags));
            cv.put("Synced", 0);
            bibleDatabase.db.insert("user_sermons", null, cv);

            bibleDatabase.saveSermonBackup(nextLocalUniqueId, prevTitle,
                    prevContent, prevMeta, prevTags);

            // The new ID becomes the return value.
            tmpNum = nextLocalUniqueId;
        }

        bibleDatabase.helper.close();

        return tmpNum;
    }

    /**
     * This constructor leaves context null.
     */
    public UserSermonStore() {
    }

}
