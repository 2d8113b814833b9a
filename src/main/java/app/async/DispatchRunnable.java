package app.async;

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
import app.ui.BibleFragment;
import app.ui.BibleLoadTask;


/**
 * The kind selects one of four jobs: 0, 1, 2 or any other value. target, arg1 and arg2 are cast to
 * different types per kind, so callers must pass the matching objects.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public DispatchRunnable(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // Load the verse in each requested version, then update the UI.
                Object bibleDatabase = new BibleDatabase(((BibleFragment) target).activity, 0);
                ((BibleDatabase) bibleDatabase).open();

                // Get reference data used for query
                ArrayList<Passage> results = new ArrayList<>();
                // An empty reference or an empty version list falls back to a fixed default. Book,
                // chapter and verse are always taken from the reference, never from query rows.
                String reference = ((String) this.arg1).isEmpty() ? "01001001" : (String) this.arg1;
                String versionList = ((String) this.arg2).isEmpty() ? "kjv" : (String) this.arg2;
                String book = BibleReader.extractRefPart(reference, "BOOK");
                String chapter = BibleReader.extractRefPart(reference, "CHAPTER");
                String verse = BibleReader.extractRefPart(reference, "VERSE");
                String sqlStatement = "";
                ArrayList<String> queryArgs = new ArrayList<>();
                // The version list is comma-separated. Each version adds one SELECT joined by
                // UNION. Version names go into table names rather than bind parameters, and each
                // is checked with hasVersionTable before it is appended.
                String[] versions = versionList.split(",");
                // The query is skipped entirely when any requested version is missing.
                boolean versionsAvailable = true;
                for (String version : versions) {
                    if (!((BibleDatabase) bibleDatabase).isVersionDownloaded(version)) {
                        versionsAvailable = false;
                        break;
                    }
                    sqlStatement +=
                            "SELECT bible_versions.BibleVersionID, " +
                                    "bible_versions.Version as VersionName, " +
                                    "languages.Direction as VersionLanguageDirection, " +
                                    "bible_verses_" + version + ".VerseText " +
                                    "FROM " +
                                    "(" +
                                    "(" +
                                    "bible_verses_" + version + " " +
                                    "INNER JOIN " +
                                    "bible_versions " +
                                    "ON " +
                                    "bible_versions.BibleVersionID = bible_verses_" + version + ".BibleVersionID" +
                                    ")" +
                                    " INNER JOIN " +
                                    "languages " +
                                    "ON " +
                                    "languages.LanguageID = bible_versions.LanguageID" +
                                    ")" +
                                    " WHERE " +
                                    "VerseID = ?" +
                                    " UNION ";
                    // There is one "?" per SELECT, so the argument count always matches the number
                    // of SELECTs.
                    queryArgs.add(reference);
                }
                if (versionsAvailable) {
                    // This removes "UNION " from the final separator. split always returns at
                    // least one element, so the string is long enough here. Listing a version
                    // twice yields only one set of rows, because UNION drops identical rows.
                    sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 6);

                    Cursor cursor = null;
                    try
                    {
                        cursor = ((BibleDatabase) bibleDatabase).db.rawQuery(sqlStatement, queryArgs.toArray(new String[0]));
                        // Each row becomes one Passage holding a single verse. Any exception here,
                        // including a failed parseInt, is caught below, and results keeps the rows
                        // already read.
                        if (cursor.moveToFirst()) {
                            do {
                                // Version info
                                String v_id = cursor.getString(cursor.getColumnIndex("BibleVersionID"));
                                String version_name = cursor.getString(cursor.getColumnIndex("VersionName"));
                                String language_direction = cursor.getString(cursor.getColumnIndex("VersionLanguageDirection"));

                                // Verse info
                                String vt = cursor.getString(cursor.getColumnIndex("VerseText"));

                                // Get meta
                                AppSettings md = new AppSettings();
                                md.name = v_id;
                                md.path = version_name;
                                md.direction = language_direction;

                                // Get book
                                Book bk = new Book();
                                bk.abbreviation = BibleReader.padRefPart(book, "BOOK");

                                // Get chapter
                                Chapter ch = new Chapter();
                                ch.chapterNumber = Integer.parseInt(chapter);

                                // Get verse
                                Verse vs = new Verse();
                                vs.id = reference;
                                vs.number = Integer.parseInt(verse);
                                vs.text = vt;
                                vs.title = "";
                                vs.state = 0;

                                // Add verse to list
                                ArrayList<Verse> vp = new ArrayList<>();
                                vp.add(vs);

                                // Add verse structure to list of requested verses
                                Passage passageResult = new Passage(md, bk, ch, vp);
                                results.add(passageResult);
                            }
                            while (cursor.moveToNext());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (cursor != null) {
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
                }

                ((BibleFragment) target).history = results;
                ((BibleDatabase) bibleDatabase).close();
                // getActivity() is null once the fragment is detached. The results are still
                // stored, but no UI update is posted.
                Activity activity = ((BibleFragment) target).getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new BibleLoadTask((BibleFragment) target, 2));
                }
                break;
            }
        }
    }
}
