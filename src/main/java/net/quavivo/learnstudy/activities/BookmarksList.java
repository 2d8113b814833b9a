/*
 * Lists bookmarks in a drawer screen and lets the user sort them or export them as one HTML page.
 * onCreate sets up the layout and starts an ActionRunnable on a new thread. refreshList pushes the
 * bookmarks list into the adapter, scrolls to the top and shows the empty view when there are no
 * items. Menu actions do nothing special while bookmarks is still null. Otherwise they sort the
 * list in place by title and refresh it, or join every name with a rule between items and pass the
 * result to FileUtils.exportHtml.
 */
package net.quavivo.learnstudy.activities;

import app.dispatch.ActionRunnable;

import app.learn.adapters.VerseAdapter;

import app.listeners.TitleComparator;

import app.model.Download;
import app.model.MainDrawerActivity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import app.util.FileUtils;

import net.quavivo.learnstudy.R;

public class BookmarksList extends MainDrawerActivity {

    public static final int DEFAULT_FLAG = 0;

    public BookmarksList self;
    /**
     * adapter, bookmarks, recyclerView and emptyView are not set in onCreate; refreshList needs
     * all four non-null.
     */
    public VerseAdapter adapter;
    public ArrayList<Download> bookmarks;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;

    public final void refreshList() {
        // The adapter is given the same list object, so in-place sorts below are shown after
        // notifyDataSetChanged.
        adapter.items = bookmarks;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);

        // The empty view is only ever made visible here, never hidden again.
        if (bookmarks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bookmarks_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Guards menu clicks made before the list exists.
        if (bookmarks == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == R.id.action_sort_title_asc) {
            // The ascending item uses TitleComparator(1) and the descending item
            // TitleComparator(0).
            bookmarks.sort(new TitleComparator(1));
            refreshList();
        } else if (item.getItemId() == R.id.action_sort_title_desc) {
            bookmarks.sort(new TitleComparator(0));
            refreshList();
        } else if (item.getItemId() == R.id.action_show_file) {
            StringBuilder filePath = new StringBuilder();
            // Example: names "A" and "B" give "A<hr…>B<hr…>", with a separator after every item,
            // the last one included.
            for (Download b : bookmarks) {
                filePath.append(b.name).append("<hr style='margin: 20px 0;'>");
            }
            FileUtils.exportHtml(self,
                    filePath.toString());
        }

        // Every branch falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_bookmarks);

        NavigationView navigationView = findViewById(R.id.mainnavview);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);

        // VALUES
        setTitle(getResources().getString(R.string.title_bookmarks));
        self = BookmarksList.this;

        // PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);

        // THREAD
        Thread thread = new Thread(new ActionRunnable(1, this));
        thread.start();
    }
}
