package net.quavivo.learnstudy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.FileProvider;

import app.bible.db.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.Map;

/** Test helper: the bundled database put in place the way Splash installs it. */
public final class TestData {

  private TestData() {
  }

  /** Installs databases/main.db from the app's assets (as Splash does on a first run) and opens it. */
  public static SQLiteDatabase install(Context context) {
    // as in a new process, FileProvider knows no storage roots yet (Robolectric keeps statics
    // between tests, and each test has its own storage folders)
    try {
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    new DatabaseHelper(context).createDatabase();
    return SQLiteDatabase.openDatabase(DatabaseHelper.mainPath, null, SQLiteDatabase.OPEN_READWRITE);
  }

  /** Installs the bundled database with a registered user, as a restored backup holds it. */
  public static SQLiteDatabase installWithUser(Context context, String dateExpires) {
    SQLiteDatabase db = install(context);
    db.execSQL("INSERT INTO users (UserID, LID, Serial, FirstName, LastName, Synced, DateExpires, GroupsUsers)"
        + " VALUES (?, ?, ?, ?, ?, 1, ?, '')", new Object[] {7, 7, "SERIAL7", "Ann", "Reader", dateExpires});
    return db;
  }
}
