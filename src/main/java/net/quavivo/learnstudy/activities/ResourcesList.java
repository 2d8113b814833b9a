package net.quavivo.learnstudy.activities;

import app.bible.db.DatabaseHelper;

import app.ui.ResourcesFragment;

import app.model.MainDrawerActivity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.google.android.material.navigation.NavigationView;

import net.quavivo.learnstudy.R;

public class ResourcesList extends MainDrawerActivity {
    public ResourcesList activity;
    public String searchQuery = "";
    public long categoryID = 0;
    public long publisherID = 0;
    public long authorID = 0;
    public int typeID = 0;
    public String dateFrom = "";
    public String dateTo = "";
    public String orderBy = "";
    public boolean onlyDownload = false;
    public boolean onlyToDownload = false;
    public boolean onlyUserLanguages = false;
    public long resourceID = 0;
    public String anchor = "";

    public final void markToDownload(long targetID, boolean addToDownload) {
        DatabaseHelper dbHelper = new DatabaseHelper(this.activity);
        SQLiteDatabase db = null;
        try {
            dbHelper.openDatabase();
            dbHelper.close();
            db = dbHelper.getReadableDatabase();
        } catch (SQLException e) {
        }
        if (targetID > 0 && db != null) {
            int i = 0;
            if (addToDownload) {
                i = -1;
            }
            ContentValues values = new ContentValues();
            values.put("ToDownload", i);
            db.update("resources", values, "ResourceID = " + targetID, null);
        }
        dbHelper.close();
    }

    /**
     * The result carries searchQuery, which starts empty and takes the intent value when one is
     * present. It also carries planID, which is 0 when the launching intent had none. setResult
     * comes before super.onBackPressed, which finishes the activity and delivers the result.
     */
    @Override
    public final void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("searchQuery", this.searchQuery);
        data.putExtra("planID", getIntent().getLongExtra("planID", 0L));
        setResult(RESULT_OK, data);
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources_list);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        hideUnusedMenuItems(navigationView);
        this.activity = this;
        FrameLayout container = findViewById(R.id.main_container);
        // The user-language filter defaults to the opposite of the show-all-languages preference,
        // so a preference of false gives true. An onlyUserLanguages extra in the intent then
        // overrides it.
        boolean userLanguagesOnly = false;
        if (!PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("LANGUAGE_SHOW_ALL_LANGUAGES", false)) {
            userLanguagesOnly = true;
        }
        this.onlyUserLanguages = userLanguagesOnly;
        // String extras are read only when present, so the empty-string defaults survive a missing
        // key. Numeric and boolean extras get the same effect by using the field's current value
        // as their default.
        if (getIntent().getStringExtra("searchQuery") != null) {
            this.searchQuery = getIntent().getStringExtra("searchQuery");
        }
        this.categoryID = getIntent().getLongExtra("categoryID", this.categoryID);
        this.publisherID = getIntent().getLongExtra("publisherID", this.publisherID);
        this.authorID = getIntent().getLongExtra("authorID", this.authorID);
        this.typeID = getIntent().getIntExtra("typeID", this.typeID);
        if (getIntent().getStringExtra("dateFrom") != null) {
            this.dateFrom = getIntent().getStringExtra("dateFrom");
        }
        if (getIntent().getStringExtra("dateTo") != null) {
            this.dateTo = getIntent().getStringExtra("dateTo");
        }
        if (getIntent().getStringExtra("orderBy") != null) {
            this.orderBy = getIntent().getStringExtra("orderBy");
        }
        this.onlyDownload = getIntent().getBooleanExtra("onlyDownload", this.onlyDownload);
        this.onlyToDownload = getIntent().getBooleanExtra("onlyToDownload", this.onlyToDownload);
        this.onlyUserLanguages = getIntent().getBooleanExtra("onlyUserLanguages", this.onlyUserLanguages);
        this.resourceID = getIntent().getLongExtra("resourceID", this.resourceID);
        if (getIntent().getStringExtra("anchor") != null) {
            this.anchor = getIntent().getStringExtra("anchor");
        }
        Bundle arguments = new Bundle();
        Fragment bibleFragment = new ResourcesFragment();
        arguments.putString("searchQuery", this.searchQuery);
        arguments.putLong("categoryID", this.categoryID);
        arguments.putLong("publisherID", this.publisherID);
        arguments.putLong("authorID", this.authorID);
        arguments.putInt("typeID", this.typeID);
        arguments.putString("dateFrom", this.dateFrom);
        arguments.putString("dateTo", this.dateTo);
        arguments.putString("orderBy", this.orderBy);
        arguments.putBoolean("onlyDownload", this.onlyDownload);
        arguments.putBoolean("onlyToDownload", this.onlyToDownload);
        arguments.putBoolean("onlyUserLanguages", this.onlyUserLanguages);
        arguments.putLong("resourceID", this.resourceID);
        arguments.putString("anchor", this.anchor);
        bibleFragment.setArguments(arguments);
        // On recreation the fragment manager restores the fragment it already had, so the
        // arguments bundle built above is only used on a first launch.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_container, bibleFragment);
            fragmentTransaction.commit();
        }
    }
}
