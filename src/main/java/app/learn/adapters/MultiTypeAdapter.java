/*
 * RecyclerView adapter whose single viewType, fixed at construction, picks one of five row kinds
 * for every row: it decides both the holder built in onCreateViewHolder and how onBindViewHolder
 * fills it from items. Kinds 0 to 3 show resources, chapter plans, portal image resources and
 * series records with a title and picture; any other kind shows a table-of-contents entry with a
 * type label. The context saved in onCreateViewHolder is handed to each model before it loads a
 * drawable, and the holders' click handlers read it too. Bind errors are caught per row and
 * printed or logged.
 */
package app.learn.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.model.ChapterPlan;
import app.model.ImageResource;
import app.model.Resource;
import app.model.ResourceRecord;
import app.model.TocHolder;

import androidx.core.content.ContextCompat;

import androidx.recyclerview.widget.RecyclerView;

import net.quavivo.learnstudy.models.CircularProgressBar;

public final class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until the first onCreateViewHolder call, then the parent's context from the latest
     * call.
     */
    public Context context;
    public final int viewType;
    /**
     * Must be non-null before the list asks for a count, and its elements must be the model class
     * that the kind casts to in onBindViewHolder, or the cast throws outside the try blocks.
     */
    public ArrayList<?> items;

    public MultiTypeAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public final int getItemCount() {
        // Every kind returns the same size of items.
        switch (this.viewType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (this.viewType) {
            case 0:
                ResourceViewHolder resourceViewHolder = (ResourceViewHolder) holder;
                Resource resource = (Resource) this.items.get(i);

                // A null entry is skipped, so the recycled row keeps whatever it showed before.
                if (resource != null) {
                    // The model gets the context stored by onCreateViewHolder before loading its
                    // drawable.
                    resource.appContext = this.context;
                    try {
                        resourceViewHolder.titleView.setText(resource.title);
                        resourceViewHolder.iconView.setImageDrawable(resource.getCoverDrawable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                PlanViewHolder planViewHolder = (PlanViewHolder) holder;
                ChapterPlan plan = (ChapterPlan) this.items.get(i);
                plan.context = this.context;
                try {
                    String title = plan.planName;
                    // The session count comes from pageNumber and the progress value from
                    // rotation.
                    int sessions = plan.pageNumber, progress = plan.rotation;

                    planViewHolder.titleView.setText(title);

                    // replaceAll treats plan.totalSessions as a regular expression, so its dot
                    // matches any character; a text holding plan.totalSessions, bound with
                    // pageNumber 12, shows 12 in its place.
                    String subtitle = planViewHolder.titleView.getContext().getResources().getString(2131886572)
                            .replaceAll("plan.totalSessions", Integer.toString(sessions));
                    planViewHolder.subtitleView.setText(subtitle);

                    // configure progress bar
                    CircularProgressBar progressBar = planViewHolder.progressView;
                    // Each bind sets the bar's done text, colours, width of 10 and progress again,
                    // so a recycled bar shows this plan's values.
                    String progressText = planViewHolder.titleView.getContext().getResources().getString(2131886584);
                    progressBar.setDoneText(progressText);
                    progressBar.setInnerCircleColor(ContextCompat.getColor(planViewHolder.titleView.getContext(), 2131100501));
                    progressBar.setProgressColorFrom(ContextCompat.getColor(planViewHolder.titleView.getContext(), 2131100500));
                    progressBar.setProgressColorTo(ContextCompat.getColor(planViewHolder.titleView.getContext(), 2131100504));
                    progressBar.setProgressWidth(10);
                    progressBar.setProgress(progress);

                    planViewHolder.iconView.setImageDrawable(plan.getPlanDrawable());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("plan_adapter", String.valueOf(e.getMessage()));
                }
                break;
            case 2:
                PortalResourceViewHolder portalResourceViewHolder = (PortalResourceViewHolder) holder;
                ImageResource imageResource = (ImageResource) this.items.get(i);

                if (imageResource != null) {
                    imageResource.context = this.context;
                    try {
                        portalResourceViewHolder.titleView.setText(imageResource.resourceName);
                        // The third argument is an asset path built from the type; for example,
                        // resourceType 3 gives images/default_resources_3.png.
                        portalResourceViewHolder.iconView.setImageDrawable(imageResource.loadImage(imageResource.resourceId,
                                imageResource.imageUri, "images/default_resources_" + imageResource.resourceType + ".png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                SeriesViewHolder seriesViewHolder = (SeriesViewHolder) holder;
                ResourceRecord record = (ResourceRecord) this.items.get(i);

                if (record != null) {
                    record.context = this.context;
                    try {
                        String title = record.recordName;
                        seriesViewHolder.titleView.setText(title);

                        // Set Drawable
                        Drawable drawable = record.data.length > 1 ? new BitmapDrawable(record.context.getResources(), BitmapFactory
                                .decodeByteArray(record.data, 0, record.data.length)) : ContextCompat.getDrawable(record.context, 2131231072);
                        seriesViewHolder.iconView.setImageDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("series_adapter", String.valueOf(e.getMessage()));
                    }
                }
                break;
            default:
                LinkViewHolder seriesResourceViewHolder = (LinkViewHolder) holder;
                TocHolder tocHolder = (TocHolder) this.items.get(i);

                if (tocHolder != null) {
                    try {
                        // Builds "title (label)": title Intro with resourceType 3 and a context
                        // set gives Intro followed by the type-3 string in parentheses, while
                        // before any holder exists it gives Intro (Ebook).
                        String title = tocHolder.toc.title;
                        title += " (";
                        // Before any onCreateViewHolder call the context is null, so the literal "Ebook"
                        // label is used.
                        if (context == null) {
                            title += "Ebook";
                        } else {
                            // Types 2 to 5 have their own label strings; every other value, 0 and
                            // 1 included, uses the last one.
                            switch ((int) tocHolder.toc.resourceType) {
                                case 2:
                                    title += context.getString(2131886319);
                                    break;
                                case 3:
                                    title += context.getString(2131886316);
                                    break;
                                case 4:
                                    title += context.getString(2131886320);
                                    break;
                                case 5:
                                    title += context.getString(2131886317);
                                    break;
                                default:
                                    title += context.getString(2131886318);
                            }
                        }
                        title += ")";
                        seriesResourceViewHolder.titleView.setText(title);
                        boolean rtl = tocHolder.toc.layoutDirection.equals("rtl");
                        // 4 is View.TEXT_DIRECTION_RTL and 3 is TEXT_DIRECTION_LTR; only the exact
                        // lowercase "rtl" picks right-to-left, and a null layoutDirection throws
                        // and is logged.
                        seriesResourceViewHolder.titleView.setTextDirection(rtl ? 4 : 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("series_resource_adapter", String.valueOf(e.getMessage()));
                    }
                }
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int type) {
        // Each call stores the parent's context, which onBindViewHolder and the click handlers read.
        // The row type argument is ignored, and kinds 0 and 2 inflate the same layout.
        View itemView;
        switch (this.viewType) {
            case 0:
                context = root.getContext();
                itemView = LayoutInflater.from(context)
                        .inflate(2131493047, root, false);
                // The holder keeps this adapter so that, on a tap, it can read items and context.
                return new ResourceViewHolder(this, itemView);
            case 1:
                context = root.getContext();
                itemView = LayoutInflater.from(context)
                        .inflate(2131493042, root, false);
                return new PlanViewHolder(this, itemView);
            case 2:
                context = root.getContext();
                itemView = LayoutInflater.from(context)
                        .inflate(2131493047, root, false);
                return new PortalResourceViewHolder(this, itemView);
            case 3:
                context = root.getContext();
                itemView = LayoutInflater.from(context)
                        .inflate(2131493053, root, false);
                return new SeriesViewHolder(this, itemView);
            default:
                context = root.getContext();
                itemView = LayoutInflater.from(context)
                        .inflate(2131493054, root, false);
                return new LinkViewHolder(this, itemView);
        }
    }
}
