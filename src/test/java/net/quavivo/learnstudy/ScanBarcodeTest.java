/*
 * Opens Register, presses its scan button and builds ScanBarcode from the intent Register started
 * for a result. It then shows the shadowed barcode engine a QR image holding SERIAL7 and hands the
 * scanner's result back to Register, whose nameInput must then read SERIAL7.
 */
package net.quavivo.learnstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.ScanBarcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import qrcode.QrEncoder;
import stubs.BarcodeEngine;

/** Register's scan button: the QR scanner's result fills the serial field. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeEngine.class, instrumentedPackages = "com.google.android.gms.vision.barcode")
public class ScanBarcodeTest {

  @Test
  public void scannedCodeFillsRegistersSerial() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    TestData.install(app);
    // Camera permission is granted before Register opens, since the scanner uses the camera.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    Register register = Robolectric.buildActivity(Register.class).setup().get();
    register.findViewById(R.id.scan_button).performClick();
    Intent scan = shadowOf(register).getNextStartedActivityForResult().intent;
    ScanBarcode scanner = Robolectric.buildActivity(ScanBarcode.class, scan).setup().get();

    // The encoder's fields are set directly: SERIAL7 as the content, a dimension of 300 and a
    // margin of 4.
    QrEncoder card = new QrEncoder();
    card.contents = "SERIAL7";
    card.encoded = true;
    card.dimension = 300;
    card.margin = 4;
    BarcodeEngine.showToCamera(scanner, card.encodeAsBitmap());
    assertTrue(scanner.isFinishing());
    // receiveResult delivers the scanner's result code and intent to Register as onActivityResult
    // would, under the request it was started with.
    shadowOf(register).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    assertEquals("SERIAL7", register.nameInput.getText().toString());
  }
}
