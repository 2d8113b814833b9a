/*
 * Plain data holder for a label, value, extra text and position.
 */
package app.model;

public final class ResourceEntry {
    public String label;
    public String value;
    public String extra;
    public int position;
}
