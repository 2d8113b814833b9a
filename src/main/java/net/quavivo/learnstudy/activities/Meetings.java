/*
 * Opens a meeting screen in the navigation drawer layout and places a WebFragment in
 * frameLayoutMeeting, passing it the meeting id from the launching intent as a long argument.
 */
package net.quavivo.learnstudy.activities;

import app.model.MainDrawerActivity;
import app.ui.WebFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import net.quavivo.learnstudy.R;

public class Meetings extends MainDrawerActivity {

    /**
     * Stays 0 when the intent carries no "meetingID" extra, so the fragment then receives 0.
     */
    public long meetingId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meetings);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);

        FrameLayout frame = findViewById(R.id.frameLayoutMeeting);
        //Intent passes the meeting id as a string "meetingID"
        if(getIntent().getStringExtra("meetingID") != null) {
            // The extra arrives as a string and is parsed here. A value that is not a decimal long
            // makes parseLong throw NumberFormatException, which propagates out of onCreate.
            meetingId = Long.parseLong(getIntent().getStringExtra("meetingID"));
        }

        Fragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putLong("meetingID", meetingId);
        fragment.setArguments(args);
        FragmentManager frgMgr = getFragmentManager();
        FragmentTransaction transaction = frgMgr.beginTransaction();
        if (savedInstanceState == null) {
            transaction.add(R.id.frameLayoutMeeting, fragment);
        }
        transaction.commit();
    }
}
