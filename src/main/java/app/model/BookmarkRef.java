/*
 * Plain holder for a bookmark's label and integer position.
 */
package app.model;

public final class BookmarkRef {
    public String label;
    public int position;
}
