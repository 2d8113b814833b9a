/*
 * Lists the plans of one type, chosen by an int "planType" intent extra that also picks the screen
 * title. Plans are fetched on a new thread through an ActionRunnable with code 6, both at start
 * and whenever the all-languages option is toggled. The overflow menu sorts the current plans list
 * in place with a SortComparator, then refreshList pushes it into the adapter and scrolls to the
 * top; no sort is attempted while plans is still null. The all-languages flag starts from the
 * default shared preferences and is copied into the menu check mark each time the menu is
 * prepared.
 */
package net.quavivo.learnstudy.activities;

import app.dispatch.ActionRunnable;

import app.learn.adapters.MultiTypeAdapter;

import app.listeners.SortComparator;

import app.model.MainDrawerActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Objects;

import net.quavivo.learnstudy.R;

public class PlansList extends MainDrawerActivity
{

	/**
	 * Stays -1 when the intent carries no extras, so the title falls to the default (sitemap)
	 * case.
	 */
	public int planType = -1;
	/**
	 * Null until the background load assigns it; onOptionsItemSelected checks for null before
	 * sorting.
	 */
	public ArrayList plans;
	public MultiTypeAdapter adapter;
	public RecyclerView recyclerView;
	public boolean showAllLanguages;
	public ProgressBar progressBar;

	/**
	 * Hands the current plans list to the adapter and reports a full data change, since a sort can
	 * move every row, then scrolls to the first row. The adapter, recyclerView and plans must all
	 * be set before this runs.
	 */
	public final void refreshList()
	{
		// refresh
		adapter.items = plans;
		adapter.notifyDataSetChanged();
		recyclerView.scrollToPosition(0);
	}

    @Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plans_list);

		// set up the navigation drawer
		NavigationView nv = (NavigationView) findViewById(R.id.left_drawer);
		nv.setNavigationItemSelectedListener(this);
		hideUnusedMenuItems(nv);

		// get the settings about showing all languages
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false when the preference has never been stored.
		showAllLanguages = sp.getBoolean("LANGUAGE_SHOW_ALL_LANGUAGES", false);

		// find the progress bar
		progressBar = findViewById(R.id.progress_bar);

		// get and validate the plan type id
		Intent i = getIntent();
		// Same fallback as for a missing extra: a bundle without "planType" makes getInt return 0,
		// which selects the reading title.
		try {
			Bundle extras = i.getExtras();
			Objects.requireNonNull(extras);
			planType = extras.getInt("planType");
		} catch (Exception ignored){
		}
		String title;
		// For example, -3 gives the verse study title, 1 gives the video title, and -1 or any
		// unlisted value gives the sitemap title.
		switch (planType)
		{
			case -3:
				title = getResources().getString(R.string.verse_study_title);
				break;
			case -2:
				title = getResources().getString(R.string.bible_title);
				break;
			case 0:
				title = getResources().getString(R.string.reading_title);
				break;
			case 1:
				title = getResources().getString(R.string.video_title);
				break;
			default:
				title = getResources().getString(R.string.sitemap_title);
				break;
		}
		setTitle(title);

		// get plans data for the list
		new Thread(new ActionRunnable(6,this)).start();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() ==  R.id.action_all_languages) {
			// The new value is the inverse of the item's current check state. It is stored, shown
			// on the item, and then plans are fetched again with the same code 6 runnable used in
			// onCreate.
			showAllLanguages = !item.isChecked();
			item.setChecked(showAllLanguages);
			ActionRunnable runnable = new ActionRunnable(6,this);
			new Thread(runnable).start();
		}
		else if (plans == null) {
			// nothing has been loaded yet, so there is nothing to sort
		}
		else if (item.getItemId() ==  R.id.action_plan_order) {
			// Each sort option reorders plans in place and then rebinds through refreshList; the
			// arguments are a field name, a direction and 1.
			plans.sort(new SortComparator("readingOrder", 1,
					1 ));
			refreshList();
		}
		else if (item.getItemId() ==  R.id.action_title) {
			plans.sort(new SortComparator("title", 1,
					1 ));
			refreshList();
		}
		else if (item.getItemId() ==  R.id.action_date_new) {
			plans.sort(new SortComparator("dateAdded", 0,
					1 ));
			refreshList();
		}
		else if (item.getItemId() ==  R.id.action_date_old) {
			// Only the direction argument differs from the "newest" option, 1 (ascending) instead
			// of 0, so the order is reversed.
			plans.sort(new SortComparator("dateAdded", 1,
					1 ));
			refreshList();
		}
		else if (item.getItemId() ==  R.id.action_incomplete) {
			plans.sort(new SortComparator("userPercentComplete", 1,
					1 ));
			refreshList();
		}

		// Every branch, sorting ones included, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.list_overflow, menu);
		// Returning true makes the inflated overflow menu visible.
		return true;
	}


	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Finds the all-languages item and syncs its check mark with the field, so the menu shows
		// the preference value read in onCreate before the user has toggled it.
		for (int n = 0; n < menu.size(); n++) {
			MenuItem item = menu.getItem(n);
			if (item.getItemId() ==  R.id.action_all_languages) {
				item.setChecked(showAllLanguages);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

}
