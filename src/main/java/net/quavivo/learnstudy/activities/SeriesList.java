/*
 * Lists book series in a horizontal strip and the books of the selected series in a vertical list.
 * onCreate and the language option each start an ActionRunnable with code 8 on a new thread.
 * populateSeries turns the series field into adapters, the title and subtitle text, and the window
 * title. The options menu reorders the loaded series in place and keeps the language option's
 * check mark in step with showAllLanguages.
 */
package net.quavivo.learnstudy.activities;

import app.dispatch.ActionRunnable;

import app.listeners.SortComparator;

import app.learn.adapters.MultiTypeAdapter;

import app.model.ResourceRecord;
import app.model.MainDrawerActivity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;

public class SeriesList extends MainDrawerActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Starts from the show-all-languages preference and is flipped by the language option;
     * onPrepareOptionsMenu copies it onto the menu item.
     */
    public boolean showAllLanguages;
    public MultiTypeAdapter seriesAdapter = null;
    public RecyclerView seriesRecyclerView = null;
    public MultiTypeAdapter booksAdapter = null;
    public RecyclerView booksRecyclerView = null;
    /**
     * Index into series of the entry whose name, path and books are shown; 0 picks the first.
     */
    public int selectedIndex = 0;
    public ArrayList<ResourceRecord> series = null;
    public TextView titleView = null;
    public TextView subtitleView = null;
    public ProgressBar progressBar = null;

    /**
     * Changes views, so it has to run on the UI thread. With a null or empty list it only shows
     * the no-series text and hides the progress bar. Both adapters then stay null, which makes the
     * sorting options do nothing.
     */
    public final void populateSeries() {
        ArrayList<ResourceRecord> arrayList = this.series;
        if (arrayList == null || arrayList.isEmpty()) {
            this.titleView.setText(getResources().getString(R.string.no_series_found));
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        this.seriesAdapter = new MultiTypeAdapter(3);
        this.seriesAdapter.items = this.series;
        this.seriesRecyclerView = findViewById(R.id.seriesListRecycler);
        this.seriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.seriesRecyclerView.setHasFixedSize(true);
        this.seriesRecyclerView.setAdapter(this.seriesAdapter);
        this.titleView.setText(this.series.get(this.selectedIndex).recordName);
        // "rtl" data gives text direction 4 (View.TEXT_DIRECTION_RTL); any other value gives 3
        // (View.TEXT_DIRECTION_LTR).
        this.titleView.setTextDirection(this.series.get(this.selectedIndex).dataType.equals("rtl") ? 4 : 3);
        this.subtitleView.setText(this.series.get(this.selectedIndex).recordPath);
        this.subtitleView.setTextDirection(this.series.get(this.selectedIndex).dataType.equals("rtl") ? 4 : 3);
        this.booksAdapter = new MultiTypeAdapter(4);
        // The books list holds the children of the selected series, so it changes only when this
        // method runs again.
        this.booksAdapter.items = this.series.get(this.selectedIndex).children;
        this.booksRecyclerView = findViewById(R.id.booksListRecycler);
        this.booksRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.booksRecyclerView.setHasFixedSize(true);
        this.booksRecyclerView.setAdapter(this.booksAdapter);
        this.progressBar.setVisibility(View.GONE);
        // DEFAULT_INDEX is 0, the value of View.VISIBLE.
        this.booksRecyclerView.setVisibility(DEFAULT_INDEX);
        this.progressBar.setVisibility(View.GONE);
        this.seriesRecyclerView.setVisibility(DEFAULT_INDEX);
        // The window title shows the count, for example "Series: 12" for twelve loaded series.
        setTitle(getResources().getString(R.string.series) + ": " + this.seriesAdapter.items.size());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_list);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);
        this.showAllLanguages = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LANGUAGE_SHOW_ALL_LANGUAGES", false);
        setTitle(getResources().getString(R.string.series));
        this.titleView = findViewById(R.id.serieNameTextView);
        this.subtitleView = findViewById(R.id.textView_series_path);
        this.progressBar = findViewById(R.id.progressBar);
        new Thread(new ActionRunnable(8, this)).start();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_language) {
            // The new state is the opposite of the item's current check mark. A fresh load then
            // starts on a new thread with the changed setting.
            this.showAllLanguages = !item.isChecked();
            item.setChecked(this.showAllLanguages);
            new Thread(new ActionRunnable(8, this)).start();
        } else if (item.getItemId() == R.id.order_title_asc && this.seriesAdapter != null) {
            // Sorting is skipped until loading has created the series adapter, which does not
            // happen when no series were found.
            this.series.sort(new SortComparator("title", 1, 3));
            // Sorting reorders the same list object. The adapter is pointed at it again, told to
            // redraw, and the strip is scrolled back to the first item. The title, subtitle and
            // books list are not refreshed here.
            this.seriesAdapter.items = this.series;
            this.seriesAdapter.notifyDataSetChanged();
            this.seriesRecyclerView.scrollToPosition(DEFAULT_INDEX);
        } else if (item.getItemId() == R.id.order_date_desc && this.seriesAdapter != null) {
            this.series.sort(new SortComparator("dateAdded", DEFAULT_INDEX, 3));
            this.seriesAdapter.items = this.series;
            this.seriesAdapter.notifyDataSetChanged();
            this.seriesRecyclerView.scrollToPosition(DEFAULT_INDEX);
        } else if (item.getItemId() == R.id.order_date_asc && this.seriesAdapter != null) {
            this.series.sort(new SortComparator("dateAdded", 1, 3));
            this.seriesAdapter.items = this.series;
            this.seriesAdapter.notifyDataSetChanged();
            this.seriesRecyclerView.scrollToPosition(DEFAULT_INDEX);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.items_list_ordering, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        int index = DEFAULT_INDEX;
        // Walks only the top-level items of the menu and ticks the language item to match
        // showAllLanguages each time the menu is prepared.
        while (index < menu.size()) {
            MenuItem item = menu.getItem(index);
            if (item.getItemId() == R.id.nav_language) {
                item.setChecked(this.showAllLanguages);
            }
            index++;
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
