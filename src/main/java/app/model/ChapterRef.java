/*
 * Plain holder pairing a chapter id with its name.
 */
package app.model;

public final class ChapterRef {
    public long chapterId;
    public String chapterName;
}
