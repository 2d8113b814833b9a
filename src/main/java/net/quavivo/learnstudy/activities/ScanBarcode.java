package net.quavivo.learnstudy.activities;

import A2.i;

import app.listeners.BarcodeSurfaceCallback;

import H1.a_2;
import H1.d_2;

import detection.ProcessorCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.gms.internal.vision.V0_2;
import com.google.android.gms.internal.vision.z0_2;

import net.quavivo.learnstudy.R;

/**
 * Camera preview with barcode detection. When the detector cannot be loaded, the activity finishes
 * with RESULT_CANCELED and an error extra of 1.
 */
public class ScanBarcode extends Activity {
    public SurfaceView previewView;
    public i detector;
    public d_2 cameraSource;
    public ScanBarcode activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        this.activity = this;
        this.previewView = findViewById(R.id.cameraPreview);
        this.previewView.setZOrderMediaOverlay(true);
        this.previewView.getHolder();
        // Options and loader for the dynamically loaded barcode detection module
        z0_2 detectorOptions = new z0_2();
        detectorOptions.i = 0;
        V0_2 detectorLoader = new V0_2();
        detectorLoader.d = new Object();
        detectorLoader.a = false;
        detectorLoader.b = false;
        detectorLoader.c = this;
        detectorLoader.e = "com.google.android.gms.vision.dynamite.".concat("barcode");
        detectorLoader.f = "barcode";
        detectorLoader.h = detectorOptions;
        detectorLoader.j();
        this.detector = new i(detectorLoader);
        // finish() does not stop onCreate, so the camera source below is still built when loading
        // fails.
        if (detectorLoader.j() == null) {
            Intent result = new Intent();
            result.putExtra("error", 1);
            setResult(RESULT_CANCELED, result);
            finish();
        }
        // Camera source that feeds preview frames to the detector
        i cameraDetector = this.detector;
        d_2 builtCameraSource = new d_2();
        // this.detector was assigned a new object just above, so this check cannot fail here.
        if (cameraDetector == null) {
            throw new IllegalArgumentException("No detector supplied.");
        }
        builtCameraSource.a = this;
        builtCameraSource.d = 0;
        builtCameraSource.g = 30.0f;
        builtCameraSource.j = true;
        builtCameraSource.h = 1920;
        builtCameraSource.i = 1024;
        builtCameraSource.m = new a_2(builtCameraSource, cameraDetector);
        this.cameraSource = builtCameraSource;
        // cameraSource is assigned before the surface callback is registered, so it exists by the
        // time surface events arrive.
        this.previewView.getHolder().addCallback(new BarcodeSurfaceCallback(this));
        i processorDetector = this.detector;
        ProcessorCallback callback = new ProcessorCallback(4, this);
        // The callback is set while holding processorDetector.j.
        synchronized (processorDetector.j) {
            processorDetector.k = callback;
        }
    }
}
