/*
 * Holds a serializable chapter plan, including its metadata, an optional image and a list of
 * TemplateItem objects. findItemOrder looks up an item's order in that list. getPlanDrawable
 * returns the stored image, or falls back to a default asset loaded through ImageLoader. The
 * context must be set before getPlanDrawable is called.
 */
package app.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.commentary.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChapterPlan implements Serializable {
    public byte[] planImage;
    public int pageNumber = 0;
    public int rotation = 0;
    public int zoom = 1;
    public ArrayList items = new ArrayList();
    public long bookId;
    public long createdAt;
    public long planId;
    public String planName;
    public String planNote;
    public String planSummary;
    public String planTitle;
    public Context context;

    // WARNING : if not found, will return 1
    public final int findItemOrder(long currentItemId) {
        int findOrder = 1;
        // This is a linear scan that returns the order of the first element whose itemId matches.
        // Every element is cast to TemplateItem, so items must hold only that type.
        for (int i=0; i<items.size(); i++){
            if (((TemplateItem)items.get(i)).itemId == currentItemId) {
                return ((TemplateItem)items.get(i)).order;
            }
        }

        return findOrder;
    }
    public final Drawable getPlanDrawable() {
        Drawable planDrawable;
        // An image array of length 0 or 1 counts as absent and triggers the asset fallback.
        if (planImage.length > 1) {
            planDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(planImage, 0, planImage.length));
        } else {
            ImageLoader planImageLoader = new ImageLoader(4);
            // The loader needs the context assigned before loadAssetDrawable runs, and the default
            // asset path is resolved for this plan's bookId.
            planImageLoader.context = context;
            planDrawable = planImageLoader.loadAssetDrawable(bookId, "images/default_plan.jpg");
        }
        return planDrawable;
    }
}
