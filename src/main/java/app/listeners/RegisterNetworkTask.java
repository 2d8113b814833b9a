/*
 * Carries the Register screen's owner lookup through steps chosen by mode. Mode 0 runs on a
 * background thread, fetches the URL and reads the message from a JSON reply. Mode 1 runs on the
 * UI thread and shows that message either as first and last name or as an error. Any other mode
 * handles the outcome of RegisterAccountTask. Mode 0 ends by posting a new mode-1 task with
 * runOnUiThread, so the view work happens on the UI thread.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.RegisterSync;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.LanguageUtils;

public final class RegisterNetworkTask implements Runnable {

    /**
     * Modes: 0 fetches, 1 fills the name fields, and any other value reports a registration
     * result. input is a URL in mode 0 and a result text otherwise.
     */
    public final int mode;
    public final Register register;
    public final String input;

    public RegisterNetworkTask(Register register, String input, int mode) {
        this.mode = mode;
        this.register = register;
        this.input = input;
    }

    /**
     * Builds a mode-0 fetch task, as used by the owner lookup in RegisterClickListener.
     */
    public RegisterNetworkTask(Register register, String input, String emptyValue) {
        this.mode = 0;
        this.register = register;
        this.input = input;
    }

    @Override
    public void run() {
        String result;

        switch (mode) {
            case 0: {
                // Add code to register URL, inform user
                result = "";

                URL url = null;
                try {
                    url = new URL(input);
                } catch (MalformedURLException e) {
                    result = "uri_malformed";
                    e.printStackTrace();
                }

                if (url != null) {
                    try {
                        URLConnection connection = url.openConnection();

                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));

                        int l = connection.getContentLength();

                        String inputLine;
                        StringBuilder builder = new StringBuilder();
                        try {
                            while ((inputLine = br.readLine()) != null) {
                                l = inputLine.getBytes(StandardCharsets.UTF_8).length;
                                builder.append(inputLine);
                            }
                        } finally {
                            br.close();
                        }

                        String serverResponse = builder.toString();

                        JSONObject jo = new JSONObject(serverResponse);

                        String resultValue = jo.getString("result");
                        String type = jo.getString("type");
                        String message = jo.getString("message");
                        // An error reply leaves result empty, which mode 1 reports as an invalid
                        // serial number.
                        if (!resultValue.equalsIgnoreCase("error")) {
                            result = message;
                        }
                        // Because of this trim, a message made only of spaces also counts as empty
                        // in mode 1.
                        result = result.trim();
                    } catch (IOException e) {
                        result = e.getLocalizedMessage();
                        e.printStackTrace();
                    } catch (JSONException e) {
                        result = register.getResources().getString(R.string.on_json_error);
                        e.printStackTrace();
                    }
                }

                // A fresh task is needed because this one runs on the worker thread, and views may
                // only be changed on the UI thread.
                register.runOnUiThread(new RegisterNetworkTask(register, result, 1));
                break;
            }

            case 1: {
                // Hide loading text of owner input button
                String name = "";

                // The button that RegisterClickListener disabled before the request is re-enabled
                // whatever the result.
                register.cancelButton.setText(R.string.submit_button);
                register.cancelButton.setEnabled(true);

                // Display error message if server returned nothing
                if (input.isEmpty() || input.equals(register.getResources().getString(R.string.unknown_serial))) {
                    // Display settings if developer mode enabled
                    register.serverInput.setVisibility(View.VISIBLE);

                    // Correction, finish execution and show error message
                    register.nameInput.selectAll();
                    // The serial field is selected for retyping. The unknown_serial text replaces
                    // the general invalid-serial message when the server returned exactly that
                    // string.
                    name = register.getResources().getString(R.string.invalid_serial_number_used);
                    register.titleText.setText(name);
                    if (input.equals(register.getResources().getString(R.string.unknown_serial))) {
                        name = register.getResources().getString(R.string.unknown_serial);
                        register.titleText.setText(name);
                    }
                    register.titleText.setVisibility(View.VISIBLE);
                } else {
                    // The first space-separated word becomes the first name, and the rest,
                    // rejoined with single spaces and trimmed, becomes the last name. For example,
                    // "A B C" gives A and "B C", while a single word leaves the last name empty.
                    String[] nameParts = input.split(" ");
                    String firstName = nameParts[0];
                    String lastName = "";
                    for (int i = 1; i < nameParts.length; i++) {
                        lastName = lastName + nameParts[i] + " ";
                    }
                    lastName = lastName.trim();
                    register.firstInput.setText(firstName);
                    register.secondInput.setText(lastName);

                    LanguageUtils.hideKeyboard(register);

                    register.submitButton.requestFocus();
                    register.cancelButton.setVisibility(View.GONE);
                    // On a match, the lookup button is hidden and the panel is shown with
                    // submitButton focused, so the registration step can continue.
                    register.panel.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                register.submitButton.setText(R.string.submit_button);
                register.submitButton.setEnabled(true);

                // Only the exact string success, set by RegisterAccountTask after storing the
                // user, counts as success. Any other text is shown after the author_error prefix.
                if (!input.equals("success")) {
                    // Correction, finish execution and show error message
                    register.serverInput.setVisibility(View.VISIBLE);
                    register.nameInput.selectAll();
                    String name = register.getResources().getString(R.string.author_error) + " " + input;
                    register.titleText.setText(name);
                    register.titleText.setVisibility(View.VISIBLE);
                } else {
                    // Finishing the Register screen after starting RegisterSync removes it from
                    // the back stack.
                    Intent i = new Intent(register, RegisterSync.class);
                    register.startActivity(i);
                    // Finish entire window off
                    register.finish();
                }
                break;
            }
        }
    }
}
