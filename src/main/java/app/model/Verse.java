/*
 * Holds one verse's number, id, text, title and state, strips markup from verse text, and builds
 * the verse id from the book abbreviation, the chapter key and the padded verse number.
 */
package app.model;

import app.shared.BibleReader;

public final class Verse {

    public int number; // Verse number in chapter.
    public String id;
    public String text;
    public String title;
    public int state;

    public Verse() {
        this.state = 0;
    }

    public Verse(int verseNum) {
        this.state = 0;

        this.number = verseNum;
        this.text = "";

    }

    public Verse(int first, int second) {
    }

    /**
     * Turns a literal backslash-n into a space and deletes a literal backslash-r, removes whole S
     * and m elements with their content, then any remaining tag; since . does not match a line
     * break, an element spanning lines is not removed as a whole.
     */
    public static String stripMarkup(String str) {
        return str.replaceAll("\\\\n", " ").replaceAll("\\\\r", "").replaceAll("<S>(.*?)</S>", "").replaceAll("<m>(.*?)</m>", "").replaceAll("<[^>]*>", "");
    }

    public final void buildReference(Book book, Chapter chapter) {
        String verseNumPadded = Integer.toString(this.number);
        verseNumPadded = BibleReader.padRefPart(verseNumPadded, "VERSE");
        this.id = book.abbreviation + chapter.getChapterKey() + verseNumPadded;
    }
}
