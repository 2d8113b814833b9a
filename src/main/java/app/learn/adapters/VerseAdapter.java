/*
 * Lists Download items with an icon, title and subtitle each; the item whose size equals
 * selectedId is marked by appending its path in capitals to the title and showing its mimeType as
 * subtitle.
 */
package app.learn.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.model.Download;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.RecyclerView;

public final class VerseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Download> items;
    public long selectedId;

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        VerseViewHolder viewHolder = (VerseViewHolder) holder;
        Download download = this.items.get(i);
        // Starts empty so a recycled row never keeps the subtitle of an item marked earlier.
        String subtitle = "";
        try {
            String title = download.name;
            if (download.size == this.selectedId) {
                // For example, name A with path abc becomes A (ABC).
                title = title + " (" + download.path.toUpperCase() + ")";
                subtitle = download.mimeType;
            }
            viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(viewHolder.iconView.getContext(), 2131230889));
            viewHolder.titleView.setText(title);
            viewHolder.subtitleView.setText(subtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int type) {
        return new VerseViewHolder(this,
                LayoutInflater.from(root.getContext()).inflate(2131492932, root, false));
    }
}
