/*
 * Holds a single Resource reference in its toc field.
 */
package app.model;

public final class TocHolder {
    public Resource toc;
}
