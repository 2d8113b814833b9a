package app.commentary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.bible.db.DatabaseHelper;
import app.model.Favourite;

/**
 * Loads cover images: a data URI when one is stored, otherwise a bundled asset (kind 4). Kind 3
 * also carries the main.db helper and connection that findFavourite reads.
 */
public class ImageLoader {
    public final int kind;
    // Callers assign and cast these: a Context, the mime type of the last image loaded, a
    // DatabaseHelper and an SQLiteDatabase.
    public Object context;
    public Object imageType;
    public Object mimeType;
    public Object helper;
    public Object database;

    public ImageLoader(int kind) {
        this.kind = kind;
    }

    public ImageLoader(Context context, int kind) {
        this.kind = kind;
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    /**
     * The asset's image, e.g. "images/default_resources_3.png"; null when it cannot be read. The
     * mime type follows the file extension.
     */
    public final Drawable loadAssetDrawable(long resourceId, String assetPath) {
        Context ctx = (Context) context;
        mimeType = assetPath.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        imageType = mimeType;
        try (InputStream in = ctx.getAssets().open(assetPath)) {
            return new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final Drawable loadDrawable(long resourceId, String assetPath) {
        return loadAssetDrawable(resourceId, assetPath);
    }

    /**
     * Decodes a "data:<mime>;base64,<data>" URI; an empty or undecodable one gives the asset.
     */
    public final Drawable loadImage(long resourceId, String dataUri, String assetPath) {
        if (dataUri != null && dataUri.startsWith("data:") && dataUri.contains(";base64,")) {
            byte[] bytes = Base64.decode(dataUri.substring(dataUri.indexOf(";base64,") + 8), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                mimeType = dataUri.substring(5, dataUri.indexOf(";base64,"));
                imageType = mimeType;
                return new BitmapDrawable(((Context) context).getResources(), bitmap);
            }
        }
        return loadAssetDrawable(resourceId, assetPath);
    }

    /**
     * The image as a data URI: PNG for image/png, JPEG otherwise.
     */
    public final String encodeImage(BitmapDrawable drawable) {
        String mime = "image/png".equals(mimeType) ? "image/png" : "image/jpeg";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawable.getBitmap().compress(mime.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        return "data:" + mime + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The user_favourites row of the resource, or null when it is not a favourite. database must
     * be open.
     */
    public final Favourite findFavourite(long resourceId) {
        Favourite favourite = null;
        try (Cursor cursor = ((SQLiteDatabase) database).rawQuery("SELECT UserFavouriteID, ResourceID FROM user_favourites WHERE ResourceID = ? LIMIT 1", new String[]{Long.toString(resourceId)})) {
            if (cursor.moveToFirst()) {
                favourite = new Favourite();
                favourite.favouriteId = cursor.getLong(0);
                favourite.resourceId = cursor.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favourite;
    }
}
