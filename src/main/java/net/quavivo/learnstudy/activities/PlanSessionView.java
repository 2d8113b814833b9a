/*
 * Shows a plan overview: title, session count, user progress, a cover, a grid of all session items
 * and a list of items for the current session number. onCreate sets the grid width from screen
 * size, reads planID, registers a launcher whose results go to ResultCallback(2), and starts a
 * background runnable. loadPlan needs sessions filled; it loads the plan row, marks the items
 * before the plan's current session with flags 100, and calls showSession. openSession opens
 * PlanAction for a chosen item through the launcher.
 */
package net.quavivo.learnstudy.activities;

import app.async.ResultCallback;

import app.dispatch.ActionRunnable;

import app.listeners.ClickListener;

import app.learn.adapters.PlanSessionAdapter;

import app.bible.db.LearningDatabase;

import app.model.TemplateItem;
import app.model.ChapterPlan;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;

import net.quavivo.learnstudy.R;

public class PlanSessionView extends AppCompatActivity {

    public static final int ZERO_VALUE = 0;

    // interface elements
    public ImageView coverImage;
    public ImageButton backButton;
    public TextView sessionText, completionText,
            sessionNumberText, percentCompleteText;

    public ProgressBar progressBar;
    public FrameLayout contentFrame;
    public TextView emptyText;

    // objects
    public PlanSessionView activity;
    public ActivityResultLauncher<Intent> launcher;
    /**
     * Plan fields are reused: createdAt is the current session id, pageNumber the total sessions,
     * rotation the user's percent, planName the title, and bookId 0 selects the teacher title.
     */
    public ChapterPlan plan;

    public RecyclerView resourceList, sessionList;
    public PlanSessionAdapter sessionAdapter;
    public PlanSessionAdapter resourceAdapter;

    // data
    public long planID = 1;
    /**
     * Grid width: 7 columns, or 4 on small and normal screens.
     */
    public int columnCount = 7;

