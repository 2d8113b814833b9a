package detection;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;

import net.quavivo.learnstudy.activities.ScanBarcode;

/**
 * Receives the barcode detector's results for ScanBarcode (kind 4): the first frame with barcodes
 * ends the scan with RESULT_OK and the list of barcodes in the extra "barcodes".
 */
public final class ProcessorCallback implements Detector.Processor<Barcode> {
  public final int kind;
  public final ScanBarcode activity;

  public ProcessorCallback(int kind, ScanBarcode activity) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void receiveDetections(Detector.Detections<Barcode> detections) {
    SparseArray<Barcode> items = detections.getDetectedItems();
    if (items.size() == 0 || activity.isFinishing()) {
      return;
    }
    ArrayList<Barcode> barcodes = new ArrayList<>();
    for (int i = 0; i < items.size(); i++) {
      barcodes.add(items.valueAt(i));
    }
    Intent result = new Intent();
    result.putParcelableArrayListExtra("barcodes", barcodes);
    activity.setResult(Activity.RESULT_OK, result);
    activity.finish();
  }

  @Override
  public void release() {
  }
}
