/*
 * Installs, imports and migrates the app's single SQLite file, main.db. A fresh install copies the
 * bundled asset databases/main.db into place through createDatabase, importDatabase(null) and
 * copyAsset. Passing a Uri to importDatabase copies a user-supplied file instead, then rewrites a
 * version setting and resource download flags through a second connection from openDatabase.
 * Schema changes live in onUpgrade, a fall-through switch on the old version that runs, in order,
 * each step from that version onward; some steps read reference rows from a fresh copy of the
 * bundled asset, which mergeFromTemp attaches as tempDb. The static mainPath and tempPath are set
 * by the constructor and read by every file operation, and close() shuts both the openDatabase
 * connection and the helper's own connection.
 */
package app.bible.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import app.time.DateUtils;

/**
 * Extends SQLiteOpenHelper, so the framework decides whether onCreate or onUpgrade runs by
 * comparing the file's stored version with DATABASE_VERSION when getReadableDatabase or
 * getWritableDatabase first opens it.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "main.db";
    /**
     * Raising this number makes the helper call onUpgrade with the file's old number. A new
     * migration step belongs in a new case after 26, so that every older version falls through
     * into it.
     */
    private static final int DATABASE_VERSION = 27;
    /**
     * Schema name of the primary database in SQL that runs while the bundled copy is attached.
     */
    private static final String MAIN = "main";
    /**
     * Must stay equal to the alias written literally in mergeFromTemp's ATTACH and DETACH
     * statements. Otherwise the merge statements built with it name a schema that is not attached.
     */
    private static final String TEMP_DB = "tempDb";
    //Asset folder holding the bundled database
    public final String assetFolder = "databases/";
    /**
     * Set to true near the end of onUpgrade, after the log_imports reset. An exception that
     * escapes to the outer catch leaves it false.
     */
    public boolean upgraded = false;
    //SQLite database paths
    public static String mainPath = "";
    /**
     * Location of the temporary copy of the bundled database that mergeFromTemp attaches. The file
     * is deleted after each merge.
     */
    public static String tempPath = "";
    /**
     * Used here for assets, the content resolver, package info, string lookup and preferences.
     */
    public final Context context;
    /**
     * Second connection, opened by openDatabase and separate from the one the helper manages.
     * close() closes both.
     */
    public SQLiteDatabase database;

    /**
     * Only records the context and paths. No database file is opened or created until a getter,
     * importDatabase or openDatabase runs.
     */
    public DatabaseHelper(final Context context) {
        // The null cursor factory selects the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mainPath = context.getDatabasePath(DATABASE_NAME).getPath();
        // The temporary copy sits next to main.db under the same name with a temp_ prefix.
        DatabaseHelper.tempPath = context.getDatabasePath("temp_" + DATABASE_NAME).getPath();
        this.context = context;
    }

    /**
     * Runs each SQL string in sqls while a copy of the bundled database is attached as tempDb, so
     * statements can read reference rows through TEMP_DB-qualified names. If tempPath does not
     * exist yet, the asset is copied there first. db must be inside a transaction, as it is during
     * onUpgrade, and a new transaction is left open on return. The temp file is removed
     * afterwards, so a second call in the same upgrade copies the asset again. IOException comes
     * from the asset copy; SQL errors propagate after the detach.
     */
    public final void mergeFromTemp(SQLiteDatabase db, ArrayList<String> sqls) throws IOException {
        //Create temp database path from asset if it does not exsist
        if (!new File(DatabaseHelper.tempPath).exists())
            copyAsset(assetFolder, DatabaseHelper.tempPath);

        // SQLite refuses ATTACH inside an open transaction, so the transaction the helper started
        // for the upgrade is committed here. Every change made by earlier cases becomes durable at
        // this point.
        db.setTransactionSuccessful();
        // From here until beginTransaction, each statement commits on its own.
        db.endTransaction();

        //Merge data from the temp file with the newly updated database
        db.execSQL("ATTACH DATABASE '" + DatabaseHelper.tempPath + "' AS tempDb");

        //Execute queuries
        try {
            // Statements run in list order and in autocommit mode. A failure midway leaves the
            // earlier ones applied. The finally block still detaches and reopens a transaction, so
            // the helper's closing endTransaction has one to end.
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        } finally {
            //Detach the attatched temp database
            db.execSQL("DETACH tempDb");

            //Continue the transaction
            db.beginTransaction();
        }

        //Delete the temp file
        //noinspection ResultOfMethodCallIgnored
        if (new File(DatabaseHelper.tempPath).exists()) new File(DatabaseHelper.tempPath).delete();
    }

    /**
     * Acts only when main.db does not exist; otherwise it returns without changing anything,
     * whatever uri is. With a null uri it installs the bundled asset. With a uri it copies that
     * content, then opens it with openDatabase to store the running app's version code in
     * config_app and to reset resources whose FileLocation is '2' and Downloaded is -1. Failures
     * in that follow-up are swallowed; copy failures throw IOException.
     */
    public final void importDatabase(Uri uri) throws IOException {
        final Context context = this.context;
        File databaseFile = new File(DatabaseHelper.mainPath);
        if (!databaseFile.exists()) {
            // Lets the helper create the file and its directory before the file is overwritten.
            // With no file yet this goes through onCreate, which does nothing.
            getReadableDatabase();
            // Releases the helper's handle, so the copy below replaces a file that no connection
            // holds open.
            close();
            if (uri == null) {
                // Reads assetFolder plus DATABASE_NAME, that is databases/main.db, from the app's
                // assets.
                copyAsset(assetFolder, DatabaseHelper.mainPath);
                return;
            }
            // Overwrites the freshly created file with the content behind the uri.
            copyUriToFile(uri, DatabaseHelper.mainPath);

            try {
                // Flags 0 request no extra package details; only the version code is read.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                long versionCode;
                // getLongVersionCode exists from API 28. Older releases only have the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }

                //Update the app version after loading the transferred database
                openDatabase();
                // Replaces the version stored in the imported file with the running app's. For
                // example, a file carrying 40 imported into a build with version code 45 ends up
                // storing '45'.
                database.execSQL("UPDATE config_app SET ItemValue = '" + versionCode + "' WHERE Item = 'CurrentAndroidAppVersionCode'");
                //Update request for main package resources when transferring a database
                database.execSQL("UPDATE resources SET Downloaded = 0, ToDownload = -1, FileDeviceLocation = '' WHERE FileLocation = '2' AND Downloaded = -1");
                // Closes the openDatabase connection and the helper. An exception earlier in this
                // block skips it and is swallowed below.
                close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Installs the bundled database when main.db does not exist yet. A failed copy is reported as
     * an SQLException, which the callers handle.
     */
    public final void createDatabase() {
        try {
            // Passing null selects the bundled asset. Because importDatabase does nothing when
            // main.db exists, repeated calls leave an existing database untouched.
            importDatabase(null);
        } catch (IOException e) {
            // Wraps the checked IOException in the unchecked SQLException, so callers need no
            // throws clause.
            throw new SQLException("Unable to install the bundled database", e);
        }
    }

    /**
     * Closes the openDatabase connection if one was opened, asks SQLite to release cached memory,
     * then lets the helper close its own connection.
     */
    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        SQLiteDatabase.releaseMemory();
        super.close();
    }

    /**
     * Streams the asset path + main.db into filename, creating or truncating that file. The nested
     * finally blocks close the output before the input, and they still close the input when
     * opening the output throws.
     */
    public final void copyAsset(String path, String filename) throws IOException {
        InputStream in = context.getAssets().open(path + DatabaseHelper.DATABASE_NAME);
        try {
            OutputStream out = new FileOutputStream(filename);
            try {
                // Copy the database file into the location we just created.
                byte[] buffer = new byte[1024];
                int read;
                // InputStream.read returns -1 at end of stream, which ends the loop. Each pass
                // writes only the bytes read, so a final chunk of 300 bytes writes 300, not 1024.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Same copy loop as copyAsset, but the source is a content resolver Uri. The output file is
     * opened before the null check, so when the resolver yields no stream, filename has already
     * been created or truncated when the IOException is thrown.
     */
    public final void copyUriToFile(Uri uri, String filename) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            OutputStream out = new FileOutputStream(filename);
            try {
                // Copy the database file into the location we just created.
                if (in != null) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } else {
                    throw new IOException("Unable to open input stream from URI");
                }
            } finally {
                out.close();
            }
        } finally {
            // in can be null here, hence the guard.
            if (in != null) in.close();
        }
    }

    /**
     * Opens main.db read-write into the database field, creating an empty file if it is absent.
     * This connection bypasses the helper's version check, so onCreate and onUpgrade do not run
     * for it.
     */
    public final void openDatabase() {
        //Open the database
        database = SQLiteDatabase.openDatabase(mainPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //Get called only when creating a fresh database on install
    }

    /**
     * Runs inside the transaction the helper opens for upgrades, apart from the stretches
     * mergeFromTemp runs in autocommit. No case breaks, so oldVersion 24 runs cases 24, 25 and 26
     * in that order. Most steps sit in their own try, so a failed statement, such as adding a
     * column that already exists, is printed and skipped. Statements outside those blocks, such as
     * the search-index rebuild in case 17, jump to the outer catch, which ends the upgrade without
     * the later cases or the upgraded flag.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Captured for the repository objects, the string lookup and the preference writes below.
        final Context appContext = this.context;
        try {
            //Ran when upgrading the app, To perform database upgrades in the future.
            //With SQLiteOpenHelper when there is an update have the code only run updates needed from the current version to the newest version
            String date = "";
            // No default branch: the helper calls onUpgrade only when the stored version is below
            // 27, and a stored version of 0 goes to onCreate instead, so oldVersion is 1 to 26
            // here.
            switch (oldVersion) {
                case 1:

                    try {

                        // IF NOT EXISTS lets this block run against files that already hold these
                        // tables. The same holds for the other test tables created with it.
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"user_tests\" (\"UserTestID\" INTEGER NOT NULL, \"TestID\" INTEGER NOT NULL, \"Status\" INTEGER NOT NULL DEFAULT 0, \"TotalPoints\" INTEGER NOT NULL DEFAULT 0, \"Progress\" TEXT NOT NULL, \"DateStart\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateUpdated\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateComplete\" TEXT NOT NULL, \"Synced\" INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(\"UserTestID\"));");
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"tests\" (\"TestID\" INTEGER NOT NULL, \"Ref\" TEXT NOT NULL, \"Title\" TEXT NOT NULL, \"TimeLimit\" INTEGER NOT NULL, \"Instructions\" TEXT NOT NULL, \"RandomizeQuestions\" INTEGER NOT NULL, \"InstantReview\" INTEGER NOT NULL, \"FinishReviewType\" INTEGER NOT NULL, \"ShowQuestionPoints\" INTEGER NOT NULL, \"SkipQuestions\" INTEGER NOT NULL, \"ExitTest\" INTEGER NOT NULL, \"AnswerAll\" INTEGER NOT NULL, \"PassMark\" INTEGER NOT NULL, \"FinishFeedbackPass\" TEXT NOT NULL, \"FinishFeedbackFail\" TEXT NOT NULL, \"AvailableFrom\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"AvailableTo\" TEXT NOT NULL, \"TestCategoryID\" INTEGER NOT NULL, \"LanguageID\" INTEGER NOT NULL, \"DateAdded\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateUpdated\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"Live\" INTEGER NOT NULL DEFAULT -1,  PRIMARY KEY(\"TestID\"));");
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"test_questions\" (\"TestQuestionID\" INTEGER NOT NULL, \"TestCategoryID\" INTEGER NOT NULL, \"Ref\" TEXT NOT NULL, \"QuestionType\" INTEGER NOT NULL, \"Question\" TEXT NOT NULL, \"Attempts\" INTEGER NOT NULL, \"CorrectPercent\" INTEGER NOT NULL, \"TutorMarked\" INTEGER NOT NULL, \"WordsMin\" INTEGER NOT NULL, \"WordsMax\" INTEGER NOT NULL, \"FeedbackCorrect\" TEXT NOT NULL, \"FeedbackIncorrect\" TEXT NOT NULL, \"Points\" NUMERIC NOT NULL, \"RandomizeAnswers\" INTEGER NOT NULL, \"MultipleAnswersLimit\" INTEGER NOT NULL, \"LanguageID\" INTEGER NOT NULL, \"DateAdded\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateUpdated\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(\"TestQuestionID\"));");
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"test_answers\" (\"TestAnswerID\" INTEGER NOT NULL, \"TestQuestionID\" INTEGER NOT NULL, \"Answer\" TEXT NOT NULL, \"Correct\" INTEGER NOT NULL, \"Ordered\" INTEGER NOT NULL, \"ValidatePattern\" TEXT NOT NULL, \"ValidateFlags\" TEXT NOT NULL, \"DateAdded\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateUpdated\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(\"TestAnswerID\"));");
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"test_categories\" (\"TestCategoryID\" INTEGER NOT NULL, \"Name\" TEXT NOT NULL, \"LanguageID\" INTEGER NOT NULL, \"DateAdded\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateUpdated\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,  PRIMARY KEY(\"TestCategoryID\"));");
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"tests_questions\" (\"TestsQuestionsID\" INTEGER NOT NULL, \"TestID\" INTEGER NOT NULL, \"TestQuestionID\" INTEGER NOT NULL, \"Ordered\" INTEGER NOT NULL, \"Preface\" TEXT NOT NULL, \"DateAdded\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateUpdated\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(\"TestsQuestionsID\"));");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 2:

                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS \"news\" (\"NewsID\" INTEGER, \"Title\" TEXT NOT NULL, \"Content\" TEXT NOT NULL, \"ImageBLOB\" BLOB NOT NULL, \"ImageBLOBType\" TEXT NOT NULL, \"AvailableFrom\" TEXT NOT NULL, \"AvailableTo\" TEXT NOT NULL, \"LanguageID\" INTEGER NOT NULL, \"NewsType\" TEXT NOT NULL, \"DateAdded\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, \"DateUpdated\" TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(\"NewsID\"));");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 3:

                    try {
                        // Fails if the column exists. The separate try lets the value updates
                        // below still run.
                        db.execSQL("ALTER TABLE languages ADD COLUMN Direction TEXT");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        db.execSQL("UPDATE languages SET Direction = 'ltr'");
                        // Order matters: every row is first set to ltr, then the four listed
                        // language codes are overwritten with rtl.
                        db.execSQL("UPDATE languages SET Direction = 'rtl' WHERE LanguageCode = 'ar' OR LanguageCode = 'az' OR LanguageCode = 'he' OR LanguageCode = 'prs'");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        db.execSQL("INSERT INTO languages (LanguageID, Name, Code, LanguageCode, CountryCode, Direction, DateAdded, DateUpdated) VALUES (211, 'Zimbabwe - Shona', 'sn-ZW', 'sn', 'ZW', 'ltr', '2019-06-06 14:50:32', '2019-06-06 14:50:32')");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 4:

                    try {
                        //Cleaning up old data
                        db.execSQL("UPDATE news SET AvailableTo = '1800-01-01 00:00:00' WHERE AvailableTo = '0000-00-00 00:00:00';");
                        db.execSQL("UPDATE tests SET AvailableTo = '1800-01-01 00:00:00' WHERE AvailableTo = '0000-00-00 00:00:00';");
                        db.execSQL("UPDATE user_plans SET DateStart = '1800-01-01 00:00:00' WHERE DateStart = '0000-00-00 00:00:00';");
                        db.execSQL("UPDATE user_plans SET DateComplete = '1800-01-01 00:00:00' WHERE DateComplete = '0000-00-00 00:00:00';");
                        db.execSQL("UPDATE user_tests SET DateStart = '1800-01-01 00:00:00' WHERE DateStart = '0000-00-00 00:00:00';");
                        db.execSQL("UPDATE user_tests SET DateComplete = '1800-01-01 00:00:00' WHERE DateComplete = '0000-00-00 00:00:00';");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                // Versions 5 and 6 have no step of their own and fall through to the step under 7.
                case 5:
                case 6:
                case 7:

                    try {
                        db.execSQL("ALTER TABLE bible_daily ADD COLUMN VerseID TEXT;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 8:

                    try {
                        //Cleaning up old data
                        db.execSQL("UPDATE user_plans SET DateComplete = '1800-01-01 00:00:00' WHERE DateComplete = '0000-00-00 00:00:00';");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        //Remove duplicate user plans and plan sessions
                        db.execSQL("DELETE FROM user_plans WHERE rowid IN (SELECT MIN(rowid) FROM user_plans GROUP BY PlanID HAVING Synced = -1 AND COUNT(PlanID) > 1)");
                        // Same rule for plan sessions, with UserPlanSessionsID < 0 added to the
                        // group filter.
                        db.execSQL("DELETE FROM user_plan_sessions WHERE rowid IN (SELECT MIN(rowid) FROM user_plan_sessions GROUP BY PlanSessionsID HAVING Synced = -1 AND UserPlanSessionsID < 0 AND COUNT(PlanSessionsID) > 1)");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 9:

                    //Drop the Book column from the bible verses by rebuilding the table
                    Cursor versesCursor = null;
                    try {
                        versesCursor = db.rawQuery("Select * from bible_verses limit 1", null);
                        // A result with no rows still carries column names, so Book is detected
                        // even on an empty table. When Book is already gone the rebuild is
                        // skipped, which keeps the step rerunnable.
                        if (versesCursor.getColumnIndex("Book") != -1) {
                            // The table is rebuilt by create, copy, drop and rename. The copy
                            // names the six kept columns, so Book is left behind while
                            // BibleVerseID values are preserved.
                            db.execSQL("CREATE TABLE sqlb_temp_table_1 (BibleVerseID INTEGER PRIMARY KEY AUTOINCREMENT,VerseID INTEGER NOT NULL,BibleVersionID TEXT NOT NULL,Heading TEXT NOT NULL,NewParagraph INTEGER NOT NULL DEFAULT 0,VerseText TEXT NOT NULL);");
                            db.execSQL("INSERT INTO sqlb_temp_table_1 SELECT BibleVerseID,VerseID,BibleVersionID,Heading,NewParagraph,VerseText FROM bible_verses;");
                            db.execSQL("DROP TABLE bible_verses;");
                            db.execSQL("ALTER TABLE sqlb_temp_table_1 RENAME TO bible_verses;");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (versesCursor != null) {
                            try {
                                versesCursor.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                case 10:
                case 11:

                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS bible_strongs (StrongsNo TEXT NOT NULL,Definition TEXT NOT NULL,Lexeme TEXT NOT NULL,Transliteration TEXT NOT NULL,Pronunciation TEXT NOT NULL,ShortDefinition TEXT NOT NULL,DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,DateUpdated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY(StrongsNo));");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        db.execSQL("CREATE TABLE IF NOT EXISTS bible_strongs_groups (BibleStrongsGroupsID INTEGER PRIMARY KEY AUTOINCREMENT,Ref NUMERIC NOT NULL,StrongsNo TEXT NOT NULL,DateAdded TEXT DEFAULT CURRENT_TIMESTAMP,DateUpdated TEXT DEFAULT CURRENT_TIMESTAMP);");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        ArrayList<String> sqls = new ArrayList<>();
                        // Copies every row of the bundled tables into the ones just created.
                        sqls.add("INSERT INTO main.bible_strongs SELECT * FROM tempDb.bible_strongs");
                        sqls.add("INSERT INTO main.bible_strongs_groups SELECT * FROM tempDb.bible_strongs_groups");

                        // Everything done by earlier cases is committed at this point.
                        mergeFromTemp(db, sqls);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Adding total percents to existing user tests
                    try {
                        db.execSQL("ALTER TABLE user_tests ADD COLUMN TotalPercent INTEGER DEFAULT 0;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The instance gets db through its db field before updateTestPercentages
                        // runs, and its helper is closed afterwards. This runs after TotalPercent
                        // has been added above; any exception is printed and the upgrade
                        // continues.
                        final BibleReaderFragment repo = new BibleReaderFragment(appContext, 1);
                        repo.db = db;
                        repo.updateTestPercentages();
                        repo.helper.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN DownloadedVerses INTEGER DEFAULT 0;");
                        // Only kjv gets its count from the shared bible_verses table here. The
                        // other translations are counted after their rows move into their own
                        // tables below.
                        db.execSQL("UPDATE bible_versions SET DownloadedVerses = (SELECT COUNT(*) FROM bible_verses WHERE BibleVersionID = 'kjv') WHERE BibleVersionID = 'kjv'");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Outside any inner try: a failure opening this cursor ends the upgrade
                    // through the outer catch.
                    Cursor result10 = db.rawQuery("SELECT BibleVersionID FROM bible_versions", null);

                    try {
                        if (result10.moveToFirst()) {
                            do {
                                //Get the BibleVersionID
                                String BibleVersionID = result10.getString(result10.getColumnIndex("BibleVersionID")).toLowerCase();

                                // Created for every version, kjv included, so the kjv table exists
                                // before the merge after the loop fills it.
                                db.execSQL("CREATE TABLE IF NOT EXISTS bible_verses_" + BibleVersionID + " (BibleVerseID INTEGER PRIMARY KEY AUTOINCREMENT," + "VerseID TEXT NOT NULL," + "BibleVersionID TEXT NOT NULL," + "Heading TEXT NOT NULL," + "NewParagraph INTEGER NOT NULL DEFAULT 0," + "VerseText TEXT NOT NULL" + ");");

                                // kjv rows are not copied from the old table. Its table is filled
                                // from the bundled database after the loop.
                                if (!BibleVersionID.equalsIgnoreCase("kjv")) {
                                    //Copy the bible_verse table into the bible_verses_********* table
                                    db.execSQL("INSERT INTO bible_verses_" + BibleVersionID + " SELECT * FROM bible_verses WHERE BibleVersionID = '" + BibleVersionID + "';");

                                    //Get the verse count per translations
                                    Cursor result130 = db.rawQuery("SELECT COUNT(*) FROM bible_verses_" + BibleVersionID, null);
                                    // COUNT(*) always returns one row, so moveToFirst succeeds
                                    // even for a translation with no verses, giving 0.
                                    result130.moveToFirst();
                                    int totalVerses = result130.getInt(0);
                                    result130.close();

                                    //Update the total verses for the translations
                                    db.execSQL("UPDATE bible_versions SET DownloadedVerses = " + totalVerses + " WHERE BibleVersionID = '" + BibleVersionID + "'");
                                }
                            }
                            //Move to the next result while there is one
                            while (result10.moveToNext());

                            //Drop the old table completely
                            db.execSQL("DROP TABLE IF EXISTS bible_verses");

                            // The shared table was dropped just above. That drop and this merge
                            // run only when bible_versions returned at least one row, so an empty
                            // version list leaves bible_verses in place.
                            ArrayList<String> sqls = new ArrayList<>();
                            // Fills the kjv table with the whole kjv text from the bundled copy.
                            sqls.add("INSERT INTO " + MAIN + ".bible_verses_kjv SELECT * FROM " + TEMP_DB + ".bible_verses_kjv");
                            mergeFromTemp(db, sqls);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        result10.close();
                    }
                case 12:
                case 13:

                    //Introducing in app selectable languages
                    try {
                        // Plain CREATE TABLE. If the table already exists, the insert that follows
                        // is skipped along with it.
                        db.execSQL("CREATE TABLE user_languages (LanguageID INTEGER NOT NULL,DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,PRIMARY KEY(LanguageID));");
                        db.execSQL("INSERT INTO user_languages (LanguageID) VALUES (200);");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Merging duplicate verses
                    result10 = db.rawQuery("SELECT BibleVersionID FROM bible_versions", null);
                    try {
                        if (result10.moveToFirst()) {
                            do {
                                //Get the BibleVersionID
                                String BibleVersionID = result10.getString(result10.getColumnIndex("BibleVersionID")).toLowerCase();

                                // Deletes each row for which another row has the same VerseID and
                                // a larger BibleVerseID, so only the highest id per verse
                                // survives. Rows 3 and 8 sharing one VerseID leave row 8.
                                db.execSQL("DELETE FROM bible_verses_" + BibleVersionID + " WHERE bible_verses_" + BibleVersionID + ".BibleVerseID in (SELECT t1.BibleVerseID FROM bible_verses_" + BibleVersionID + " t1 " + "INNER JOIN bible_verses_" + BibleVersionID + " t2 " + "WHERE t1.BibleVerseID < t2.BibleVerseID " + "AND t1.VerseID = t2.VerseID);");

                                //Rebuild the table with VerseID as the primary key
                                db.execSQL("CREATE TABLE sqlb_temp_table_1 (VerseID TEXT NOT NULL,BibleVersionID TEXT NOT NULL,Heading TEXT NOT NULL,NewParagraph INTEGER NOT NULL DEFAULT 0,VerseText TEXT NOT NULL,PRIMARY KEY(VerseID));");
                                db.execSQL("INSERT INTO sqlb_temp_table_1 SELECT VerseID,BibleVersionID,Heading,NewParagraph,VerseText FROM bible_verses_" + BibleVersionID + ";");
                                db.execSQL("DROP TABLE bible_verses_" + BibleVersionID + ";");
                                // The rename frees the temporary name, so the next translation in
                                // the loop can create it again.
                                db.execSQL("ALTER TABLE sqlb_temp_table_1 RENAME TO bible_verses_" + BibleVersionID + ";");
                                // Recounts after deduplication, so DownloadedVerses matches the
                                // rows that remain.
                                db.execSQL("UPDATE bible_versions SET DownloadedVerses = (SELECT COUNT(*) FROM bible_verses_" + BibleVersionID + ") WHERE BibleVersionID = '" + BibleVersionID + "';");
                            }
                            //Move to the next result while there is one
                            while (result10.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        result10.close();
                    }

                    //Resource download handling and tagging system
                    try {
                        // All four columns and both defaults share one try. If the first ALTER
                        // fails, the default values below are skipped as well.
                        db.execSQL("ALTER TABLE resources ADD COLUMN Tags TEXT;");
                        db.execSQL("ALTER TABLE resources ADD COLUMN MustDownload INTEGER DEFAULT 0;");
                        db.execSQL("ALTER TABLE resources ADD COLUMN Downloaded INTEGER DEFAULT 0;");
                        db.execSQL("ALTER TABLE resources ADD COLUMN ToDownload INTEGER DEFAULT 0;");

                        //Set Default Values
                        db.execSQL("UPDATE resources SET Tags = '', Downloaded = -1, ToDownload = 0;");
                        db.execSQL("UPDATE resources SET Tags = '', Downloaded = 0, ToDownload = 0 WHERE FileLocation = '3' OR length(FileLocation) > 1;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Distributing new language names for each of the languages
                    try {
                        db.execSQL("ALTER TABLE languages ADD COLUMN NameNative TEXT;");

                        ArrayList<String> sqls = new ArrayList<>();
                        // Correlated update: each main language row takes NameNative from the
                        // bundled row with the same LanguageID. The EXISTS clause keeps rows with
                        // no bundled match from being set to NULL.
                        sqls.add("UPDATE " + MAIN + ".languages SET NameNative = (SELECT " + TEMP_DB + ".languages.NameNative FROM " + TEMP_DB + ".languages WHERE " + TEMP_DB + ".languages.LanguageID = " + MAIN + ".languages.LanguageID) WHERE EXISTS (SELECT * FROM " + TEMP_DB + ".languages WHERE " + TEMP_DB + ".languages.LanguageID = " + MAIN + ".languages.LanguageID)");

                        mergeFromTemp(db, sqls);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Bible translation introductions
                    try {
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN Introduction TEXT;");
                        db.execSQL("UPDATE bible_versions SET Introduction = '';");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Bible translation audio content
                    try {
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN HasAudio INTEGER DEFAULT 0;");
                        db.execSQL("UPDATE bible_versions SET HasAudio = 0;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        db.execSQL("ALTER TABLE users ADD COLUMN Email TEXT;");
                        db.execSQL("ALTER TABLE users ADD COLUMN Gmail TEXT;");
                        db.execSQL("ALTER TABLE users ADD COLUMN Phone TEXT;");
                        db.execSQL("ALTER TABLE users ADD COLUMN DateExpires TEXT;");
                        //Default values
                        db.execSQL("UPDATE users SET Email = '', Gmail = '', Phone = '', DateExpires = '2068-02-01 23:59:59', Synced = 0");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Adding table for user support
                    try {
                        // No IF NOT EXISTS, so a repeated run hits the existing table and the
                        // catch skips it.
                        db.execSQL("CREATE TABLE user_support (TicketID INTEGER NOT NULL,TicketNumber INTEGER NOT NULL,TicketSubject TEXT NOT NULL,TopicID INTEGER NOT NULL DEFAULT 1,TopicName TEXT NOT NULL,StatusID INTEGER NOT NULL DEFAULT 1,StatusState TEXT NOT NULL DEFAULT 'open',Closed TEXT NOT NULL DEFAULT '1800-01-01 00:00:00',Created TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,Reopened TEXT NOT NULL DEFAULT '1800-01-01 00:00:00',ThreadEntryID INTEGER NOT NULL,StaffID INTEGER NOT NULL DEFAULT 0,Body TEXT NOT NULL,Poster TEXT NOT NULL,Diagnostics TEXT NOT NULL,DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,DateUpdated TEXT NOT NULL DEFAULT '1800-01-01 00:00:00',Synced INTEGER NOT NULL DEFAULT 0,PRIMARY KEY(ThreadEntryID));");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Same pattern as the test update above: the instance works on db through
                        // its database field, and its helper is closed afterwards.
                        ResourceRepository resourceRepo = new ResourceRepository(appContext, 1);
                        resourceRepo.database = db;
                        resourceRepo.mergeDuplicateNotes();
                        resourceRepo.helper.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Set new feature complete is false
                    try {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Reached only when oldVersion is 13 or lower. The same key is written
                        // again after the switch.
                        editor.putBoolean("pref_newfeatures_complete", false);
                        editor.apply();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 14:
                case 15:
                    try {
                        // Both ALTERs and both UPDATEs share one try. If MustDownload already
                        // exists, none of the flags are set here.
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN MustDownload INTEGER DEFAULT 0;");
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN ToDownload INTEGER DEFAULT 0;");

                        db.execSQL("UPDATE bible_versions SET MustDownload = 0, ToDownload = 0;");
                        // In these updates a flag is set with -1 and cleared with 0. Here only kjv
                        // is marked as required.
                        db.execSQL("UPDATE bible_versions SET MustDownload = -1 WHERE BibleVersionID = 'kjv'");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 16:
                    //Create the new sermon table
                    try {
                        db.execSQL("CREATE TABLE user_sermons (UserSermonID INTEGER NOT NULL,Title TEXT NOT NULL,Content TEXT NOT NULL,Meta TEXT NOT NULL,Tags TEXT NOT NULL,DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,DateUpdated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,Synced INTEGER NOT NULL DEFAULT 0,PRIMARY KEY(UserSermonID));");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Select translations that have audio
                    try {
                        db.execSQL("UPDATE bible_versions SET HasAudio = -1 WHERE BibleVersionID = 'kjv' OR BibleVersionID = 'esv' OR BibleVersionID = 'ndeb2002'");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Queue unsynced local records for syncing
                    try {
                        // Each statement touches only rows with a negative id that are marked
                        // Synced -1, moving them to 0.
                        db.execSQL("UPDATE user_plan_sessions SET Synced = 0 WHERE Synced = -1 AND UserPlanSessionsID < 0");
                        db.execSQL("UPDATE user_bookmarks SET Synced = 0 WHERE Synced = -1 AND UserBookmarkID < 0");
                        db.execSQL("UPDATE user_plans SET Synced = 0 WHERE Synced = -1 AND UserPlansID < 0");
                        db.execSQL("UPDATE user_notes SET Synced = 0 WHERE Synced = -1 AND UserNoteID < 0");
                        db.execSQL("UPDATE user_tests SET Synced = 0 WHERE Synced = -1 AND UserTestID < 0");
                        db.execSQL("UPDATE user_support SET Synced = 0 WHERE Synced = -1 AND ThreadEntryID < 0");
                        db.execSQL("UPDATE user_sermons SET Synced = 0 WHERE Synced = -1 AND UserSermonID < 0");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 17:
                    try {
                        //Dictionary tables
                        db.execSQL("CREATE TABLE dictionary (DictionaryID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,Topic TEXT NOT NULL,Definition TEXT NOT NULL,LanguageID INTEGER NOT NULL,DictionaryVersionID INTEGER NOT NULL,DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,DateUpdated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP);");
                        // Both creates and the first version row share one try, so an existing
                        // dictionary table stops the other two.
                        db.execSQL("CREATE TABLE dictionary_versions (DictionaryVersionID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,Version TEXT NOT NULL,LanguageID INTEGER NOT NULL,TotalDefinitions INTEGER NOT NULL,DownloadedDefinitions INTEGER NOT NULL DEFAULT 0,MustDownload INTEGER NOT NULL DEFAULT 0,ToDownload INTEGER NOT NULL DEFAULT 0,DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,DateUpdated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP);");
                        //Insert the first dictionary version
                        db.execSQL("INSERT INTO dictionary_versions (DictionaryVersionID,Version,LanguageID,TotalDefinitions,DownloadedDefinitions,MustDownload,ToDownload) VALUES (1,'King James Version Dictionary',200,829,0,-1,0);");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //Resource FTS
                    db.execSQL("DROP TABLE IF EXISTS resources_search;");
                    // Unguarded: any failure from here to the end of the case skips all later
                    // cases through the outer catch. The drop beforehand means the index is
                    // rebuilt from the current resources each time this step runs.
                    db.execSQL("CREATE VIRTUAL TABLE resources_search USING FTS4(ResourceID, Title, Subtitle, Overview, Ref, Tags);");
                    // Resources with ResourceTypeID 5 are left out of the search index.
                    db.execSQL("INSERT INTO resources_search SELECT ResourceID, Title, Subtitle, Overview, Ref, Tags FROM resources WHERE resources.ResourceTypeID != 5;");

                    //Dictionary FTS
                    db.execSQL("DROP TABLE IF EXISTS dictionary_search;");
                    db.execSQL("CREATE VIRTUAL TABLE dictionary_search USING FTS4(ID, VersionID, Topic, Definition, LanguageCode, LanguageDirection);");
                    // The inner join takes LanguageCode and Direction from languages, so a
                    // dictionary row whose LanguageID has no languages row is not indexed. The
                    // bible_strongs rows follow with VersionID -1 and fixed 'en' and 'ltr' values.
                    db.execSQL("INSERT INTO dictionary_search SELECT DictionaryID, DictionaryVersionID, Topic, Definition, LanguageCode, Direction FROM (dictionary INNER JOIN languages ON languages.LanguageID = dictionary.LanguageID);");

                    //Strongs Search
                    db.execSQL("INSERT INTO dictionary_search SELECT StrongsNo, -1, ShortDefinition, Definition, 'en', 'ltr' FROM bible_strongs;");
                case 18:
                    //Create a backup sermon table
                    try {
                        // In the copy below, NULL for the INTEGER primary key UserSermonBackupID
                        // makes SQLite assign a fresh id to each copied sermon.
                        db.execSQL("CREATE TABLE user_sermons_backups (UserSermonBackupID INTEGER NOT NULL,UserSermonID INTEGER NOT NULL,Title TEXT NOT NULL,Content TEXT NOT NULL,Meta TEXT NOT NULL,Tags TEXT NOT NULL,DateAdded TEXT NOT NULL,DateUpdated TEXT NOT NULL,Inserted TEXT DEFAULT CURRENT_TIMESTAMP,Synced INTEGER NOT NULL DEFAULT 0,PRIMARY KEY(UserSermonBackupID));");

                        //Add all sermons to backup
                        db.execSQL("INSERT INTO user_sermons_backups SELECT NULL, UserSermonID, Title, Content, Meta, Tags, DateAdded, DateUpdated, CURRENT_TIMESTAMP, 0 FROM user_sermons");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 19:
                    //Add the admin info columns to the tests
                    try {
                        // Both ALTERs and the update share one try, so an existing AdminUserID
                        // column also skips AdminUserName.
                        db.execSQL("ALTER TABLE tests ADD COLUMN AdminUserID INTEGER DEFAULT 0;");
                        db.execSQL("ALTER TABLE tests ADD COLUMN AdminUserName TEXT;");
                        db.execSQL("UPDATE tests SET AdminUserID = 0, AdminUserName = '';");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 20:
                    //Mark the public domain bible translations
                    try {
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN PublicDomain INTEGER DEFAULT 0;");
                        db.execSQL("UPDATE bible_versions SET PublicDomain = 0;");
                        // Clears the flag for every version, then sets -1 for the four listed ids.
                        db.execSQL("UPDATE bible_versions SET PublicDomain = -1 WHERE BibleVersionID = 'kjv' OR BibleVersionID = 'asv' OR BibleVersionID = 'asv2014' OR BibleVersionID = 'web';");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 21:
                    //Commentary tables
                    try {
                        db.execSQL("CREATE TABLE commentary ( CommentaryID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, CommentaryText TEXT NOT NULL, StartVerseID integer zerofill NOT NULL, EndVerseID integer zerofill NOT NULL, CommentaryVersionID INTEGER NOT NULL, DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, DateUpdated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP);");
                        db.execSQL("CREATE TABLE commentary_versions ( CommentaryVersionID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, Version TEXT NOT NULL, LanguageID INTEGER NOT NULL, TotalDefinitions INTEGER NOT NULL, DownloadedDefinitions INTEGER NOT NULL DEFAULT 0, MustDownload INTEGER NOT NULL DEFAULT 0, ToDownload INTEGER NOT NULL DEFAULT 0, DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP, DateUpdated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP);");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 22:
                    //Media tags and titles
                    try {
                        db.execSQL("ALTER TABLE media ADD COLUMN Title TEXT;");
                        db.execSQL("ALTER TABLE media ADD COLUMN Tags TEXT;");
                        // Fills only rows left NULL, which right after the ALTERs is every
                        // existing row.
                        db.execSQL("UPDATE media SET Title = '', Tags = '' WHERE Title IS NULL OR Tags IS NULL;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 23:
                    //User Favourites
                    try {
                        // The table and the resources column share one try. If user_favourites
                        // exists, FileDeviceLocation is not added in this run.
                        db.execSQL("CREATE TABLE user_favourites (UserFavouriteID INTEGER NOT NULL,ResourceID INTEGER NOT NULL,DateAdded TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,DateUpdated TEXT NOT NULL DEFAULT CURRENT_TIMESTAMP,Synced INTEGER NOT NULL DEFAULT 0,PRIMARY KEY(UserFavouriteID))");
                        db.execSQL("ALTER TABLE resources ADD COLUMN FileDeviceLocation TEXT;");
                        db.execSQL("UPDATE resources SET FileDeviceLocation = '' WHERE FileDeviceLocation IS NULL;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 24:
                    // One try covers every statement of this case. The first failing ALTER, for
                    // example on a column already present, skips all that follow, including the
                    // config_app insert. DateUpdatedBLOB columns have no declared type and start
                    // as a copy of each row's DateUpdated. The final INSERT OR IGNORE leaves an
                    // existing AppUriAliases row unchanged, and its value comes from
                    // appContext.getString spliced into the SQL text.
                    try {
                        //Adding the BLOB date time
                        db.execSQL("ALTER TABLE authors ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE authors SET DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN CopyrightHolder TEXT;");
                        db.execSQL("ALTER TABLE bible_versions ADD COLUMN PublisherID INTEGER DEFAULT 0;");
                        db.execSQL("UPDATE bible_versions SET CopyrightHolder = '', PublisherID = 0;");
                        db.execSQL("ALTER TABLE media ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE media SET DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE commentary_versions ADD COLUMN CopyrightHolder TEXT;");
                        db.execSQL("ALTER TABLE commentary_versions ADD COLUMN PublisherID INTEGER DEFAULT 0;");
                        db.execSQL("UPDATE commentary_versions SET CopyrightHolder = '', PublisherID = 0;");
                        db.execSQL("ALTER TABLE dictionary_versions ADD COLUMN CopyrightHolder TEXT;");
                        db.execSQL("ALTER TABLE dictionary_versions ADD COLUMN PublisherID INTEGER DEFAULT 0;");
                        db.execSQL("UPDATE dictionary_versions SET CopyrightHolder = '', PublisherID = 0;");

                        //Adding missing values
                        db.execSQL("ALTER TABLE news ADD COLUMN Tags TEXT;");
                        db.execSQL("ALTER TABLE news ADD COLUMN AdminUserID INTEGER DEFAULT 0;");
                        db.execSQL("ALTER TABLE news ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE news SET Tags = '', AdminUserID = 0, DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE plan_categories ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE plan_categories SET DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE plans ADD COLUMN Tags TEXT;");
                        db.execSQL("ALTER TABLE plans ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE plans SET Tags = '', DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE publishers ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE publishers SET DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE resource_categories ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE resource_categories SET DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE resources ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE resources SET DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE series ADD COLUMN Tags TEXT;");
                        db.execSQL("ALTER TABLE series ADD COLUMN DateUpdatedBLOB;");
                        db.execSQL("UPDATE series SET Tags = '', DateUpdatedBLOB = DateUpdated;");
                        db.execSQL("ALTER TABLE test_categories ADD COLUMN AdminUserID INTEGER DEFAULT 0;");
                        db.execSQL("UPDATE test_categories SET AdminUserID = 0;");
                        db.execSQL("ALTER TABLE test_questions ADD COLUMN AdminUserID INTEGER DEFAULT 0;");
                        db.execSQL("UPDATE test_questions SET AdminUserID = 0;");

                        //App URI aliases
                        db.execSQL("INSERT OR IGNORE INTO config_app (Item, ItemValue, ItemBLOB) VALUES ('AppUriAliases', '" + appContext.getString(R.string.uri_aliases) + "', NULL)");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 25:
                    //Add user groups
                    try {
                        db.execSQL("ALTER TABLE users ADD COLUMN GroupsUsers;");
                        // Also resets Synced on every user row.
                        db.execSQL("UPDATE users SET GroupsUsers = '', Synced = 0");

                        date = DateUtils.currentDateTime();

                        // Each listed table must have DateUpdated and Synced columns. Otherwise
                        // the loop stops at that table and the remaining ones are skipped.
                        String[] tables = new String[]{"user_bookmarks", "user_favourites", "user_notes", "user_plan_sessions", "user_plans", "user_sermons", "user_sermons_backups", "user_support", "user_tests"};

                        // _rowid_ < 0 picks rows with a negative rowid. Each table first gets
                        // DateUpdated set to the current date, then Synced moved from -1 to 0 on
                        // those rows.
                        for (String tableName : tables) {
                            //Mark the local unsynced records as updated now
                            db.execSQL("UPDATE " + tableName + " SET DateUpdated = '" + date + "' WHERE _rowid_ < 0");
                            //Set the unsaved data to synced = 0
                            db.execSQL("UPDATE " + tableName + " SET Synced = 0 WHERE _rowid_ < 0 AND Synced = -1");
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                case 26:
                    // Replaces case 25's value with the fixed cutoff used by the log_imports reset
                    // after the switch. Dates are compared as text, which orders correctly when
                    // both sides use the same year-first format; rows later than the cutoff are
                    // pulled back to it.
                    date = "2022-10-22 19:12:00";

                    //Resource download permission
                    try {
                        // Fails harmlessly when the column already exists; the catch prints it and
                        // the upgrade goes on to the reset below.
                        db.execSQL("ALTER TABLE resources ADD COLUMN CanDownload INTEGER DEFAULT 0;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
            }

            //Reset the log_imports dates later than the cutoff date
            db.execSQL("UPDATE log_imports SET DateAdded = '" + date + "' WHERE DateAdded > '" + date + "'");

            // Reached only when no exception has escaped to the outer catch.
            upgraded = true;

            //Set new feature complete is false
            try {
                // Runs after every upgrade that gets this far. apply() writes the preference to
                // disk asynchronously.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pref_newfeatures_complete", false);
                editor.apply();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Every escaping exception ends up here and is only printed. onUpgrade therefore
            // returns normally, and the helper goes on to store version 27, so steps skipped by a
            // failure are not retried on the next open.
            e.printStackTrace();
        }
    }
}
