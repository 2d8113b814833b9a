package app.commentary;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Launcher;

/**
 * Text stored in the database, the server address from the settings, and the safety actions.
 */
public final class AppUtils {

    // Null becomes "", so the value can be bound or stored as text.
    public static String toDbValue(String text) {
        return text == null ? "" : text;
    }

    // The live or the test server (pref_sync_internet), over https when
    // security_additional_secure_connection is on; ends with "/".
    public static String getBaseUrl(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The test server's address is a setting (pref_server_debug), R.string.server_url_debug by default.
        String server = prefs.getBoolean("pref_sync_internet", true) ? context.getString(R.string.server_url_live)
                : prefs.getString("pref_server_debug", context.getString(R.string.server_url_debug));
        return (prefs.getBoolean("security_additional_secure_connection", false) ? "https://" : "http://") + server;
    }

    public static String getTutorialsUriBase(Context context) {
        return getBaseUrl(context) + "tutorials/";
    }

    // true: the live server, false: the test server.
    public static void setSyncInternet(Context context, boolean internet) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_internet", internet).apply();
    }

    // Restarts the app at Launcher, which opens Calculator or Splash as
    // security_personal_safety_mode now says.
    public static void applySafetyMode(Context context) {
        Intent intent = new Intent(context, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // The calculator's wipe code: erases all of the app's data and stops the app.
    public static void handleDataCode(Context context) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }
}
