package app.model;

import java.util.ArrayList;

/**
 * Holder whose defaults apply until assigned; name, path, code and items start null.
 */
public final class AppSettings {
    public String name;
    public String path;
    public String code;
    public ArrayList items;
    public long cacheExpiry = 31102L;
    public long lastSync = 0L;

    public boolean keepScreenOn = false;
    public boolean nightMode = false;
    public String language = "en";
    public String locale = "en-GB";
    public String direction = "ltr"; // ltr or rtl
    public boolean showHeadings = false;
    public boolean showVerses = false;
}
