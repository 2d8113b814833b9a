/*
 * Reacts to taps on PlayerFragment controls, with the action code fixed at construction choosing
 * the behaviour. Code 0 marks the track's resource in the local database and opens the Sync
 * activity, 1 plays or pauses through the fragment's media controller, 2 toggles the favourite and
 * refreshes the button tint, and any other code shows the track's details in a dialog. Every
 * branch reads and changes state held by the owning fragment, so one class serves several buttons.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Sync;

import app.bible.db.DatabaseHelper;
import app.listeners.DialogCloseListener;
import app.model.Favourite;

public final class ActionClickListener implements View.OnClickListener {
    public final PlayerFragment owner;

    public final int action;

    public ActionClickListener(PlayerFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PlayerFragment owner = this.owner;
        switch (action) {
            // Although default is listed first, Java still matches 0, 1 and 2 by value, so only
            // other codes land here; with no track set the click does nothing.
            default:
                if (owner.track != null) {
                    String templateValue = owner.track.fillTemplate("");
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(owner.getActivity());
                    AlertDialog dialog = alertBuilder.create();
                    dialog.setTitle(owner.track.title);
                    dialog.setMessage(templateValue);
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, owner.getResources().getString(R.string.close), new DialogCloseListener(3));
                    dialog.show();
                    return;
                }
                return;
            case 2:
                Favourite askFavorite = owner.themeProvider;
                // A current favourite is removed and anything else is added, and then the tint is
                // refreshed to match the new state.
                if (askFavorite.isFavourite()) {
                    askFavorite.removeFavourite();
                } else {
                    askFavorite.addFavourite();
                }
                owner.updatePlayButtonTint();
                return;
            case 1:
                // mediaReady picks the direction: true pauses and shows the play icon, false plays
                // and shows the pause icon. The flag itself is not changed here.
                if (owner.mediaReady) {
                    MediaControllerCompat playbackController = (MediaControllerCompat) owner.mediaBrowser.mediaController;
                    // A missing controller is logged and turned into an IllegalStateException that
                    // escapes onClick.
                    if (playbackController == null) {
                        Log.d("g", "getTransportControls: MediaController is null!");
                        throw new IllegalStateException("MediaController is null!");
                    } else {
                        playbackController.getTransportControls().pause();
                        owner.rewindButton.setImageResource(android.R.drawable.ic_media_play);
                        return;
                    }
                }
                MediaControllerCompat playbackController = (MediaControllerCompat) owner.mediaBrowser.mediaController;
                if (playbackController == null) {
                    Log.d("g", "getTransportControls: MediaController is null!");
                    throw new IllegalStateException("MediaController is null!");
                } else {
                    playbackController.getTransportControls().play();
                    owner.rewindButton.setImageResource(android.R.drawable.ic_media_pause);
                    return;
                }
            case 0:
                Activity activity = owner.activity;
                DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(activity);
                SQLiteDatabase bibleDatabase = null;
                try {
                    // The helper is opened and closed before a handle is taken. An SQLException in
                    // any of these three calls is logged and leaves bibleDatabase null, which
                    // skips the update but still starts Sync.
                    bibleDatabaseHelper.openDatabase();
                    bibleDatabaseHelper.close();
                    bibleDatabase = bibleDatabaseHelper.getReadableDatabase();
                } catch (SQLException e) {
                    Log.e("g", "openDatabase failed", e);
                }
                long resourceId = owner.track.resourceId;
                if (resourceId > 0 && bibleDatabase != null) {
                    ContentValues values = new ContentValues();
                    values.put("ToDownload", -1);
                    bibleDatabase.update("resources", values, "ResourceID = " + resourceId, null);
                }
                bibleDatabaseHelper.close();
                Intent syncIntent = new Intent(owner.getActivity(), Sync.class);
                owner.startActivity(syncIntent);
                break;
        }
    }
}
