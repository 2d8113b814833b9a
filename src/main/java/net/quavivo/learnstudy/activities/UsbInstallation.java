/*
 * Drives installing content from a storage location the user picks. onCreate binds the panels,
 * progress bars, option checkboxes and buttons, and wires the start and cancel buttons to
 * UsbInstallClickListener. When a picker result with request code 123 comes back successfully, the
 * chosen Uri is kept, read and write access to it is persisted, and an ActionRunnable is started
 * on a new thread with this activity. The three file lists and the public view fields can be
 * reached through the activity reference that the listener and the runnable receive.
 */
package net.quavivo.learnstudy.activities;

import app.dispatch.ActionRunnable;

import app.listeners.UsbInstallClickListener;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.quavivo.learnstudy.R;

public class UsbInstallation extends Activity {

    /**
     * The lists are final and start empty, so only their contents can change. They are raw
     * ArrayLists, so element types are not checked.
     */
    public final ArrayList copiedFiles = new ArrayList<>();
    public final ArrayList skippedFiles = new ArrayList<>();
    public final ArrayList pendingFiles = new ArrayList<>();

    public UsbInstallation activity;
    
    public static final int NO_REQUEST = 0;
    /**
     * Null until a successful picker result with request code 123 arrives.
     */
    public Uri sourceUri;

    public TextView statusText;
    public TextView detailText;
    public TextView countText;
    public TextView sizeText;

    public LinearLayout installPanel;
    public LinearLayout resultPanel;
    public LinearLayout sourcePanel;

    public ProgressBar copyProgress;
    public ProgressBar verifyProgress;

    public CheckBox dataCheck;
    public CheckBox audioCheck;
    public CheckBox imagesCheck;

    public Button startButton;
    public Button cancelButton;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean success = resultCode == RESULT_OK;
        // A cancelled picker, or a result for any other request code, goes straight to the
        // superclass call.
        if (success) {
            if (requestCode == 123) {
                sourceUri = data.getData();
                
                // take permanent access to the source location using a reference that will be persisted
                ContentResolver contentResolver = getContentResolver();
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // Persisting the grant keeps access to sourceUri after the app restarts. The
                // requested flags must be among those the picker actually granted.
                contentResolver.takePersistableUriPermission(sourceUri, takeFlags);
                
                // process the selected location in the background
                Thread thread = new Thread(new ActionRunnable(9, this));
                thread.start();
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_instalation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = this;

        // installPanel is bound to the view with id "progress".
        installPanel = (LinearLayout) findViewById(R.id.progress);
        sourcePanel = (LinearLayout) findViewById(R.id.source_panel);

        copyProgress = (ProgressBar) findViewById(R.id.progress_copy);
        verifyProgress = (ProgressBar) findViewById(R.id.progress_verify);

        statusText = (TextView) findViewById(R.id.install_status);
        detailText = (TextView) findViewById(R.id.file_detail);
        countText = (TextView) findViewById(R.id.installation_count);
        sizeText = (TextView) findViewById(R.id.installation_size);
        startButton = (Button) findViewById(R.id.button_install);
        cancelButton = (Button) findViewById(R.id.button_installation_cancel);

        dataCheck = (CheckBox) findViewById(R.id.check_data);
        audioCheck = (CheckBox) findViewById(R.id.check_audio);
        imagesCheck = (CheckBox) findViewById(R.id.check_images);

        resultPanel = (LinearLayout) findViewById(R.id.install_results_panel);
        
        // configure buttons
        startButton.setOnClickListener(new UsbInstallClickListener(this, 0));
        // Start and cancel share one listener class, distinguished by 0 and 1.
        cancelButton.setOnClickListener(new UsbInstallClickListener(this, 1));
    }
}
