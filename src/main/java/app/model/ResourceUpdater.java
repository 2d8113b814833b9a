/*
 * A Runnable that stores image bytes and the owning loader's image type in the resources row for
 * one resource id. The constructor captures the loader, the bytes and the id. run opens the
 * database through DatabaseHelper, updates the ImageBLOB and ImageBLOBType columns, and closes the
 * helper.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.bible.db.DatabaseHelper;
import app.commentary.ImageLoader;

/**
 * Task that stores image bytes and their type in the resources table
 * for the given resource id.
 */
public final class ResourceUpdater implements Runnable {
    public final ImageLoader owner;
    public final byte[] imageBytes;
    public final long resourceId;

    public ResourceUpdater(ImageLoader loader, byte[] bytes, long id) {
        owner = loader;
        imageBytes = bytes;
        resourceId = id;
    }

    @Override
    public final void run() {
        ImageLoader loader = owner;
        // The context and imageType are read from the owner when run executes, not when the task
        // is constructed, so later changes to the loader are picked up.
        Context ctx = (Context) loader.context;
        DatabaseHelper dbHelper = new DatabaseHelper(ctx);

        SQLiteDatabase db = null;
        try {
            dbHelper.openDatabase();
            dbHelper.close();
            db = dbHelper.getReadableDatabase();
        } catch (SQLException e) {}

        String mime = (String) loader.imageType;
        ContentValues values = new ContentValues();
        values.put("ImageBLOB", imageBytes);
        values.put("ImageBLOBType", mime);
        // Only the row whose ResourceID equals resourceId is updated. If no row matches, nothing
        // changes and no row is inserted.
        db.update("resources", values, "ResourceID = " + resourceId, null);
        dbHelper.close();
    }
}
