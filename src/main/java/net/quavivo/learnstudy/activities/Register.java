/*
 * Runs the first-time registration screen. onCreate fills the server field from the base URL plus
 * the sync path with its "api.version" placeholder replaced. It defaults the name field to the
 * device name, restores the sync and secure-connection preferences, and loads the bundled terms
 * and privacy pages. It also records the locale's language and layout direction and wires eight
 * click targets to RegisterClickListener with codes 0 to 7. A granted permission for request 200
 * opens ScanBarcode through scanLauncher, whose result goes to a ResultCallback built with code 4.
 * saveSettings stores the sync and secure flags and builds serverUrl from the field text.
 */
package net.quavivo.learnstudy.activities;

import app.async.ResultCallback;

import app.commentary.AppUtils;

import app.listeners.RegisterClickListener;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LanguageUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

import net.quavivo.learnstudy.R;

public class Register extends AppCompatActivity {
    final static public int zero = 0;
    /**
     * Set only by saveSettings, to the server field text followed by the sync_url_api string.
     */
    public String serverUrl;
    public boolean syncEnabled;

    // global references
    public Register registerScreen;
    public Register self;
    public SharedPreferences prefs;
    public CheckBox secureCheckBox;
    public TextView titleText;
    public TextView linkText;
    public Button cancelButton;
    public Button submitButton;
    public EditText serverInput;
    public EditText nameInput;
    public EditText codeInput;
    public EditText firstInput;
    public EditText secondInput;
    public LinearLayout panel;
    public WebView termsView;
    public WebView privacyView;

    // device language and direction
    public String languageCode;
    public String layoutDirection;
    public ActivityResultLauncher<Intent> scanLauncher;
    public int clicksNumber = 0;

    /**
     * registerScreen must be set first, as it is in onCreate. replaceAll reads "api.version" as a
     * regex whose dot matches any character, so "api-version" would also be replaced by the
     * api_version string.
     */
    public final void showServerUrl()
    {
        String url = AppUtils.getBaseUrl(registerScreen) + registerScreen.getResources().getString(R.string.sync_url);

        // Replace the API version number, get the resource in order to dynamically update if changed
        String dynamicApiVersion = getResources().getString(R.string.api_version);
        url = url.replaceAll("api.version",dynamicApiVersion);
        serverInput.setText(url);
    }

    /**
     * Steps run in order: sync flag, secure-connection preference, serverUrl. If one throws, the
     * stack trace is printed, later steps are skipped and serverUrl keeps its previous value.
     */
    public final void saveSettings()
    {
        try {

            // determine whether sync will be enabled
            AppUtils.setSyncInternet(registerScreen, syncEnabled);

            SharedPreferences.Editor e = prefs.edit();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            e.putBoolean("security_additional_secure_connection", secureCheckBox.isChecked()).apply();

            // modify and set the URL
            serverUrl = serverInput.getText().toString()
                    + getResources().getString(R.string.sync_url_api);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set main layout
        setContentView(R.layout.register);

        // set global references
        registerScreen = this;
        self = this;
        // This view, with id progress_chart_title, receives click code 4 below.
        linkText = (TextView) findViewById(R.id.progress_chart_title);
        TextView startupTitle = (TextView) findViewById(R.id.title_text_startup);
        serverInput = (EditText) findViewById(R.id.server_text);
        titleText = (TextView) findViewById(R.id.title_bluetooth_message);
        nameInput = (EditText) findViewById(R.id.m_name);
        codeInput = (EditText) findViewById(R.id.code_text_number);
        panel = (LinearLayout) findViewById(R.id.bluetooth_player_panel);
        firstInput = (EditText) findViewById(R.id.first_text);
        secondInput = (EditText) findViewById(R.id.second_text);

        // connection security setting
        secureCheckBox = (CheckBox)findViewById(R.id.security_additional_secure_connection);

        // set player name default to the device name
        String playerName = LanguageUtils.getDeviceName();
        // A device name of "unknown", in any case, becomes an empty field; selectAll then lets
        // typing replace whatever default is shown.
        if (playerName.equalsIgnoreCase("unknown"))
            playerName = "";
        nameInput.setText(playerName);
        nameInput.selectAll();

        // get sync setting
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Internet sync counts as enabled when the preference has never been stored.
        syncEnabled = prefs.getBoolean("pref_sync_internet",true);  // internet is the default sync setting

        // get/set install connection setting
        secureCheckBox.setChecked((prefs.getBoolean(
                "security_additional_secure_connection",false)));
        // Code 0 is the secure-connection checkbox handler.
        secureCheckBox.setOnClickListener(new RegisterClickListener(this, 0));

        // get/set server
        showServerUrl();

// Terms and privacy
        // get the terms and privacy fields
        TextView agreementText = (TextView) findViewById(R.id.agreement);
        TextView termsLink = (TextView) findViewById(R.id.terms);
        termsView = (WebView)findViewById(R.id.terms_page);
        termsView.setWebViewClient(new WebViewClient());
        // Both pages come from the app's bundled assets, and a plain WebViewClient keeps their
        // links inside the views.
        termsView.loadUrl("file:///android_asset/html/terms.html");
        TextView privacyLink = (TextView) findViewById(R.id.privacy);
        privacyView = (WebView)findViewById(R.id.privacy_page);
        privacyView.setWebViewClient(new WebViewClient());
        privacyView.loadUrl("file:///android_asset/html/privacy.html");

        // get device language and locale direction
        try {
            // Lower-cases the language and maps the locale direction to "ltr" or "rtl"; if either
            // call throws, both values fall back to the local_language resource strings.
            languageCode = Locale.getDefault().getLanguage().toLowerCase();
            layoutDirection = (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR ? "ltr" : "rtl");
        }
        catch (Exception ignored)
        {   // defaults
            languageCode = registerScreen.getResources().getString(R.string.local_language_code);
            layoutDirection = registerScreen.getResources().getString(R.string.local_language_direction);
        }

        // scanning action
        ImageView imageView1 =  (ImageView) findViewById(R.id.scan_button);
        // Code 1 is the scan button; codes 2 and 3 are cancel and submit.
        imageView1.setOnClickListener(new RegisterClickListener(this, 1));

        // button listeners
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new RegisterClickListener(this, 2));
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new RegisterClickListener(this, 3));
        // Codes 4 to 7 go to the link text, the terms and privacy labels, and the floating action
        // button.
        linkText.setOnClickListener(new RegisterClickListener(this, 4));

        ((TextView)findViewById(R.id.terms)).setOnClickListener(new RegisterClickListener(this, 5));
        ((TextView)findViewById(R.id.privacy)).setOnClickListener(new RegisterClickListener(this, 6));
        ((FloatingActionButton)findViewById(R.id.floatingActionButton)).setOnClickListener(new RegisterClickListener(this, 7));

        // register the scan result launcher
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(4, this));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 200 is acted on. A cancelled request gives empty arrays, so the length
        // is checked before the first result is read. Only that first permission decides whether
        // the scanner opens.
        if (requestCode == 200) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(Register.this, ScanBarcode.class);
                scanLauncher.launch(intent);
            }
        }
    }
}
