/*
 * Fills one of the portal's two horizontal lists from a list built elsewhere. Mode 0 stores it as
 * records and shows it through MultiTypeAdapter type 0 in the notes views; any other mode stores
 * it as items and uses adapter type 2 in the meetings views. A null list returns early and leaves
 * the progress bar showing. Otherwise the bar is hidden and the list view is revealed only when it
 * has entries.
 */
package app.listeners;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.learn.adapters.MultiTypeAdapter;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Portal;

public final class PortalListUpdater implements Runnable {
    public final int mode;
    public final Portal portal;
    public final ArrayList items;

    public PortalListUpdater(Portal portal, ArrayList arrayList, int i) {
        this.mode = i;
        this.portal = portal;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        ArrayList arrayList = this.items;
        Portal portal = this.portal;
        switch (this.mode) {
            case 0:
                if (arrayList == null) {
                    int tab = Portal.defaultTab;
                    return;
                } else {
                    // The same list object backs both portal.records and the adapter, so changes
                    // through one are seen by the other.
                    portal.records = arrayList;
                    MultiTypeAdapter adapter = new MultiTypeAdapter(0);
                    adapter.items = arrayList;
                    RecyclerView recyclerView = (RecyclerView) portal.findViewById(R.id.lastNotesList);
                    ProgressBar progressBar = (ProgressBar) portal.findViewById(R.id.updateNotesProgressBar);
                    TextView textView = (TextView) portal.findViewById(R.id.lastNotesEmpty);
                    recyclerView.setLayoutManager(new LinearLayoutManager(portal, RecyclerView.HORIZONTAL, false));
                    // Fixed size lets RecyclerView skip re-measuring itself when the adapter's
                    // contents change.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                    // An empty list leaves the list view's visibility as it was.
                    if (!portal.records.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
            default:
                if (arrayList == null) {
                    int tab = Portal.defaultTab;
                    return;
                } else {
                    // Meetings mode follows the notes branch, using its own portal field, adapter
                    // type and view IDs.
                    portal.items = arrayList;
                    MultiTypeAdapter adapter = new MultiTypeAdapter(2);
                    adapter.items = arrayList;
                    RecyclerView recyclerView = (RecyclerView) portal.findViewById(R.id.lastMeetingsList);
                    ProgressBar progressBar = (ProgressBar) portal.findViewById(R.id.updateMeetingsProgressBar);
                    TextView textView = (TextView) portal.findViewById(R.id.lastMeetingsEmpty);
                    recyclerView.setLayoutManager(new LinearLayoutManager(portal, RecyclerView.HORIZONTAL, false));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                    if (!portal.items.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
        }
    }
}
