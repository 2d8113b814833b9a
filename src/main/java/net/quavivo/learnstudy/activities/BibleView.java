/*
 * Shows a Bible passage and, in a separate frame, a note editor for it. onCreate keeps the screen
 * on and reads the "ref" and "version" intent extras. It adds a BibleFragment for them, hides the
 * notes frame and hooks the two toggle listeners. showReference swaps a fresh NoteEditorFragment
 * into the notes frame, built from the current resource id and ref plus optional text to append.
 * It relies on fragmentManager, which onCreate assigns. A configuration change hides the notes
 * frame again and dismisses the keyboard.
 */
package net.quavivo.learnstudy.activities;

import app.model.MainDrawerActivity;
import app.model.Resource;

import app.ui.BibleFragment;
import app.ui.NoteEditorFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import app.util.LanguageUtils;

import app.listeners.BibleViewToggleListener;

import net.quavivo.learnstudy.R;

public class BibleView extends MainDrawerActivity {

    public static final int DEFAULT_FLAG = 0;

    public BibleView self;
    /**
     * Assigned in onCreate; showReference fails with a NullPointerException if called earlier.
     */
    public FragmentManager fragmentManager;
    /**
     * Defaults to "" when the intent has no "ref" extra, and is passed both to the Bible fragment
     * and to every note editor.
     */
    public String ref = "";
    public String version = "";
    public FrameLayout contentFrame;
    public LinearLayout toolbarLayout;

    public final void showDefaultReference() {
        // An empty string means no appendText argument is passed.
        showReference("");
    }

    public final void showReference(String text) {
        Bundle arguments = new Bundle();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new NoteEditorFragment();
        // The resource id is looked up again on every call.
        arguments.putLong("resourceID", Resource.queryResourceId(self));
        arguments.putString("resourceRef", ref);
        // text must not be null because equalsIgnoreCase is called on it; "" skips appendText.
        if (!text.equalsIgnoreCase("")) {
            arguments.putString("appendText", text);
        }
        fragment.setArguments(arguments);
        // replace removes any editor already in the notes frame, so only the latest one remains.
        fragmentTransaction.replace(R.id.display_frame, fragment);
        fragmentTransaction.commit();

        LanguageUtils.hideKeyboard(this);
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        // Any configuration change, such as rotation, hides the notes frame and keyboard.
        contentFrame.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bible);

        NavigationView navigationView = findViewById(R.id.mainnavview);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);

        // Keeps the display awake while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // VALUES
        self = BibleView.this;

        contentFrame = findViewById(R.id.display_frame);
        toolbarLayout = findViewById(R.id.toolbar_layout);

        // ORIENTATION
        int orientation = getResources().getConfiguration().orientation;

        if (getIntent().getStringExtra("ref") != null) {
            ref = getIntent().getStringExtra("ref");
        }
        if (getIntent().getStringExtra("version") != null) {
            version = getIntent().getStringExtra("version");
        }

        // FRAGMENTS
        FragmentTransaction fragmentTransaction;
        Bundle arguments = new Bundle();
        Fragment fragment;

        // FRAGMENT - BIBLE
        fragment = new BibleFragment();
        arguments.putString("ref", ref);
        arguments.putString("version", version);
        fragment.setArguments(arguments);
        fragmentManager = getFragmentManager();

        // ADD FRAGMENTS
        fragmentTransaction = fragmentManager.beginTransaction();
        // The passage fragment goes into display_view_frame, separate from the notes frame used by
        // showReference.
        fragmentTransaction.add(R.id.display_view_frame, fragment);
        fragmentTransaction.commit();

        // HIDE NOTES
        contentFrame.setVisibility(View.GONE);
        LanguageUtils.hideKeyboard(this);

        // VERSES TOGGLE
        toolbarLayout.setOnClickListener(new BibleViewToggleListener(this, 0));
        ImageView toggleVerses = findViewById(R.id.toggle_verses);
        toggleVerses.setOnClickListener(new BibleViewToggleListener(this, 1));
    }
}
