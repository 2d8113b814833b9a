package app.learn.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Download;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.activities.BibleView;

public final class VerseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final VerseAdapter adapter;
    public final ImageView iconView;
    public final TextView subtitleView;
    public final TextView titleView;

    /**
     * The whole row is the click target, and only title, subtitle and icon are kept for binding.
     */
    public VerseViewHolder(VerseAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.titleView = (TextView) view.findViewById(2131296411);
        this.subtitleView = (TextView) view.findViewById(2131296408);
        TextView countView = (TextView) view.findViewById(2131296407);
        TextView moreTextView = (TextView) view.findViewById(2131296406);
        this.iconView = (ImageView) view.findViewById(2131296410);
        ImageView moreIconView = (ImageView) view.findViewById(2131296409);
        view.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The holder's current position indexes the adapter's live list.
        int position = getPosition();
        // get the item at this position
        Download download = adapter.items.get(position);
        // create intent carrying the verse reference and version
        Intent intent = new Intent(view.getContext(), BibleView.class);
        // The keys "ref" and "version" must match what BibleView reads. The reference travels in
        // mimeType and the version in path, the same fields onBindViewHolder shows.
        intent.putExtra("ref", download.mimeType);
        intent.putExtra("version", download.path);
        // open the Bible view screen
        view.getContext().startActivity(intent);
    }
}
