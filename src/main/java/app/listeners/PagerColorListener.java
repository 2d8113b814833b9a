/*
 * Keeps a three-page ViewPager's background, page dots and buttons in step with the pager, for one
 * of two host activities chosen by kind: 0 casts the host to NewFeatures and any other value casts
 * it to Overview. While a page is being dragged, onPageScrolled blends the background between
 * neighbouring entries of colors. Once a page settles, onPageSelected records it as the host's
 * currentPage, fills its dot, sets one of three fixed colors and swaps the close button for the
 * get-started button on the last page. Both callbacks write the same viewPager background, so the
 * latest call decides the color.
 */
package app.listeners;

import android.animation.ArgbEvaluator;
import android.view.View;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.NewFeatures;
import net.quavivo.learnstudy.activities.Overview;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public final class PagerColorListener implements ViewPager.OnPageChangeListener {
    
    /**
     * kind picks the host cast in both callbacks; a host that is not the class kind implies throws
     * ClassCastException at the first page event.
     */
    public final int kind;
    public final AppCompatActivity host;
    public final ArgbEvaluator evaluator;
    /**
     * colors is indexed by page position and needs at least three entries, because the blend reads
     * up to colors[2].
     */
    public final int[] colors;
    /**
     * These are the settled backgrounds for pages 0, 1 and 2, passed straight to
     * setBackgroundColor, so they are color values rather than resource ids.
     */
    public final int firstColor, secondColor, thirdColor;

    public PagerColorListener(AppCompatActivity activity, ArgbEvaluator argbEvaluator, int[] arr,
        int p1, int p2, int p3, int kind_) {
        kind = kind_;
        host = activity;
        evaluator = argbEvaluator;
        colors = arr;
        firstColor = p1;
        secondColor = p2;
        thirdColor = p3;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        switch (kind) {
          case 0: {
            NewFeatures self = (NewFeatures) host;
            // The blend runs from this page's color to the next page's. On the last page (2) both
            // ends are colors[2], so dragging past it keeps one color. For example, position 0 at
            // offset 0.5 gives the ARGB midpoint of colors[0] and colors[1].
            int colorUpdate = (Integer) evaluator.evaluate(positionOffset,
                Integer.valueOf(colors[position]),
                Integer.valueOf(colors[position == 2 ? position : position + 1]));
            self.viewPager.setBackgroundColor(colorUpdate);
            break;
          }
          default: {
            Overview self = (Overview) host;
            int colorUpdate = (Integer) evaluator.evaluate(positionOffset,
                Integer.valueOf(colors[position]),
                Integer.valueOf(colors[position == 2 ? position : position + 1]));
            self.viewPager.setBackgroundColor(colorUpdate);
          }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        switch (kind) {
          case 0: {
            NewFeatures self = (NewFeatures) host;
            self.currentPage = position;

            // Only the dot at position gets the filled drawable, and every other dot is reset to
            // outline, which clears the dot the previous page had filled.
            for (int i = 0; i < self.pageDots.length; i++) {
                self.pageDots[i].setBackgroundResource(i == position ? R.drawable.circle_filled : R.drawable.circle_outline);
            }

            // A position outside 0 to 2 matches no case and leaves the background as the scroll
            // blend set it.
            switch (position) {
              case 0:
                self.viewPager.setBackgroundColor(firstColor);
                break;
              case 1:
                self.viewPager.setBackgroundColor(secondColor);
                break;
              case 2:
                self.viewPager.setBackgroundColor(thirdColor);
                break;
            }

            // On the last page the close button is removed and the get-started button shown; on
            // pages 0 and 1 it is the reverse.
            self.closeButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
            self.getStartedButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            break;
          }
          default: {
            // Same steps as kind 0, applied to an Overview host's fields.
            Overview self = (Overview) host;
            self.currentPage = position;

            for (int i = 0; i < self.pageDots.length; i++) {
                self.pageDots[i].setBackgroundResource(i == position ? R.drawable.circle_filled : R.drawable.circle_outline);
            }

            switch (position) {
              case 0:
                self.viewPager.setBackgroundColor(firstColor);
                break;
              case 1:
                self.viewPager.setBackgroundColor(secondColor);
                break;
              case 2:
                self.viewPager.setBackgroundColor(thirdColor);
                break;
            }

            self.closeButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
            self.getStartedButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            break;
          }
        }
    }

    /**
     * Scroll state changes need no handling, since color and selection are covered by the two
     * callbacks above.
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
