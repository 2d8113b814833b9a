package app.model;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import M.Q_2;
import h.N_2;
import h.c_2;
import app.shared.g1_2;

/**
 * Drawer toggle that puts the owner's originalTitle on the toolbar in a() and its currentTitle in
 * c().
 */
public final class SubtitleDrawerToggle extends c_2 {

    public final MainDrawerActivity owner;

    public SubtitleDrawerToggle(MainDrawerActivity mainDrawerActivity,
                                Activity activity,
                                DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open_content_desc);
        this.owner = mainDrawerActivity;
    }

    /**
     * Puts the owner's original title on the toolbar and refreshes the options menu.
     *
     * @param drawerView The drawer view
     */
    @Override
    public final void a(View drawerView) {
        N_2 actionBar = this.owner.u();
        CharSequence title = this.owner.originalTitle;
        g1_2 toolbarWrapper = (g1_2) actionBar.h;
        // Set true just before the check below, so that inner branch always runs whenever the
        // title is shown.
        toolbarWrapper.g = true;
        toolbarWrapper.h = title;
        // only shown when the title display option is set
        if ((toolbarWrapper.b & 8) != 0) {
            Toolbar toolbar = toolbarWrapper.a;
            toolbar.setTitle(title);
            // Always true here, because g was set just above.
            if (toolbarWrapper.g) {
                Q_2.o(toolbar.getRootView(), title);
            }
        }

        this.owner.t().c();
    }

    /**
     * Puts the owner's current title on the toolbar and refreshes the options menu.
     *
     * @param drawerView The drawer view
     */
    @Override
    public final void c(View drawerView) {
        N_2 actionBar = this.owner.u();
        CharSequence title = this.owner.currentTitle;
        g1_2 toolbarWrapper = (g1_2) actionBar.h;
        // Same steps as a(), but with currentTitle.
        toolbarWrapper.g = true;
        toolbarWrapper.h = title;
        // only shown when the title display option is set
        if ((toolbarWrapper.b & 8) != 0) {
            Toolbar toolbar = toolbarWrapper.a;
            toolbar.setTitle(title);
            if (toolbarWrapper.g) {
                Q_2.o(toolbar.getRootView(), title);
            }
        }
        this.owner.t().c();
    }

}
