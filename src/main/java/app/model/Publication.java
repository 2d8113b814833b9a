package app.model;

/**
 * Plain holder; strings start null, timestamp and rating start at 0.
 */
public final class Publication {
    public String title;
    public String subtitle;
    public String url;
    public String imagePath;
    public long timestamp;
    public String summary;
    public float rating;
}
