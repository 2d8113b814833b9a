package app.model;

import app.commentary.ImageLoader;

/**
 * Same fields as ImageResource, each suffixed B, on its own ImageLoader.
 */
public final class ImageResourceB extends ImageLoader {
    public long resourceIdB;
    public String resourceMimeB;
    public String resourceNameB;
    public String resourcePathB;
    public int resourceTypeB;
    public String resourceUrlB;

    public ImageResourceB(int usageFlag) {
        super(usageFlag);
    }
}
