/*
 * Read-only record of a titled text entry: its id, content, meta, tags and update date are each
 * set once by the constructor.
 */
package app.model;

public final class TextItem extends JsonItem {

    public final long id;
    public final String title;
    public final String content;
    public final String meta;
    public final String tags;
    public final String dateUpdated;

    public TextItem(String title, long id, String content, String meta, String tags, String source, String dateUpdated) {
        super();
        this.title = title;
        this.id = id;
        this.content = content;
        this.meta = meta;
        this.tags = tags;
        this.dateUpdated = dateUpdated;
    }

}
