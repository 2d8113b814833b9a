package app.model;

/**
 * One Strong's lexicon entry (a bible_strongs row); groupsRef is the Ref of the group it was
 * found through, 0 otherwise.
 */
public final class ReadingProgress {
    public String strongsNo;
    public String definition;
    public String lexeme;
    public String transliteration;
    public String pronunciation;
    public String shortDefinition;
    public long groupsRef = 0L;
}
