package app.model;

/**
 * Plain holder; strings start null and lastRead starts at 0.
 */
public final class ReadingProgress {
    public String author;
    public String note;
    public String url;
    public String path;

    public String title;
    public String subtitle;
    public long lastRead = 0L;

}
