/*
 * Holds a plan row from MultiTypeAdapter: icon, title, subtitle and a circular progress bar that
 * are filled in elsewhere. A tap opens PlanView for the ChapterPlan at that position.
 */
package app.learn.adapters;

import app.model.ChapterPlan;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.models.CircularProgressBar;

public final class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiTypeAdapter adapter;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final CircularProgressBar progressView;

    public PlanViewHolder(MultiTypeAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        iconView = view.findViewById(R.id.planIcon);
        titleView = view.findViewById(R.id.planTitle);
        subtitleView = view.findViewById(R.id.planSubtitle);
        progressView = view.findViewById(R.id.planProgress);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pos = getBindingAdapterPosition();
        // A tap while the adapter is changing has no position and does nothing.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        MultiTypeAdapter adapter = this.adapter;
        // The item at this position must be a ChapterPlan, or the cast throws.
        ChapterPlan plan = (ChapterPlan) adapter.items.get(pos);
        Intent intent = new Intent(v.getContext(), PlanView.class);
        // This is the same "planID" key that CertificateViewHolder uses to open PlanView.
        intent.putExtra("planID", plan.planId);
        v.getContext().startActivity(intent);
    }
}
