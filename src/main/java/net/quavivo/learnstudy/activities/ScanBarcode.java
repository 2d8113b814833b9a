/*
 * Opens a camera preview and sets up barcode detection from the back camera. The detector, camera
 * source and preview view are public fields, and the surface callback and the processor callback
 * each receive the activity so they can reach them. If the detection module is not operational,
 * the activity returns RESULT_CANCELED with an error extra of 1.
 */
package net.quavivo.learnstudy.activities;

import app.listeners.BarcodeSurfaceCallback;

import detection.ProcessorCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import net.quavivo.learnstudy.R;

public class ScanBarcode extends Activity {
    public SurfaceView previewView;
    public BarcodeDetector detector;
    public CameraSource cameraSource;
    public ScanBarcode activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        this.activity = this;
        this.previewView = findViewById(R.id.cameraPreview);
        this.previewView.setZOrderMediaOverlay(true);
        this.previewView.getHolder();
        // Detector backed by the dynamically loaded barcode detection module
        this.detector = new BarcodeDetector.Builder(this).setBarcodeFormats(0).build();
        // finish does not leave onCreate, so the camera source and callbacks below are still built
        // after the canceled result is set.
        if (!this.detector.isOperational()) {
            Intent result = new Intent();
            result.putExtra("error", 1);
            setResult(RESULT_CANCELED, result);
            finish();
        }
        // Camera source that feeds preview frames to the detector
        this.cameraSource = new CameraSource.Builder(this, this.detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(30.0f)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1920, 1024)
                .build();
        this.previewView.getHolder().addCallback(new BarcodeSurfaceCallback(this));
        ProcessorCallback callback = new ProcessorCallback(4, this);
        this.detector.setProcessor(callback);
    }
}
