/*
 * Holds a chapter's number and verses, and builds its key with BibleReader.padRefPart under the
 * CHAPTER part.
 */
package app.model;

import java.util.ArrayList;

import app.shared.BibleReader;

public final class Chapter {
    public int chapterNumber; // Chapter number in book.

    public ArrayList verses;

    public String getChapterKey() {
        String baseChapterKey = Integer.toString(this.chapterNumber);
        return BibleReader.padRefPart(baseChapterKey, "CHAPTER");
    }
}
