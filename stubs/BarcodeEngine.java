package stubs;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.quavivo.learnstudy.activities.ScanBarcode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the camera and Google Play services' barcode engine, a device and a host that
 * Robolectric lacks (there the real BarcodeDetector is never operational). As a Robolectric shadow
 * of BarcodeDetector it is operational and reads the QR code in each frame with ZXing;
 * showToCamera hands the scanner's detector one camera frame, which the detector passes on to
 * the processor the app set on it. Tests use it with
 * {@code @Config(shadows = BarcodeEngine.class, instrumentedPackages = "com.google.android.gms.vision.barcode")}.
 */
@Implements(BarcodeDetector.class)
public class BarcodeEngine {

  @Implementation
  protected boolean isOperational() {
    return true;
  }

  @Implementation
  protected SparseArray<Barcode> detect(Frame frame) {
    Bitmap image = frame.getBitmap();
    int width = image.getWidth(), height = image.getHeight();
    int[] pixels = new int[width * height];
    image.getPixels(pixels, 0, width, 0, 0, width, height);
    SparseArray<Barcode> found = new SparseArray<>();
    try {
      Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
      Barcode barcode = new Barcode();
      barcode.format = Barcode.QR_CODE;
      barcode.rawValue = result.getText();
      barcode.displayValue = result.getText();
      found.put(0, barcode);
    } catch (ReaderException noCodeInView) {
      // an empty frame
    }
    return found;
  }

  /** The camera: one preview frame showing image, handed to the scanner's detector. */
  public static void showToCamera(ScanBarcode scanner, Bitmap image) {
    scanner.detector.receiveFrame(new Frame.Builder().setBitmap(image).build());
  }
}
