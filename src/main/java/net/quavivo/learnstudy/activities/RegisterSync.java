/*
 * Runs the sync server settings screen and keeps the display on while it is open. onCreate
 * restores the secure-connection and internet-sync preferences. It fills the server field from the
 * base URL plus the sync path with "api.version" replaced, and only then attaches a
 * SyncTextWatcher. The checkbox, back and help controls share RegisterSyncClickListener with codes
 * 0, 1 and 2. When the activity is destroyed, the "reset_user" preference is set back to false.
 */
package net.quavivo.learnstudy.activities;

import app.commentary.AppUtils;

import app.listeners.RegisterSyncClickListener;
import app.listeners.SyncTextWatcher;

import androidx.appcompat.app.AppCompatActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.quavivo.learnstudy.R;

public class RegisterSync extends AppCompatActivity
{
    // references
    final static public int zero = 0;
    /**
     * showServerUrl reads its resources through this field, so it must be set before that call.
     */
    public RegisterSync activity;
    public SharedPreferences prefs;
    public TextView titleText;
    public TextView statusText;
    public CheckBox syncCheckBox;
    public CheckBox secureCheckBox;
    public EditText serverInput;
    // state
    public boolean syncEnabled;

    /**
     * The base URL and sync path are joined, then each regex match of "api.version" (the dot
     * matches any character) becomes the api_version string.
     */
    public final void showServerUrl()
    {
        String serverUrl = AppUtils.getBaseUrl(activity) + activity.getResources().getString(R.string.sync_url);

        // Replace the API version number, get the resource in order to dynamically update if changed
        String dynamicApiVersion = getResources().getString(R.string.api_version);
        serverUrl = serverUrl.replaceAll("api.version",dynamicApiVersion);
        serverInput.setText(serverUrl);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set main layout
        setContentView(R.layout.register_sync);

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set global references
        activity = this;
        titleText =  (TextView)findViewById(R.id.title_text_startup);
        syncCheckBox = (CheckBox) findViewById(R.id.sync_background);
        secureCheckBox = (CheckBox)findViewById(R.id.security_additional_secure_connection);
        statusText = (TextView) findViewById(R.id.progress_text);

        // Set sync setting on the UI panel
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        syncEnabled = prefs.getBoolean("pref_sync_internet",true);
        secureCheckBox.setChecked((prefs.getBoolean(
                "security_additional_secure_connection",false)));
        secureCheckBox.setOnClickListener(new RegisterSyncClickListener(this, 0));

        // set up the input text field
        serverInput = (EditText) findViewById(R.id.server_text);
        showServerUrl();
        // The watcher is attached after the field is filled, so the initial URL does not trigger
        // it.
        serverInput.addTextChangedListener(new SyncTextWatcher(this, 0));

        // back button
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new RegisterSyncClickListener(this, 1)) ;

        // help button
        ImageView helpButton = (ImageView)findViewById(R.id.help_button);
        helpButton.setOnClickListener(new RegisterSyncClickListener(this, 2)) ;
        // The status line starts empty.
        statusText.setText("");
    }

    @Override
    public final void onDestroy() {

        // Runs on every destroy, including ones caused by configuration changes. "reset_user" is
        // cleared each time, and apply saves it in the background.
        super.onDestroy();

        // reset the reset user flag
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("reset_user", false);
        e.apply();
    }
}
