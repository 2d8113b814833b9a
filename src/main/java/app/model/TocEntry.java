package app.model;

/**
 * A single table-of-contents navigation point.
 */
public final class TocEntry {
    public String path;
    /**
     * The part of the content src after '#', or empty when there is none.
     */
    public String fragment;
}
