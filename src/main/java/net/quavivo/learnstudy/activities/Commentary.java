package net.quavivo.learnstudy.activities;

import app.bible.db.DatabaseHelper;

import app.model.MainDrawerActivity;

import app.ui.CommentarySearchFragment;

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

/**
 * Hosts CommentarySearchFragment and passes it the filters received in the intent.
 */
public class Commentary extends MainDrawerActivity {

  public String searchQuery = "", orderBy = "";
  public boolean onlyUserLanguages = false;
  public long commentaryId = 0;

  public Commentary self;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_commentary);
    NavigationView navView = findViewById(R.id.nav_view);
    navView.setNavigationItemSelectedListener(this);
    hideUnusedMenuItems(navView);
    setTitle(getResources().getString(R.string.commentary_title));
    self = this;

    FrameLayout fragmentList = findViewById(R.id.fragmentList);

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(self);
    // The preference default is the field's initial false, so when the key is unset
    // onlyUserLanguages becomes true. An onlyUserLanguages extra below replaces this value.
    boolean showAllLanguages = preferences.getBoolean("LANGUAGE_SHOW_ALL_LANGUAGES", onlyUserLanguages);
    onlyUserLanguages = !showAllLanguages;

    if (getIntent().getStringExtra("searchQuery") != null) {
      searchQuery = getIntent().getStringExtra("searchQuery");
    }
    onlyUserLanguages = getIntent().getBooleanExtra("onlyUserLanguages", onlyUserLanguages);
    commentaryId = getIntent().getLongExtra("commentaryID", commentaryId);
    if (getIntent().getStringExtra("orderBy") != null) {
      orderBy = getIntent().getStringExtra("orderBy");
    }

    // insert the fragment
    CommentarySearchFragment fragment = new CommentarySearchFragment();

    Bundle arguments = new Bundle();
    arguments.putString("searchQuery", searchQuery);
    arguments.putBoolean("onlyUserLanguages", onlyUserLanguages);
    arguments.putLong("commentaryID", commentaryId);
    arguments.putString("orderBy", orderBy);

    fragment.setArguments(arguments);
    // On recreation the fragment manager restores the earlier fragment, so adding it again would
    // stack a second copy.
    if (savedInstanceState == null) {
      FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
      fragmentTransaction.add(R.id.fragmentList, fragment);
      fragmentTransaction.commit();
    }

  }

  /**
   * When option is true the row gets -1, and when it is false the row gets 0, for the row whose
   * CommentaryVersionID equals id. An SQLException while opening leaves db null, and then nothing
   * is written. An id of zero or below is also skipped. The helper is closed on every path.
   */
  public void setToDownload(long id, boolean option) {

    Commentary activity = self;

    DatabaseHelper dbHelper = new DatabaseHelper(activity);
    SQLiteDatabase db = null;
    try {
      dbHelper.openDatabase();
      dbHelper.close();
      db = dbHelper.getReadableDatabase();
    } catch (SQLException e) {
    }

    if (id > 0 && db != null) {

      int toDownload = 0;
      if (option) {
        toDownload = -1;
      }

      ContentValues newValues = new ContentValues();
      newValues.put("ToDownload", toDownload);
      // The long id goes straight into the where clause, and the count of updated rows is not
      // used.
      db.update("commentary_versions", newValues, "CommentaryVersionID = " + id, null);
    }

    dbHelper.close();

  }
}
