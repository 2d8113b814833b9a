/*
 * Holds the views of one note row. A tap opens BibleView for Bible notes and ResourceView for the
 * others, passing the note's resource id, type and reference. The action icon is routed to a
 * separate ClickListener.
 */
package app.learn.adapters;

import app.model.NoteDeleter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ClickListener;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.BibleView;
import net.quavivo.learnstudy.activities.ResourceView;

public final class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final NoteAdapter adapter;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;
    public final TextView dateView;
    public final ImageView iconView;

    public NoteViewHolder(NoteAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = view.findViewById(R.id.noteTitle);
        subtitleView = view.findViewById(R.id.noteSubtitle);
        detailView = view.findViewById(R.id.noteDetail);
        dateView = view.findViewById(R.id.noteDate);
        ImageView actionView = view.findViewById(R.id.noteAction);
        iconView = view.findViewById(R.id.noteIcon);
        view.setOnClickListener(this);
        // Taps on the action icon go to the ClickListener, not to onClick.
        actionView.setOnClickListener(new ClickListener(5, this));
    }

    @Override
    public void onClick(View v) {
        int pos = getBindingAdapterPosition();
        // The row may have no position while the adapter changes; the tap is then ignored.
        if (pos == RecyclerView.NO_POSITION)
            return;
        NoteAdapter adapter = this.adapter;
        NoteDeleter item = (NoteDeleter) adapter.items.get(pos);

        // Bible notes open in the Bible reader, all others in the resource viewer
        Intent intent;
        // This is the same resourceId test NoteAdapter uses to show the subtitle, so the viewer
        // that opens matches how the row was drawn.
        if (item.resourceId == adapter.bibleId)
            intent = new Intent(v.getContext(), BibleView.class);
        else
            intent = new Intent(v.getContext(), ResourceView.class);
        // Both viewers get the same extras; the reference is sent twice, under "resourceRef" and
        // "ref", with one value.
        intent.putExtra("resourceID", item.resourceId);
        intent.putExtra("resourceTypeID", item.resourceTypeId);
        intent.putExtra("resourceRef", item.resourceRef);
        intent.putExtra("ref", item.resourceRef);
        v.getContext().startActivity(intent);
    }
}
