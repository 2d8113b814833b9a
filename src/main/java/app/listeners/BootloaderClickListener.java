/*
 * Serves several Bootloader buttons, with actionId choosing what a click does. Ids 2 to 5, and any
 * id outside 0 to 6, disable the clicked button, show the loading text and pass a mode string to
 * Bootloader.runSetup. Id 6 opens a contact page with locale query parameters, id 1 stores the
 * main.db path in pendingValue and starts a create-document request, and id 0 runs
 * semicolon-separated SQL typed into inputField and reports rows or errors in titleView.
 */
package app.listeners;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.bible.db.DatabaseHelper;
import app.commentary.AppUtils;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Bootloader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BootloaderClickListener implements View.OnClickListener {
  
  public final int actionId;
  public final Bootloader bootloader;
  
  public BootloaderClickListener(Bootloader bootloader, int actionId) {
    this.actionId = actionId;
    this.bootloader = bootloader;
  }
  
  @Override public final void onClick(View button) {
    Bootloader context = bootloader;
    switch (actionId) {
        case 6:
      String url = AppUtils.getBaseUrl(context.self) + context.self.getText(R.string.contact_url_postfix);
      String languageCode;
      String languageDirection;
      try {
        languageCode = Locale.getDefault().getLanguage().toLowerCase();
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        // getLayoutDirectionFromLocale returns 0 for left-to-right layouts and 1 for right-to-left
        // ones, so any nonzero value is reported as "rtl".
        if (direction == 0) {
          languageDirection = "ltr";
        } else {
          languageDirection = "rtl";
        }
      } catch (Exception e) {
        languageCode = context.self.getResources().getString(R.string.default_language_code);
        languageDirection = context.self.getResources().getString(R.string.default_language_direction);
      }
      // For a default locale of English the link ends in
      // ?languageCode=en&languageDirection=ltr&app_id= followed by the app_id resource, with
      // values encoded by the Uri builder.
      url = Uri.parse(url).buildUpon()
          .appendQueryParameter("languageCode", languageCode)
          .appendQueryParameter("languageDirection", languageDirection)
          .appendQueryParameter("app_id", context.self.getResources().getString(R.string.app_id))
          .build()
          .toString();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      context.startActivity(intent);
      break;
        case 5:
          context.getClass();
          button.setEnabled(false);
          context.titleView.setText(context.self.getText(R.string.loading_wait));
          context.runSetup("all", true);
          break;
        case 4:
          String mode2 = "schemas";
          context.getClass();
          button.setEnabled(false);
          context.titleView.setText(context.self.getText(R.string.loading_wait));
          context.runSetup(mode2, true);
          break;
        case 3:
          String mode1 = "diagnostics";
          context.getClass();
          button.setEnabled(false);
          context.titleView.setText(context.self.getText(R.string.loading_wait));
          context.runSetup(mode1, true);
          break;
        case 2:
          String mode = "user_data";
          context.getClass();
          button.setEnabled(false);
          context.titleView.setText(context.self.getText(R.string.loading_wait));
          context.runSetup(mode, true);
          break;
        case 1:
          String value = context.getString(R.string.data_folder);
          context.getClass();
          button.setEnabled(false);
          context.titleView.setText(context.self.getText(R.string.loading_wait));
          String msg;
          try {
            // Evaluated before the intent is launched; only the message chosen below depends on
            // it, the export request starts either way.
            boolean result = FileUtils.exists(context.self, value);
            Intent intent1 = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent1.addCategory("android.intent.category.OPENABLE");
            intent1.setType("*/*");
            intent1.putExtra("android.intent.extra.TITLE", "net.quavivo.learnstudy.db");
            // Set before launch so the path of main.db is already on the Bootloader when the
            // create-document request starts.
            context.pendingValue = context.self.getDatabasePath("main.db").getAbsolutePath();
            context.permissionLauncher.launch(intent1);
            if (result) {
              msg = context.self.getText(R.string.data_folder_exist_msg) + ": " + value;
              context.titleView.setText(msg);
            } else {
              msg = context.self.getText(R.string.data_folder_not_exist_msg).toString();
              context.titleView.setText(msg);
            }
          } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage();
            context.titleView.setText(msg);
            return;
          }
          button.setEnabled(true);
          break;
        case 0:
          String query = context.inputField.getText().toString().trim();
          // Blank or whitespace-only input does nothing and leaves the button enabled.
          if (!query.equalsIgnoreCase("")) {
            DatabaseHelper database = null;
            SQLiteDatabase db = null;
            button.setEnabled(false);
            context.titleView.setText(context.self.getText(R.string.loading_wait));
            List<String> queries = new ArrayList<>();
            List<String> error = new ArrayList<>();
            StringBuilder result = new StringBuilder();
            try {
              // Splits on semicolons together with surrounding spaces, e.g. "DELETE FROM a ;
              // SELECT * FROM b;" gives two statements, because String.split drops the trailing
              // empty piece.
              queries = new ArrayList<>(Arrays.asList(query.split("\\s*;\\s*")));
              database = new DatabaseHelper(context.self);
              try {
                database.openDatabase();
                database.close();
                db = database.getReadableDatabase();
              } catch (SQLException e) {
                // ignored; a missing database shows up as a query error
              }
              for (String q : queries) {
                try {
                  // The prefix check is case-insensitive, so "select" also counts; any other
                  // statement goes to execSQL and produces no rows.
                  if (q.toUpperCase().startsWith("SELECT") || q.toUpperCase().startsWith("#")) {
                    // "#table" is a shortcut for a fixed column selection of that table
                    if (q.toUpperCase().startsWith("#")) {
                      // Removes every '#', and the table keeps its typed case in the query, e.g.
                      // "#Plans" becomes "SELECT PlanID, Title, TotalSessions FROM Plans".
                      String table_name = q.replace("#", "");
                      String columns = "";
                      switch (table_name.toLowerCase()) {
                        case "resources":
                          columns = "ResourceID, Title, Downloaded, Live";
                          break;
                        case "resource_categories":
                          columns = "ResourceCategoryID, Name, LanguageID";
                          break;
                        case "resources_categories":
                          columns = "ResourcesCategoriesID, ResourceID, ResourceCategoryID";
                          break;
                        case "plans":
                          columns = "PlanID, Title, TotalSessions";
                          break;
                        case "tests":
                          columns = "TestID, Title, Live";
                          break;
                        case "user_sermons":
                          columns = "UserSermonID, Title, Synced";
                          break;
                      }
                      // An unknown shortcut is recorded as an error for that statement.
                      if (columns.isEmpty()) throw new IllegalArgumentException(q);
                      q = "SELECT " + columns + " FROM " + table_name;
                    }
                    JSONArray results = new JSONArray();
                    Cursor cursor = db.rawQuery(q, null);
                    try {
                    while (cursor.moveToNext()) {
                      JSONObject row = new JSONObject();
                      for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Each column becomes one "name = value" line and each row ends with a
                        // blank line, so two rows of two columns produce six lines.
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                        result.append(cursor.getColumnName(i) + " = " + cursor.getString(i));
                        result.append("\n");
                      }
                      result.append("\n");
                      results.put(row);
                    }
                    } finally {
                      cursor.close();
                    }
                    // the first query that returns rows ends the run and shows its result
                    database.close();
                    // Statements after this one are not run, and the input field keeps its text.
                    button.setEnabled(true);
                    context.titleView.setText(result);
                    return;
                  } else {
                    db.execSQL(q);
                  }
                } catch (Exception e) {
                  // A failing statement records its message and the loop continues with the next
                  // one.
                  error.add(e.getMessage());
                }
              }
              database.close();
            } catch (Exception e) {
              e.printStackTrace();
              error.add(e.getMessage());
            }
            if (error.isEmpty()) {
              // The count is the number of split statements, e.g. "a; b; c" reports 3; the input
              // field is cleared only on this path.
              msg = context.self.getText(R.string.query_executed_msg) + " (" + queries.size() + ")";
              context.titleView.setText(msg);
              context.inputField.setText("");
            } else {
              for (String str : error) {
                result.append(str);
                result.append("\n");
              }
              // result holds only the collected error messages here, one per line, since any query
              // that returned rows has already returned.
              msg = context.self.getText(R.string.query_executed_errors) + ": \n" + result;
              context.titleView.setText(msg);
            }
            button.setEnabled(true);
          }
          break;
        default:
          String mode3 = "repair";
          context.getClass();
          button.setEnabled(false);
          context.titleView.setText(context.self.getText(R.string.loading_wait));
          context.runSetup(mode3, false);
          return;
      }
  }
}
