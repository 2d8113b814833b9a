package app.model;

/**
 * Holder; id and name stay unset until assigned, others default as shown.
 */
public final class ReaderSettings {
    public long id;
    public String name;
    public String language = "en";
    public String direction = "ltr"; //ltr or rtl
    public long fontSize = 200L;
    public boolean bold = false;
    public boolean italic = false;

    public long offset = 0L;
    public long total = 829L;
}
