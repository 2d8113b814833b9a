package app.async;

import A0.c_2;
import A0.h_2;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;
import java.util.ArrayList;

public final class ActionRunnable implements Runnable {

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // This only notifies listeners under the lock. Unlike the dispatch path, no entry
                // is removed.
                synchronized (((h_2) target).k) {
                    I0.j_2 workSpecId = ((I0.j_2) this.arg);
                    boolean needsReschedule = this.flag;

                    for (c_2 executionListener : (ArrayList<c_2>) ((h_2) target).j) {
                        executionListener.e(workSpecId, needsReschedule);
                    }
                }
                break;
            }
            default: {
                boolean enabled = this.flag;
                G1.i arg = ((G1.i) this.arg);
                try {
                    // Binder.getCallingUid() returns this process's uid when there is no incoming
                    // IPC call. Any other caller is only logged.
                    if (Binder.getCallingUid() == ((Context) target).getApplicationInfo().uid) {
                        SharedPreferences.Editor editor = a.a_2.v((Context) target).edit();
                        // The initialized flag is written before the delegate changes.
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();
                        NotificationManager notificationManager = ((Context) target).getSystemService(NotificationManager.class);
                        if (enabled) {
                            L2.u_2.o(notificationManager);
                        } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                            L2.u_2.w(notificationManager);
                        }
                    } else {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + ((Context) target).getPackageName());
                    }
                } finally {
                    // The task is completed on every path, including a uid mismatch or an
                    // exception.
                    arg.c(null);
                }
            }
        }
    }
}
