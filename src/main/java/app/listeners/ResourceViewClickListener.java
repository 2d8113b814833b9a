/*
 * Switches tabs on the ResourceView screen or toggles its passage container, saving the current
 * passage first on every click. Modes 0 and 1 both open the bible tab, modes 2 and 3 the notes
 * tab, and any other mode toggles the container.
 */
package app.listeners;

import android.view.View;

import app.util.LanguageUtils;
import net.quavivo.learnstudy.activities.ResourceView;

public final class ResourceViewClickListener implements View.OnClickListener {

    public final int mode;
    public final ResourceView resourceView;

    public ResourceViewClickListener(ResourceView resourceView, int mode) {
        this.mode = mode;
        this.resourceView = resourceView;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // Saving runs before every tab change, so the position is stored before the view
                // switches.
                resourceView.saveCurrentPassage();
                resourceView.selectTab("bible");
                break;
            case 1:
                // Switch to Bible tab
                resourceView.saveCurrentPassage();
                resourceView.selectTab("bible");
                break;
            case 2:
                // Notes selected
                resourceView.saveCurrentPassage();
                resourceView.selectTab("notes");
                break;
            case 3:
                resourceView.saveCurrentPassage();
                resourceView.selectTab("notes");
                break;
            // Reopening the container goes through selectTab with the current tab rather than just
            // making it visible. Closing it hides the container and dismisses the keyboard.
            default:
                // Save current chapter/page for user
                resourceView.saveCurrentPassage();

                // Toggle the passage container
                if (resourceView.passageContainer.getVisibility() == View.GONE) {
                    resourceView.selectTab(resourceView.tab);
                } else {
                    resourceView.passageContainer.setVisibility(View.GONE);
                    LanguageUtils.hideKeyboard(resourceView);
                }
                break;
        }
    }
}
