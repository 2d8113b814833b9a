/*
 * Creates or updates the one user_tests row for a test's TestID, storing progress, status, points,
 * percent and completion date. The owning Test supplies the context for opening the database. save
 * first looks up a row by TestID: it updates that row if one is found, or otherwise inserts one
 * under a new negative UserTestID. Either way the row is marked unsynced.
 */
package app.model;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.bible.db.DatabaseHelper;
import app.commentary.AppUtils;
import app.time.DateUtils;

public final class UserTestStore {

    /**
     * Only its context is used here, to open the database in save.
     */
    public final Test test;
    public long testId;
    public int totalPoints;
    public int totalPercent;
    public int status;
    public String progress;
    public String dateComplete;
    public String dateStart;
    public String dateUpdated;
    public String filteredProgress;

    public UserTestStore (Test test) {
        super();
        this.test = test;
    }

    /**
     * Writes the current fields to user_tests; calling it again for the same testId updates the
     * same row.
     */
    public final void save() {
        String selectMax;
        long largestLocalUniqueId = 0;
        DatabaseHelper bibleDatabaseHelper;

        bibleDatabaseHelper = new DatabaseHelper(this.test.context);
        SQLiteDatabase db = null;
        try {
            bibleDatabaseHelper.openDatabase();
            bibleDatabaseHelper.close();
            db = bibleDatabaseHelper.getReadableDatabase();
        } catch (SQLException e) {
        }
        ContentValues cv = new ContentValues();

        long prevTestID = this.testId;
        String prevProgress = this.progress;
        int prevStatus = this.status;
        int prevTotalPoints = this.totalPoints;
        int prevTotalPercent = this.totalPercent;
        // A null progress is stored as an empty string.
        prevProgress = prevProgress == null ? "" : prevProgress;
        // A status of 2 or more stamps DateComplete with the current time, while a lower status
        // stores an empty string.
        String prevDateComplete = prevStatus >= 2 ? DateUtils.currentDateTime() : "";

        cv.put("TestID", prevTestID);
        cv.put("Progress", AppUtils.toDbValue(prevProgress));
        cv.put("Status", prevStatus);
        cv.put("TotalPoints", prevTotalPoints);
        cv.put("TotalPercent", prevTotalPercent);
        cv.put("Synced", 0);
        cv.put("DateUpdated", DateUtils.currentDateTime());
        cv.put("DateComplete", prevDateComplete);

        // If no row has this TestID, simpleQueryForLong throws; the exception is printed and
        // tmpNum stays 0, so a new row is inserted.
        selectMax = "SELECT user_tests.UserTestID FROM user_tests WHERE TestID = " + prevTestID;
        SQLiteStatement stmt = db.compileStatement(selectMax);

        long tmpNum = 0;
        try {
            tmpNum = stmt.simpleQueryForLong();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (tmpNum != 0) {
            // The existing row keeps its UserTestID, and only the columns in cv change.
            db.update("user_tests", cv, "UserTestID=" + tmpNum, null);
        } else {
            long smallestLocalUniqueId = 0;
            try {
                selectMax = "SELECT MIN(UserTestID) as MinTotalRows FROM user_tests";
                SQLiteStatement stmtCount = db.compileStatement(selectMax);
                smallestLocalUniqueId = stmtCount.simpleQueryForLong();

                selectMax = "SELECT MAX(UserTestID) as MaxTotalRows FROM user_tests";
                stmtCount = db.compileStatement(selectMax);
                largestLocalUniqueId = stmtCount.simpleQueryForLong();
            } catch (Exception e) {
            }

            // New IDs go below all existing ones: a smallest ID of -2 gives -3; if none are
            // negative and the largest is 7, it gives -8; if both queries fail, it gives -1.
            long nextLocalUniqueId = smallestLocalUniqueId < 0 ? (smallestLocalUniqueId - 1) : (-largestLocalUniqueId + -1);

            prevDateComplete = prevStatus >= 2 ? DateUtils.currentDateTime() : "";
            cv = new ContentValues();

            // The insert sets the UserTestID explicitly to the new negative value.
            cv.put("UserTestID", nextLocalUniqueId);
            cv.put("TestID", prevTestID);
            cv.put("Progress", AppUtils.toDbValue(prevProgress));
            cv.put("Status", prevStatus);
            cv.put("TotalPoints", prevTotalPoints);
            cv.put("TotalPercent", prevTotalPercent);
            cv.put("Synced", 0);
            cv.put("DateComplete", prevDateComplete);
            db.insert("user_tests", null, cv);

        }
        // The helper is closed on both paths.
        bibleDatabaseHelper.close();

    }

}
