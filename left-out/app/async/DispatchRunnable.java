package app.async;

import A0.c_2;
import A0.h_2;
import A0.x_2;
import android.content.Intent;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import z0.D_2;

public final class DispatchRunnable implements Runnable {

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Notify the listeners once the worker's future has completed.
                boolean needsReschedule = true;
                Future future = (p2.a_2) this.arg1;
                try {
                    // get() blocks this thread until the worker finishes.
                    needsReschedule = (Boolean) future.get();
                } catch (InterruptedException | ExecutionException e) {
                    // Assume reschedule = true.
                }

                // Holding k keeps the map removal and the listener loop together, without
                // interleaving from other holders of the same lock.
                synchronized (((h_2) target).k) {
                    x_2 job = ((x_2) this.arg2);
                    h_2 dispatch = ((h_2) target);

                    I0.j_2 generationalId = D_2.p(job.k);
                    String workSpecId = generationalId.a;
                    x_2 wrapper = dispatch.c(workSpecId);
                    // The entry is removed only if it still maps to this job, so a newer job
                    // registered under the same id is left in place.
                    if (wrapper == job) {
                        dispatch.b(workSpecId);
                    }
                    String TAG = h_2.l;
                    String clazz = h_2.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + needsReschedule;
                    z0.r_2.d().a(TAG, clazz);

                    // Listeners are called while the lock is still held.
                    for (c_2 executionListener : (ArrayList<c_2>) dispatch.j) {
                        executionListener.e(generationalId, needsReschedule);
                    }
                }
                break;
            }
            case 2: {
                // The task is completed even when handling the intent fails.
                try {
                    ((L2.h_2) target).b((Intent) this.arg1);
                } finally {
                    ((G1.i) this.arg2).a(null);
                }
                break;
            }
            default: {
                Q0.j_2 loader = (Q0.j_2) target;
                D_2 callback = (D_2) arg1;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) arg2;
                // Any failure, including the missing font provider, goes to the callback and shuts
                // the executor down. On success the executor stays open for the loader.
                try {
                    androidx.emoji2.text.g_2 config = x0.a_2.p(loader.a);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.q metadataLoader = (androidx.emoji2.text.q) (androidx.emoji2.text.j_2) config.b;
                    // The executor is stored under d's lock before loading starts.
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = executor;
                    }
                    ((androidx.emoji2.text.j_2) config.b).a(new androidx.emoji2.text.l_2(callback, executor));
                } catch (Throwable throwable) {
                    callback.C(throwable);
                    executor.shutdown();
                }

                break;
            }
        }
    }
}
