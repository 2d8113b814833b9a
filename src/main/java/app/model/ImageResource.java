/*
 * Extends ImageLoader with fields describing one stored image resource.
 */
package app.model;

import app.commentary.ImageLoader;

public final class ImageResource extends ImageLoader {
    public long resourceId;
    public String imageUri;
    public String resourceName;
    public String resourcePath;
    public int resourceType;
    public String dateUpdated;

    /**
     * This only forwards usageFlag to the ImageLoader constructor.
     */
    public ImageResource(int usageFlag) {
        super(usageFlag);
    }
}
