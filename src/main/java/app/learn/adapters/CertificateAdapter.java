/*
 * Binds TextItem rows into certificate cards and creates CertificateViewHolder instances that
 * handle taps. The title comes from meta. The detail text is the formatted content date put into a
 * string template, followed by a line break and the tags.
 */
package app.learn.adapters;

import app.model.TextItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.time.DateUtils;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.R;

public final class CertificateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of TextItem; it has no initial value, so it must be assigned before the
     * RecyclerView asks for the count.
     */
    public ArrayList items;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CertificateViewHolder viewHolder = (CertificateViewHolder)holder;
        TextItem item = (TextItem) items.get(position);

        try {
            String date = item.content;
            String title = item.meta;
            String excellence = item.tags;
            viewHolder.titleView.setText(title);
            String template = viewHolder.titleView.getContext().getResources().getString(R.string.msg_complete_date);
            date = DateUtils.formatDate(date);
            // replaceAll takes its first argument as a regex, so each dot in
            // "certificate.dateComplete" matches any character.
            String dateText = template.replaceAll("certificate.dateComplete", date) + "\n";
            dateText += excellence;
            viewHolder.detailView.setText(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_test_certificate, parent, false);
        return new CertificateViewHolder(this, view);
    }
}
