package app.model;

import java.util.ArrayList;

import app.shared.BibleReader;

public final class Book {
    public String abbreviation;
    public String name;
    public boolean isOldTestament;
    public int chapterCount; // Chapter count in this book

    public ArrayList chapters;

    public String longName;

    public String shortName;

    public String fullName;
    public int bookIndex; // Index of the book

    public int order;

    public int groupId;

    /**
     * @param name Name of book.
     * @param chapterCount Number of chapters in book.
     * @param isOldTestament True if old testament, else false.
     * @param bookIndex Index of book.
     */
    public Book(String name, int chapterCount, boolean isOldTestament, int bookIndex, int groupId, int order,
    String shortName, String longName, String fullName, String testamentInitial) {
        this.abbreviation = BibleReader.padRefPart(testamentInitial, "BOOK");
        this.name = name;
        this.isOldTestament = isOldTestament;
        this.chapterCount = chapterCount;
        this.chapters = new ArrayList<>();
        this.bookIndex = bookIndex;
        this.groupId = groupId;
        this.order = order;
        this.shortName = shortName;
        this.longName = longName;
        this.fullName = fullName;

        // Chapters are numbered 1 to chapterCount in list order; a count of zero or less leaves
        // the list empty.
        int chapterNumber = 0;

        for(int i = 0; i < this.chapterCount; i++) {
            chapterNumber++;
            Chapter chapter = new Chapter();
            chapter.chapterNumber = chapterNumber;
            chapter.getChapterKey();

            chapters.add(chapter);
        }

    }

    /**
     * Leaves every field at its default, so chapters is null and abbreviation is unset.
     */
    public Book () {

    }
}
