package app.model;

/**
 * One user_sermons_backups row: an earlier copy of a user sermon.
 */
public final class SermonBackup {
    public long id;
    public long sermonId;
    public String title;
    public String content;
    public String meta;
    public String tags;
    public String dateAdded;
    public String dateUpdated;
    public String inserted;
}
