package app.bible.db;

import B2.b_2;
import F2.h_2;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import com.google.firebase.messaging.FirebaseMessaging;
import t2.j_2;

public final class UserDataSync {

    /**
     * All three arrays get the same length _i; takeChangeFlags indexes them together and relies on
     * this. The dirty flag starts false, so the first takeChangeFlags returns null.
     */
    public UserDataSync(int _i) {
        this.helper = new long[_i];
        this.database = new boolean[_i];
        this.context = new int[_i];
    }

    /**
     * The database field stays null and dirty stays false until initMessaging runs.
     */
    public UserDataSync(FirebaseMessaging _messaging, b_2 _subscriber) {
        this.context = _messaging;
        this.helper = _subscriber;
    }

//    Returns per slot 1 (became positive), 2 (stopped being positive) or 0 since the last call, or null when nothing changed.
    public final int[] takeChangeFlags() {
        synchronized (this) {
            // A null result means no values changed since the last call. The check and the reset
            // of dirty happen under the lock on this.
            if (!this.dirty) {
                return null;
            } else {
                long[] procs = (long[]) this.helper;
                int j = 0;
                int k = 0;

                // j and k advance together, so _idx always equals j. All three arrays must have
                // the same length.
                for (int length = procs.length; j < length; ++j) {
                    long _lid = procs[j];
                    int _idx = k++;
                    // Only values above zero count as positive; 0 and negatives count the same.
                    boolean _rlogin = _lid > 0L;
                    boolean[] brefs = (boolean[]) this.database;
                    int[] _status = (int[]) this.context;
                    // Example: remembered {false, true} with values {5, 0} gives {1, 2}; calling
                    // again with the same values gives {0, 0}.
                    if (_rlogin != brefs[_idx]) {
                        _status[_idx] = _rlogin ? 1 : 2;
                    } else {
                        _status[_idx] = 0;
                    }

                    // The new state is remembered, so each transition is reported exactly once.
                    brefs[_idx] = _rlogin;
                }

                this.dirty = false;
                // A copy is returned so callers cannot alter the status array reused on the next
                // call.
                return ((int[]) this.context).clone();
            }
        }
    }

    /**
     * Synchronized on this, like initMessaging, which it calls first so that this.database holds
     * the cached setting.
     */
    public final synchronized boolean isAutoInitEnabled() {
        this.initMessaging();
        // A non-null value is an explicit choice from preferences or the manifest, and it always
        // takes precedence.
        Boolean value = (Boolean) this.database;
        boolean res;
        if (value != null) {
            res = value;
        } else {
            // With no explicit choice, the answer is configStorage.a, read while holding
            // configStorage's own lock.
            q2.f firebaseApp = ((FirebaseMessaging) this.context).a_3;
            firebaseApp.a();
            J2.a_2 configStorage = (J2.a_2) firebaseApp.g.get();
            synchronized (configStorage) {
                res = configStorage.a;
            }
        }

        return res;
    }

    /**
     * Precedence: the "auto_init" preference if stored, then the manifest meta-data flag,
     * otherwise null, meaning no explicit choice.
     */
    public final Boolean readAutoInitSetting() {
        Object object = this.context;
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) object;
        q2.f firebaseApp = firebaseMessaging.a_3;
        firebaseApp.a();
        Context context = firebaseApp.a;
        String string = "com.google.firebase.messaging";
        int context1 = 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(string, context1);
        String string2 = "auto_init";
        // The false default passed to getBoolean below is never used, because the key is known to
        // exist there.
        if (!sharedPreferences.contains(string2)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    String string4 = context.getPackageName();
                    // 128 is PackageManager.GET_META_DATA; without it applicationInfo.metaData is
                    // null.
                    int i4 = 128;
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(string4, i4);
                    if (applicationInfo != null) {
                        BaseBundle bundle = applicationInfo.metaData;
                        if (bundle != null) {
                            string4 = "firebase_messaging_auto_init_enabled";
                            boolean b8 = bundle.containsKey(string4);
                            if (b8) {
                                return (Boolean) applicationInfo.metaData.getBoolean(string4);
                            }
                        }
                    }
                }
                // Returned when the package info, its meta-data or the key is absent.
                return null;
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                return null;
            }
        } else {
            return sharedPreferences.getBoolean(string2, false);
        }
    }

    /**
     * Runs once per instance. dirty marks completion, so a setting changed later is not read again
     * through this path.
     */
    public final void initMessaging() {
        synchronized (this) {
            if (this.dirty) {
                return;
            }
            // The result is cached in this.database, where isAutoInitEnabled reads it.
            Boolean value = this.readAutoInitSetting();
            this.database = value;
            // Only when there is no explicit setting is helper called with a new h_2.
            if (value == null) {
                h_2 taskListener = new h_2(3);
                ((j_2) this.helper).a(taskListener);
            }
            this.dirty = true;
        }
    }
}