    /**
     * All session items of the plan in order; loadPlan marks them and showSession filters them by
     * session number.
     */
    public ArrayList sessions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_session_view);

        // get controls
        activity = this;
        coverImage = findViewById(R.id.imageCover);
        backButton = findViewById(R.id.buttonBack);
        sessionText = findViewById(R.id.labelSession);
        completionText = findViewById(R.id.labelCompletion);
        sessionNumberText = findViewById(R.id.labelNumber);
        percentCompleteText = findViewById(R.id.labelPercent);
        progressBar = findViewById(R.id.progressBar);
        contentFrame = findViewById(R.id.sessionsContent);
        emptyText = findViewById(R.id.labelNoSessions);

        // get columns
        columnCount = 7;
        int screensize = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK);

        // Large, xlarge and undefined sizes keep 7 columns.
        switch (screensize)
        {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                columnCount = 4;
                break;
        }

        // Get message
        Intent intent = getIntent();
        try {
            // Only a missing extras bundle throws here, since getLong returns 0 for a missing key;
            // the user then goes back to the plan list.
            planID = Objects.requireNonNull(intent.getExtras()).getLong("planID");
        } catch (Exception ignored) {
            // if we don't have values, go back to list
            startActivity(new Intent(PlanSessionView.this,
                    PlansList.class));
            finish();
        }

        // bind controls
        backButton.setOnClickListener(new ClickListener(2, activity));

        // get results
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(2, this));

        // start thread to load data
        Thread thread = new Thread(new ActionRunnable(5, this));
        thread.start();
    }

    /**
     * Loads the plan and shows its current session
     */
    public void loadPlan(long planID) {
        // get plan
        if (sessions.isEmpty()) {
            contentFrame.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

        try {
            LearningDatabase db = new LearningDatabase(getApplicationContext(), 1);
            db.reopen();
            // The first plan returned for planID is taken as this plan.
            plan = (ChapterPlan) db.getPlans(planID, "", "", 1000).get(0);
            db.close();

            // add sessions
            for (TemplateItem item : (ArrayList<TemplateItem>) sessions) {
                // Items before the current session get flags 100, which showSession counts as
                // done. If the current id is absent, every item is marked.
                if (item.itemId == plan.createdAt) {
                    break;
                }

                item.flags = 100;
            }

            plan.items.addAll(sessions);
            ((TemplateItem)plan.items.get(0)).level = plan.pageNumber;
            ((TemplateItem)plan.items.get(0)).sequence = plan.createdAt;
            plan.context = activity;

            // show session
            showSession(plan.findItemOrder(plan.createdAt));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update screen with data
     */
    public void showSession(int sessionNumber) {
        // choose default for book
        String defaultTitle = getString(R.string.dialog_title_plan_default);
        // Plans with bookId 0 use the teacher title.
        if (plan.bookId == 0) {
            defaultTitle = getString(R.string.dialog_title_plan_teacher_default);
        }

        // set default title
        defaultTitle = defaultTitle.replaceAll("plan.title", Matcher.quoteReplacement(plan.planName));
        setTitle(defaultTitle);

        String sessionsValue =
                getString(R.string.label_session_count).replaceAll("plan.currentSession",
                        plan.findItemOrder(plan.createdAt) + "").replaceAll("plan.totalSessions",
                        plan.pageNumber + "");
        sessionText.setText(sessionsValue);

        // set progress
        String userComplete =
                getString(R.string.label_progress).replaceAll("plan.userPercentComplete",
                        plan.rotation + "");

        completionText.setText(userComplete);

        // set cover image
        coverImage.setImageDrawable(plan.getPlanDrawable());

        // set list of resources
        resourceAdapter = new PlanSessionAdapter(plan.items,
                0, activity);
        resourceList = findViewById(R.id.resourcesList);
        resourceList.setLayoutManager(new GridLayoutManager(this, columnCount));
        resourceList.setHasFixedSize(true);
        resourceList.setAdapter(resourceAdapter);

        // set list of sessions
        ArrayList sessionList = new ArrayList();
        // Keeps only the items whose order equals the session number; the first of them then gets
        // the plan totals.
        for(TemplateItem item : (ArrayList<TemplateItem>)sessions) {
            if(sessionNumber == item.order) {
                sessionList.add(item);
            }
        }

        ((TemplateItem)sessionList.get(0)).level = plan.pageNumber;
        ((TemplateItem)sessionList.get(0)).sequence = plan.createdAt;

        sessionAdapter = new PlanSessionAdapter(sessionList,
                1, activity);
        this.sessionList = findViewById(R.id.sessionList);
        this.sessionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.sessionList.setHasFixedSize(true);
        this.sessionList.setAdapter(sessionAdapter);

        // set session number
        String sessionText =
                getString(R.string.label_plan_session).replaceAll("session.number",
                        sessionNumber + "");
        sessionNumberText.setText(sessionText);

        // calculate percent complete
        int percentComplete = 0;
        String completeText = getString(R.string.label_session_complete);
        // Percent is the share of this session's items marked done, truncated: 2 of 3 gives 66.
        if(sessionAdapter != null) {
            double size = sessionAdapter.items.size();
            int count = 0;
            for (TemplateItem item : (ArrayList<TemplateItem>) sessionAdapter.items) {
                if (item.flags == 100) count++;
            }

            percentComplete = (int) (((double) count / size) * 100);
        }

        completeText = completeText.replaceAll("session.percentComplete",
                percentComplete + "");

        // set completion text
        percentCompleteText.setText(completeText);

        // change back button icon when the plan is complete
        if(plan.rotation >= 100){
            backButton.setImageResource(R.drawable.ic_ok);
        }
    }

    /**
     * Opens a session
     */
    public void openSession(TemplateItem item) {
        // A null item is ignored.
        if (item == null) {
            return;
        }

        // open activity
        Intent intent = new Intent(this,
                PlanAction.class);
        // PlanAction reads these two extras and goes back to the plan list without them.
        intent.putExtra("planSessionsID", item.itemId);
        intent.putExtra("planID", item.parentId);
        launcher.launch(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // The toolbar home button acts as back; every option returns true.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Sends planID back with result code 1 before closing.
        data.putExtra("planID", planID);
        setResult(1, data);

        // return back to list
        super.onBackPressed();
        finish();
    }
}
