/*
 * Runs the same full-screen, three-dot paged walkthrough layout as NewFeatures. It builds
 * SectionPagerAdapter and PagerColorListener with 1 where NewFeatures passes 0, and wires its
 * buttons to OverviewClickListener codes 0, 1 and 2. It also creates a NarratorTts speech engine
 * with a TtsInitListener bound to this activity. Speech is stopped in onStop, and the engine is
 * stopped and shut down in onDestroy. completeOverview stores a completion flag supplied by the
 * caller in the default shared preferences, then opens Portal and finishes.
 */
package net.quavivo.learnstudy.activities;

import androidx.core.content.ContextCompat;

import app.listeners.OverviewClickListener;
import app.listeners.PagerColorListener;
import app.listeners.SectionPagerAdapter;
import app.listeners.TtsInitListener;
import app.model.NarratorTts;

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

public class Overview extends AppCompatActivity {

    public Overview activity;

    public ViewPager viewPager;
    public SectionPagerAdapter pagerAdapter;

    public ImageButton closeButton;
    public Button nextButton;
    public Button getStartedButton;
    public ImageView firstDot;
    public ImageView secondDot;
    public ImageView thirdDot;

    public int currentPage = START_INDEX;

    /**
     * Set in onCreate. The lifecycle methods below check it for null before stopping or shutting
     * it down.
     */
    public NarratorTts speechEngine;

    public static final int START_INDEX = 0;
    public ImageView[] pageDots;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Content draws under the status bar with stable insets, and the status bar takes the
        // activity background color so the two blend.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.activity_background));

        setContentView(R.layout.activity_newfeatures);

        //Views
        pagerAdapter = new SectionPagerAdapter(this, getSupportFragmentManager(), 1);
        closeButton = findViewById(R.id.iwkClose);
        nextButton = findViewById(R.id.iwkNext);
        getStartedButton = findViewById(R.id.iwkGetStarted);
        firstDot = findViewById(R.id.iwkDot1);
        secondDot = findViewById(R.id.iwkDot2);
        thirdDot = findViewById(R.id.iwkDot3);
        CoordinatorLayout contentWalkthrough = findViewById(R.id.contentWalkthrough);

        pageDots = new ImageView[]{ firstDot, secondDot, thirdDot };

        speechEngine = new NarratorTts(activity, new TtsInitListener(1, this));

        viewPager = findViewById(R.id.iwkPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        // Gives the dot at currentPage the accent circle and the others the faded one. With
        // currentPage 0, dot 0 is accent and dots 1 and 2 are faded.
        for(int i = 0; i < pageDots.length; i++) {
            pageDots[i].setBackgroundResource(i == currentPage ? R.drawable.bgc_circle_accent : R.drawable.bgc_circle_accent_faded);
        }

        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        final int[] colors = new int[3];
        final int primaryBackground = colors[0] = ContextCompat.getColor(activity, R.color.activity_background_default);
        final int primaryBackgroundDark = colors[1] = ContextCompat.getColor(activity, R.color.activity_background_dark);
        final int primaryBackgroundLight = colors[2] = ContextCompat.getColor(activity, R.color.activity_background_light);

        // register the page change listener
        PagerColorListener colorListener = new PagerColorListener(this, argbEvaluator, colors, primaryBackground, primaryBackgroundDark, primaryBackgroundLight, 1);
        viewPager.addOnPageChangeListener(colorListener);

        closeButton.setOnClickListener(new OverviewClickListener(this, 0));

        nextButton.setOnClickListener(new OverviewClickListener(this, 1));

        getStartedButton.setOnClickListener(new OverviewClickListener(this, 2));
    }

    /**
     * The flag is a boxed Boolean that putBoolean unboxes, so passing null throws
     * NullPointerException. A false value is stored as given and still leads on to Portal.
     */
    public final void completeOverview(Boolean overviewComplete) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pref_overview_complete", overviewComplete);
        editor.apply();
        startActivity(new Intent(this, Portal.class));
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The null check covers onCreate failing before speechEngine was set. Here the engine is
        // also shut down, while onStop only stops it and leaves the engine in place for when the
        // screen is shown again.
        if (speechEngine != null) {
            speechEngine.stop();
            speechEngine.shutdown();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stops speech whenever the screen leaves view, such as when another activity covers it.
        if (speechEngine != null) {
            speechEngine.stop();
        }
    }
}
