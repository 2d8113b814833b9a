package net.quavivo.learnstudy.activities;

import app.bible.db.DatabaseHelper;

import app.model.MainDrawerActivity;

import app.ui.SearchFragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import net.quavivo.learnstudy.R;

public class BibleDictionary extends MainDrawerActivity {

	/**
	 * Assigned in onCreate and used as the Context in markForDownload, so that method needs
	 * onCreate to have run.
	 */
	public BibleDictionary self;
	public String searchQuery = "";
	/**
	 * onlyUserLanguages starts true but is overwritten first from the preference and then from the
	 * intent.
	 */
	public boolean onlyTopic = false, onlyUserLanguages = true;
	public long dictionaryId = 0;
	public String orderBy = "";

	public final void markForDownload(long dictionaryVersionId, boolean download) {
		DatabaseHelper databaseHelper = new DatabaseHelper(self);
		SQLiteDatabase database = null;
		try {
			// The helper is opened, closed and then asked for a readable handle; an SQLException
			// at any step leaves database null, which skips the update.
			databaseHelper.openDatabase();
			databaseHelper.close();
			database = databaseHelper.getReadableDatabase();
		} catch (SQLException ignored) {
		}

		// Zero or negative ids change nothing.
		if (dictionaryVersionId > 0 && database != null) {
			int dflag = 0;
			// Example: download true writes -1, false writes 0.
			if (download) dflag = -1;
			ContentValues values = new ContentValues();
			values.put("ToDownload", dflag);

			// The row is matched by concatenating the numeric id into the where clause, with no
			// selection arguments.
			database.update("dictionary_versions", values,
					"DictionaryVersionID = " + dictionaryVersionId, null);
		}
		// Closed after the update, or after nothing was done.
		databaseHelper.close();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bible_dictionaries);

		NavigationView navigationView = findViewById(R.id.mainnavview);
		navigationView.setNavigationItemSelectedListener(this);
		hideUnusedMenuItems(navigationView);
		hideUnusedMenuItems(navigationView);

		// VALUES
		setTitle(getResources().getString(R.string.bible_dictionary_name));
		self = BibleDictionary.this;

		// VIEWS
		FrameLayout contentFrame = findViewById(R.id.dictionary_frame);

		// PREFERENCES
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(self);
		// The preference is inverted: "show all languages" true makes onlyUserLanguages false.
		// When the preference is absent, the default passed is the current true, so the field also
		// ends up false.
		onlyUserLanguages = !preferences.getBoolean("LANGUAGE_SHOW_ALL_LANGUAGES", onlyUserLanguages);

		// FRAGMENT
		if (getIntent().getStringExtra("searchQuery") != null) {
			// String extras replace the fields only when present; the boolean and long extras use
			// the current field values as defaults, so missing extras keep them.
			searchQuery = getIntent().getStringExtra("searchQuery");
		}
		onlyTopic = getIntent().getBooleanExtra("onlyTopic", onlyTopic);
		onlyUserLanguages = getIntent().getBooleanExtra("onlyUserLanguages", onlyUserLanguages);
		dictionaryId = getIntent().getLongExtra("dictionaryID", dictionaryId);
		if (getIntent().getStringExtra("orderBy") != null) {
			orderBy = getIntent().getStringExtra("orderBy");
		}

		Bundle arguments = new Bundle();

		Fragment fragment;
		// A new fragment and arguments are built on every creation, including a restore, where
		// they are not added.
		fragment = new SearchFragment();

		arguments.putString("searchQuery", searchQuery);
		arguments.putBoolean("onlyTopic", onlyTopic);
		arguments.putBoolean("onlyUserLanguages", onlyUserLanguages);
		// The dictionary id is passed under the key "categoryID".
		arguments.putLong("categoryID", dictionaryId);
		arguments.putString("orderBy", orderBy);
		fragment.setArguments(arguments);

		if (savedInstanceState == null) {
			@SuppressLint("CommitTransaction")
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// The fragment is added on first creation only; a restored one is kept.
			fragmentTransaction.add(R.id.dictionary_frame, fragment);
			fragmentTransaction.commit();
		}
	}
}
