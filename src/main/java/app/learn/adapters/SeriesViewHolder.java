/*
 * Holds a series row from MultiTypeAdapter. A tap stores the row's position as the host
 * SeriesList's selectedIndex and then calls populateSeries(). The adapter's context must be a
 * SeriesList, or the cast throws.
 */
package app.learn.adapters;

import app.model.ResourceRecord;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.SeriesList;

public final class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter adapter;
    public final ImageView iconView;
    public final TextView titleView;

    public SeriesViewHolder(MultiTypeAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.iconView = view.findViewById(R.id.seriesIcon);
        this.titleView = view.findViewById(R.id.seriesTitle);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pos = getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            // Taps during an adapter update have no position and are ignored.
            return;
        }
        ResourceRecord resource = (ResourceRecord) adapter.items.get(pos);
        Context context = adapter.context;
        ((SeriesList) context).selectedIndex = pos;
        SeriesList list = (SeriesList) context;
        String recordName = resource.recordName;
        ((SeriesList) adapter.context).populateSeries();
    }
}
