/*
 * Groups settings, a book, a chapter and a list of verses, and turns the book, chapter and verse
 * numbers into a reference string. toReference starts from the book name and chapter number; with
 * verses present it adds a separator through StringUtils.concat, then each verse number followed
 * by a comma, and finally drops the last character.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;
import app.util.StringUtils;

public final class Passage {
    public AppSettings settings;
    public Book book;
    public Chapter chapter;
    public final ArrayList verses;

    public Passage(AppSettings settings, Book book, Chapter chapter, ArrayList verses) {
        this.settings = settings;
        this.book = book;
        this.chapter = chapter;
        this.verses = verses;
    }

    public final String toReference() {
        String charString;
        String passageRef = this.book.name + " " + this.chapter.chapterNumber;
        ArrayList checkVerses = this.verses;
        // With no verses the result is just name and chapter, for example "John 3".
        if(!checkVerses.isEmpty()) {
            passageRef = StringUtils.concat(passageRef, ":");
            Iterator it = checkVerses.iterator();

            while (it.hasNext()) {
                // Every element of verses must be a Verse, or this cast throws.
                int verseRef = ((Verse)it.next()).number;
                charString = passageRef;

                StringBuilder passageRefSb = new StringBuilder(charString);
                passageRefSb.append(verseRef);
                passageRefSb.append(",");
                passageRef = passageRefSb.toString();
            }

            int passageLength = passageRef.length();
            // This cuts the comma after the last verse, for example "16,17," becomes "16,17"; it
            // runs only when at least one verse was appended.
            passageRef = passageRef.substring(0, passageLength - 1);
        }
        return passageRef;
    }
}
