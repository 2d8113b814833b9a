/*
 * Handles three clicks on the video screen, chosen by the action passed in. Action 0 marks the
 * current resource for download in the resources table and opens the Sync activity. Action 1
 * toggles the favourite state and then calls applyTint. Any other value shows the resource
 * description in a dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.bible.db.DatabaseHelper;
import app.listeners.DialogCloseListener;
import app.model.Favourite;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Sync;

public final class VideoActionClickListener implements View.OnClickListener {
    public final int action;
    public final VideoFragment fragment;

    public VideoActionClickListener(VideoFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                VideoFragment f = fragment;
                Activity activity = f.activity;
                DatabaseHelper bibleDbHelper = new DatabaseHelper(activity);
                // db stays null when opening throws SQLException, which skips the update but still
                // opens Sync.
                SQLiteDatabase db = null;
                try {
                    bibleDbHelper.openDatabase();
                    bibleDbHelper.close();
                    db = bibleDbHelper.getReadableDatabase();
                } catch (SQLException e) {
                }
                long resourceID = f.resource.resourceId;
                if (resourceID > 0 && db != null) {
                    ContentValues values = new ContentValues();
                    values.put("ToDownload", Integer.valueOf(-1));
                    db.update("resources", values, "ResourceID = " + resourceID, null);
                }
                bibleDbHelper.close();
                f.startActivity(new Intent(f.getActivity(), Sync.class));
                break;

            case 1:
                Favourite favourite = fragment.themeHelper;
                // Removes the favourite when it is already set and adds it otherwise; applyTint
                // runs after either branch.
                if (favourite.isFavourite())
                    favourite.removeFavourite();
                else
                    favourite.addFavourite();
                fragment.applyTint();
                break;

            default:
                VideoFragment f1 = fragment;

                // With no resource loaded, the click does nothing.
                if (f1.resource != null) {
                    // fillTemplate with an empty string supplies the dialog text, the resource
                    // title becomes the heading, and one neutral button closes the dialog.
                    String description = f1.resource.fillTemplate("");
                    AlertDialog dialog = new AlertDialog.Builder(f1.getActivity()).create();
                    dialog.setTitle(f1.resource.title);
                    dialog.setMessage(description);
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, f1.getResources().getString(R.string._close), new DialogCloseListener(5));
                    dialog.show();
                }
        }
    }
}
