/*
 * Drives a CircularProgressBar from a ValueAnimator: on each animation frame, when kind is 0, it
 * copies the animated value into the bar's progress and redraws it.
 */
package app.model;

import android.animation.ValueAnimator;

import net.quavivo.learnstudy.models.CircularProgressBar;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind; // 0=progress bar, 1=date picker view, 2=drawer scrim, other=alpha fade
    public final Object target;

    public AnimationUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                int zeroValue = CircularProgressBar.ZERO_VALUE;
                CircularProgressBar progressBar = (CircularProgressBar) obj;
                // The animator must produce Float values and target must be a CircularProgressBar,
                // or these casts throw.
                progressBar.progress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Redraws the bar with the new progress.
                progressBar.invalidate();
                return;
        }
    }
}
