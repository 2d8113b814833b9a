/*
 * Turns the public fields into a QR code bitmap. The caller sets contents, dimension and margin,
 * then sets encoded; until encoded is true, encodeAsBitmap returns null. Each call encodes afresh.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Draws contents as a square QR code of dimension pixels with a quiet zone of margin modules.
 */
public final class QrEncoder {
  public String contents;
  public boolean encoded;
  public int dimension;
  public int margin;

  public Bitmap encodeAsBitmap() throws WriterException {
    if (!encoded) {
      return null;
    }
    // The matrix can be larger than dimension when the code needs more modules, so the bitmap
    // takes the matrix's own size.
    BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension,
        Collections.singletonMap(EncodeHintType.MARGIN, margin));
    int width = matrix.getWidth(), height = matrix.getHeight();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Rows are stored in order, so pixel (x, y) sits at index y * width + x.
        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
      }
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }
}
