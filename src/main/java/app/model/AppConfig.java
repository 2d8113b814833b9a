/*
 * Reads and writes rows of the config_app table through DatabaseHelper, and also starts screens by
 * id, loads the app logo, lists stored files and flattens the topic folders into a list. loadLogo
 * relies on findConfig, which loads every config row and then picks the first whose key matches
 * without regard to case. saveApiKey updates the AppAPIKey row if one exists and inserts it
 * otherwise. Instance methods need the Context constructor, while the no-argument constructor
 * builds the plain row holders that findConfig returns. getTopicTree and addTopicsToArray walk
 * TopicNode children depth-first and write folder names with a " > " suffix.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bible.db.DatabaseHelper;
import app.time.DateUtils;
import app.topics.TopicNode;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.activities.ResourceView;
import net.quavivo.learnstudy.activities.SeriesList;
import net.quavivo.learnstudy.activities.Tests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfig
{
	/**
	 * Used for database, resources, assets and file paths; null on objects made by the no-argument
	 * constructor, so their instance methods cannot run.
	 */
	public Context context;
	public AppConfig(Context c)  { context = c; }
	public AppConfig()  {}
	
	// ----------
	
	public byte[] blob;
	public String value;
	public String key;
	
	/**
	 * Matches id case-insensitively and passes paramID under the extra the screen reads (a String
	 * testID, a long resourceID or planID; SeriesList reads none). Unknown ids start nothing and
	 * return false; id must not be null.
	 */
	public static boolean openScreen(final Context c, String id, String paramID)
	{
		// Only the four known ids keep this true; the default case leaves cls null, so no activity
		// starts.
		boolean handled = true;
		Class<?> cls = null;
		switch (id.toUpperCase(Locale.ROOT))
		{
			case "TESTS": cls = Tests.class; break;
			case "SERIES": cls = SeriesList.class; break;
			case "RESOURCES": cls = ResourceView.class; break;
			case "PLANS": cls = PlanView.class; break;
			default: handled = false;
		}
		
		if (cls != null)
		{
			Intent intent = new Intent(c, cls);
			if (cls == Tests.class) intent.putExtra("testID", paramID);
			// parseLong throws NumberFormatException unless paramID is a decimal long, so "12"
			// becomes 12L.
			if (cls == ResourceView.class) intent.putExtra("resourceID", Long.parseLong(paramID));
			if (cls == PlanView.class) intent.putExtra("planID", Long.parseLong(paramID));
			
			c.startActivity(intent);
		}
		
		return handled;
	}
	
	public final Drawable loadLogo()
	{
		// Starts empty, so a missing row or a swallowed lookup failure falls through to the
		// bundled asset.
		byte[] bytes = new byte[] {};
		
		try
		{
			AppConfig logo = findConfig("AppLogoImageBLOB");
			if (logo != null)
			{
				bytes = logo.blob;
			}
		} catch (Exception e)
		{}
		
		Drawable d = null;
		// A row with a null or one-byte ItemBLOB also takes the asset path.
		if (bytes != null && bytes.length > 1)
		{
			d = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		}
		else
		{
			try
			{
				// try-with-resources closes the asset stream, and an IOException leaves d null,
				// which is returned.
				try (InputStream in = context.getAssets().open("images/logo.png"))
				{
					d = Drawable.createFromStream(in, null);
				}
			}
			catch (IOException e){}
		}
		
		return d;
	}
	
	public final AppConfig findConfig(String key)
	{
		DatabaseHelper handler = new DatabaseHelper(context);
		
		SQLiteDatabase db = null;
		
		// If opening throws SQLException, db stays null; the query below then throws, the broad
		// catch swallows it, and the method returns null.
		try {
			handler.openDatabase();
			handler.close();
			db = handler.getReadableDatabase();
		} catch(SQLException ignored){}
		
		// Execute query
		List<AppConfig> retList = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			// Reads the whole table so the key can be matched in Java without regard to case.
			cursor = db.rawQuery("SELECT * FROM config_app", null);
			
			if (cursor.moveToFirst())
			{
				do {
					AppConfig thingy = new AppConfig();
					
					thingy.key = cursor.getString(cursor.getColumnIndex("Item"));
					thingy.value = cursor.getString(cursor.getColumnIndex("ItemValue"));
					thingy.blob = cursor.getBlob(cursor.getColumnIndex("ItemBLOB"));
					cursor.getString(cursor.getColumnIndex("DateAdded"));
					
					retList.add(thingy);
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
		
		}
		finally
		{
			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// All done
		handler.close();
		
		// If two rows differ only in case, the first row the cursor returned wins; no match
		// returns null.
		for (AppConfig value : retList)
		{
			if (value.key.equalsIgnoreCase(key))
			{
				return value;
			}
		}
		
		return null;
	}
	
	public final void saveApiKey(String new_api_key)
	{
		// Save key to app config db table
		AppConfig value = new AppConfig(context);
		// The key is fixed, so only an empty new_api_key takes the do-nothing branch:
		// saveApiKey("") writes nothing.
		value.key = "AppAPIKey";
		value.value = new_api_key;
		value.blob = null;
		
		DatabaseHelper helper = new DatabaseHelper(context);
		
		SQLiteDatabase db = null;
		
		try {
			helper.openDatabase();
			helper.close();
			db = helper.getReadableDatabase();
		} catch(SQLException ignored){}
		
		// Check necessary items
		if (value.key.equalsIgnoreCase("") ||
				(value.value.equalsIgnoreCase("") && value.blob == null))
		{
			// Do nothing
		}
		else // Add/Update table
		{
			// Get data from object
			ContentValues content = new ContentValues();
			content.put("ItemValue", value.value);
			content.put("ItemBLOB", value.blob);
			// Every save sets ItemBLOB to null and stamps DateUpdated.
			content.put("DateUpdated", DateUtils.currentDateTime());
			
			// Will query database
			Cursor cursor = null;
			boolean create_new = true;
			
			// Quick-but-messy outside insert trick
			cursor = db.rawQuery("SELECT COUNT(*) FROM config_app WHERE Item = '" + value.key.replaceAll("\\'", "''") + "'", null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			// A count of 0 inserts a row with Item and DateAdded; otherwise the matching rows are
			// updated and keep their DateAdded.
			create_new = count == 0;
			cursor.close();
			
			// See if we have it already
			if (create_new)
			{
				content.put("Item", value.key);
				content.put("DateAdded", DateUtils.currentDateTime());
				
				db.insert("config_app", null, content);
			}
			else
			{
				db.update("config_app", content, "Item = '" + value.key.replaceAll("\\'", "''") + "'", null);
			}
		}
		
		// All done
		helper.close();
	}
	
	/**
	 * One entry per file under the app's external files dir, e.g. {"Path":".../a.zip","Size":1024}.
	 */
	public final JSONArray getStorageDiagnostics() throws JSONException
	{
		JSONArray files = new JSONArray();
		// Serves as a breadth-first queue: subfolders are appended while the index loop runs, so
		// nested folders are visited without recursion.
		ArrayList<File> folders = new ArrayList<>();
		File root = context.getExternalFilesDir(null);
		// No external files dir gives an empty array.
		if (root != null) folders.add(root);
		for (int i = 0; i < folders.size(); i++)
		{
			File[] list = folders.get(i).listFiles();
			// listFiles returns null for unreadable entries; those are skipped.
			if (list == null) continue;
			for (File file : list)
			{
				if (file.isDirectory()) folders.add(file);
				else files.put(new JSONObject().put("Path", file.getAbsolutePath()).put("Size", file.length()));
			}
		}
		return files;
	}
	
	public final JSONArray getTopicTree()
	{
		JSONArray val = new JSONArray();
		
		// Looks first for a top-level external storage folder with this resource name, and then
		// for the same name under the app's external files dir.
		String fldName = context.getString(R.string.general_topics);
		File topicFolderWrapper = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fldName);
		if (!topicFolderWrapper.exists())
		{
			// Try other folder
			topicFolderWrapper = new File(context.getExternalFilesDir(null) + File.separator + fldName + File.separator);
		}
		
		// Grab topics
		TopicNode topicWrapper = null;
		if (topicFolderWrapper.exists())
		{
			topicWrapper = new TopicNode(topicFolderWrapper);
		}
		
		// If neither folder exists, the result is an empty array.
		if (topicWrapper == null) return val;
		
		// Top-level children always get the " > " suffix, with no isFolder check.
		for (TopicNode topic : topicWrapper.getChildren())
		{
			val.put(topic.getName() + " > ");
			addTopicsToArray(val, topic);
		}
		
		return val;
	}
	
	/**
	 * Pre-order walk: a folder with subfolder B holding file c, plus file d, appends "B > ", "c",
	 * "d", so nesting shows only through order.
	 */
	public static void addTopicsToArray(JSONArray topicArray, TopicNode topic)
	{
		for (TopicNode sub : topic.getChildren())
		{
			if (sub.isFolder())
			{
				topicArray.put(sub.getName() + " > ");
				addTopicsToArray(topicArray, sub);
			}
			else
			{
				topicArray.put(sub.getName());
			}
		}
	}
}
