package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.files.FileUtils;

public final class ImageRecord
{
	public long _image_id;
	public String _image_name;
	public String _image_label;
	public String _image_desc;
	public String _image_source;
	public byte[] _image_data;
	public String _image_mime_type;
	
	public Context context;
	
	public ImageRecord(Context ctx)
	{
		context = ctx;
	}
	
	/**
	 * A PNG mime re-encodes as PNG and any other mime as JPEG, while the URI keeps the stored
	 * mime. For example: data:image/png;base64,....
	 */
	public final String toDataUri()
	{
		BitmapDrawable drawable = null;
		
		if (_image_data.length > 1)
		{
			drawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeByteArray(_image_data, 0, _image_data.length));
		}
		
		Bitmap bitmap = drawable.getBitmap();
		
		// Convert to base 64
		Bitmap.CompressFormat frmt = Bitmap.CompressFormat.JPEG;
		if (_image_mime_type.equalsIgnoreCase("image/png"))
			frmt = Bitmap.CompressFormat.PNG;
		
		// Return data URI for image
		return "data:" + _image_mime_type + ";base64," + FileUtils.toBase64(bitmap, frmt);
	}
}
