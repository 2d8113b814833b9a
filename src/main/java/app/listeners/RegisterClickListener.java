/*
 * Handles the Register screen's buttons, with the mode given at construction choosing the action.
 * The actions are: saving settings, starting a barcode scan, looking up an owner by serial,
 * submitting the full registration, toggling the server, showing terms or privacy text, or opening
 * USB installation. Both submit paths check their fields, build a query URL from the screen's
 * server address and start a background task. That task posts its result back to the screen
 * through RegisterNetworkTask. All state lives in the Register activity; this listener only reads
 * and updates its fields.
 */
package app.listeners;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.commentary.AppUtils;
import app.util.AppLogger;
import app.util.LanguageUtils;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.ScanBarcode;
import net.quavivo.learnstudy.activities.UsbInstallation;

public final class RegisterClickListener implements View.OnClickListener {

    /**
     * Modes: 0 saves settings, 1 scans, 2 looks up the owner, 3 registers, 4 counts debug clicks,
     * and 5 and 6 toggle terms and privacy. Any other value opens USB installation.
     */
    public final int mode;
    public final Register register;

    public RegisterClickListener(Register register, int mode) {
        this.mode = mode;
        this.register = register;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                register.saveSettings();
                break;

            case 1:
                // Scan barcode button clicked
                register.titleText.setVisibility(View.GONE);

                // First check camera permission
                int cameraResult = ContextCompat.checkSelfPermission(register.registerScreen, Manifest.permission.CAMERA);
                // Request code 200 identifies this request in the activity's permission result
                // callback. The scanner is launched directly only when permission is already held.
                if (cameraResult != PackageManager.PERMISSION_GRANTED) {
                    // Get user to allow using camera on their phone
                    ActivityCompat.requestPermissions(register.self, new String[]{Manifest.permission.CAMERA}, 200);
                } else {
                    // Launch barcode scanning window
                    Intent i = new Intent(register, ScanBarcode.class);
                    // The scan is launched through the registered result launcher so its result is
                    // delivered back to the Register screen.
                    register.scanLauncher.launch(i);
                }
                break;

            case 2:
                // Submit button clicked when input is being read
                register.titleText.setVisibility(View.GONE);
                String key = register.nameInput.getText().toString().trim();
                String value = register.codeInput.getText().toString().trim();

                boolean validResponse = true;

                // When both fields are empty, the name input ends up focused because its
                // requestFocus runs last.
                if (key.isEmpty() || value.isEmpty()) {
                    if (value.isEmpty()) {
                        register.codeInput.requestFocus();
                    }
                    if (key.isEmpty()) {
                        register.nameInput.requestFocus();
                    }
                    validResponse = false;
                }

                if (validResponse) {
                    register.saveSettings();
                    // Both inputs are upper-cased before sending. The first field goes as serial
                    // and the second as lhskey, along with the api key, an owner type, and the
                    // screen's language code and layout direction.
                    Uri.Builder registerBuilder = Uri.parse(register.serverUrl)
                            .buildUpon()
                            .appendQueryParameter("key", register.getResources().getString(R.string.api_key))
                            .appendQueryParameter("serial", key.toUpperCase())
                            .appendQueryParameter("type", "owner")
                            .appendQueryParameter("lhskey", value.toUpperCase())
                            .appendQueryParameter("language_code", register.languageCode)
                            .appendQueryParameter("language_direction", register.layoutDirection);

                    // Provide location of server via URL
                    String UrlName = registerBuilder.build().toString();

                    // Add code to register URL, inform user
                    register.cancelButton.setText(R.string.loading);
                    // Disabling the button while the request runs stops a second lookup from
                    // starting until RegisterNetworkTask mode 1 re-enables it.
                    register.cancelButton.setEnabled(false);

                    AppLogger.logRequest();

                    // This constructor yields a mode-0 task, which fetches on this new thread and
                    // then posts mode 1 to the UI thread with the trimmed message.
                    new Thread(new RegisterNetworkTask(register, UrlName, key)).start();
                } else {
                    String title = register.getResources().getString(R.string.missing_field);
                    register.titleText.setText(title);
                    register.titleText.setVisibility(View.VISIBLE);
                }
                break;


            case 3:
                // Submit button clicked once inputs are being read
                register.titleText.setVisibility(View.GONE);

                String firstName = register.firstInput.getText().toString().trim();
                String surname = register.secondInput.getText().toString().trim();
                String key2 = register.nameInput.getText().toString().trim();
                String value2 = register.codeInput.getText().toString().trim();

                boolean validResponse2 = true;

                // Focus requests run in the order name, code, first name, surname, so the last
                // empty field in that order keeps focus. For example, with code and surname both
                // empty, the surname field is focused.
                if (firstName.isEmpty() || surname.isEmpty() || key2.isEmpty() || value2.isEmpty()) {
                    LanguageUtils.showMessage(register.getApplicationContext(), register.getResources().getString(R.string.complete_all_fields));

                    if (key2.isEmpty()) {
                        register.nameInput.requestFocus();
                    }

                    if (value2.isEmpty()) {
                        register.codeInput.requestFocus();
                    }

                    if (firstName.isEmpty()) {
                        register.firstInput.requestFocus();
                    }

                    if (surname.isEmpty()) {
                        register.secondInput.requestFocus();
                    }
                    validResponse2 = false;
                }

                if (validResponse2) {
                    register.saveSettings();
                    // Unlike the owner lookup, this request also carries the device serial, model
                    // and product and the application id, but no type or layout direction.
                    Uri.Builder registerBuilder2 = Uri.parse(register.serverUrl)
                            .buildUpon()
                            .appendQueryParameter("key", register.getResources().getString(R.string.api_key))
                            .appendQueryParameter("serial", key2.toUpperCase())
                            .appendQueryParameter("lhskey", value2.toUpperCase())
                            .appendQueryParameter("build_serial", LanguageUtils.getDeviceSerial())
                            .appendQueryParameter("build_model", Build.MODEL)
                            .appendQueryParameter("build_product", Build.PRODUCT)
                            .appendQueryParameter("app", register.getResources().getString(R.string.application_id))
                            .appendQueryParameter("language_code", register.languageCode);

                    // Provide location of server via URL
                    String UrlName2 = registerBuilder2.build().toString();

                    // Add code to register URL, inform user
                    register.cancelButton.setText(R.string.loading);
                    register.cancelButton.setEnabled(false);

                    AppLogger.logRequest();

                    // Registration runs off the UI thread. The names and serial are passed along
                    // so they can be stored if the server accepts them.
                    new Thread(new RegisterAccountTask(register, UrlName2, firstName, surname, key2)).start();
                }
                break;

            case 4:
                // Toggles between live and debug server after three clicks
                register.clicksNumber++;
                // The counter reaches 3 on the third click, which flips syncEnabled and shows the
                // server field. The counter is then reset, so every third click toggles again.
                if (register.clicksNumber >= 3) {
                    register.syncEnabled = !register.syncEnabled;
                    register.serverInput.setVisibility(View.VISIBLE);
                    register.showServerUrl();
                    register.saveSettings();
                    // The server field is filled with the base URL plus the production
                    // registration path. replaceAll treats "api.version" as a regular expression
                    // and swaps each match for the api_version string.
                    String debugUrl2 = AppUtils.getBaseUrl(register.registerScreen) +
                            register.registerScreen.getResources().getString(R.string.production_registration_api_url);

                    debugUrl2 = debugUrl2.replaceAll("api.version", register.getResources().getString(R.string.api_version));
                    register.serverInput.setText(debugUrl2);
                    String modeText = "Live mode";
                    // The toast reflects the new value: syncEnabled true is reported as live mode
                    // and false as debug mode.
                    if (!register.syncEnabled) modeText = "Debug mode";
                    Toast.makeText(register.getApplicationContext(), modeText, Toast.LENGTH_SHORT).show();

                    // Reset it back
                    register.clicksNumber = 0;
                }
                break;

            case 5:
                // Anything that is not GONE, including INVISIBLE, is hidden on click.
                if (register.termsView.getVisibility() == View.GONE) {
                    register.termsView.setVisibility(View.VISIBLE);
                } else {
                    register.termsView.setVisibility(View.GONE);
                }
                break;

            case 6:
                if (register.privacyView.getVisibility() == View.GONE) {
                    register.privacyView.setVisibility(View.VISIBLE);
                } else {
                    register.privacyView.setVisibility(View.GONE);
                }
                break;

            // Any mode outside 0 to 6 lands here.
            default:
                // Launch USB Installation window
                register.startActivity(new Intent(register, UsbInstallation.class));
                break;
        }
    }
}
