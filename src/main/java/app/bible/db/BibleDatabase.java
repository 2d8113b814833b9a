/*
 * Reads and writes an SQLite database of Bible versions, books, verses and sermon backups through
 * one shared db handle. A caller constructs the object, calls open() to fill db from the helper,
 * and only then uses the query methods. getVersions builds one settings object per version and
 * fills each with that language's books from getBooks. loadVerses finds a chapter in a
 * BibleReader's loaded versions, fills its verses from the version's own verse table, then moves
 * the reader's position. Verse IDs are numbers whose eight-digit zero-padded text holds the book
 * in digits 1-2 and the chapter in digits 3-5.
 */
package app.bible.db;

import app.commentary.AppUtils;
import app.model.AppSettings;
import app.model.Book;
import app.model.Chapter;
import app.model.Verse;
import app.shared.BibleReader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public final class BibleDatabase {
    /**
     * Set once in the constructor; open() and close() both go through it.
     */
    public final DatabaseHelper helper;
    /**
     * Stays null until open() succeeds, so methods that do not catch exceptions fail with a
     * NullPointerException if called before then.
     */
    public SQLiteDatabase db;

    /**
     * Returns true only when the per-version verse table exists and the version's DownloadedVerses
     * is at least its TotalVerses, e.g. 31102 of 31102 gives true and 31000 of 31102 gives false.
     */
    public boolean isVersionDownloaded(String versionID) {
        if (this.db == null) return false;
        long total = 0;
        long downloaded = 0;
        // The table name can be bound as a parameter here because it is compared as a value
        // against sqlite_master.name, not used as an identifier.
        Cursor cursor = this.db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {"bible_verses_" + versionID});
        cursor.moveToFirst();
        int tables = cursor.getInt(0);
        cursor.close();
        if (tables == 0) return false;
        cursor = db.rawQuery("SELECT TotalVerses, DownloadedVerses FROM bible_versions WHERE BibleVersionID = ?", new String[] {versionID});
        cursor.moveToFirst();
        total = cursor.getInt(0);
        downloaded = cursor.getInt(1);
        cursor.close();
        return downloaded >= total;
    }


    /**
     * Counts rows for a whole book and chapter, so it is true when the chapter has any verse.
     * bookID must be two digits and chapterID three, since they are compared as text. Any
     * exception, such as a missing table or a null db, is printed and gives false.
     */
    public boolean hasVerse(String versionID, String bookID, String chapterID ) {
        int count = 0;
        try {
        // VerseID is zero-padded to 8 digits: book at 1-2, chapter at 3-5
        String query = "SELECT COUNT(*) FROM bible_verses_" + versionID;
        // Prefixing eight zeros and keeping the last eight characters pads short IDs. For VerseID
        // 1001001 the joined text has length 15, the substring starts at 8 and yields "01001001",
        // so the book is "01" and the chapter is "001".
        query += " WHERE substr(substr('00000000'||VerseID, length('00000000'||VerseID)-7, 8),1,2) = ?";
        query += " AND substr(substr('00000000'||VerseID, length('00000000'||VerseID)-7, 8),3,3) = ? ";

        Cursor cursor = this.db.rawQuery(query, new String[] {bookID, chapterID});

        cursor.moveToFirst();
        count = cursor.getInt(0);

        cursor.close();
        } catch (Exception e) { e.printStackTrace();}

        return count > 0;
    }




    /**
     * Closes through the helper only; the db field keeps its old reference.
     */
    public void close() {
        this.helper.close();
    }


    /**
     * Copies the current user_sermons row into a backup unless an identical backup already exists,
     * then keeps only the ten newest backups for that sermon.
     */
    public void saveSermonBackup(long id, String title, String content, String bible, String keywords) {
        // The duplicate check compares the passed values after AppUtils.toDbValue, while the
        // insert below copies the row as stored in user_sermons.
        SQLiteStatement stmt = this.db.compileStatement("SELECT UserSermonBackupID FROM user_sermons_backups WHERE UserSermonID = ? AND Title = ? AND Content = ? AND Meta = ? AND Tags = ?");
        stmt.bindLong(1, id);
        stmt.bindString(2, AppUtils.toDbValue(title));
        stmt.bindString(3, AppUtils.toDbValue(content));
        stmt.bindString(4, AppUtils.toDbValue(bible));
        stmt.bindString(5, AppUtils.toDbValue(keywords));
        long res = 0;

        // simpleQueryForLong throws when no row matches. The exception is swallowed and res stays
        // 0, which is what triggers the insert.
        try { res = stmt.simpleQueryForLong(); } catch (Exception ex) {
        } finally {
            stmt.close();
        }

        if (res == 0) {
            String query = "INSERT INTO user_sermons_backups";
            // The insert is positional: NULL lets SQLite assign the backup id, and the three
            // timestamps and trailing 0 fill the remaining columns. The table's column order must
            // match.
            query += " SELECT NULL, UserSermonID, Title, Content, Meta, Tags, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0";
            query += " FROM user_sermons WHERE UserSermonID = " + id;
            this.db.execSQL(query);
        }

        // delete surplus backups
        String query = " FROM user_sermons_backups WHERE user_sermons_backups.UserSermonID = " + id;
        query += " AND UserSermonBackupID NOT IN (SELECT UserSermonBackupID FROM";
        query += " user_sermons_backups WHERE UserSermonID = " + id + " ORDER BY DateAdded DESC, Inserted DESC LIMIT 10 );";

        // This must run before the DELETE, because afterwards the surplus rows would be gone and
        // nothing would be recorded.
        String statement = "INSERT INTO user_deletes";
        statement += " SELECT null, UserSermonBackupID, 'user_sermons_backups', CURRENT_TIMESTAMP, 0";
        statement += query;
        this.db.execSQL(statement);

        query = "DELETE" + query;
        this.db.execSQL(query);

    }

    /**
     * An empty lang returns books of every language. A null lang throws from isEmpty before the
     * try. Rows are ordered by LanguageCode, then BookIndex.
     */
    public ArrayList<Book> getBooks(String lang) {
        ArrayList<Book> books = new ArrayList<Book>();

        String query = "SELECT bible_books.* FROM bible_books ";
        String[] args = null;
        if (!lang.isEmpty()) {
            query = "SELECT bible_books.* FROM bible_books WHERE bible_books.LanguageCode = ? ";
            args = new String[] {lang};
        }
        query += "ORDER BY LanguageCode, BookIndex";
        Cursor cursor = null;
        try {
              cursor = this.db.rawQuery(query, args);
            if (cursor.moveToFirst()) {

                do {

                    cursor.getString(cursor.getColumnIndex("BibleBookID"));
                    int bookGroup = cursor.getInt(cursor.getColumnIndex("BookIndex"));
                    String bookName = cursor.getString(cursor.getColumnIndex("Name"));
                    int bookChapters = cursor.getInt(cursor.getColumnIndex("TotalChapters"));
                    boolean isOT = cursor.getInt(cursor.getColumnIndex("OT")) != 0;
                    int from = cursor.getInt(cursor.getColumnIndex("CircaFrom"));
                    int to = cursor.getInt(cursor.getColumnIndex("CircaTo"));
                    String alias = cursor.getString(cursor.getColumnIndex("Aliases"));
                    String genre = cursor.getString(cursor.getColumnIndex("Genre"));

                    Book book = new Book();
                    // The abbreviation is the padded BookIndex, which loadVerses compares with its
                    // book argument.
                    book.abbreviation = BibleReader.padRefPart(Integer.toString(bookGroup), "BOOK");
                    book.name = bookName;
                    book.order = bookGroup;
                    book.chapterCount = bookChapters;
                    book.isOldTestament = isOT;
                    // Columns are mapped by position, not by name: CircaFrom goes into bookIndex,
                    // CircaTo into groupId, Aliases into shortName, the lang argument into
                    // longName and Genre into fullName.
                    book.bookIndex = from;
                    book.groupId = to;
                    book.shortName = alias;
                    book.longName = lang;
                    book.fullName = genre;

                    books.add(book);


                } while (cursor.moveToNext());
            }


        } catch (Exception ex) {
            // On failure, the books read before the error are still returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return books;
    }




    /**
     * Empty book and chapter default to "01" and "001". A non-numeric chapter throws from parseInt
     * before the try. Chapter "003" selects list index 2.
     */
    public void loadVerses(BibleReader bibleReader, String versionCode, String book, String chapter) {
        int chapterid = 0;
        Chapter currentChapter = null;

        if (book.isEmpty()) book = "01";
        if (chapter.isEmpty()) chapter = "001";
        chapterid = Integer.parseInt(chapter);

        // The labeled break leaves both loops at the first version and book that match.
        search:
        for (AppSettings version: (ArrayList<AppSettings>) bibleReader.books) {
            if (! version.name.equals(versionCode)) continue;
            for (Book existibook: (ArrayList<Book>) version.items) {
                if (existibook.abbreviation.equals(book)) {
                    currentChapter = (Chapter) existibook.chapters.get(chapterid - 1);
                    break search;
                }
            }
        }

        // If no version or book matched, the method returns without querying and without changing
        // the reader.
        if (currentChapter == null) return;
        // The list is replaced before the query, so a failed query leaves the chapter with an
        // empty verse list.
        currentChapter.verses = new ArrayList<Verse>();
        String query;
        // "WHERE 1" lets every condition start with AND. There is no ORDER BY, so verses arrive in
        // the order SQLite returns them.
        query = "SELECT VerseID, Heading, NewParagraph, VerseText FROM bible_verses_" + versionCode + " WHERE 1 ";
        query += "AND substr(substr('00000000'||VerseID, length('00000000'||VerseID)-7, 8),1,2) = ? ";
        query += "AND substr(substr('00000000'||VerseID, length('00000000'||VerseID)-7, 8),3,3) = ? ";

        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery(query, new String[] {book, chapter});
            if (cursor.moveToFirst()) {

                do {

                    String verse = BibleReader.padRefPart(cursor.getString(cursor.getColumnIndex("VerseID")), "VERSEID");
                    String verseText = cursor.getString(cursor.getColumnIndex("VerseText"));
                    String heading = cursor.getString(cursor.getColumnIndex("Heading"));
                    int newParagraph = cursor.getInt(cursor.getColumnIndex("NewParagraph"));
                    // The verse number comes from the padded ID. A parse failure aborts the loop,
                    // is caught, and leaves the verses read so far.
                    int verseNum = Integer.parseInt(BibleReader.extractRefPart(verse, "VERSE"));

                    Verse verseobj = new Verse();
                    verseobj.id = verse;
                    verseobj.number = verseNum;
                    verseobj.text = verseText;
                    verseobj.title = heading;
                    verseobj.state = newParagraph;

                    currentChapter.verses.add(verseobj);


                }
                while (cursor.moveToNext());
            }

            // The position uses the reader's current chapter number, not the chapter just loaded,
            // and falls back to 1 when the reader has none.
            Chapter readerChapter = (Chapter) bibleReader.currentChapter;
            chapterid = readerChapter != null ? readerChapter.chapterNumber : 1;
            bibleReader.setPosition(versionCode, book, chapterid);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }





    /**
     * The LEFT JOIN keeps versions that have no language row, and GROUP BY gives one row per
     * version. For each version getBooks runs its own query while this cursor is still open.
     */
    public ArrayList<AppSettings> getVersions() {
        String query = "";
        Cursor cursor = null;

        ArrayList<AppSettings> versionitems = new ArrayList<AppSettings>();

        try {
            query = "SELECT bible_versions.*, languages.Name as LanguageName, languages.LanguageCode, languages.Code as LanguageCodeFull, languages.Direction as LanguageDirection, languages.CountryCode ";
            query += "FROM (bible_versions ";
            query += "LEFT JOIN languages ON bible_versions.LanguageID = languages.LanguageID";
            query += ") ";
            query += "GROUP BY bible_versions.BibleVersionID ";
            query += "ORDER BY bible_versions.BibleVersionID";
            cursor = this.db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String version = cursor.getString(cursor.getColumnIndex("BibleVersionID"));
                    String versionName = cursor.getString(cursor.getColumnIndex("Version"));
                    String introduction = cursor.getString(cursor.getColumnIndex("Introduction"));
                    // Flags are true only when the stored value is exactly -1, the value
                    // markToDownload writes. A stored 1 reads as false.
                    boolean freeLicense = cursor.getLong(cursor.getColumnIndex("PublicDomain")) == -1;
                    boolean searchText = cursor.getLong(cursor.getColumnIndex("HasAudio")) == -1;
                    long totalVerses = cursor.getLong(cursor.getColumnIndex("TotalVerses"));
                    long downloadedVerses = cursor.getLong(cursor.getColumnIndex("DownloadedVerses"));
                    boolean mustDownload = cursor.getLong(cursor.getColumnIndex("MustDownload")) == -1;
                    boolean toDownload = cursor.getLong(cursor.getColumnIndex("ToDownload")) == -1;

                    cursor.getLong(cursor.getColumnIndex("LanguageID"));
                    cursor.getString(cursor.getColumnIndex("LanguageName"));
                    String language2 = cursor.getString(cursor.getColumnIndex("LanguageCode"));
                    String language3 = cursor.getString(cursor.getColumnIndex("LanguageCodeFull"));
                    String languageDir = cursor.getString(cursor.getColumnIndex("LanguageDirection"));
                    cursor.getString(cursor.getColumnIndex("CountryCode"));

                    AppSettings settings = new AppSettings();
                    settings.name = version;
                    settings.path = versionName;
                    settings.code = introduction;
                    settings.publicDomain = freeLicense;
                    settings.hasAudio = searchText;
                    settings.totalVerses = totalVerses;
                    settings.mustDownload = mustDownload;
                    settings.toDownload = toDownload;
                    settings.downloadedVerses = downloadedVerses;
                    settings.language = language2;
                    settings.locale = language3;
                    settings.direction = languageDir;


                    settings.items = new ArrayList<Book>();
                    String langcode = settings.language;
                    // A null language code leaves the book list empty. An empty code passes the
                    // check, and getBooks then returns books of every language.
                    if (langcode != null) {
                        ArrayList<Book> books = this.getBooks(langcode);
                        for (Book item: books) {
                            // Each version gets its own list, built from the constructor's fields
                            // in this order.
                            Book book = new Book(item.name, item.chapterCount, item.isOldTestament, item.bookIndex, item.groupId, item.order, item.shortName, item.longName, item.fullName, item.abbreviation);
                            settings.items.add(book);
                        }
                    }
                    versionitems.add(settings);


                }
                while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }


        return versionitems;

    }



    /**
     * Every mode value creates the same helper.
     */
    public BibleDatabase(Context context, int mode) {
        switch (mode) {
            case 1:
                this.helper = new DatabaseHelper(context);
                return;
            default:
                this.helper = new DatabaseHelper(context);
                return;
        }
    }

    /**
     * openDatabase runs first and the helper is closed before getReadableDatabase, so db is
     * whatever the helper hands out afterwards.
     */
    public void open() {
        try {
            this.helper.openDatabase();
            this.helper.close();
            this.db = this.helper.getReadableDatabase();
        }
        catch(SQLException ex) {
            // db is left unchanged on failure
        }
    }



    public void markToDownload(String versionCode, boolean toDownload) {
        if (versionCode.equalsIgnoreCase("")) return;
        int state = toDownload ? -1: 0;
        ContentValues contentvalues= new ContentValues();
        contentvalues.put("ToDownload", state);
        this.db.update("bible_versions", contentvalues, "BibleVersionID = ?", new String[] {versionCode});
    }


}
