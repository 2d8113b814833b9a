/*
 * Holds the views of one certificate row and opens a screen when the row is tapped. Items titled
 * "plan" open PlanView, and items titled "test" open Tests, both keyed by the item's id.
 */
package app.learn.adapters;

import app.model.TextItem;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ClickListener;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.activities.Tests;

public final class CertificateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final CertificateAdapter adapter;
    public final TextView titleView;
    public final TextView detailView;

    public CertificateViewHolder(CertificateAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        ImageView iconView = view.findViewById(R.id.certificateIcon);
        ImageView actionView = view.findViewById(R.id.certificateAction);
        this.titleView = view.findViewById(R.id.certificateTitle);
        this.detailView = view.findViewById(R.id.certificateDetail);
        // The action icon gets its own ClickListener built with this holder, so taps on the icon
        // do not reach onClick.
        actionView.setOnClickListener(new ClickListener(6, this));
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pos = getBindingAdapterPosition();
        // The position is missing while the adapter is changing; the tap is then ignored.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        TextItem item = (TextItem)adapter.items.get(pos);
        // The match ignores case, so "Plan" and "PLAN" both open PlanView. Any other title opens
        // nothing.
        boolean isPlan = item.title.equalsIgnoreCase("plan");
        long itemId = item.id;
        if (isPlan) {
            Intent intent = new Intent(v.getContext(), PlanView.class);
            // Plans and tests take the same id under different keys: "planID" (long) for PlanView
            // and "testID" (String) for Tests.
            intent.putExtra("planID", itemId);
            v.getContext().startActivity(intent);
        }

        if (item.title.equalsIgnoreCase("test")) {
            Intent intent = new Intent(v.getContext(), Tests.class);
            intent.putExtra("testID", String.valueOf(itemId));
            v.getContext().startActivity(intent);
        }
    }
}
