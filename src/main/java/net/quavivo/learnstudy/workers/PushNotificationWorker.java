package net.quavivo.learnstudy.workers;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.commentary.AppUtils;

/**
 * Carries out a security push message (PUSH_NOTIFICATION_DATA_TYPE_SECURITY): the subtype
 * ..._SAFETY_MODE turns personal safety mode on or off as the value says ("true"/"false") and
 * restarts the app in that mode; ..._WIPE_DATA erases the app's data.
 */
public class PushNotificationWorker extends Worker {

    public PushNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String subtype = getInputData().getString("PUSH_NOTIFICATION_DATA_SUBTYPE");
        String value = getInputData().getString("PUSH_NOTIFICATION_DATA_VALUE");
        if ("PUSH_NOTIFICATION_DATA_TYPE_SECURITY_SAFETY_MODE".equalsIgnoreCase(subtype)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("security_personal_safety_mode", Boolean.parseBoolean(value)).commit();
            AppUtils.applySafetyMode(context);
        } else if ("PUSH_NOTIFICATION_DATA_TYPE_SECURITY_WIPE_DATA".equalsIgnoreCase(subtype)) {
            AppUtils.handleDataCode(context);
        } else {
            return Result.failure();
        }
        return Result.success();
    }
}
