/*
 * Plain holder for a sermon's numeric id and title, with no behaviour.
 */
package app.model;

public final class SermonHeader {

    public long id;
    public String title;

    public SermonHeader() {
    }
}
