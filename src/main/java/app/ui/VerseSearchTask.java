/*
 * Searches the verse table of one downloaded bible version for a substring, one page at a time.
 * The version's language code is read first, because the query joins book names filtered by that
 * language. Each matching row becomes a one-verse passage in the fragment's highlights. A second
 * query then counts all matches, and a JsonResultTask with code 1 is posted on the UI thread. When
 * the version is not downloaded, the highlights are still replaced by an empty list and a count of
 * zero is posted.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;

import java.util.ArrayList;

import app.bible.db.BibleDatabase;
import app.model.AppSettings;
import app.model.Book;
import app.model.Chapter;
import app.model.Passage;
import app.model.Verse;
import app.shared.BibleReader;
import app.util.FileUtils;

/// <summary>
///   The runnable launched to search the Bible verses table of one bible version for a text.
///   Reads the language of that version, then runs the paged search and writes the results
///   into the fragment's highlights list, counts all matches, closes the database and
///   posts a JsonResultTask with the total count on the UI thread.
/// </summary>
public final class VerseSearchTask implements Runnable
{
	public final BibleFragment fragment;
	public final String bibleVersionId;
	public final String query;
	public final int page;
	public final int pageSize;

	public VerseSearchTask(BibleFragment fragment, String query, String bibleVersionId, int page, int pageSize)
	{ this.fragment = fragment; this.query = query;
		this.bibleVersionId = bibleVersionId; this.page = page; this.pageSize = pageSize;
	}

	@Override
	public void run()
	{ BibleDatabase database = new BibleDatabase(fragment.activity, 0); String bibleVersionId = this.bibleVersionId;
		// If the language lookup finds no row or throws, the search falls back to "en".
		database.open(); Cursor cursor = null; String query = null; String languageCode = "en";
		ArrayList<Passage> searchResults = new ArrayList<>();
		if (database.isVersionDownloaded(this.bibleVersionId))
		{ query = "SELECT languages.LanguageCode FROM (bible_versions INNER JOIN languages ON languages.LanguageID = bible_versions.LanguageID) WHERE BibleVersionID = ?";
			try
			{ cursor = database.db.rawQuery(query, new String[] { bibleVersionId });
				if (cursor.moveToFirst()) languageCode = cursor.getString(cursor.getColumnIndex("LanguageCode"));
				cursor.close();
			}
			catch (Exception exception)
			{ exception.printStackTrace(); }
			query = this.query; // text to search for...
			String limitString = "LIMIT " + this.pageSize;
			// For example, page 3 with a page size of 20 gives "LIMIT 40,20", which skips 40 rows.
			// Page 1 or lower gives "LIMIT 20".
			if (this.page > 1) // skip the earlier pages...
				limitString = "LIMIT " + (this.page - 1)*this.pageSize + "," + this.pageSize;
			String verseTable = quoteIdentifier("bible_verses_" + bibleVersionId);
			// Books are matched by padding BookIndex to two digits and comparing it with the first
			// two characters of VerseID; for example, 1 becomes '001', then '01'. The search text
			// is escaped and wrapped in % on both sides, while the language code is bound as a
			// parameter. GROUP BY keeps one row per verse.
			query = "SELECT VerseID, " + "VerseText" + ", Heading, NewParagraph, bible_books.Name as BookName FROM (" + verseTable
				+ " INNER JOIN bible_books ON substr('00'||bible_books.BookIndex, -2, 2) LIKE "
				+ "SUBSTR(" + verseTable + ".VerseID, 1, 2)) WHERE " + verseTable + ".VerseText LIKE '%" + FileUtils.escapeSql(query) + "%'"
				+ " AND bible_books.LanguageCode = ? GROUP BY " + verseTable + ".VerseID " + limitString;
			try
			{ cursor = database.db.rawQuery(query, new String[] { languageCode });
				// Book, chapter and verse numbers are parsed from the padded id. A
				// NumberFormatException is caught below and stops the loop, but the passages
				// already added are kept.
				if (cursor.moveToFirst()) do
				{ String VerseID = BibleReader.padRefPart(cursor.getString(cursor.getColumnIndex("VerseID")), "VERSEID"); int bookIndex = Integer.parseInt(BibleReader.extractRefPart(VerseID, "BOOK"));
					String bookName = cursor.getString(cursor.getColumnIndex("BookName")); int chapterNumber = Integer.parseInt(BibleReader.extractRefPart(VerseID, "CHAPTER"));
					int verseNumber = Integer.parseInt(BibleReader.extractRefPart(VerseID, "VERSE"));
					String text = cursor.getString(cursor.getColumnIndex("VerseText")); String heading = cursor.getString(cursor.getColumnIndex("Heading"));
					int currentState = cursor.getInt(cursor.getColumnIndex("NewParagraph"));
					// JsonResultTask emits this value as BibleVersionID.
					AppSettings settings = new AppSettings(); settings.name = this.bibleVersionId;
					Book book = new Book(); book.abbreviation = BibleReader.padRefPart(Integer.toString(bookIndex), "BOOK"); book.name = bookName;
					Chapter chapter = new Chapter(); chapter.chapterNumber = chapterNumber;
					Verse verse = new Verse(); verse.id = VerseID; verse.number = verseNumber;
					verse.text = text; verse.title = heading; verse.state = currentState;
					ArrayList<Verse> verses = new ArrayList<>(); verses.add(verse);
					Passage passage = new Passage(settings, book, chapter, verses); searchResults.add(passage);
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
		}
		// Assigned on every run, so older highlights are replaced even by an empty list.
		fragment.highlights = searchResults;
		long totalCount = 0; if (database.isVersionDownloaded(this.bibleVersionId))
		{ String verseTable = quoteIdentifier("bible_verses_" + bibleVersionId);
			// Uses the same filter as the page query but with no offset. The language is looked up
			// in a subquery by the bound version id, not taken from the languageCode read earlier.
			query = "SELECT COUNT(*) AS Total FROM (" + verseTable
			+ " INNER JOIN bible_books ON substr('00'||bible_books.BookIndex, -2, 2) LIKE "
			+ "SUBSTR(" + verseTable + ".VerseID, 1, 2)) WHERE " + verseTable + ".VerseText LIKE '%" + FileUtils.escapeSql(this.query) + "%'"
			+ " AND bible_books.LanguageCode = (SELECT languages.LanguageCode FROM (bible_versions INNER JOIN languages ON languages.LanguageID = bible_versions.LanguageID) WHERE BibleVersionID = ?) LIMIT 1";
			try
			{ cursor = database.db.rawQuery(query, new String[] { bibleVersionId });
				if (cursor.moveToFirst()) totalCount = cursor.getLong(cursor.getColumnIndex("Total"));
				cursor.close();
			}
			catch (Exception exception)
			{ exception.printStackTrace(); }
		}
		database.close(); Activity nextActivity = this.fragment.getActivity();
		// Posted only while the fragment is attached to an activity. Code 1 selects the verse
		// branch of JsonResultTask.
		if (nextActivity != null) nextActivity.runOnUiThread(new JsonResultTask(this.fragment, totalCount, 1));
	}

	/**
	 * Doubles any embedded double quote and wraps the name in double quotes. For example, ab"c
	 * becomes "ab""c".
	 */
	private static String quoteIdentifier(String name)
	{ return "\"" + name.replace("\"", "\"\"") + "\""; }
}
