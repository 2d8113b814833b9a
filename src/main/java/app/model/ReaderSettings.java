package app.model;

/**
 * One dictionary version (a dictionary_versions row with its language). The flags are stored as
 * -1 for true in the database.
 */
public final class ReaderSettings {
    public long id;
    public String version;
    public long totalDefinitions;
    public long downloadedDefinitions;
    public boolean mustDownload = false;
    public boolean toDownload = false;
    public long languageId = 200L;
    public String languageCode = "en";
    public String languageDirection = "ltr"; //ltr or rtl
}
