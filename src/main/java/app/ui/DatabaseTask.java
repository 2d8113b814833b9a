/*
 * Fetches one page of rows and the total match count for a search and hands both to the fragment
 * that asked. Each mode builds the SQL twice with the same builder, once for the rows and once,
 * with the flag set, for the count. It runs both queries, writes the list and the count into the
 * owner's fields and then posts that owner's UI step: CommentaryTask mode 2, ActionRunnable 12 or
 * ViewerTask 4. A failing query is only logged, so the owner gets an empty list or a count of 0.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.bible.db.DatabaseHelper;
import app.bible.db.ResourceRepository;
import app.commentary.CommentaryStore;
import app.dispatch.ActionRunnable;
import app.model.CommentaryEntry;
import app.model.Resource;

/**
 * Runs a paged query and its matching count query on a background thread, stores both on the
 * owner, then posts the UI step. Mode 0 needs a CommentarySearchFragment, 1 a
 * MediaGalleryFragment, and any other a ResourcesFragment. A mismatch throws ClassCastException.
 */
public final class DatabaseTask implements Runnable {
    public final int mode;
    public final Fragment owner;

    /**
     * Passed unchanged to the query builders, together with pageNumber and pageSize.
     */
    public final String query;
    public final int pageNumber;
    public final int pageSize;

    public DatabaseTask(Fragment target, String query, int pageNumber, int pageSize, int mode) {
        this.mode = mode;
        this.owner = target;

        this.query = query;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                String query = this.query;
                int n = this.pageNumber;
                int n2 = this.pageSize;
                CommentarySearchFragment f = (CommentarySearchFragment) this.owner;
                ArrayList<CommentaryEntry> results = new ArrayList<>();
                int n3 = 0;

                DatabaseHelper databaseHelper = new DatabaseHelper(f.activity);
                // If opening throws SQLException, database stays null. Both queries below then
                // fail inside their try blocks, and the fragment receives an empty list and a
                // total of 0.
                SQLiteDatabase database = null;
                try {
                    databaseHelper.openDatabase();
                    databaseHelper.close();
                    database = databaseHelper.getReadableDatabase();
                } catch (SQLException ignored) {
                }

                try {
                    String sql = CommentaryStore.buildCommentaryQuery(query, n, n2, false);
                    results = CommentaryStore.readCommentaries(database.rawQuery(sql, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String sql = CommentaryStore.buildCommentaryQuery(query, n, n2, true);
                    // longForQuery reads the first column of the first row, and the long is cast
                    // to int, so a count above Integer.MAX_VALUE would wrap.
                    n3 = (int) DatabaseUtils.longForQuery(database, sql, null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                databaseHelper.close();
                databaseHelper.close();

                // Both fields are set before the UI step is posted, and that step then reads them.
                f.results = results;
                f.totalResults = n3;
                Activity activity = f.getActivity();
                // With no activity the fragment is detached: the results are stored, but no UI
                // step runs.
                if (activity != null) {
                    activity.runOnUiThread(new CommentaryTask(f, 2));
                }
                break;
            }
            case 1: {
                String query = this.query;
                int n = this.pageNumber;
                int n2 = this.pageSize;
                MediaGalleryFragment f = (MediaGalleryFragment) this.owner;
                ArrayList<Resource> results = new ArrayList<>();
                int n3 = 0;

                // Follows the same pattern as mode 0, but uses ResourceRepository and its media
                // query, and the count goes into totalResults.
                ResourceRepository repository = new ResourceRepository(f.activity, 0);
                repository.openDatabase();

                try {
                    String sql = ResourceRepository.buildMediaQuery(query, n, n2, false);
                    results = repository.readMediaList(repository.database.rawQuery(sql, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String sql = ResourceRepository.buildMediaQuery(query, n, n2, true);
                    n3 = (int) DatabaseUtils.longForQuery(repository.database, sql, null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                repository.helper.close();
                repository.helper.close();

                f.items = results;
                f.totalResults = n3;
                Activity activity = f.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ActionRunnable(12, f));
                }
                break;
            }
            default: {
                String query = this.query;
                int n = this.pageNumber;
                int n2 = this.pageSize;
                ResourcesFragment f = (ResourcesFragment) this.owner;
                ArrayList<Resource> results = new ArrayList<>();
                int n3 = 0;

                ResourceRepository repository = new ResourceRepository(f.activity, 2);
                repository.openDatabase();

                try {
                    String sql = ResourceRepository.buildResourceQuery(query, n, n2, false);
                    results = repository.readResourceList(repository.database.rawQuery(sql, null), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String sql = ResourceRepository.buildResourceQuery(query, n, n2, true);
                    n3 = (int) DatabaseUtils.longForQuery(repository.database, sql, null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                repository.close();

                // Here the rows go into suggestions and the count goes into pageIndex.
                f.suggestions = results;
                f.pageIndex = n3;
                Activity activity = f.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ViewerTask(f, 4));
                }
                break;
            }
        }
    }
}
