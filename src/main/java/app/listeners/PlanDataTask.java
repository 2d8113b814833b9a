/*
 * Loads data for one of two screens, chosen by mode: mode 0 loads a study plan for a PlanView and
 * collects the IDs of resources whose files are not on the device, and any other mode reads user
 * sermons, each with up to ten recent backups, for a SermonDetailFragment. The target is cast to
 * the screen type for its mode without a check, so the mode and the target must match. Mode 0
 * returns the plan to the UI thread through an ActionTask, while the sermon branch stores its list
 * on the fragment and then starts a SermonPageLoader thread.
 */
package app.listeners;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import app.async.ActionTask;
import app.bible.db.DatabaseHelper;
import app.bible.db.LearningDatabase;
import app.model.ChapterPlan;
import app.model.SermonBackup;
import app.model.TemplateItem;
import app.model.UserSermonStore;
import app.ui.SermonDetailFragment;
import app.ui.SermonPageLoader;

import net.quavivo.learnstudy.activities.PlanView;

public final class PlanDataTask implements Runnable{
    /**
     * Selects the branch in run(): 0 loads a plan, and every other value loads sermons.
     */
    public final int mode;
    /**
     * Must be a PlanView when mode is 0, and a SermonDetailFragment otherwise.
     */
    public final Object target;
    /**
     * In mode 0 this is the plan to load; in the sermon branch a value above 0 limits the query to
     * that one sermon, and 0 or less loads all sermons.
     */
    public final long planId;

