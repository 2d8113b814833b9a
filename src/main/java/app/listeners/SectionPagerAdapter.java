/*
 * Supplies the three pages of a ViewPager by building a SectionFragment for each position and
 * setting it up for a NewFeatures or Overview host, depending on variant. getItem passes the
 * position to createFragment, which turns the zero-based position into a one-based section_number
 * argument. It also fills the fragment's image, color and context fields before returning it.
 */
package app.listeners;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.NewFeatures;
import net.quavivo.learnstudy.activities.Overview;

public final class SectionPagerAdapter extends FragmentPagerAdapter {
    
    public final AppCompatActivity host;
    public final int variant;

    public SectionPagerAdapter(AppCompatActivity activity, FragmentManager fm, int type) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
        // state and the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        variant = type;
        host = activity;
    }

    @Override
    public Fragment getItem(final int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        // The count is fixed at three to match the three images, colors and string sets each page
        // variant holds.
        return 3;
    }

    /**
     * For example, position 0 yields section_number 1, which SectionFragment maps to the first
     * header and to sectionImages[0].
     */
    public Fragment createFragment(final int position) {
        final int sectionNumber = position + 1;
        switch (variant) {
          case 0: {
            // Variant 0 expects a NewFeatures host and any other value expects an Overview host; a
            // mismatch throws ClassCastException here. The context comes from the host's activity
            // field.
            NewFeatures ctx = ((NewFeatures) host).activity;
            SectionFragment fragment = new SectionFragment(0);
            fragment.sectionImages = new int[] {R.drawable.newfeat_one, R.drawable.newfeat_two, R.drawable.newfeat_three};
            // All three colors are the same resource, so every page's header and message share one
            // text color.
            fragment.sectionColor1 = R.color.md_theme_background;
            fragment.sectionColor2 = R.color.md_theme_background;
            fragment.sectionColor3 = R.color.md_theme_background;
            fragment.context = ctx;
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
          }
          default: {
            Overview ctx = ((Overview) host).activity;
            SectionFragment fragment = new SectionFragment(1);
            fragment.sectionImages = new int[] {R.drawable.overview_one, R.drawable.overview_two, R.drawable.overview_three};
            fragment.sectionColor1 = R.color.md_theme_background;
            fragment.sectionColor2 = R.color.md_theme_background;
            fragment.sectionColor3 = R.color.md_theme_background;
            fragment.context = ctx;
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
          }
        }
    }
}
