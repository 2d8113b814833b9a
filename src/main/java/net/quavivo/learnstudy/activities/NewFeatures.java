/*
 * Runs a full-screen paged walkthrough with three dots: a ViewPager driven by SectionPagerAdapter,
 * a PagerColorListener given three background colors, and close, next and get-started buttons.
 * Each button gets a NewFeaturesClickListener with its own code: 0, 1 or 2. The activity passes
 * itself to the adapter and the listeners. Its fields, such as pageDots and currentPage, are
 * public, so those objects can reach them. completeOnboarding records the walkthrough as done in
 * the default shared preferences, opens Portal and finishes.
 */
package net.quavivo.learnstudy.activities;

import androidx.core.content.ContextCompat;

import app.listeners.NewFeaturesClickListener;
import app.listeners.PagerColorListener;
import app.listeners.SectionPagerAdapter;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import net.quavivo.learnstudy.R;

public class NewFeatures extends AppCompatActivity {

    public NewFeatures activity;

    public ViewPager viewPager;
    public SectionPagerAdapter pagerAdapter;

    public ImageButton closeButton;
    public Button nextButton;
    public Button getStartedButton;
    public ImageView firstDot;
    public ImageView secondDot;
    public ImageView thirdDot;

    /**
     * Initialised from START_INDEX, which is declared below. The forward reference compiles
     * because START_INDEX is a static constant.
     */
    public int currentPage = START_INDEX;

    public static final int START_INDEX = 0;
    public ImageView[] pageDots;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The layout flags let the content draw under the status bar while keeping insets stable.
        // The status bar takes the activity background color so the two match.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.activity_background));

        setContentView(R.layout.activity_newfeatures);

        //Views
        pagerAdapter = new SectionPagerAdapter(this, getSupportFragmentManager(), 0);
        closeButton = findViewById(R.id.iwkClose);
        nextButton = findViewById(R.id.iwkNext);
        getStartedButton = findViewById(R.id.iwkGetStarted);
        firstDot = findViewById(R.id.iwkDot1);
        secondDot = findViewById(R.id.iwkDot2);
        thirdDot = findViewById(R.id.iwkDot3);
        CoordinatorLayout contentWalkthrough = findViewById(R.id.contentWalkthrough);

        pageDots = new ImageView[]{ firstDot, secondDot, thirdDot };

        viewPager = findViewById(R.id.iwkPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // Gives the dot at currentPage the accent circle and the rest the faded one. With
        // currentPage 0, dot 0 is accent and dots 1 and 2 are faded.
        for(int i = 0; i < pageDots.length; i++) {
            pageDots[i].setBackgroundResource(i == currentPage ? R.drawable.bgc_circle_accent : R.drawable.bgc_circle_accent_faded);
        }

        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        // The index order is default, dark, light. The listener receives this array and also the
        // same three colors as separate arguments.
        final int[] colors = new int[3];
        final int primaryBackground = colors[0] = ContextCompat.getColor(activity, R.color.activity_background_default);
        final int primaryBackgroundDark = colors[1] = ContextCompat.getColor(activity, R.color.activity_background_dark);
        final int primaryBackgroundLight = colors[2] = ContextCompat.getColor(activity, R.color.activity_background_light);

        // register the page change listener
        PagerColorListener colorListener = new PagerColorListener(this, argbEvaluator, colors, primaryBackground, primaryBackgroundDark, primaryBackgroundLight, 0);
        viewPager.addOnPageChangeListener(colorListener);

        closeButton.setOnClickListener(new NewFeaturesClickListener(this, 0));

        nextButton.setOnClickListener(new NewFeaturesClickListener(this, 1));

        getStartedButton.setOnClickListener(new NewFeaturesClickListener(this, 2));
    }

    public final void completeOnboarding() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pref_newfeatures_complete", true);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // finish removes this screen, so Back from Portal does not return here.
        editor.apply();
        startActivity(new Intent(this, Portal.class));
        finish();
    }
}
