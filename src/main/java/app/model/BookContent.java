/*
 * Holds one piece of book content and can render its image bytes as a data URI. dataUri decodes
 * the bytes into a bitmap through the portal's resources, re-encodes the bitmap as PNG or JPEG,
 * and prefixes the Base64 text with the MIME type.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.quavivo.learnstudy.activities.Portal;
import app.util.FileUtils;

public final class BookContent {
    public byte[] imageBytes;
    public String mimeType;
    public Portal portal;
    public long contentId;
    public String caption;
    public String title;
    public long sortOrder;
    public String fileName;
    public String tagOne;
    public String tagTwo;
    public String tagThree;
    public String tagFour;
    public String tagFive;
    public String href;

    /**
     * Produces a string of the form "data:<mimeType>;base64,<payload>", or an empty string when
     * there is no image.
     */
    public final String dataUri() {
        Object output = "";
        Drawable imgDrawable = null;
        // An array of length 0 or 1 counts as no image, so the method returns "" without decoding.
        if (imageBytes.length > 1) {
            imgDrawable = new BitmapDrawable(portal.getResources(), BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
        if (imgDrawable == null) {
            return "";
        }
        Bitmap imgDrawableBMP = ((BitmapDrawable) imgDrawable).getBitmap();
        Bitmap.CompressFormat imgFormat = Bitmap.CompressFormat.JPEG;
        // Only "image/png" is matched, case-insensitively, and it selects PNG. Every other MIME
        // type is compressed as JPEG, although the original mimeType is still written into the
        // prefix.
        if (mimeType.equalsIgnoreCase("image/png")) {
            imgFormat = Bitmap.CompressFormat.PNG;
        }
        try {
            output =  FileUtils.toBase64(imgDrawableBMP, imgFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If toBase64 throws, output is still "" at this point. For "image/png" the result is then
        // "data:image/png;base64," with no payload.
        output = "data:" + mimeType + ";base64," + output;
        return (String) output;
    }
}
