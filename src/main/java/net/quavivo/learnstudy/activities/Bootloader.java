/*
 * Startup screen built on a plain AppCompatActivity rather than the drawer activity. onCreate
 * looks up eight buttons, a title, a version text and an input field, shows the fixed version
 * string and opens and closes the main database once. It gives each button a
 * BootloaderClickListener code and registers an activity-result launcher that reports to
 * ResultCallback code 1. runSetup starts an ActionRunnable on a new thread, passing the next page
 * name and the import flag, and returns at once.
 */
package net.quavivo.learnstudy.activities;

import app.async.ActionRunnable;
import app.async.ResultCallback;

import app.bible.db.DatabaseHelper;

import app.listeners.BootloaderClickListener;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import net.quavivo.learnstudy.R;

public class Bootloader extends AppCompatActivity {

    // CONFIG OPTIONS
    public static final int DEFAULT_FLAG = 0;

    public Bootloader self;
    public Button button1, button2, button3, button4, button5, button6, button7, button8;
    public TextView titleView, versionView;
    public EditText inputField;

    // INPUT
    public String pendingValue;

    // RESULT LAUNCHER
    public ActivityResultLauncher<Intent> permissionLauncher;

    /**
     * Each call starts its own thread and does not wait for it.
     */
    public final void runSetup(String nextPage, boolean importSetup) {
        Thread thread = new Thread(new ActionRunnable(1, this, nextPage, importSetup));
        thread.start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bootloader);

        // VALUES
        self = Bootloader.this;

        // VIEWS
        titleView = findViewById(R.id.TitleView);
        versionView = findViewById(R.id.VersionView);
        button1 = findViewById(R.id.Button1);
        button2 = findViewById(R.id.Button2);
        button3 = findViewById(R.id.Button3);
        button4 = findViewById(R.id.Button4);
        button5 = findViewById(R.id.Button5);
        button6 = findViewById(R.id.Button6);
        button7 = findViewById(R.id.Button7);
        button8 = findViewById(R.id.Button8);
        inputField = findViewById(R.id.InputField);

        // ADD VERSION
        versionView.setText("3.0.0.0 (" + getString(R.string.version) + ": 101)");

        // DATABASE SETUP
        DatabaseHelper bibleDatabaseHelper = new DatabaseHelper(self);
        // The helper is opened, closed and reopened readable; an SQLException is swallowed so the
        // screen still loads.
        try {
            bibleDatabaseHelper.openDatabase();
            bibleDatabaseHelper.close();
            bibleDatabaseHelper.getReadableDatabase();
        } catch (SQLException ignored) {
        }
        String mainPath = DatabaseHelper.mainPath;
        bibleDatabaseHelper.close();

        // BUTTONS
        button1.setOnClickListener(new BootloaderClickListener(this, 0));
        button5.setOnClickListener(new BootloaderClickListener(this, 1));
        button3.setOnClickListener(new BootloaderClickListener(this, 2));
        button2.setOnClickListener(new BootloaderClickListener(this, 3));
        button4.setOnClickListener(new BootloaderClickListener(this, 4));
        button6.setOnClickListener(new BootloaderClickListener(this, 5));
        button7.setOnClickListener(new BootloaderClickListener(this, 6));
        button8.setOnClickListener(new BootloaderClickListener(this, 7));

        // RESULT LAUNCHER
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(1, this));
    }
}
