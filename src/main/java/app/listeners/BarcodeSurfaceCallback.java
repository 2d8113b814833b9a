/*
 * Ties the camera preview to the lifecycle of a SurfaceHolder on the ScanBarcode screen. When the
 * surface appears, the shared CameraSource is started on the activity's preview view; when the
 * surface goes away, that CameraSource is released and the activity's field is cleared. The
 * activity owns the camera, and this callback only starts and frees it.
 */
package app.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

import net.quavivo.learnstudy.activities.ScanBarcode;

/**
 * A SurfaceHolder callback that will open up the camera preview onto the screen
 */

public final class BarcodeSurfaceCallback implements SurfaceHolder.Callback {

    public final ScanBarcode activity;

    public BarcodeSurfaceCallback(ScanBarcode activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Without camera permission the preview is left unstarted, and no permission request
            // is made here.
            if (ContextCompat.checkSelfPermission(activity.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                activity.cameraSource.start(activity.previewView.getHolder());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraSource cameraSource = this.activity.cameraSource;
        if(cameraSource != null) {
            // Clearing the field after release stops the released source from being started or
            // released again through the activity.
            cameraSource.release();
            this.activity.cameraSource = null;
        }
    }
}
