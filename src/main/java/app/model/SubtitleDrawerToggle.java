package app.model;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import net.quavivo.learnstudy.R;

/**
 * Drawer toggle that puts the owner's originalTitle on the toolbar in onDrawerOpened() and its
 * currentTitle in onDrawerClosed().
 */
public final class SubtitleDrawerToggle extends ActionBarDrawerToggle {

    public final MainDrawerActivity owner;

    public SubtitleDrawerToggle(MainDrawerActivity mainDrawerActivity,
                                Activity activity,
                                DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open_content_desc, R.string.close);
        this.owner = mainDrawerActivity;
    }

    /**
     * Puts the owner's original title on the toolbar and refreshes the options menu.
     *
     * @param drawerView The drawer view
     */
    @Override
    public final void onDrawerOpened(View drawerView) {
        CharSequence title = this.owner.originalTitle;
        this.owner.getSupportActionBar().setTitle(title);

        this.owner.invalidateOptionsMenu();
    }

    /**
     * Puts the owner's current title on the toolbar and refreshes the options menu.
     *
     * @param drawerView The drawer view
     */
    @Override
    public final void onDrawerClosed(View drawerView) {
        CharSequence title = this.owner.currentTitle;
        // Same steps as onDrawerOpened(), but with currentTitle.
        this.owner.getSupportActionBar().setTitle(title);
        this.owner.invalidateOptionsMenu();
    }

}
