/*
 * Runs two statements built by LearningDatabase.buildSearchQuery from the same wholeWord, query,
 * offset and limit: with false it selects the rows, with true it counts them. The rows and the
 * count travel together in an AlertDialogBuilder to ActionRunnable mode 2, which is posted only
 * while the fragment is attached.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.async.ActionRunnable;
import app.bible.db.DatabaseHelper;
import app.bible.db.LearningDatabase;
import app.dialog.AlertDialogBuilder;

/**
 * Runs a search query on a background thread and posts the results to the UI thread.
 */
public final class SearchTask implements Runnable {

    public final SearchFragment fragment;

    public final boolean wholeWord;

    public final String query;

    public final int offset;

    public final int limit;

    public SearchTask(SearchFragment fragment, boolean wholeWord, String query, int offset, int limit) {
        this.fragment = fragment;
        this.wholeWord = wholeWord;
        this.query = query;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public final void run() {
        SearchFragment fragment = this.fragment;

        Activity activity = fragment.activity;
        DatabaseHelper bibleDb = new DatabaseHelper(activity);

        SQLiteDatabase db = null;
        try {
            // openDatabase is called and closed before getReadableDatabase returns the handle used
            // below. If SQLException is thrown, db stays null and each query below falls into its
            // catch.
            bibleDb.openDatabase();
            bibleDb.close();
            db = bibleDb.getReadableDatabase();
        } catch (SQLException e) {
            // ignored
        }

        boolean wholeWord = this.wholeWord;
        String query = this.query;
        int offset = this.offset;
        int limit = this.limit;

        ArrayList results;
        // Any failure here, including a null db, gives an empty list, so the UI task is still
        // posted with zero rows.
        try {
            String sql = LearningDatabase.buildSearchQuery(wholeWord, query, offset, limit, false);
            Cursor cursor = db.rawQuery(sql, null);
            results = LearningDatabase.readSearchResults(cursor, wholeWord);
        } catch (Exception e) {
            e.printStackTrace();
            results = new ArrayList<>();
        }

        int resultsCount;
        try {
            String countSql = LearningDatabase.buildSearchQuery(wholeWord, query, offset, limit, true);
            // longForQuery reads the first column of the first row. The long is narrowed to int,
            // and any failure gives 0.
            resultsCount = (int) DatabaseUtils.longForQuery(db, countSql, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultsCount = 0;
        }

        bibleDb.close();

        // AlertDialogBuilder carries the count and the rows to ActionRunnable mode 2 on the UI
        // thread.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder();
        alertDialogBuilder.total = resultsCount;
        alertDialogBuilder.entries = results;

        bibleDb.close();

        Activity activity2 = fragment.getActivity();
        if (activity2 != null) {
            activity2.runOnUiThread(new ActionRunnable(2, fragment, alertDialogBuilder, wholeWord));
        }
    }

}
