/*
 * Row holder for resource items: it holds the icon and title views that the adapter fills, and a
 * tap opens the resource screen for the item at the tapped position, passing its id and type.
 */
package app.learn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Resource;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Portal;
import net.quavivo.learnstudy.activities.ResourceView;

public final class ResourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter owner;
    public final ImageView iconView;
    public final TextView titleView;

    public ResourceViewHolder(MultiTypeAdapter multiTypeAdapter, View view) {
        super(view);
        this.owner = multiTypeAdapter;
        this.iconView = (ImageView) view.findViewById(R.id.img_icon);
        this.titleView = (TextView) view.findViewById(R.id.text_title);
        ImageView moreIconView = (ImageView) view.findViewById(R.id.img_more);
        TextView highlightCountView = (TextView) view.findViewById(R.id.text_count);
        TextView moreTextView = (TextView) view.findViewById(R.id.text_more);
        // The whole row is the click target, and this holder handles the tap.
        view.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The position indexes the owning adapter's items, which must hold Resource objects here.
        int position = getPosition();
        // get the item at this position
        Resource resource = (Resource) this.owner.items.get(position);
        // show loading overlay
        Context context = this.owner.context;
        // The overlay is shown only when the adapter's saved context is a Portal activity; any
        // other host opens the screen without it.
        if (context instanceof Portal) {
            ((Portal)context).showLoadingOverlay();
        }
        // create intent for the resource
        Intent intent = new Intent(view.getContext(), ResourceView.class);
        // The keys resourceID and resourceTypeID carry the Resource's id and type to ResourceView.
        intent.putExtra("resourceID", resource.resourceId);
        intent.putExtra("resourceTypeID", resource.resourceType);
        // open resource view screen
        view.getContext().startActivity(intent);
    }
}
