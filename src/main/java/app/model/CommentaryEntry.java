package app.model;

/**
 * One commentary search hit: the commentary text for a verse range, with its version and
 * language.
 */
public final class CommentaryEntry {
    public String id;
    public String text;
    public String startVerseId;
    public String endVerseId;
    public long versionId;
    public String languageCode;
    public String languageDirection;
    public float score;
}
