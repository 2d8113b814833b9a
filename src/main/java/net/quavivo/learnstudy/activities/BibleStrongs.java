/*
 * Hosts the Strong's search screen: the optional "searchQuery" and "searchAlphabet" intent extras
 * become arguments of a StrongsSearchFragment. The fragment is placed in the strongs frame.
 */
package net.quavivo.learnstudy.activities;

import app.model.MainDrawerActivity;

import app.ui.StrongsSearchFragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import net.quavivo.learnstudy.R;

public class BibleStrongs extends MainDrawerActivity {

	public String searchQuery = "";
	public boolean searchAlphabet = false;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bible_strongs);

		NavigationView navigationView = findViewById(R.id.mainnavview);
		navigationView.setNavigationItemSelectedListener(this);
		hideUnusedMenuItems(navigationView);

		// VALUES
		setTitle(getResources().getString(R.string.bible_strongs_name));

		// VIEWS
		FrameLayout contentFrame = findViewById(R.id.strongs_frame);

		// FRAGMENT
		if (getIntent().getStringExtra("searchQuery") != null) {
			// Stays "" when the extra is absent.
			searchQuery = getIntent().getStringExtra("searchQuery");
		}
		// Only an extra set to true changes the flag; the field default is false.
		if (getIntent().getBooleanExtra("searchAlphabet", false)) {
			searchAlphabet = true;
		}

		Bundle arguments = new Bundle();

		Fragment fragment;
		fragment = new StrongsSearchFragment();

		arguments.putString("searchQuery", searchQuery);
		arguments.putBoolean("searchAlphabet", searchAlphabet);
		fragment.setArguments(arguments);

		@SuppressLint("CommitTransaction")
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// The fragment is added on first creation only; a restored one is kept.
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.strongs_frame, fragment);
			fragmentTransaction.commit();
		}
	}
}
