/*
 * Routes a click on the Overview screen to one of three actions, picked by the kind fixed at
 * construction. Kind 0 moves to the next page, kind 1 calls completeOverview(false), and any other
 * kind calls completeOverview(true).
 */
package app.listeners;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.quavivo.learnstudy.activities.Overview;

/**
 * Click listener for the Overview screen; kind selects the action.
 */

public final class OverviewClickListener implements View.OnClickListener {

    public final int kind;
    public final Overview overview;

    public OverviewClickListener(Overview overview, int kind){
        this.kind = kind;
        this.overview = overview;
    }

    @Override
    public final void onClick(View v) {
        Overview overview = this.overview;
        switch (kind){
            case 0:
                // The shared page counter on the Overview is raised first, so the pager is sent to
                // the new index, for example from page 2 to 3, with a smooth scroll.
                overview.currentPage++;
                ViewPager pager = overview.viewPager;
                pager.setCurrentItem(overview.currentPage, true);
                break;
            case 1:
                overview.completeOverview(false);
                break;
            default:
                overview.completeOverview(true);
                break;
        }
    }

}
