/*
 * Loads data for TestsFragment off the UI thread and hands it back by assigning a fragment field
 * before posting, so ActionRunnable 14 finds the new list when it runs. The raw-SQL path turns
 * each user_tests row into a UserTestStore carrying both the stored Progress JSON and a copy with
 * every answer blanked. If the fragment has detached, the field is still set but nothing is
 * posted.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bible.db.DatabaseHelper;
import app.bible.db.BibleReaderFragment;
import app.dispatch.ActionRunnable;
import app.model.Test;
import app.model.UserTestStore;

/**
 * Background loader for TestsFragment. Mode 0 loads tests through BibleReaderFragment; any other mode
 * reads stored user test progress from user_tests. Both store their result on the fragment and
 * then post ActionRunnable 14 to the UI thread.
 */
public final class UserTestsLoader implements Runnable {

    public final int mode;

    public final TestsFragment fragment;

    public final long testId;

    public UserTestsLoader(TestsFragment fragment, long testId, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.testId = testId;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            BibleReaderFragment learningDatabase = new BibleReaderFragment(this.fragment.activity, 1);
            learningDatabase.open();
            this.fragment.tests = learningDatabase.getTests(this.testId, "");
            learningDatabase.helper.close();
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ActionRunnable(14, this.fragment));
                return;
            }
            return;
        }
        // default branch
        UserTestsLoader loader = this;
        TestsFragment f = loader.fragment;
        Activity activity = f.activity;
        DatabaseHelper bibleDb = new DatabaseHelper(activity);
        SQLiteDatabase db = null;
        // The open sequence is the same as in SearchTask. On SQLException db stays null, rawQuery
        // then throws, and the catch below leaves results empty.
        try {
            bibleDb.openDatabase();
            bibleDb.close();
            db = bibleDb.getReadableDatabase();
        } catch (SQLException e) {
            // ignored
        }

        ArrayList<UserTestStore> results = new ArrayList<>();
        long tid = loader.testId;
        String sql = "SELECT user_tests.* FROM user_tests ";
        // Only a positive testId adds a filter; 0 or less loads every row. For testId 5 the SQL
        // becomes SELECT user_tests.* FROM user_tests WHERE user_tests.TestID = 5, which relies on
        // the trailing space in the base string.
        if (tid > 0) {
            sql += "WHERE user_tests.TestID = " + tid;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // moveToFirst is false when there are no rows, so an empty list is still assigned and
            // posted.
            if (cursor.moveToFirst()) {
                do {
                    cursor.getLong(cursor.getColumnIndex("UserTestID"));
                    int testID = cursor.getInt(cursor.getColumnIndex("TestID"));
                    int status = cursor.getInt(cursor.getColumnIndex("Status"));
                    int totalPoints = cursor.getInt(cursor.getColumnIndex("TotalPoints"));
                    int totalPercent = cursor.getInt(cursor.getColumnIndex("TotalPercent"));
                    String progress = cursor.getString(cursor.getColumnIndex("Progress"));
                    String dateStart = cursor.getString(cursor.getColumnIndex("DateStart"));
                    String dateUpdated = cursor.getString(cursor.getColumnIndex("DateUpdated"));
                    String dateComplete = cursor.getString(cursor.getColumnIndex("DateComplete"));

                    String filteredProgress;
                    try {
                        // Blanks the answer of each userAnswers entry and keeps every other field.
                        // For example, {"userQuestions":[{"userAnswers":[{"answer":"B"}]}]}
                        // becomes the same JSON with answer "". Progress that is not parseable
                        // JSON, or lacks a userQuestions array or a userAnswers array in any
                        // question, gives filteredProgress "".
                        JSONObject root = new JSONObject(progress);
                        JSONArray answers = root.getJSONArray("userQuestions");
                        for (int i = 0; i < answers.length(); i++) {
                            JSONObject q = answers.getJSONObject(i);
                            JSONArray ua = q.getJSONArray("userAnswers");
                            for (int j = 0; j < ua.length(); j++) {
                                // getJSONArray returns the array held inside root, so the put
                                // changes root in place before it is serialized.
                                q.getJSONArray("userAnswers").getJSONObject(j).put("answer", "");
                            }
                        }
                        filteredProgress = root.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        filteredProgress = "";
                    }

                    Test dummy = new Test();
                    UserTestStore item = new UserTestStore(dummy);
                    item.testId = testID;
                    item.status = status;
                    item.totalPoints = totalPoints;
                    item.totalPercent = totalPercent;
                    // progress keeps the stored string unchanged; only filteredProgress has the
                    // answers removed.
                    item.progress = progress;
                    item.filteredProgress = filteredProgress;
                    item.dateStart = dateStart;
                    item.dateUpdated = dateUpdated;
                    item.dateComplete = dateComplete;
                    results.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            throw t;
        }

        // The list is assigned even when empty or partial, and the database is closed before the
        // post.
        f.progressList = results;
        bibleDb.close();

        Activity activity2 = f.getActivity();
        if (activity2 != null) {
            activity2.runOnUiThread(new ActionRunnable(14, f));
        }
    }
}
