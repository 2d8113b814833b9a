/*
 * Saves the current reading position on the Sermons screen and then toggles its reader. Every
 * mode, including 0, performs the same two steps.
 */
package app.listeners;

import android.view.View;

import net.quavivo.learnstudy.activities.Sermons;

public final class SermonsClickListener implements View.OnClickListener {

    public final int mode;
    public final Sermons sermons;

    public SermonsClickListener(Sermons sermons, int mode) {
        this.mode = mode;
        this.sermons = sermons;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            // In both branches, saving comes before the toggle.
            default:
                // Save current chapter/page for user
                sermons.saveCurrentPassage();
                sermons.toggleReader();
                break;

            case 0:
                // Save current chapter/page for user
                sermons.saveCurrentPassage();

                sermons.toggleReader();
                break;
        }
    }
}
