package app.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * Plain data holder, where children is an untyped list.
 */
public final class ResourceRecord {
    public ArrayList children;
    public byte[] data;
    public String dataName;
    public String dataType;
    public Context context;
    public String recordName;
    public String recordPath;
}
