/*
 * Shows one sermon's details with a Bible passage panel that can be toggled open beside it.
 * onCreate reads the sermon ID from the intent, adds a SermonDetailFragment to the sermon layout
 * and starts with the passage panel hidden. toggleReader either opens the panel with a
 * BibleFragment built from the stored reference and version, or hides it. saveCurrentPassage
 * copies the open chapter back into those fields, so the next opening shows it.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.SermonsClickListener;

import app.ui.SermonDetailFragment;
import app.ui.BibleFragment;

import app.model.MainDrawerActivity;

import android.app.Fragment;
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

public class Sermons extends MainDrawerActivity {
    public static final int DEFAULT_INDEX = 0;
    public FragmentManager fragmentManager;
    /**
     * The bibleLayout container; toggleReader shows and hides it, and every configuration change
     * hides it.
     */
    public FrameLayout sermonContainer = null;
    public LinearLayout prevButton = null;
    public long sermonID = 0;
    public String reference = "01001001";
    public String version = "kjv";
    public String tab = "bible";

    /**
     * Only acts while bibleLayout holds a BibleFragment; otherwise the exception is swallowed and
     * the stored reference and version stay unchanged.
     */
    public final void saveCurrentPassage() {
        try {
            BibleFragment readerFragment = (BibleFragment) getFragmentManager().findFragmentById(R.id.bibleLayout);
            if (readerFragment != null) {
                this.reference = readerFragment.chapter.toReference();
                this.version = readerFragment.chapter.settings.name;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A hidden panel is made visible (DEFAULT_INDEX 0 is View.VISIBLE). When the tab is "bible" it
     * also gets a new BibleFragment with navigation and place saving turned off; any other tab
     * shows the panel with whatever it already held. A visible panel is hidden and the keyboard
     * closed.
     */
    public final void toggleReader() {
        if (this.sermonContainer.getVisibility() == View.GONE) {
            String currentTab = this.tab;
            this.sermonContainer.setVisibility(DEFAULT_INDEX);
            if (currentTab.equals("bible")) {
                String currentReference = this.reference;
                Bundle bundle = new Bundle();
                FragmentTransaction beginTransaction = this.fragmentManager.beginTransaction();
                Fragment bibleFragment = new BibleFragment();
                bundle.putString("ref", currentReference);
                bundle.putString("version", this.version);
                bundle.putBoolean("showNavigation", false);
                bundle.putBoolean("savePlace", false);
                bibleFragment.setArguments(bundle);
                beginTransaction.replace(R.id.bibleLayout, bibleFragment);
                beginTransaction.commit();
                LanguageUtils.hideKeyboard(this);
            }
        } else {
            this.sermonContainer.setVisibility(View.GONE);
            LanguageUtils.hideKeyboard(this);
        }
    }

    /**
     * Every configuration change, such as a rotation, closes the passage panel and the keyboard.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        this.sermonContainer.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sermons);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);
        FrameLayout mainContainer = findViewById(R.id.sermonLayout);
        this.sermonContainer = findViewById(R.id.bibleLayout);
        this.prevButton = findViewById(R.id.prevButton);
        ImageView prevText = findViewById(R.id.prevText);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        int orientation = getResources().getConfiguration().orientation;
        setTitle(getResources().getString(R.string.sermons));
        // The ID arrives as a string extra and is parsed as a long. A non-numeric value throws
        // NumberFormatException, and a missing extra leaves the ID at 0.
        if (getIntent().getStringExtra("sermonID") != null) {
            String sermonIdExtra = getIntent().getStringExtra("sermonID");
            Objects.requireNonNull(sermonIdExtra);
            this.sermonID = Long.parseLong(sermonIdExtra);
        }
        Bundle arguments = new Bundle();
        Fragment sermonDetailFragment = new SermonDetailFragment();
        arguments.putLong("sermonID", this.sermonID);
        sermonDetailFragment.setArguments(arguments);
        this.fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.sermonLayout, sermonDetailFragment);
        fragmentTransaction.commit();
        // The panel starts hidden, so the first toggleReader call opens it.
        this.sermonContainer.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);
        this.prevButton.setOnClickListener(new SermonsClickListener(this, 0));
        prevText.setOnClickListener(new SermonsClickListener(this, 1));
    }
}
