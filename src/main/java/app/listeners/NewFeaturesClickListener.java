/*
 * Handles onboarding button taps: kind 0 moves to the next page, and any other kind finishes
 * onboarding.
 */
package app.listeners;

import android.view.View;

import net.quavivo.learnstudy.activities.NewFeatures;

public final class NewFeaturesClickListener implements View.OnClickListener {
    public final int kind;
    public final NewFeatures features;
    public NewFeaturesClickListener(NewFeatures f, int kind) {
        this.kind = kind; this.features = f;
    }
    @Override
    public final void onClick(View v) {
        NewFeatures f = this.features;
        switch (this.kind) {
            case 0:
                // The field is raised before the pager call so both stay in step; from page 2 the
                // pager animates to page 3.
                f.currentPage += 1;
                f.viewPager.setCurrentItem(f.currentPage, true);
                break;
            default:
                f.completeOnboarding();
        }
    }
}
