/*
 * Adds, finds and removes user_favourites rows for resourceId, which callers set before calling.
 * isFavourite and removeFavourite look the row up through ImageLoader.findFavourite. addFavourite
 * inserts with a fresh negative id and Synced 0. removeFavourite deletes the row and records its
 * id in user_deletes. Each method opens its own helper and closes it when done.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.bible.db.DatabaseHelper;
import app.commentary.ImageLoader;
import app.util.StringUtils;

/**
 * Favourite link between a user and resourceId in user_favourites. The context constructor
 * requires a context.
 */
public final class Favourite
{
	/**
	 * Every instance method needs it; the no-argument constructor leaves it null.
	 */
	public Context context;
	
	/**
	 * UserFavouriteID of the row, filled on objects returned by findFavourite.
	 */
	public long favouriteId;
	public long resourceId;
	
	public Favourite(Context context)
	{
		this.context = context;
		
		// A null context throws NullPointerException here, so construction fails.
		java.util.Objects.requireNonNull(context);
	}
	
	public Favourite()
	{
	}
	
	public final boolean isFavourite()
	{
		// The loader's helper and database are filled in here, and the helper is closed once the
		// lookup is done.
		ImageLoader db = new ImageLoader(context, 3);
		DatabaseHelper loaderHelper = (DatabaseHelper) db.helper;
		
		try {
			loaderHelper.openDatabase();
			loaderHelper.close();
			db.database = loaderHelper.getReadableDatabase();
		} catch(SQLException ignored){}
		
		// A null result means no row matches resourceId, so the method returns false.
		Favourite favourite = db.findFavourite(resourceId);
		
		((DatabaseHelper) db.helper).close();
		
		return favourite != null;
	}
	
	public final void addFavourite()
	{
		DatabaseHelper helper = new DatabaseHelper(context);
		
		SQLiteDatabase db = null;
		
		try {
			helper.openDatabase();
			helper.close();
			db = helper.getReadableDatabase();
		} catch(SQLException ignored){}
		
		// Generate new ID - negative for local only table
		long minId = 0;
		long maxID = 0;
		try
		{
			minId = DatabaseUtils.longForQuery(db, "SELECT MIN(UserFavouriteID) as MinTotalRows FROM user_favourites", null);
			maxID = DatabaseUtils.longForQuery(db, "SELECT MAX(UserFavouriteID) as MaxTotalRows FROM user_favourites", null);
		} catch (Exception e)
		{
			maxID = 0;
		}
		long newIdVal;
		// New ids run downward from the lowest one: a minimum of -3 gives -4, and if the minimum
		// is 0 with a maximum of 5, the result is -6.
		if (minId < 0)
		{
			newIdVal = minId - 1;
		}
		else
		{
			newIdVal = -(maxID + 1);
		}
		
		// Create new
		ContentValues content = new ContentValues();
		content.put("UserFavouriteID", newIdVal);
		content.put("ResourceID", resourceId);
		// 0 marks the row as not yet synced.
		content.put("Synced", 0);
		
		db.insert("user_favourites", null, content);
		
		// All done
		helper.close();
	}
	
	public final void removeFavourite()
	{
		ImageLoader db = new ImageLoader(context, 3);
		DatabaseHelper loaderHelper = (DatabaseHelper) db.helper;
		
		try {
			loaderHelper.openDatabase();
			loaderHelper.close();
			db.database = loaderHelper.getReadableDatabase();
		} catch(SQLException ignored){}
		
		// Find favourite
		Favourite favourite = db.findFavourite(resourceId);
		
		if (favourite != null)
		{
			// The id is kept because the user_deletes row below records it after the loader's
			// helper is closed.
			long toDelete = favourite.favouriteId;
			((SQLiteDatabase) db.database).delete("user_favourites", StringUtils.concat(toDelete, "UserFavouriteID="), null);
			
			((DatabaseHelper) db.helper).close();
			// Record delete
			DatabaseHelper helper = new DatabaseHelper(context);
			
			SQLiteDatabase dbns = null;
			
			try {
				helper.openDatabase();
				helper.close();
				dbns = helper.getReadableDatabase();
			} catch(SQLException ignored){}
			
			// Create new
			ContentValues content = new ContentValues();
			// Records which row of which table was removed.
			content.put("DeleteID", toDelete);
			content.put("DeleteTable", "user_favourites");
			
			dbns.insert("user_deletes", null, content);
			
			// All done
			helper.close();
		}
		else
		{
			((DatabaseHelper) db.helper).close();
		}
	}
}
