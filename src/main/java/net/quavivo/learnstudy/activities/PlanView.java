/*
 * Sets up the screen for a single plan. It inflates the layout, wires the navigation drawer and
 * stores the image, text, progress ring and arrow views in public fields. It then attaches click
 * listeners, reads the plan id from the launching intent and starts a background PlanDataTask for
 * that id. The view fields are filled before that thread starts. The result launcher is registered
 * inside onCreate, which the activity result API requires to happen before the activity is
 * started.
 */
package net.quavivo.learnstudy.activities;

import app.async.ResultCallback;

import app.listeners.PlanDataTask;
import app.listeners.PlanViewClickListener;

import app.model.ChapterPlan;
import app.model.MainDrawerActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Objects;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.models.CircularProgressBar;

public class PlanView extends MainDrawerActivity
{
	final static public int defaultValue = 0;
    public ImageView planImage;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public TextView titleText;
    public TextView dateText;
    public TextView subtitleText;
    public TextView detailsText;
	public CircularProgressBar progressRing;
    /**
     * Points back at this same instance; it is assigned at the start of the "set globals" block.
     */
    public PlanView activity;
	public ChapterPlan plan;

	public final ArrayList items = new ArrayList();
	/**
	 * Assigned in onCreate to a StartActivityForResult launcher whose results go to a
	 * ResultCallback built with code 3 and this activity.
	 */
	public androidx.activity.result.ActivityResultLauncher<Intent> launcher;

	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_view);

		// set up the navigation drawer
		NavigationView nv = (NavigationView) findViewById(R.id.left_drawer);
		// Passing this works only because MainDrawerActivity implements the drawer's item-selected
		// listener interface.
		nv.setNavigationItemSelectedListener(this);
		hideUnusedMenuItems(nv);

		// set globals
		activity = this;
        planImage = (ImageView) findViewById(R.id.plan_image);
        previousButton = (ImageButton) findViewById(R.id.previous_button);
        titleText = (TextView) findViewById(R.id.title_text);
        dateText = (TextView) findViewById(R.id.date_text);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);
        progressRing = (CircularProgressBar)findViewById(R.id.progress_ring);
        detailsText = (TextView) findViewById(R.id.details_text);

        // attach event listeners
        previousButton.setOnClickListener(new PlanViewClickListener(this, 0));
        // The next button is looked up here, between the listener attachments. The three listeners
        // share one class and differ only in the code 0, 1 or 2 passed with this activity.
        nextButton = (ImageButton) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new PlanViewClickListener(this, 1));
        detailsText.setOnClickListener(new PlanViewClickListener(this, 2));

		// get the plan to display
        long planID = 1;
        // planID starts at 1. If the intent has no extras, requireNonNull throws and the empty
        // catch keeps 1. If extras exist but lack a "planID" key, getLong returns 0 instead.
        Intent i = getIntent();
        try {
            Bundle extras = i.getExtras();
            Objects.requireNonNull(extras);
            planID = extras.getLong("planID");
        } catch (Exception ignored){
        }

		// register the activity result launcher
		launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(3, this));

		// get and display the plan in a separate thread
		Runnable retrieveData = new PlanDataTask(0, planID, this);
		// The task gets code 0, the id and this activity. Running it on a new thread keeps the
		// lookup off the UI thread, and onCreate returns without waiting for it.
		new Thread(retrieveData).start();
    }
}
