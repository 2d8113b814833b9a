/*
 * Shows the splash screen's message label and image. Kind 0 first sets the label to the
 * missing-database error. Other kinds show whatever text the label already holds.
 */
package app.listeners;

import android.view.View;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Splash;

public final class SplashRunnable implements Runnable {
    public final int kind;
    public final Splash splash;

    public SplashRunnable(final Splash splash, final int kind) {
        this.kind = kind;
        this.splash = splash;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final Splash splash2 = this.splash;
                splash2.messageLabel.setText(splash2.getResources().getString(R.string.error_missing_db));
                splash2.messageLabel.setVisibility(View.VISIBLE);
                // In both branches the label is made visible before showSplashImage(true) is
                // called.
                splash2.showSplashImage(true);
                break;
            }
            default: {
                final Splash splash = this.splash;
                splash.messageLabel.setVisibility(View.VISIBLE);
                splash.showSplashImage(true);
                break;
            }
        }
    }
}
