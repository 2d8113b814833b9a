/*
 * Holds a link row from MultiTypeAdapter. A tap opens ResourceView with the resource id and
 * resource type taken from the TocHolder's toc at that position.
 */
package app.learn.adapters;

import app.model.TocHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.ResourceView;

public final class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter adapter;
    public final TextView titleView;

    public LinkViewHolder(MultiTypeAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        ImageView iconView = view.findViewById(R.id.linkIcon);
        titleView = view.findViewById(R.id.linkTitle);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pos = getBindingAdapterPosition();
        // A tap during an adapter update has no position and is dropped.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        MultiTypeAdapter adapter = this.adapter;
        // The item at this position must be a TocHolder; any other type throws ClassCastException
        // on the tap.
        TocHolder link = (TocHolder) adapter.items.get(pos);
        Intent intent = new Intent(v.getContext(), ResourceView.class);
        intent.putExtra("resourceID", link.toc.resourceId);
        intent.putExtra("resourceTypeID", link.toc.resourceType);
        v.getContext().startActivity(intent);
    }
}
