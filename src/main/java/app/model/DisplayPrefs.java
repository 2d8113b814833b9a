package app.model;

public final class DisplayPrefs {
    public long id;
    public String name;
    public String language = "en";
    public String direction = "ltr"; //ltr or rtl
    public long fontSize = 200L;
    public boolean bold = false;
    public boolean italic = false;
    public long offset = 0L;
    public long lastRead = 0L;
}
