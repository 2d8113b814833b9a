/*
 * Plain data holder for a name, path, MIME type and size.
 */
package app.model;

public final class Download {
    public String name;
    public String path;
    public String mimeType;
    public long size;
}
