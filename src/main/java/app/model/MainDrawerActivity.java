/*
 * Base activity that gives a screen a side navigation drawer with a hamburger toggle in the action
 * bar. onCreate sets a drawer layout and registers a SubtitleDrawerToggle, and onPostCreate moves
 * the toggle and navigationView over to the drawer in the layout shown by then.
 * hideUnusedMenuItems puts a logo in the drawer header and hides the menu items that the
 * AppNavigation config switches off for this app. Drawer taps go through onNavigationItemSelected,
 * which hands a fixed route index to PortalNavListener, and the home button opens or closes the
 * drawer.
 */
package app.model;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Locale;
import java.util.Objects;

import app.listeners.PortalNavListener;
import net.quavivo.learnstudy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set to this in onCreate; hideUnusedMenuItems reads it, so that method needs onCreate to have
     * run.
     */
    public MainDrawerActivity activity;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public CharSequence originalTitle; // Title at creation.
    public CharSequence currentTitle; // Currently displayed title.
    /**
     * The toggle currently registered on drawerLayout; onPostCreate swaps it when it rebinds to
     * the shown drawer.
     */
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Needs the navigation view to have a header at index 0, since getHeaderView(0) is
     * dereferenced at once. The AppNavigation config is a JSON array of entries with appID and a
     * navigation array of id/show pairs. Items are only ever hidden here, never shown again, and
     * ids that match no case are ignored.
     */
    public final void hideUnusedMenuItems(NavigationView navigationView) {
        MenuItem hiddenItem;
        View headerRoot = navigationView.getHeaderView(0);
        // The header may lack this layout and the config may have no logo; either null leaves the
        // header background unchanged.
        LinearLayout headerLayout = (LinearLayout) headerRoot.findViewById(2131296746);
        AppConfig config = new AppConfig(this.activity);
        Drawable appLogo = config.loadLogo();

        if(headerLayout != null && appLogo != null) {
            headerLayout.setBackground(appLogo);
        }

        //Hide unused sections
        try {
            AppConfig appConfig = new AppConfig(getApplicationContext());
            // Without an AppNavigation entry nothing is hidden.
            if(appConfig.findConfig("AppNavigation") != null) {
                // Text that is not a JSON array throws here, and the catch at the end skips all
                // hiding.
                JSONArray appNavSettingsJson = new JSONArray(appConfig.findConfig("AppNavigation").value);

                String appID = this.activity.getResources().getString(R.string.app_id);
                for(int i=0;i<appNavSettingsJson.length();i++){
                    JSONObject appNavObj = appNavSettingsJson.getJSONObject(i);
                    // A missing appID, navigation, id or show key throws JSONException and ends
                    // the whole pass; items hidden before that point stay hidden.
                    String appNavAppID = appNavObj.getString("appID");

                    // Only entries whose appID matches this app's app_id string, ignoring case,
                    // are applied; if several match, all of them are.
                    if(appNavAppID.equalsIgnoreCase(appID)) {
                        // hide the items switched off for this app

                        JSONArray navArray = appNavObj.getJSONArray("navigation");
                        for (int j = 0; j < navArray.length(); j++) {
                            JSONObject obj = navArray.getJSONObject(j);
                            String navID = obj.getString("id");
                            // org.json's getBoolean also accepts the strings "true" and "false".
                            boolean show = obj.getBoolean("show");

                            if (!show) {
                                // Upper-casing with Locale.ROOT lets "bookmarks" match BOOKMARKS
                                // and avoids locale-specific casing rules such as the Turkish
                                // dotless i.
                                switch (navID.toUpperCase(Locale.ROOT)) {
                                    case "RESOURCES":
                                        // The menu must contain each item the config hides:
                                        // findItem returns null for an absent id, and setVisible
                                        // then throws an exception that the JSONException catch
                                        // does not handle.
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_resources);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "BOOKMARKS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_bookmarks);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "FAVOURITES":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_favourites);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "COMMENTARIES":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_commentaries);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "DICTIONARIES":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_dictionaries);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "BIBLE":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_bible);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "BIBLE_SEARCH":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_bible_search);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "AUDIO_BIBLE":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_bibleplayer);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "PLAYLIST_AUDIO":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_audio_playlist);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "PLAYLIST_VIDEO":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_video_playlist);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "STUDY_GUIDES":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_studyguides);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "NOTES":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_notes);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "MEETINGS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_meetings);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "READING_PLANS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_reading_plans);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "STRONGS_REFERENCE":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_strongs);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "TESTS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_tests);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "SERIES":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_series);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "SERMONS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_sermons);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "LMS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_lms);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "PROGRESS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_progress);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "MAPS":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_maps);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "SYNC":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_sync);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "SUPPORT":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_support);
                                        hiddenItem.setVisible(false);
                                        break;
                                    case "HELP":
                                        hiddenItem = navigationView.getMenu().findItem(R.id.nav_help);
                                        hiddenItem.setVisible(false);
                                        break;
                                }
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain drawer_layout and nav_view, since both are used right away
        // without null checks.
        setContentView(R.layout.mobile_navigation_drawer);

        this.activity = this;

        // Save original title.
        originalTitle = getTitle();
        currentTitle = originalTitle;

        // Find view IDs.
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Set this container activity as the recipient of drawer item clicks.
        navigationView.setNavigationItemSelectedListener(this);

        // Configure the action bar.
        try {
            // With no support action bar, requireNonNull throws and the catch lets creation
            // continue without the home button setup.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set up the hamburger menu toggle.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        // This first toggle is replaced right after. Only the replacement is registered with the
        // drawer and gets syncState() again in onPostCreate.
        drawerToggle.syncState();

        // Replace it with the toggle that is registered as drawer listener.
        drawerToggle = new SubtitleDrawerToggle(this, this, drawerLayout);
        drawerLayout.addDrawerListener(drawerToggle);
    }
    /**
     * The home button toggles the drawer; super is still called and its result returned, so the
     * tap is not reported as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(navigationView)) {
                // Closes with animation; openDrawer below animates by default.
                drawerLayout.closeDrawer(navigationView, true);
            } else {
                drawerLayout.openDrawer(navigationView);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer items take the routes of the portal tiles; PortalNavListener opens the screen for each
     * index. Items without a route are not handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer item maps to the fixed route index that PortalNavListener opens; study
        // guides pass -1.
        int id = item.getItemId();
        int index;
        if (id == R.id.nav_resources) index = 17;
        else if (id == R.id.nav_bookmarks) index = 26;
        else if (id == R.id.nav_favourites) index = 27;
        else if (id == R.id.nav_series) index = 7;
        else if (id == R.id.nav_sermons) index = 3;
        else if (id == R.id.nav_maps) index = 24;
        else if (id == R.id.nav_bible) index = 18;
        else if (id == R.id.nav_bible_search) index = 19;
        else if (id == R.id.nav_bibleplayer) index = 20;
        else if (id == R.id.nav_dictionaries) index = 21;
        else if (id == R.id.nav_commentaries) index = 22;
        else if (id == R.id.nav_strongs) index = 23;
        else if (id == R.id.nav_reading_plans) index = 28;
        else if (id == R.id.nav_studyguides) index = -1;
        else if (id == R.id.nav_audio_playlist) index = 13;
        else if (id == R.id.nav_video_playlist) index = 14;
        else if (id == R.id.nav_tests) index = 11;
        else if (id == R.id.nav_lms) index = 9;
        else if (id == R.id.nav_notes) index = 2;
        else if (id == R.id.nav_meetings) index = 4;
        else if (id == R.id.nav_progress) index = 1;
        else if (id == R.id.nav_sync) index = 5;
        else if (id == R.id.nav_support) index = 10;
        else if (id == R.id.nav_help) index = 8;
        else return false;
        // The listener is built with this activity and the index and is called with a null view.
        new PortalNavListener(this, index).onClick(null);
        // Returning true lets the NavigationView show the item as selected.
        return true;
    }

    /**
     * Called before a drawer route opens its screen. Only the portal has an overlay to show.
     */
    public void showLoadingOverlay() {
    }

    /**
     * Final, so subclasses cannot skip the rebinding.
     */
    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The screen's own layout has replaced the drawer set in onCreate: the toggle and the home
        // button follow the drawer now shown (its NavigationView is its last child).
        drawerLayout.removeDrawerListener(drawerToggle);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The shown layout's drawer must have a NavigationView as its last child, or this cast
        // throws.
        navigationView = (NavigationView) drawerLayout.getChildAt(drawerLayout.getChildCount() - 1);
        drawerToggle = new SubtitleDrawerToggle(this, this, drawerLayout);
        drawerLayout.addDrawerListener(drawerToggle);

        // Runs on the toggle of the drawer now shown.
        drawerToggle.syncState();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    // Sets the action bar title.
    @Override
    public final void setTitle(CharSequence title) {
        // super.setTitle is not called, so getTitle() keeps its old value and currentTitle holds
        // what is shown.
        this.currentTitle = title;

        // Needs a support action bar; without one getSupportActionBar() returns null and this
        // throws.
        getSupportActionBar().setTitle(this.currentTitle);
    }
}
