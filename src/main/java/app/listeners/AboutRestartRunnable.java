/*
 * Restarts the app from the About screen. run opens the splash activity and then finishes About,
 * so About is closed rather than left behind the new screen. Both kinds do exactly the same thing.
 */
package app.listeners;

import android.content.Intent;

import net.quavivo.learnstudy.activities.About;
import net.quavivo.learnstudy.activities.Splash;

public final class AboutRestartRunnable implements Runnable {
    public final int kind;
    public final About about;

    public AboutRestartRunnable(final About about, final int kind) {
        this.kind = kind;
        this.about = about;
    }

    @Override
    public final void run() {
        final About about = this.about;
        switch (this.kind) {
            case 0: {
                about.startActivity(new Intent(about, Splash.class));
                about.finish();
                break;
            }
            default: {
                about.startActivity(new Intent(about, Splash.class));
                about.finish();
                break;
            }
        }
    }
}
