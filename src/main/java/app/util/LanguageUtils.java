package app.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Locale;

import net.quavivo.learnstudy.R;

/**
 * The interface language the web pages are opened in, device details, and messages to the user.
 */
public final class LanguageUtils {

    // The sync worker's progress notification.
    public static final int NOTIFICATION_ID = 198;

    // The device language, e.g. "en"; the default_url_languages string if it cannot be read.
    public static String getLanguageCode(Context context) {
        try {
            return Locale.getDefault().getLanguage().toLowerCase();
        } catch (Exception e) {
            return context.getResources().getString(R.string.default_url_languages);
        }
    }

    // "ltr" or "rtl" for the device language; the default_url_direction string if it cannot be
    // read.
    public static String getLanguageDirection(Context context) {
        try {
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0 ? "ltr" : "rtl";
        } catch (Exception e) {
            return context.getResources().getString(R.string.default_url_direction);
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // Posts or replaces the notification with id 198 on the push channel.
    public static void showNotification(String title, String subTitle, String message, String bigText, Context context) {
        String channelId = context.getString(R.string.push_channel_id);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_default)
                .setContentTitle(title)
                .setSubText(subTitle)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setOnlyAlertOnce(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
