/*
 * Resolves Bible references to versions, books, chapters and verses, and loads the daily reading
 * from the local Bible database. References are 8-digit codes with a 2-digit book, 3-digit chapter
 * and 3-digit verse, or text such as "1 John 3:16". Reader state lives in untyped public fields:
 * books holds the version list, and the current version, book, chapter and verse mark a position.
 * A reader must be built with mode 2 so that books is loaded, and initChapters must run before
 * parseReference, setPosition or formatReference, because those read the current fields and each
 * book's placeholder chapters.
 */
package app.shared;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.bible.db.BibleDatabase;
import app.model.AppSettings;
import app.model.Book;
import app.model.Chapter;
import app.model.Passage;
import app.model.Verse;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

public final class BibleReader {

    public Object books;
    public Object context;
    public Object currentBook;
    public Object currentChapter;
    public Object currentVerse;
    public Object currentVersion;
    public Object verses;

    /**
     * Moves an 8-digit reference to verse 1 of its chapter, e.g. "01002005" becomes "01002001";
     * input of any other length comes back unchanged.
     */
    public static String toChapterStart(String bbbccc) {
        if (bbbccc.length() != 8) {
            return bbbccc;
        }
        return bbbccc.substring(0, 5) + "001";
    }

    /**
     * Zero-pads a numeric reference part by name: 3 digits for VERSE or CHAPTER, 2 for BOOK, and 8
     * for any other name, e.g. padRefPart("1001001", "VERSEID") gives "01001001". Integer.parseInt
     * throws on non-numeric input, and the exception is not caught here.
     */
    public static String padRefPart(String value, String part) {
        int width;
        String upper = part.toUpperCase();
        switch (upper) {
            case "VERSE":
            case "CHAPTER":
                width = 3;
                break;
            case "BOOK":
                width = 2;
                break;
            default:
                width = 8;
                break;
        }
        return String.format(Locale.ENGLISH, "%0" + width + "d", Integer.parseInt(value));
    }

