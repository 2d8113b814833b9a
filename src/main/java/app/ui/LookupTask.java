package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.bible.db.DatabaseHelper;
import app.bible.db.BibleReaderFragment;
import app.model.ResourceEntry;
import app.shared.BibleReader;

/// <summary>
///   The runnable launched for a verse identifier. With case code zero it loads the related
///   entries for that identifier from the test repository into the fragment. Otherwise it
///   loads the cross references of the verse identifier's book and chapter from the bible
///   database into the fragment's notes list. Either way it then posts a BibleLoadTask
///   on the UI thread.
/// </summary>
public final class LookupTask implements Runnable
{
	public final BibleFragment fragment;
	public final int versionCode;
	public final String verseId;

	public LookupTask(BibleFragment fragment, String startVerseId, int versionCode)
	{ this.versionCode = versionCode; this.fragment = fragment; this.verseId = startVerseId; }

	@Override
	public final void run()
	{ switch (this.versionCode)
		{ case 0: // related entries...
				{ BibleReaderFragment repository = new BibleReaderFragment(fragment.activity, 0);
					repository.open();
					String chapterId = verseId;
					fragment.relatedStrongs = repository.findRelatedStrongs(chapterId); repository.close();
					Activity nextActivity = fragment.getActivity();
					if (nextActivity != null) nextActivity.runOnUiThread(new BibleLoadTask(fragment, 4));
					return;
				}
			default: // cross references...start verse id as key...
			{ DatabaseHelper mDbHelper = new DatabaseHelper(this.fragment.activity);
				SQLiteDatabase db = null;
				try
				{ mDbHelper.openDatabase(); mDbHelper.close(); db = mDbHelper.getReadableDatabase(); }
				catch (SQLException mSQLException)
				{ /* db stays null; the query below reports the failure */ }
				String query; Cursor cursor = null;
				ArrayList<ResourceEntry> entries = null; ResourceEntry entry = null;
				String StartVerseID = null;
				entries = new ArrayList<>();
				if (verseId == null) StartVerseID = "01001001";
				else StartVerseID = verseId;
				if (StartVerseID.length() != 8) StartVerseID = "01001001";
				query = "SELECT bible_cross_reference.* FROM bible_cross_reference WHERE substr(substr('00000000'||VerseID, length('00000000'||VerseID)-7, 8),1,2) = ?"
					+ " AND substr(substr('00000000'||VerseID, length('00000000'||VerseID)-7, 8),3,3) = ?"
					+ " ORDER BY bible_cross_reference.VerseID ASC, bible_cross_reference.Rank ASC";
				String[] queryArgs = { StartVerseID.substring(0, 2), StartVerseID.substring(2, 5) };
				try
				{ cursor = db.rawQuery(query, queryArgs);
					if (cursor.moveToFirst()) do
					{ String verseID = BibleReader.padRefPart(cursor.getString(cursor.getColumnIndex("VerseID")), "VERSEID");
						int rank = cursor.getInt(cursor.getColumnIndex("Rank"));
						String startVerseId = Long.toString(cursor.getLong(cursor.getColumnIndex("StartVerseID")));
						String endVerseId = Long.toString(cursor.getLong(cursor.getColumnIndex("EndVerseID")));
						entry = new ResourceEntry();
						entry.label = verseID; entry.position = rank;
						entry.value = startVerseId; entry.extra = endVerseId;
						entries.add(entry);
					} while (cursor.moveToNext());
				}
				catch (Exception exception)
				{ exception.printStackTrace(); }
				finally
				{ if (cursor != null)
					{ try { cursor.close(); }
						catch (Exception exception) { exception.printStackTrace(); }
					}
				}
				fragment.notes = entries; mDbHelper.close();
				Activity nextActivity = fragment.getActivity();
				if (nextActivity != null) nextActivity.runOnUiThread(new BibleLoadTask(fragment, 0));
			}
		}
	}
}
