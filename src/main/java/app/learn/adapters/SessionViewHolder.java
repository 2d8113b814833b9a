/*
 * Holds one PlanSessionAdapter row in one of two forms. Mode 0 is a numbered circle; the other
 * mode is a label with a progress bar. In mode 0 a tap shows the session by its 1-based number. In
 * the other mode a session opens only when its flags value is at least 99; otherwise a toast is
 * shown. The adapter's context must be a PlanSessionView.
 */
package app.learn.adapters;

import app.model.TemplateItem;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.PlanSessionView;
import net.quavivo.learnstudy.models.CircularProgressBar;

public final class SessionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final PlanSessionAdapter adapter;
    /**
     * Only the views for the adapter's mode are looked up. numberView is null outside mode 0, and
     * labelView and progressView are null in mode 0.
     */
    public TextView numberView;
    public TextView labelView;
    public CircularProgressBar progressView;

    public SessionViewHolder(PlanSessionAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        if (adapter.mode == 0)
            this.numberView = view.findViewById(R.id.section);
        else {
            this.labelView = view.findViewById(R.id.sectionLabel);
            this.progressView = view.findViewById(R.id.sectionProgress);
        }
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int pos = getBindingAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        PlanSessionAdapter adapter = this.adapter;
        TemplateItem session = (TemplateItem) adapter.items.get(pos);

        if (adapter.mode == 0) {
            PlanSessionView planSessionView = (PlanSessionView) adapter.context;
            // Positions are 0-based, so the first row shows session 1.
            int index = pos + 1;
            planSessionView.showSession(index);
        }
        else {
            int progress = session.flags;
            // Sessions that are not reached yet cannot be opened
            if (progress < 99) {
                String message = adapter.context.getResources().getString(R.string.msg_na_session);
                Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
            }
            else {
                PlanSessionView planSessionView = (PlanSessionView) adapter.context;
                planSessionView.openSession(session);
            }
        }
    }
}
