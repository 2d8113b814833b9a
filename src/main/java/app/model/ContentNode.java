package app.model;

import java.util.ArrayList;

/**
 * Mutable tree node. The children list is final, so it is filled in place and never replaced.
 */
public final class ContentNode {

    public long id;
    public long parentId;
    public String kind;
    public String code;
    public String label;
    public String title;
    public String summary;
    public String description;
    public String body;
    public String url;
    public int position;
    public int rank;
    public int index;
    public int depth;
    public int level;
    public int count;
    public int total;
    public double weight;
    public boolean enabled;
    public boolean visible;
    public final ArrayList children = new ArrayList();

    public ContentNode() {
    }
}
