/*
 * Plain data holder for one text set's name, path, code, download counts and flags, and language,
 * locale and direction, defaulting to English left-to-right.
 */
package app.model;

import java.util.ArrayList;

public final class AppSettings {
    public String name;
    public String path;
    public String code;
    public ArrayList items;
    public long totalVerses = 31102L;
    public long downloadedVerses = 0L;

    public boolean mustDownload = false;
    public boolean toDownload = false;
    public String language = "en";
    public String locale = "en-GB";
    public String direction = "ltr"; // ltr or rtl
    public boolean hasAudio = false;
    public boolean publicDomain = false;
}