    public PlanDataTask(int mode, long planId, Object target) {
        this.mode = mode;
        this.target = target;
        this.planId = planId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: { // PlanView - load plan.
                final PlanView planView = (PlanView) target;
                int planViewTemplateLocaticWakelock = PlanView.defaultValue;
                LearningDatabase learningDatabase = new LearningDatabase(planView.getApplicationContext(), 1);
                learningDatabase.reopen();
                // Only the first plan returned is used, and an empty result skips all resource
                // checks.
                ArrayList <ChapterPlan> plans = learningDatabase.getPlans(this.planId, "", "", 1);
                if (!plans.isEmpty()) {
                    final ChapterPlan plan = plans.get(0);
                    // Replaces the plan's items with its sessions; the loop below reads them as
                    // TemplateItem entries.
                    plan.items = learningDatabase.getPlanSessions(this.planId);
                    // Check missing!
                    DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(planView.getApplicationContext());
                    SQLiteDatabase db;
                    try {
                        bibleDatabaseHelper.openDatabase();
                        bibleDatabaseHelper.close();
                        // If opening throws SQLException, db stays null, so each item's query
                        // below fails inside its own try and that item is never queued.
                        db = bibleDatabaseHelper.getReadableDatabase();
                    } catch (SQLException e) {
                        db = null;
                    }
                    for (TemplateItem item : (ArrayList<TemplateItem>) plan.items) {
                        // Items whose endPos is 5 are passed over without a resource lookup.
                        if (item.endPos == 5)
                            continue;

                        // The item's startPos is used as the ResourceID to look up.
                        final String SQL_GET_DEV_ID = "SELECT FileLocation, FileDeviceLocation, Downloaded, length(FileBLOB) as BLOBSize, ResourceTypeID FROM Resources WHERE ResourceID = " + item.startPos;
                        boolean isDownloaded = false;
                        String fileLocation = "";
                        String deviceFileLocation = "";
                        long blobSize = 0;
                        // Defaults to 1 so that a resource with no matching row is not treated as
                        // type 5 by the check below.
                        int resId = 1;
                        Cursor mCursor = null;
                        try {
                            mCursor = db.rawQuery(SQL_GET_DEV_ID, null);
                            if (mCursor.moveToFirst()) {
                                fileLocation = mCursor.getString(mCursor.getColumnIndex("FileLocation"));
                                deviceFileLocation = mCursor.getString(mCursor.getColumnIndex("FileDeviceLocation"));
                                // Only a stored value of -1 counts as downloaded; 0, 1 or any
                                // other value counts as not downloaded.
                                isDownloaded = mCursor.getInt(mCursor.getColumnIndex("Downloaded")) == -1;
                                // Length in bytes of the stored blob, used below to tell an empty
                                // download from a filled one.
                                blobSize = mCursor.getInt(mCursor.getColumnIndex("BLOBSize"));
                                resId = mCursor.getInt(mCursor.getColumnIndex("ResourceTypeID"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (mCursor != null) try{mCursor.close();} catch (Exception e){e.printStackTrace();}
                        }
                        // Queue resources whose file is not available on the device.
                        if (resId != 5 && (deviceFileLocation.isEmpty() || !new File(deviceFileLocation).exists())
                                && (fileLocation.isEmpty() || (!isDownloaded && (fileLocation.equals("1") || fileLocation.equals("2"))) ||
                                (isDownloaded && fileLocation.equals("1") && blobSize == 0)))
                            planView.items.add(item.startPos);
                    }
                    // Both databases are closed before the plan is handed to the UI thread, so the
                    // UI code never shares these connections.
                    bibleDatabaseHelper.close();
                    learningDatabase.close();
                    planView.runOnUiThread(new ActionTask(planView, 9, plan));
                } else {
                    // When no plan is found, nothing is posted to the UI thread.
                    learningDatabase.close();
                }
                break;
            }
            // Covers every mode other than 0.
            default: { // Sermons - load.
                final SermonDetailFragment fragment = (SermonDetailFragment) target;
                final Activity activity = fragment.activity;
                SQLiteDatabase db;
                DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(activity);
                try {
                    bibleDatabaseHelper.openDatabase();
                    bibleDatabaseHelper.close();
                    // A failed open leaves db null, so the query below throws and an empty list is
                    // published.
                    db = bibleDatabaseHelper.getReadableDatabase();
                } catch (SQLException ignore) {
                    db = null;
                }
                ArrayList<UserSermonStore> sermonsList = new ArrayList<>();
                Cursor mCursor = null;
                // The leading "1" keeps the WHERE clause valid in both cases. With planId 7 it
                // reads "WHERE 1 AND user_sermons.UserSermonID = 7", and with 0 it reads "WHERE 1"
                // and returns every sermon, highest ID first.
                final String SQL_GET_USER_SERMONS = ("SELECT user_sermons.* FROM user_sermons WHERE " + (this.planId > 0 ? "1 AND user_sermons.UserSermonID = " + this.planId : "1") + " ORDER BY user_sermons.UserSermonID DESC");
                try {
                    mCursor = db.rawQuery(SQL_GET_USER_SERMONS, null);
                    if (mCursor.moveToFirst()) {
                        do {
                            final long UserSermonID = mCursor.getLong(mCursor.getColumnIndex("UserSermonID"));
                            final String Title = mCursor.getString(mCursor.getColumnIndex("Title"));
                            final String Content = mCursor.getString(mCursor.getColumnIndex("Content"));
                            final String Meta = mCursor.getString(mCursor.getColumnIndex("Meta"));
                            final String Tags = mCursor.getString(mCursor.getColumnIndex("Tags"));
                            final String DateAdded = mCursor.getString(mCursor.getColumnIndex("DateAdded"));
                            final String DateUpdated = mCursor.getString(mCursor.getColumnIndex("DateUpdated"));
                            // Fetch backups...
                            final ArrayList<SermonBackup> backups = new ArrayList<>();
                            Cursor cBackup = null;
                            // Fetches at most the ten most recent backups of this sermon, newest
                            // Inserted first.
                            final String SQL_GET_BACKUPS = ("SELECT * FROM user_sermons_backups WHERE UserSermonID = " + UserSermonID + " ORDER BY Inserted DESC LIMIT 10");
                            try {
                                cBackup = db.rawQuery(SQL_GET_BACKUPS, null);
                                if (cBackup.moveToFirst()) {
                                    do {
                                        final long bUserSermonBackupID = cBackup.getLong(cBackup.getColumnIndex("UserSermonBackupID"));
                                        final long bUserSermonID = cBackup.getLong(cBackup.getColumnIndex("UserSermonID"));
                                        final String bTitle = cBackup.getString(cBackup.getColumnIndex("Title"));
                                        final String bContent = cBackup.getString(cBackup.getColumnIndex("Content"));
                                        final String bMeta = cBackup.getString(cBackup.getColumnIndex("Meta"));
                                        final String bTags = cBackup.getString(cBackup.getColumnIndex("Tags"));
                                        final String bDateAdded = cBackup.getString(cBackup.getColumnIndex("DateAdded"));
                                        final String bDateUpdated = cBackup.getString(cBackup.getColumnIndex("DateUpdated"));
                                        final String Inserted = cBackup.getString(cBackup.getColumnIndex("Inserted"));
                                        final SermonBackup backup = new SermonBackup();
                                        backup.id = bUserSermonBackupID;
                                        backup.sermonId = bUserSermonID;
                                        backup.title = bTitle;
                                        backup.content = bContent;
                                        backup.meta = bMeta;
                                        backup.tags = bTags;
                                        backup.dateAdded = bDateAdded;
                                        backup.dateUpdated = bDateUpdated;
                                        backup.inserted = Inserted;
                                        backups.add(backup);
                                    } while (cBackup.moveToNext());
                                }
                                cBackup.close();
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            final UserSermonStore sermon = new UserSermonStore();
                            sermon.id = UserSermonID;
                            sermon.title = Title;
                            sermon.content = Content;
                            sermon.meta = Meta;
                            sermon.tags = Tags;
                            sermon.dateUpdated = DateAdded;
                            sermon.lastSynced = DateUpdated;
                            sermon.backups = backups;
                            sermonsList.add(sermon);
                        } while (mCursor.moveToNext());
                    }
                } catch (Exception ignore) {
                } finally {
                    if (mCursor != null) try{mCursor.close();} catch (Exception e){e.printStackTrace();}
                }
                bibleDatabaseHelper.close();
                // Any error in the sermon loop is swallowed, so the sermons read before it are
                // still published.
                fragment.sermons = sermonsList;
                // The list is set on the fragment before the loader thread starts, so the loader
                // sees it.
                new Thread(new SermonPageLoader(fragment, 0)).start();
            }
        }
    }
}
