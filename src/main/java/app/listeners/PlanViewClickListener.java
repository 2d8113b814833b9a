/*
 * Routes a click on the PlanView screen by kind. Kind 0 opens the session list for the plan
 * through the activity's result launcher. Kind 1 starts the certificate screen with the plan id
 * and type "plan", and both of these do nothing while plan is null. Any other kind flags the
 * screen's selected resource ids for download in the local database and then launches Sync.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.ArrayList;

import app.bible.db.DatabaseHelper;
import net.quavivo.learnstudy.activities.Certificate;
import net.quavivo.learnstudy.activities.PlanSessionView;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.activities.Sync;

/**
 * Click listener for the PlanView screen; kind selects the action.
 */

public final class PlanViewClickListener implements View.OnClickListener {

    public final int kind;
    public final PlanView planView;

    public PlanViewClickListener(PlanView planView, int kind){
        this.kind = kind;
        this.planView = planView;
    }

    @Override
    public final void onClick(View v) {
            PlanView planView = this.planView;
            switch (kind){
                case 0:
                    if (planView.plan != null) {
                        Intent intent = new Intent(v.getContext(), PlanSessionView.class);
                        intent.putExtra("planID", planView.plan.planId);
                        planView.launcher.launch(intent);
                    }
                    break;
                case 1:
                    if (planView.plan != null) {
                        Intent intent = new Intent(v.getContext(), Certificate.class);
                        intent.putExtra("id", planView.plan.planId);
                        intent.putExtra("type", "plan");
                        planView.startActivity(intent);
                    }
                    break;
                default:
                    // The helper is built on the PlanView's activity context. A fresh helper is
                    // created on every click and closed after the loop.
                    DatabaseHelper helper = new DatabaseHelper(planView.activity);

                    SQLiteDatabase db = null;
                    // The database is opened, closed, and then reopened as readable. An
                    // SQLException is dropped here and leaves db null.
                    try {
                        helper.openDatabase();
                        helper.close();
                        db = helper.getReadableDatabase();
                    } catch (SQLException e){
                        // ignored
                    }

                    ContentValues cv;
                    String where;

                    // mark the selected resources for download
                    for (long ID : (ArrayList<Long>) planView.items){
                        // Ids of zero or less are skipped. When db is null every id is skipped, so
                        // no row is changed but Sync still starts.
                        if (ID <= 0L || db == null) continue;

                        cv = new ContentValues();
                        cv.put("ToDownload", -1);
                        where = "ResourceID = " + ID;
                        db.update("resources", cv, where, null);
                    }

                    // The helper is closed whether or not the database opened.
                    helper.close();

                    Intent intent2 = new Intent(v.getContext(), Sync.class);

                    // The plan id is only added when a plan is loaded. Sync is launched either way
                    // through the same launcher as kind 0.
                    if (planView.plan != null)
                        intent2.putExtra("planID", planView.plan.planId);

                    planView.launcher.launch(intent2);
                    break;
            }
    }

}
