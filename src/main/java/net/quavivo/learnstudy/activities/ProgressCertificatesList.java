/*
 * Lists the user's certificates. onCreate sets the title and progress bar, then starts an
 * ActionRunnable with code 7 on a new thread to fetch the list. The overflow menu sorts the
 * certificates in place by title or completion date, hands the list back to the adapter, refreshes
 * it and scrolls to the top. Every path returns the superclass result, and nothing is sorted
 * before both the list and the adapter exist.
 */
package net.quavivo.learnstudy.activities;

import app.dispatch.ActionRunnable;

import app.learn.adapters.CertificateAdapter;

import app.listeners.SortComparator;

import app.model.MainDrawerActivity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;

public class ProgressCertificatesList extends MainDrawerActivity
{
    final static public int zero = 0;
    /**
     * Null until the background load fills it.
     */
    public ArrayList certificates;
    public CertificateAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ProgressCertificatesList activity;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Until the background load has filled the list and adapter, there is nothing to sort.
        if (certificates == null || adapter == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() ==  R.id.action_title) {
            certificates.sort(new SortComparator("title", 1,
                    2 ));
        }
        else if (item.getItemId() ==  R.id.action_date_new) {
            // Newest uses direction 0 (descending) and oldest uses 1. The last argument is 2 for
            // certificates, while the plan list passes 1.
            certificates.sort(new SortComparator("dateComplete", 0,
                    2 ));
        }
        else if (item.getItemId() ==  R.id.action_date_old) {
            certificates.sort(new SortComparator("dateComplete", 1,
                    2 ));
        }
        else
        {
            // Unknown menu items skip the rebind below.
            return super.onOptionsItemSelected(item);
        }
        // Reached only after one of the three sorts; the full refresh is needed because any row
        // may have moved.
        adapter.items = certificates;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated certificates menu visible.
        getMenuInflater().inflate(R.menu.certificates_overflow, menu);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificates_list);

        // set up the navigation drawer
        NavigationView nv = (NavigationView) findViewById(R.id.left_drawer);
        nv.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(nv);
        // Holds this same instance, set before the background load is started.
        activity = this;

        String title = getResources().getString(R.string.menu_item_certificates);
        setTitle(title);

        // progress bar
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        // get certificate list data
        new Thread(new ActionRunnable(7,this)).start();
    }
}
