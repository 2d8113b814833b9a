/*
 * Holds one media image row and turns its blob into a data URI. Blobs of one byte or less give an
 * empty string. The bitmap is re-encoded as PNG when imageBlobType is image/png in any case, and
 * as JPEG otherwise. The stored type string goes into the URI prefix as it is, as in
 * "data:image/png;base64,...".
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.util.FileUtils;

public final class ImageRecord
{
	public long mediaId;
	public String mediaCategory;
	public String title;
	public String tags;
	public String dateAdded;
	public byte[] imageBlob;
	public String imageBlobType;
	
	public Context context;
	
	public ImageRecord(Context ctx)
	{
		context = ctx;
	}
	
	public final String toDataUri()
	{
		BitmapDrawable drawable = null;
		
		if (imageBlob.length > 1)
		{
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length));
		}
		
		if (drawable == null)
			return "";
		
		Bitmap bitmap = drawable.getBitmap();
		
		// Convert to base 64
		Bitmap.CompressFormat frmt = Bitmap.CompressFormat.JPEG;
		if (imageBlobType.equalsIgnoreCase("image/png"))
			frmt = Bitmap.CompressFormat.PNG;
		
		// Return data URI for image
		return "data:" + imageBlobType + ";base64," + FileUtils.toBase64(bitmap, frmt);
	}
}
