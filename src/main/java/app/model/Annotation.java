/*
 * Plain data holder for one annotation's id, author, body and color name.
 */
package app.model;

public final class Annotation {
    public long annotationId;
    public String author;
    public String body;
    public String colorName;
}
