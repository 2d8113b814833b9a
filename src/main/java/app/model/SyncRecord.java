package app.model;

/**
 * Plain field holder, with no behaviour or validation.
 */
public final class SyncRecord {

    public long localId;
    public long serverId;
    public String owner;
    public String name;
    public int version;
    public String hash;
    public String path;
    public boolean synced;

    public SyncRecord() {
    }
}
