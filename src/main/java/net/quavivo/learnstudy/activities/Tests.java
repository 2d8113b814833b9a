/*
 * Hosts a test in a TestsFragment, whose numeric id comes from the "testID" intent extra, beside a
 * Bible panel that starts hidden. toggleBible shows the panel by placing a fresh BibleFragment
 * built from the stored reference and version, or hides it. syncFromFragment copies the reference
 * and version back from the fragment on screen, so the next toggle reopens at the same place.
 * fragmentManager is set in onCreate, and toggleBible depends on that. A configuration change
 * hides the panel again.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.TestsRefreshListener;

import app.ui.TestsFragment;
import app.ui.BibleFragment;

import app.model.MainDrawerActivity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.navigation.NavigationView;

import java.util.Objects;

import app.util.LanguageUtils;

import net.quavivo.learnstudy.R;

public class Tests extends MainDrawerActivity {

    public static final int DEFAULT_INDEX = 0;

    public LinearLayout toggleLayout;
    public FrameLayout bibleContainer;
    /**
     * Only the value "bible" makes toggleBible load a fragment. Any other value just makes the
     * container visible with whatever it already holds.
     */
    public String section = "bible";
    /**
     * These defaults are used until syncFromFragment reads a BibleFragment. They are passed on as
     * the "ref" and "version" arguments.
     */
    public String reference = "01001001";
    public String version = "kjv";
    public FragmentManager fragmentManager;
    /**
     * Stays 0 when the intent has no "testID" extra. It is passed to TestsFragment under the same
     * key.
     */
    public long testId = 0;

    public final void syncFromFragment() {
        // get current bible section and update variables
        BibleFragment bibleFragment;
        // Any failure leaves reference and version unchanged, for example a fragment of another
        // type in the container causing a ClassCastException.
        try {
            bibleFragment = (BibleFragment) getFragmentManager().findFragmentById(R.id.bible_container);
            if (bibleFragment != null) {
                reference = bibleFragment.chapter.toReference();
                version = bibleFragment.chapter.settings.name;
            }
        } catch (Exception e) {
            // keep the current values
        }
    }

    public final void toggleBible() {
        // toggle bible visible/hidden
        if (bibleContainer.getVisibility() == View.GONE) {
            // Showing the panel always replaces its fragment, so the Bible view is rebuilt from
            // reference and version on every opening instead of resuming an old instance.
            bibleContainer.setVisibility(View.VISIBLE);

            // change content
            if (section.equals("bible")) {
                String ref = reference;
                Bundle args = new Bundle();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                BibleFragment chapterFragment = new BibleFragment();
                args.putString("ref", ref);
                args.putString("version", version);
                args.putBoolean("showNavigation", false);
                args.putBoolean("savePlace", false);
                chapterFragment.setArguments(args);
                transaction.replace(R.id.bible_container, chapterFragment);
                transaction.commit();
                LanguageUtils.hideKeyboard(this);
            }
        } else {
            bibleContainer.setVisibility(View.GONE);
            LanguageUtils.hideKeyboard(this);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        int orientation = getResources().getConfiguration().orientation;
        // Whatever the new configuration is, the panel is hidden and the keyboard dismissed.
        bibleContainer.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tests);

        // initialize navigation drawer
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navView);

        // initialize bible page
        FrameLayout bibleLayout = (FrameLayout) findViewById(R.id.fragment_container);
        bibleContainer = (FrameLayout) findViewById(R.id.bible_container);
        toggleLayout = (LinearLayout) findViewById(R.id.bible_toggle);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);

        // initialize depending on device ...
        int orientation = getResources().getConfiguration().orientation;

        // get parameters
        if (getIntent().getStringExtra("testID") != null) {
            String id = getIntent().getStringExtra("testID");
            // Long.parseLong throws NumberFormatException for text that is not a decimal number.
            Objects.requireNonNull(id);
            testId = Long.parseLong(id);
        }

        // initialize fragment with test
        TestsFragment testsFragment = new TestsFragment();
        Bundle args = new Bundle();
        args.putLong("testID", testId);
        testsFragment.setArguments(args);
        // Kept in a field because toggleBible later starts its transactions with it.
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, testsFragment);
        fragmentTransaction.commit();

        // initialize bible page for each orientation ...
        bibleContainer.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);

        // The toggle row and the Bible image both use TestsRefreshListener, told apart only by the
        // second argument.
        toggleLayout.setOnClickListener(new TestsRefreshListener(this, 0));

        // listener for the bible image
        ImageView image = (ImageView) findViewById(R.id.test_bible_image);
        image.setOnClickListener(new TestsRefreshListener(this, 1));
    }

}
