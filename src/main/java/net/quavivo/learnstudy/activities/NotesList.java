package net.quavivo.learnstudy.activities;

import app.dispatch.ActionRunnable;

import app.learn.adapters.NoteAdapter;
import app.listeners.SortComparator;
import app.model.MainDrawerActivity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;

/**
 * Notes screen. The notes are loaded by an ActionRunnable on a background thread started in
 * onCreate.
 */
public class NotesList extends MainDrawerActivity {

    public static final int START_INDEX = 0;

    public NotesList notesList;

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ArrayList notes;
    public NoteAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_list);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);

        setTitle(this.getResources().getString(R.string.notes));

        notesList = this;

        progressBar = findViewById(R.id.progressBarNotes);

        // Runs on a new thread, so onCreate returns before loading finishes. notes, adapter,
        // recyclerView and emptyView are not assigned in onCreate.
        new Thread(new ActionRunnable(3, notesList)).start();
    }

    /**
     * Pushes the current notes list into the adapter and shows emptyView when the list is empty.
     * Requires notes, adapter, recyclerView and emptyView to be set.
     */
    public final void refreshNotes(){
        adapter.items = notes;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        if( notes.isEmpty() ) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notes_list_actions, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each choice sorts notes in place before refreshing. The second SortComparator argument
        // sets direction: 1 ascending (oldest first), 0 descending (latest first).
        if(notes == null || adapter == null){
            return super.onOptionsItemSelected(item);
        }
        if(item.getItemId() == R.id.notesSortTitle){
            notes.sort(new SortComparator("resourceTitle", 1, 0));
            refreshNotes();
        }
        else if(item.getItemId() == R.id.notesSortLatest){
            notes.sort(new SortComparator("dateAdded", 0, 0));
            refreshNotes();
        }
        else if(item.getItemId() == R.id.notesSortOldest){
            notes.sort(new SortComparator("dateAdded", 1, 0));
            refreshNotes();
        }
        // The superclass is called for every item, including the sort items handled above.
        return super.onOptionsItemSelected(item);
    }
}
