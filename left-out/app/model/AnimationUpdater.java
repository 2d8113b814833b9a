package app.model;

import android.animation.ValueAnimator;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Always builds a kind 1 updater whose target is dateLabel.
     */
    public AnimationUpdater(com.google.android.material.datepicker.h_2 dateLabel, View contentView) {
        this.kind = 1;
        this.target = dateLabel;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object obj = this.target;
        switch (this.kind) {
            case 1:
                // invalidate forces a redraw of the parent view on every frame.
                View layoutPassThrough = (View) ((h.N_2) ((com.google.android.material.datepicker.h_2) obj).i).g_3.getParent();
                layoutPassThrough.invalidate();
                return;
            case 2:
                // Uses the animated fraction rather than the animated value, so the animator's
                // value type does not matter here.
                float fractionComplete = valueAnimator.getAnimatedFraction();

                int scrimAlpha = L1.a_2.c(fractionComplete, c2.a_2.a, 0);
                DrawerLayout drawerLayout = (DrawerLayout) obj;

                int color = E.a_2.d(0x99000000, scrimAlpha);
                drawerLayout.setScrimColor(color);
                return;
            default:
                l2.l_2 handler = (l2.h_2) obj;
                float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                handler.d.setAlpha(value);
        }
    }
}
