/*
 * Runs one job for the Portal screen, chosen by mode. Mode 0 picks the plan to show, 1 reads the
 * last import log time, 2 loads bookmarks, 3 loads recently added live resources, 4 hides the
 * content and shows the logo instead, and any other value loads the daily reading. The data modes
 * post their results through runOnUiThread to an ActionTask, PortalDataUpdater or
 * PortalListUpdater. Mode 4 changes views, and mode 0 posts it with runOnUiThread when no plan can
 * be loaded.
 */
package app.listeners;

import android.database.SQLException;
import android.view.View;

import java.util.ArrayList;

import app.bible.db.DataImporter;
import app.bible.db.LearningDatabase;
import app.bible.db.ResourceRepository;
import app.model.AppConfig;
import app.model.ChapterPlan;
import app.shared.BibleReader;

import app.async.ActionTask;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Portal;

public final class PortalTask implements Runnable{
    public final int mode;
    public final Portal portal;

    public PortalTask(Portal portal, int mode) {
        this.mode = mode;
        this.portal = portal;
    }

    @Override
    public final void run() {
        final Portal portal = this.portal;
        switch (mode) {
            case 0: { // Load a plan for Portal.java.
                int defaultValue = Portal.defaultTab;
                final ChapterPlan plan = new ChapterPlan();
                try {
                    LearningDatabase learningDatabase = new LearningDatabase(portal.activity7, 1);
                    learningDatabase.reopen();
                    ArrayList<Long> incompletes = learningDatabase.getIncompletePlanIds();
                    // Uses the first incomplete plan ID if there is one, and otherwise passes 0,
                    // with plans ordered by most recent update and only one requested.
                    ArrayList<ChapterPlan> plans = learningDatabase.getPlans(incompletes.isEmpty() ? 0 : incompletes.get(0), "", "user_plans.DateUpdated DESC", 1);
                    learningDatabase.close();
                    if (plans.isEmpty()) {
                        // With no plan to show, mode 4 is posted to the UI thread so the logo
                        // replaces the plan area.
                        portal.runOnUiThread(new PortalTask(portal, 4));
                        return;
                    }
                    // Copies the found plan's fields into a fresh ChapterPlan and gives it the
                    // portal's activity as its context.
                    plan.planId = plans.get(0).planId;
                    plan.bookId = plans.get(0).bookId;
                    plan.planName = plans.get(0).planName;
                    plan.planImage = plans.get(0).planImage;
                    plan.planNote = plans.get(0).planNote;
                    plan.planTitle = plans.get(0).planTitle;
                    plan.pageNumber = plans.get(0).pageNumber;
                    plan.rotation = plans.get(0).rotation;
                    plan.createdAt = plans.get(0).createdAt;
                    plan.context = portal.activity7;
                    portal.lastSyncTime = plan.planId;
                } catch (SQLException e) {
                    e.printStackTrace();
                    // A database error takes the same path as an empty result.
                    portal.runOnUiThread(new PortalTask(portal, 4));
                    return;
                }
                portal.runOnUiThread(new ActionTask(portal, 12, plan));
                break;
            }
            case 1: { // Check syncs.
                final DataImporter dataImporter = new DataImporter(portal.activity7);
                dataImporter.openDatabase();
                final String lastSync = dataImporter.getLastLogDateTime("imports");
                dataImporter.closeDatabase();
                portal.runOnUiThread(new PortalDataUpdater(portal, lastSync, 0));
                break;
            }
            case 2: { // Bookmarks
                final ResourceRepository resourceRepository = new ResourceRepository(portal.activity7, 2);
                resourceRepository.openDatabase();
                // The bookmark limit is read from a string resource and parsed as an integer.
                final ArrayList bookmarks = resourceRepository.getBookmarks(Integer.parseInt(portal.getResources().getString(R.string.link_bookmark_limit)));
                resourceRepository.close();
                // List mode 1 marks bookmarks, while media below uses mode 0.
                portal.runOnUiThread(new PortalListUpdater(portal, bookmarks, 1));
                break;
            }
            case 3: { // Media.
                final ResourceRepository resourceRepository = new ResourceRepository(portal.activity7, 2);
                resourceRepository.openDatabase();
                int days = Integer.parseInt(portal.getResources().getString(R.string.resource_new_days));
                // Clamps the window to between 1 and 100 days. For example, 0 becomes 1, 250
                // becomes 100, and 30 gives "-30 DAY", so only live rows (Live = -1) added in the
                // last 30 days match.
                if (days < 1) days = 1;
                final String clause = " AND strftime('%s', Resources.DateAdded) BETWEEN strftime('%s', DATETIME('NOW','-" + (days > 100 ? 100 : days) + " DAY')) AND strftime('%s','now')" + " AND resources.Live = -1";
                final int limit = Integer.parseInt(portal.getResources().getString(R.string.link_resource_limit));
                // Newest resources come first, capped by the limit read from a string resource.
                final ArrayList resources = resourceRepository.getResources(0, clause, "Resources.DateAdded DESC", limit);
                resourceRepository.close();
                portal.runOnUiThread(new PortalListUpdater(portal, resources, 0));
                break;
            }
            case 4: {
                // Hides both the content frame and the progress indicator before the logo is
                // shown.
                portal.frameContainer.setVisibility(View.GONE);
                portal.findViewById(R.id.portal_progress).setVisibility(View.GONE);
                portal.logoImage.setImageDrawable(new AppConfig(portal.activity7).loadLogo());
                portal.logoImage.setVisibility(View.VISIBLE);
                break;
            }
            // Covers every mode from 5 upward, as well as negative values.
            default: { // Daily reading.
                final BibleReader dailyReading = BibleReader.loadDailyReading(portal.activity7);
                portal.runOnUiThread(new ActionTask(portal, 11, dailyReading));
            }
        }
    }
}
