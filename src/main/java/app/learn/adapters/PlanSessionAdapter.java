package app.learn.adapters;

import app.model.ChapterPlan;
import app.model.TemplateItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.PlanSessionView;
import net.quavivo.learnstudy.models.CircularProgressBar;

/**
 * Sessions of a plan. Mode 0 shows numbered chips coloured by progress, and other modes show a
 * labelled progress circle per session.
 */
public final class PlanSessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList items;
    public final int mode;
    public final Context context;
    public long currentSessionId = 0;

    public PlanSessionAdapter(ArrayList items, int mode, Context context) {
        this.items = items;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        ArrayList list = items;
        int size = list.size();
        // In mode 0 the row count is the first item's level, not the list size. items must be
        // non-empty, and since onBindViewHolder() still reads items.get(position), level must not
        // exceed the list size.
        if (mode == 0)
            return ((TemplateItem)list.get(0)).level;
        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SessionViewHolder viewHolder = (SessionViewHolder) holder;
        TemplateItem session = (TemplateItem) items.get(position);
        // The first item's sequence names the current session, and each row compares its itemId
        // against it.
        currentSessionId = ((TemplateItem)items.get(0)).sequence;
        int mode = this.mode;
        Context context = this.context;

        if (mode == 0) {
            ChapterPlan plan = ((PlanSessionView)context).plan;
            // Subtracting one compares against zero-based positions. For example, 3 gives
            // startOrder 2: positions 0 and 1 are green, 2 is blue, and 3 onward are gray.
            int startOrder = plan.findItemOrder(plan.createdAt) - 1;
            int icon;
            int color;

            // Done sessions green, the current one blue, later ones gray
            if (position < startOrder) {
                icon = R.drawable.chapter_shape_green;
                color = R.color.green_10_000;
            }
            else if (position == startOrder) {
                icon = R.drawable.chapter_shape_blue;
                color = R.color.blue_10_000;
            }
            else {
                icon = R.drawable.chapter_shape_gray;
                color = R.color.gray_10_000;
            }
            // Shown numbers are one-based, matching the index SessionViewHolder passes to
            // showSession.
            String numberText = "" + (position + 1);
            viewHolder.numberView.setText(numberText);
            int c = ContextCompat.getColor(context, color);
            TextView numberView = viewHolder.numberView;
            numberView.setTextColor(c);
            numberView.setBackgroundResource(icon);
        }
        else {
            int progress = session.flags;
            String label = session.textOne;
            int labelColor = R.color.dark_gray_13_40;
            // Completed sessions (100) get a green label.
            if (progress == 100)
                labelColor = R.color.green_15_60;
            // When endPos is 2, textTwo is appended as "label - textTwo".
            if (session.endPos == 2L)
                label = label + " - " + session.textTwo;
            // The current session is forced to 99 and written back to the item, which lets
            // SessionViewHolder open it. It also gets a purple centre and a green label; the others
            // get the bar's own centre back.
            if (this.currentSessionId == session.itemId) {
                progress = 99;
                session.flags = progress;
                viewHolder.progressView.setInnerCircleColor(ContextCompat.getColor(context, R.color.purple_16_80));
                labelColor = R.color.green_15_60;
            } else
                viewHolder.progressView.setInnerCircleColor(ContextCompat.getColor(context, R.color.progressBackgroundColor));
            CircularProgressBar progressBar = viewHolder.progressView;
            // showText is cleared and the bar redrawn before the progress is set.
            progressBar.showText = false;
            progressBar.invalidate();
            viewHolder.progressView.setProgress(progress);
            TextView labelView = viewHolder.labelView;
            labelView.setText(label);
            labelView.setTextColor(ContextCompat.getColor(context, labelColor));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layout;
        // The layout must hold the views SessionViewHolder looks up for the same mode.
        if (mode == 0)
            layout = R.layout.layout_section_short;
        else
            layout = R.layout.layout_section;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new SessionViewHolder(this, view);
    }
}
