/*
 * Holds a resource row from MultiTypeAdapter. A tap opens ResourceView with the ImageResource's id
 * and type. When the adapter's context is a Portal, that screen's loading overlay is shown first.
 */
package app.learn.adapters;

import app.model.ImageResource;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.activities.ResourceView;

public final class PortalResourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter adapter;
    public final ImageView iconView;
    public final TextView titleView;

    public PortalResourceViewHolder(MultiTypeAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        iconView = view.findViewById(R.id.resourceIcon);
        titleView = view.findViewById(R.id.resourceTitle);
        ImageView bookmarkView = view.findViewById(R.id.bookmarkView);
        TextView completeView = view.findViewById(R.id.completeView);
        TextView activeView = view.findViewById(R.id.activeView);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pos = getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            // No position means the row is being changed; the tap is dropped.
            return;
        }
        MultiTypeAdapter adapter = this.adapter;
        ImageResource resource = (ImageResource) adapter.items.get(pos);
        Context context = adapter.context;
        // Other host screens open the resource without any overlay.
        if (context instanceof Portal) {
            ((Portal) context).showLoadingOverlay();
        }
        // The intent uses the clicked view's context, while the overlay check uses the adapter's
        // context.
        Intent intent = new Intent(v.getContext(), ResourceView.class);
        intent.putExtra("resourceID", resource.resourceId);
        intent.putExtra("resourceTypeID", resource.resourceType);
        v.getContext().startActivity(intent);
    }
}
