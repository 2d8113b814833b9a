/*
 * Static helpers with no shared state between them. One writes a fixed info line to the Android
 * log, one asks the connectivity service whether an active network is connected, and one probes a
 * URL with an HTTP HEAD request.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network checks and the log line written before a server request.
 */
public final class AppLogger {

    public static final String TAG = "AppLogger";

    public static void logRequest() {
        Log.i(TAG, "server request");
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline rather than throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    // True when the address answers a HEAD request with 200. Call it off the main thread.
    public static boolean isAvailable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            // A timeout raises an IOException, so an unreachable host yields false after about
            // five seconds per phase instead of hanging.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Only 200 counts, so 204 or 404 both give false.
            boolean available = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return available;
        } catch (IOException e) {
            // A malformed URL is also an IOException, so bad addresses read as unavailable.
            return false;
        }
    }
}