    /**
     * Reads one fixed-width field of an 8-digit reference: BOOK is characters 0-1, CHAPTER 2-4 and
     * VERSE 5-7, so "43003016" gives "43", "003" and "016". An unknown part name, or a string too
     * short for substring, yields "".
     */
    public static String extractRefPart(String bbbccc, String part) {
        try {
            String upper = part.toUpperCase();
            byte hashCode = -1;
            // The hash switch only narrows the choice; equals confirms the name, so a different
            // string with the same hash keeps the code at -1 and returns "".
            switch (upper.hashCode()) {
                case 2044649:
                    if (!upper.equals("BOOK")) {
                        break;
                    } else {
                        hashCode = 0;
                        break;
                    }
                case 81559829:
                    if (!upper.equals("VERSE")) {
                        break;
                    } else {
                        hashCode = 1;
                        break;
                    }
                case 1456998445:
                    if (!upper.equals("CHAPTER")) {
                        break;
                    } else {
                        hashCode = 2;
                        break;
                    }
            }
            if (hashCode == 0) {
                return bbbccc.substring(0, 2);
            }
            if (hashCode == 1) {
                return bbbccc.substring(5, 8);
            }
            if (hashCode != 2) {
                return "";
            }
            return bbbccc.substring(2, 5);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a mode-2 reader and fills it with the day's passage and verse texts. The database is
     * opened here and closed just before returning.
     */
    public static BibleReader loadDailyReading(Context context) {
        BibleReader bibleReader = new BibleReader(context, 2);
        bibleReader.initChapters();

        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_bible_version", "");
        if (string.isEmpty()) {
            string = "kjv";
        }
        // Maps the calendar day to a 1-based row in bible_daily so that leap and common years
        // share rows.
        int i = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        BibleDatabase bibleDatabase = new BibleDatabase(context, 0);
        bibleDatabase.open();
        ArrayList<Verse> arrayList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // In a leap year, days after February 29 move back by one, so March 1 (day 61) uses row
        // 60, the same row as March 1 in a common year, and December 31 uses 365.
        if (calendar.getActualMaximum(Calendar.DAY_OF_YEAR) == 366 && i > 60) {
            i--;
        }
        // February 29 uses day 366
        if (calendar.get(Calendar.DAY_OF_MONTH) == 29 && calendar.get(Calendar.MONTH) == Calendar.FEBRUARY) {
            i = 366;
        }
        // The stored version falls back to kjv when the preference is empty or the version is not
        // downloaded.
        if (!bibleDatabase.isVersionDownloaded(string)) {
            string = "kjv";
        }
        String reference = "01001001";
        Cursor cursor = null;
        try {
            // OFFSET i-1 selects the i-th row in BibleDailyID order. An empty result makes
            // getString throw, and the catch leaves the default reference in place.
            cursor = bibleDatabase.db.rawQuery("SELECT VerseID FROM bible_daily ORDER BY BibleDailyID ASC LIMIT 1 OFFSET " + (i - 1), null);
            cursor.moveToFirst();
            reference = cursor.getString(0);
            cursor.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        if (reference == null || reference.isEmpty()) {
            reference = "01001001";
        }
        Passage parseReference = bibleReader.parseReference(reference);
        if (parseReference == null) {
            parseReference = bibleReader.parseReference("01001001");
        }
        // A version missing from books falls back to index 0 and the name kjv; the name is used
        // later to pick the verse table.
        int indexOfVersion = bibleReader.indexOfVersion(string);
        if (indexOfVersion == -1) {
            string = "kjv";
            indexOfVersion = 0;
        }
        AppSettings appSettings = (AppSettings) ((ArrayList) bibleReader.books).get(indexOfVersion);
        parseReference.settings = appSettings;
        bibleReader.currentVersion = appSettings;
        // currentVersion is now the selected version, so the parsed book is looked up again in it
        // by abbreviation. When it is missing there, the parsed book is kept.
        int indexOfBook = bibleReader.indexOfBook(parseReference.book.abbreviation);
        Book book = indexOfBook == -1 ? parseReference.book : (Book) appSettings.items.get(indexOfBook);
        bibleReader.currentBook = book;
        Chapter chapter = parseReference.chapter;
        bibleReader.currentChapter = chapter;
        ArrayList<Verse> arrayList2 = parseReference.verses;
        bibleReader.currentVerse = arrayList2.get(0);

        // Builds one OR test per verse ID; the substring below removes the trailing " OR " (4
        // characters), and LIMIT caps rows at the number of requested verses.
        String str3 = StringUtils.concat("SELECT * FROM bible_verses_", string, " WHERE 1 AND (");
        for (Verse verse : arrayList2) {
            str3 = new StringBuilder().append(str3).append("bible_verses_").append(string).append(".VerseID = '").append(verse.id).append("' OR ").toString();
        }
        try {
            cursor = bibleDatabase.db.rawQuery(str3.substring(0, str3.length() - 4) + ") LIMIT " + arrayList2.size(), null);
            if (cursor.moveToFirst()) {
                do {
                    // Each VerseID is padded to 8 digits before its verse field is read, so
                    // "1001001" becomes "01001001" and then verse 1.
                    int parseInt = Integer.parseInt(extractRefPart(padRefPart(cursor.getString(cursor.getColumnIndex("VerseID")), "VERSEID"), "VERSE"));
                    String string2 = cursor.getString(cursor.getColumnIndex("VerseText"));
                    Verse verse2 = new Verse();
                    verse2.number = parseInt;
                    verse2.text = string2;
                    arrayList.add(verse2);
                } while (cursor.moveToNext());
            }
            // verses is set only when the query succeeds; on failure it keeps its previous value,
            // which is null for a fresh reader.
            bibleReader.verses = arrayList;
        } catch (Exception e3) {
            e3.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
        bibleDatabase.close();
        return bibleReader;
    }

    public BibleReader() {
    }

    /**
     * Only mode 2 stores the context and loads versions; any other value leaves every field null.
     */
    public BibleReader(Context fragment, int i) {
        switch (i) {
            case 2:
                this.context = fragment;
                loadBooks();
                break;
        }
    }

    /**
     * Replaces books with a new list of the versions from the database. The database is closed
     * once the list is read.
     */
    public void loadBooks() {
        this.books = new ArrayList<>();
        BibleDatabase bibleDatabase = new BibleDatabase((Context) this.context, 0);
        bibleDatabase.open();
        ArrayList<AppSettings> versions = bibleDatabase.getVersions();
        bibleDatabase.close();
        Iterator<AppSettings> it = versions.iterator();
        while (it.hasNext()) {
            AppSettings next = it.next();
            ((ArrayList<AppSettings>) this.books).add(next);
        }
    }

    /**
     * Requires a loaded, non-empty books list that includes a version named kjv, since
     * indexOfVersion returns -1 otherwise. Each book of that version gets chapterCount placeholder
     * chapters numbered from 1, and each chapter holds a single verse 1 with an empty id. The
     * position is then set to the first book, chapter and verse.
     */
    public void initChapters() {
        if (((ArrayList) this.books).isEmpty()) {
            loadBooks();
        }
        // Stops when the database returned no versions, leaving the current fields unset.
        if (((ArrayList) this.books).isEmpty()) {
            return;
        }
        AppSettings appSettings = (AppSettings) ((ArrayList) this.books).get(indexOfVersion("kjv"));
        this.currentVersion = appSettings;
        this.currentBook = (Book) appSettings.items.get(0);
        Iterator<Book> it = ((AppSettings) this.currentVersion).items.iterator();
        while (it.hasNext()) {
            Book next = it.next();
            next.chapters = new ArrayList<>();
            for (int i = 0; i < next.chapterCount; i++) {
                Chapter chapter = new Chapter();
                int i2 = i + 1;
                chapter.chapterNumber = i2;
                Verse verse = new Verse();
                verse.number = 1;
                verse.id = "";
                chapter.verses = new ArrayList<>();
                chapter.verses.add(verse);
                next.chapters.add(chapter);
            }
        }
        Book book = (Book) this.currentBook;
        this.currentChapter = (Chapter) book.chapters.get(0);
        this.currentVerse = (Verse) ((Chapter) this.currentChapter).verses.get(0);
    }

    /**
     * Returns the position of the first book in the current version whose abbreviation matches
     * case-insensitively, or -1.
     */
    public int indexOfBook(String str) {
        for (int i = 0; i < ((AppSettings) this.currentVersion).items.size(); i++) {
            if (((Book) ((AppSettings) this.currentVersion).items.get(i)).abbreviation.equalsIgnoreCase(str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins the current book name with chapter and verse, e.g. a book named John at chapter 3,
     * verse 16 gives "John 3:16".
     */
    public String formatReference() {
        Book book = (Book) this.currentBook;
        Verse verse = (Verse) this.currentVerse;
        return book.name + " " + ((Chapter) this.currentChapter).chapterNumber + ":" + verse.number;
    }

    /**
     * Turns a numeric code or free text into a Passage in the current version; returns null when
     * the text cannot be read.
     */
    public Passage parseReference(String str) {
        String str3;
        if (str == null) {
            str = "01001001";
        }
        if (TextUtils.isDigitsOnly(str)) {
            // A 7-digit code is taken as a book number under 10 without its leading zero, so
            // "1001001" becomes "01001001".
            if (str.length() == 7) {
                str = "0" + str;
            }
            Passage passage = null;
            if (str.length() == 8) {
                int parseInt = Integer.parseInt(extractRefPart(str, "BOOK"));
                int parseInt2 = Integer.parseInt(extractRefPart(str, "CHAPTER"));
                int parseInt3 = Integer.parseInt(extractRefPart(str, "VERSE"));
                AppSettings appSettings = (AppSettings) this.currentVersion;
                // Book and chapter numbers are 1-based, so code 43003016 reads book index 42 and
                // chapter index 2; numbers outside the lists throw.
                Book book = (Book) appSettings.items.get(parseInt - 1);
                Chapter chapter = (Chapter) book.chapters.get(parseInt2 - 1);
                Verse verse = new Verse(parseInt3);
                verse.buildReference(book, chapter);
                ArrayList arrayList = new ArrayList();
                arrayList.add(verse);
                passage = new Passage(appSettings, book, chapter, arrayList);
            }
            // A digits-only string of any other length resolves to verse 1 of the first chapter of
            // the first book.
            if (passage == null) {
                AppSettings appSettings2 = (AppSettings) this.currentVersion;
                Book book2 = (Book) appSettings2.items.get(0);
                Chapter chapter2 = (Chapter) book2.chapters.get(0);
                Verse verse2 = new Verse(1);
                verse2.buildReference(book2, chapter2);
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(verse2);
                passage = new Passage(appSettings2, book2, chapter2, arrayList2);
            }
            return passage;
        }
        ArrayList arrayList3 = new ArrayList();
        String trim = str.trim();
        if (trim.isEmpty()) {
            return null;
        }
        String[] split = trim.split(" ");
        String str2 = split[0];
        // A numeric first word joins the next word as the book name, so "1 John 3:16" gives book
        // "1 John" and "3:16"; otherwise the second word holds the chapter and verse.
        if (split.length > 1) {
            if (!TextUtils.isDigitsOnly(str2)) {
                str3 = split[1];
            } else {
                str2 = str2 + " " + split[1];
                str3 = split.length > 2 ? split[2] : "";
            }
        } else {
            str3 = "";
        }
        // "Song of Songs 2:1" first splits as book "Song" and chapter text "of"; this step takes
        // the chapter from the fourth word and sets the full book name.
        if (split.length >= 3 && str2.equalsIgnoreCase("song")) {
            str3 = split.length > 3 ? split[3] : "";
            str2 = "Song of Songs";
        }
        int i = 0;
        boolean z = false;
        int i2 = 0;
        String str4 = "";
        if (!str3.isEmpty()) {
            // "3:16" gives chapter 3 and verse text "16"; a non-numeric chapter returns null.
            String[] split2 = str3.split(":");
            try {
                i2 = Integer.parseInt(split2[0]);
            } catch (Exception unused) {
                return null;
            }
            if (split2.length > 1) {
                str4 = split2[1];
            }
            z = true;
        }
        // A fresh reader loads the version list again. It never runs initChapters, so its
        // currentBook is null, and an unmatched book name returns null below.
        BibleReader bibleReader = new BibleReader((Context) this.context, 2);
        Book book3 = null;
        Iterator it = ((ArrayList) bibleReader.books).iterator();
        while (it.hasNext()) {
            AppSettings appSettings3 = (AppSettings) it.next();
            ArrayList arrayList4 = new ArrayList();
            arrayList4.add((Verse) this.currentVerse);
            book3 = null;
            Iterator<Book> it2 = appSettings3.items.iterator();
            // first book whose comma-separated names match the requested book
            search:
            while (it2.hasNext()) {
                Book candidate = it2.next();
                for (String str5 : candidate.shortName.split(",")) {
                    if (str2.replace(".", "").trim().equalsIgnoreCase(str5)) {
                        book3 = candidate;
                        break search;
                    }
                }
            }
            if (book3 != null) {
                break;
            }
        }
        if (book3 == null) {
            book3 = (Book) bibleReader.currentBook;
        }
        if (book3 == null) {
            return null;
        }
        if (z) {
            if (i2 <= 0) {
                return null;
            }
            // In a single-chapter book the number is read as a verse, so "Jude 5" becomes chapter
            // 1, verse 5. A chapter beyond the book's chapters falls back to 1.
            if (book3.chapterCount == 1 && i2 > 1) {
                str4 = "" + i2;
                i2 = 1;
            }
            if (book3.chapters.size() < i2) {
                i2 = 1;
            }
            i = i2 - 1;
        }
        Chapter chapter3 = (Chapter) book3.chapters.get(i);
        if (!str4.isEmpty()) {
            // Unicode dash characters become '-' and semicolons are removed. Characters 44 and 45
            // are ',' and '-'.
            String replaceAll = str4.replaceAll("\\p{Pd}", "-").replaceAll(";", "");
            if (replaceAll.indexOf(44) > -1) {
                // Splitting and rejoining drops trailing commas, so "1,2," becomes "1,2".
                String[] split3 = replaceAll.split(",");
                String str6 = "";
                for (int i3 = 0; i3 < split3.length; i3++) {
                    str6 = new StringBuilder(str6).append(split3[i3].toString()).append(",").toString();
                }
                replaceAll = str6.substring(0, str6.length() - 1);
            }
            if (replaceAll.indexOf(45) > -1) {
                // A range uses its first and last pieces: "16-18" becomes "16,17,18". A reversed
                // range returns null, the start is raised to 1 and the end is capped at 176.
                String[] split4 = replaceAll.split("-");
                try {
                    int parseInt4 = Integer.parseInt(split4[0]);
                    int parseInt5 = Integer.parseInt(split4[split4.length - 1]);
                    if (parseInt5 < parseInt4) {
                        return null;
                    }
                    if (parseInt4 < 1) {
                        parseInt4 = 1;
                    }
                    if (parseInt5 > 176) {
                        parseInt5 = 176;
                    }
                    String str7 = "";
                    while (parseInt4 <= parseInt5) {
                        str7 = str7 + parseInt4 + ",";
                        parseInt4++;
                    }
                    replaceAll = str7.substring(0, str7.length() - 1);
                } catch (Exception unused2) {
                    return null;
                }
            }
            try {
                String[] split5 = replaceAll.split(",");
                for (String str8 : split5) {
                    // Characters other than digits and dots are removed before parsing, so "16a"
                    // reads as 16; a piece that is still not a number returns null.
                    Verse verse3 = new Verse(Integer.parseInt(str8.replaceAll("[^0-9.]", "")));
                    verse3.buildReference(book3, chapter3);
                    arrayList3.add(verse3);
                }
                // The split yields no pieces only when the verse text has nothing but commas; the
                // current verse is then used.
                if (split5.length == 0) {
                    Verse verse4 = (Verse) this.currentVerse;
                    verse4.buildReference(book3, chapter3);
                    arrayList3.add(verse4);
                }
            } catch (Exception unused3) {
                return null;
            }
        } else {
            Verse verse5;
            try {
                // With no verse given, the chapter's first verse is used, or a new verse 1 if that
                // lookup fails.
                verse5 = (Verse) chapter3.verses.get(0);
            } catch (Exception unused4) {
                verse5 = new Verse(1);
            }
            verse5.buildReference(book3, chapter3);
            arrayList3.add(verse5);
        }
        // The passage always takes the current version, even when the book matched in a different
        // version.
        return new Passage((AppSettings) this.currentVersion, book3, chapter3, arrayList3);
    }

    /**
     * Case-insensitive match on version name; returns -1 when none matches.
     */
    public int indexOfVersion(String str) {
        for (int i = 0; i < ((ArrayList) this.books).size(); i++) {
            if (((AppSettings) ((ArrayList) this.books).get(i)).name.equalsIgnoreCase(str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires a version that exists in books and a chapter of at least 1. An empty book name
     * selects the first book, and a chapter past the end falls back to chapter 1.
     */
    public void setPosition(String version, String book, int chapter) {
    int versionIndex = indexOfVersion(version);
    AppSettings appSettings = (AppSettings) ((ArrayList) this.books).get(versionIndex);
    this.currentVersion = appSettings;

    int bookIndex = book.equals("") ? 0 : indexOfBook(book);
    Book currentBookItem = (Book) appSettings.items.get(bookIndex);
    this.currentBook = currentBookItem;

    if (chapter > currentBookItem.chapters.size()) {
        chapter = 1;
    }
    Chapter currentChapterItem = (Chapter) currentBookItem.chapters.get(chapter - 1);
    this.currentChapter = currentChapterItem;
    ((Chapter) ((Book) this.currentBook).chapters.get(0)).chapterNumber = 1;
    this.currentVerse = (Verse) currentChapterItem.verses.get(0);
}


}
