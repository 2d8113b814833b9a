package app.ui;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.bible.db.DatabaseHelper;
import app.bible.db.LearningDatabase;
import app.commentary.CommentaryStore;
import app.model.CommentaryEntry;
import app.model.Publication;

/// <summary>
///   The runnable that runs a paged commentary search (case code 0) or dictionary
///   search (any other case code) against the bible database, with the parameters
///   passed into the constructor. Stores the found entries on the fragment, closes
///   the database and posts a JsonResultTask with the total count on the UI thread.
/// </summary>
public final class SearchQueryTask implements Runnable
{
	public final BibleFragment fragment;
	public final String query;
	public final int page;
	public final int pageSize;
	public final int caseCode;

	public SearchQueryTask(BibleFragment fragment, String query, int page, int pageSize, int caseCode)
	{ this.caseCode = caseCode; this.fragment = fragment; this.query = query; this.page = page; this.pageSize = pageSize; }

	@Override
	public void run()
	{ switch (caseCode)
		{ case 0: // commentary search...
		{ DatabaseHelper mDbHelper = new DatabaseHelper(this.fragment.activity);
			SQLiteDatabase db = null;
			try
			{ mDbHelper.openDatabase(); mDbHelper.close(); db = mDbHelper.getReadableDatabase(); }
			catch (SQLException mSQLException)
			{ /* db stays null; the queries below report the failure */ }
			ArrayList<CommentaryEntry> entries;
			String query; String chapterId; int page; int pageSize;
			chapterId = this.query; page = this.page; pageSize = this.pageSize;
			entries = new ArrayList<>();
			try
			{ query = CommentaryStore.buildCommentaryQuery
					(chapterId, page, pageSize, false);
				entries = CommentaryStore.readCommentaries(db.rawQuery(query, null)); }
			catch (Exception exception) { exception.printStackTrace(); }
			fragment.commentaries = entries;
			long totalCount = 0;
			try
			{ query = CommentaryStore.buildCommentaryQuery
					(chapterId, page, pageSize, true);
				totalCount = (int) DatabaseUtils.longForQuery(db, query, null); }
			catch (Exception exception) { exception.printStackTrace(); }
			mDbHelper.close(); Activity nextActivity = this.fragment.getActivity();
			if (nextActivity != null) nextActivity.runOnUiThread(new JsonResultTask(this.fragment, totalCount, 0));
			return;
		}
			default: // dictionary search...
			{ DatabaseHelper mDbHelper = new DatabaseHelper(this.fragment.activity);
				SQLiteDatabase db = null;
				try
				{ mDbHelper.openDatabase(); mDbHelper.close(); db = mDbHelper.getReadableDatabase(); }
				catch (SQLException mSQLException)
				{ /* db stays null; the queries below report the failure */ }
				ArrayList<Publication> entries;
				String query; String chapterId; int page; int pageSize;
				chapterId = this.query; page = this.page; pageSize = this.pageSize;
				entries = new ArrayList<>();
				try
				{ query = LearningDatabase.buildSearchQuery(false, chapterId, page, pageSize, false);
					entries = LearningDatabase.readSearchResults(db.rawQuery(query, null), false); }
				catch (Exception exception) { exception.printStackTrace(); }
				fragment.dictionaryEntries = entries;
				long totalCount = 0;
				try
				{ query = LearningDatabase.buildSearchQuery(false, chapterId, page, pageSize, true);
					totalCount = (int) DatabaseUtils.longForQuery(db, query, null); }
				catch (Exception exception) { exception.printStackTrace(); }
				mDbHelper.close(); Activity nextActivity = this.fragment.getActivity();
				if (nextActivity != null) nextActivity.runOnUiThread(new JsonResultTask(this.fragment, totalCount, 2));
			}
		}
	}
}
