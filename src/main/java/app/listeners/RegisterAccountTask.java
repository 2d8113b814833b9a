/*
 * Completes account registration on a background thread by requesting the given URL and reading a
 * JSON reply. Unless the reply's result is error, it stores the returned user record and API key
 * and subscribes to two messaging topics. Whatever the outcome, one result string is posted back
 * to the Register screen as a mode-2 RegisterNetworkTask on the UI thread. There, success opens
 * the sync screen and any other text is shown as an error.
 */
package app.listeners;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import app.bible.db.UserDataSync;
import app.model.AppConfig;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Register;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterAccountTask implements Runnable {

    public final Register register;
    public final String url;
    public final String firstName;
    public final String lastName;
    public final String serial;

    public RegisterAccountTask(
            Register register,
            String url,
            String firstName,
            String lastName,
            String serial
    ) {
        this.register = register;
        this.url = url;
        this.firstName = firstName;
        this.lastName = lastName;
        this.serial = serial;
    }

    @Override
    public void run() {
        // The result ends up as one of: uri_malformed, the server's message, an I/O error text,
        // the JSON error string, or success.
        String result = "";

        URL url = null;
        try {
            url = new URL(this.url);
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
                    // readLine drops line breaks, so a reply spread over several lines is joined
                    // into one string before parsing.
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
                // This is set before the check, so an error reply passes the server's message text
                // straight to the UI.
                result = message;
                // The message field is itself a JSON string. Every key below is read before
                // anything is stored, so a missing key raises JSONException and nothing is
                // written.
                if (!resultValue.equalsIgnoreCase("error")) {

                    // Extract keys from the response
                    long userId = new JSONObject(message).getInt("UserID");
                    long lid = new JSONObject(message).getInt("LID");
                    String apiKey = new JSONObject(message).getString("AppAPIKey");
                    String dateExpires = new JSONObject(message).getString("DateExpires");
                    String groupsUsers = new JSONObject(message).getString("GroupsUsers");

                    // Store the user data locally
                    UserDataSync dataSync = new UserDataSync(register.getApplicationContext());
                    dataSync.reopen();
                    // insertUser runs between reopen and closeHelper, which bracket the database
                    // access.
                    dataSync.insertUser(firstName, lastName, groupsUsers, dateExpires, serial, userId, lid);
                    dataSync.closeHelper();

                    // Store API key that was returned
                    AppConfig prefs = new AppConfig(register.getApplicationContext());
                    prefs.saveApiKey(apiKey);

                    FirebaseMessaging.getInstance().subscribeToTopic(register.getResources().getString(R.string.fcm_all));
                    // The per-user topic is the fcm_user string with the LID appended; for
                    // example, LID 42 gives that prefix followed by 42.
                    FirebaseMessaging.getInstance().subscribeToTopic(register.getResources().getString(R.string.fcm_user) + lid);

                    result = "success";
                }
            } catch (IOException e) {
                result = e.getLocalizedMessage();
                e.printStackTrace();
            } catch (JSONException e) {
                // This is also reached when message is not valid JSON or lacks one of the expected
                // keys.
                result = register.getResources().getString(R.string.on_json_error);
                e.printStackTrace();
            }
        }

        // Mode 2 selects the default branch of RegisterNetworkTask.run, which has to run on the UI
        // thread because it changes views.
        register.runOnUiThread(new RegisterNetworkTask(register, result, 2));
    }
}
