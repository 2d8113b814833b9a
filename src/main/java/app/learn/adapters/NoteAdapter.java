/*
 * Binds NoteDeleter items into note rows. The update time is converted from UTC to the device
 * zone, and the HTML content is rendered. For Bible notes the reference is rewritten as book and
 * chapter through refResolver. Taps are handled by NoteViewHolder, which reads the same items and
 * bibleId.
 */
package app.learn.adapters;

import app.model.NoteDeleter;
import app.model.Passage;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import app.shared.BibleReader;

import net.quavivo.learnstudy.R;

/**
 * Lists notes. A row's subtitle is shown only for notes whose resourceId equals bibleId.
 */
public final class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of NoteDeleter; it must be assigned before the first layout.
     */
    public ArrayList items;
    public Context context;
    /**
     * Resource id that marks a note as a Bible note. NoteViewHolder compares against it too when
     * choosing which viewer to open.
     */
    public long bibleId;
    /**
     * Only consulted for notes whose resourceId equals bibleId.
     */
    public BibleReader refResolver;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteViewHolder viewHolder = (NoteViewHolder)holder;
        NoteDeleter item = (NoteDeleter) items.get(position);
        // context is captured in onCreateViewHolder(), so binding relies on it having created the
        // holder first.
        item.context = context;

        try {
            String title = item.title;
            String subtitle = item.resourceRef;
            String detail = item.content;
            // The placeholder stays when dateUpdated is missing or fails to parse, because the
            // parse failure is swallowed.
            String date = "0000-00-00 00:00:00";

            // Stored timestamps are UTC; show them in the device's time zone
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A null or badly formed dateUpdated throws here, and the empty catch keeps the
                // placeholder.
                Date d = inputFormat.parse(item.dateUpdated);

                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                outputFormat.setTimeZone(TimeZone.getDefault());
                // For example, 10:00:00 UTC is shown as 12:00:00 on a device set to UTC+2.
                date = outputFormat.format(d);
            } catch (Exception ex) {
            }

            if (item.resourceId == bibleId) {
                Passage passage = refResolver.parseReference(subtitle);
                // The verse is dropped: a reference parsed to book Genesis and chapter 1 is shown
                // as "Genesis 1".
                subtitle = passage.book.name + " " + passage.chapter.chapterNumber;
            }

            TextView titleView = viewHolder.titleView;
            TextView subtitleView = viewHolder.subtitleView;
            titleView.setText(title);
            subtitleView.setText(subtitle);
            viewHolder.dateView.setText(date);
            viewHolder.iconView.setImageDrawable(item.icon);
            // Flag 0 is the legacy HTML mode.
            viewHolder.detailView.setText(Html.fromHtml(detail, 0));

            // Non-Bible rows still get their raw resourceRef set as text, but the subtitle is
            // hidden.
            if (item.resourceId == bibleId)
                subtitleView.setVisibility(View.VISIBLE);
            else
                subtitleView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("note_adapter", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each created holder overwrites context with its parent's, and onBindViewHolder then
        // hands this value to every item.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_searchinfo, parent, false);
        return new NoteViewHolder(this, view);
    }
}
