/*
 * Opens the media gallery screen inside the navigation drawer layout and hosts a
 * MediaGalleryFragment in frameLayoutGallery. onCreate reads up to three string extras from the
 * launching intent. For any extra that is absent it keeps the field default. It then hands all
 * three values to the fragment as arguments under the same keys.
 */
package net.quavivo.learnstudy.activities;

import app.model.MainDrawerActivity;
import app.ui.MediaGalleryFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import net.quavivo.learnstudy.R;

public class MediaGallery extends MainDrawerActivity {

    /**
     * These are the values used when the intent lacks the matching extra: an empty query, the
     * "maps" category and an empty ordering.
     */
    public String searchQuery = "";
    public String mediaCategory = "maps";
    public String orderBy = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_gallery);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);

        setTitle(this.getResources().getString(R.string.gallery));

        FrameLayout frame = findViewById(R.id.frameLayoutGallery);
        //Intent search passes a string "searchQuery" which we use to pass info to search fragment
        if(getIntent().getStringExtra("searchQuery") != null) {
            searchQuery = getIntent().getStringExtra("searchQuery");
        }
        if(getIntent().getStringExtra("searchMediaCategory") != null) {
            mediaCategory = getIntent().getStringExtra("searchMediaCategory");
        }
        if(getIntent().getStringExtra("orderBy") != null) {
            orderBy = getIntent().getStringExtra("orderBy");
        }
        Bundle args = new Bundle();
        Fragment fragment = new MediaGalleryFragment();
        args.putString("searchQuery", searchQuery);
        args.putString("searchMediaCategory", mediaCategory);
        args.putString("orderBy", orderBy);
        fragment.setArguments(args);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the fragment added before, so adding it again would stack a second copy in the
        // frame.
        if (savedInstanceState == null) {
            FragmentManager frgMgr = getFragmentManager();
            FragmentTransaction transaction = frgMgr.beginTransaction();
            transaction.add(R.id.frameLayoutGallery, fragment);
            transaction.commit();
        }
    }
}
