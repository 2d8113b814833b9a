package app.ui;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

public final class WebBridgeTask implements Runnable {

    private void cancelIfDone() {
        J0.s_2 tmp = (J0.s_2) this.owner;
        K0.k_2 future = (K0.k_2) this.payload;
        if (!(tmp.i.i_2 instanceof K0.a_2)) {
            // The future is completed from tmp.l.b() unless tmp.i.i_2 is a K0.a_2; in that case it
            // is cancelled instead.
            future.l(tmp.l.b());
        } else {
            // true lets a running computation be interrupted.
            future.cancel(true);
        }
    }

    private void setFutureResult() {
        G1.i completer = (G1.i) this.payload;
        L2.q supplier = (L2.q) this.owner;
        try {
            // A failure in supplier.a() goes to completer.a.j, so this runnable never throws.
            completer.a(supplier.a());
        } catch (Exception ex) {
            completer.a.j(ex);
        }
    }

    private void completeInnerFuture() {
        ConstraintTrackingWorker tmp = (ConstraintTrackingWorker) this.owner;
        p2.a_2 inner = (p2.a_2) this.payload;
        p3.h_2.e(tmp, "this$0");
        p3.h_2.e(inner, "$innerFuture");
        Object obj = tmp.n;
        // The stop flag is read and the future is set under the lock on tmp.n, so the two cannot
        // interleave with a concurrent change to that state.
        synchronized (obj) {
            boolean stopped = tmp.o;
            if (stopped) {
                K0.k_2 fut = tmp.p;
                p3.h_2.d(fut, "future");
                String tag = M0.a_2.a;
                fut.j(new z0.n_2());
            } else {
                tmp.p.l(inner);
            }
        }
    }

    private void finishJobService() {
        JobInfoSchedulerService svc = (JobInfoSchedulerService) this.owner;
        JobParameters params = (JobParameters) this.payload;
        // false tells JobScheduler not to reschedule this job.
        svc.jobFinished(params, false);
    }

    private void runAndRelease() {
        Runnable r = (Runnable) this.payload;
        J0.o_2 o = (J0.o_2) this.owner;
        try {
            // o.a() runs in finally, so it happens even when r throws.
            r.run();
        } finally {
            o.a();
        }
    }

    private void scheduleDelayedTask() {
        Context c = (Context) this.payload;

        Handler handler;
        if (Build.VERSION.SDK_INT >= 28) {
            Looper looper = Looper.getMainLooper();
            Handler tmp = j0.h_2.a(looper);
            handler = tmp;
        } else {
            handler = new Handler(Looper.getMainLooper());
        }

        // The bound is 1000, so the jitter is 0..999 ms and the delay is 5000..5999 ms.
        int bound = Math.max(1000, 1);
        Random random = new Random();
        int jitter = random.nextInt(bound);
        int delay = jitter + (5 * 1000);
        h.o_2 r = new h.o_2(c, 1);

        handler.postDelayed(r, delay);
    }

    private void runCommandAndRelease() {
        Runnable command = (Runnable) this.owner;
        p3.h_2.e(command, "$command");
        J0.o_2 executor = (J0.o_2) this.payload;
        p3.h_2.e(executor, "this$0");
        try {
            // executor.a() runs in finally, even when command throws.
            command.run();
        } finally {
            executor.a();
        }
    }

    private void provideValue() {
        t2.n_2 provider = (t2.n_2) this.owner;
        E2.a_2 value = (E2.a_2) this.payload;
        // A second call finds b already replaced by a value, not t2.n_2.d, and throws.
        if (provider.b != t2.n_2.d) {
            throw new IllegalStateException(
                    "provide() can be called only once.");
        } else {
            F2.h_2 handler;
            // The handler is taken and cleared and the value stored under one lock, so each
            // handler is taken exactly once.
            synchronized (provider) {
                handler = provider.a;
                provider.a = null;
                provider.b = value;
            }
            // getClass() throws NullPointerException when no handler was stored.
            handler.getClass();
        }
    }

    private void addToValueSet() {
        t2.m_2 lazySet = (t2.m_2) this.owner;
        E2.a_2 provider = (E2.a_2) this.payload;
        Object value = provider;
        // While b is null the provider itself is queued in a. Once b exists the value is resolved
        // at once and added there. The lock keeps a call from landing in the wrong set during the
        // switch.
        synchronized (lazySet) {
            Set target;
            if (lazySet.b == null) {
                target = lazySet.a;
            } else {
                target = lazySet.b;
                value = provider.get();
            }

            target.add(value);
        }
    }

    private void runWithPriority() {
        u2.a_2 tmp = (u2.a_2) this.owner;
        // The priority is a Linux nice value (-20..19) and applies to the current thread before r
        // runs.
        android.os.Process.setThreadPriority(tmp.c);
        StrictMode.ThreadPolicy policy = tmp.d;
        // A null policy leaves the thread's current StrictMode policy in place.
        if (policy != null) {
            StrictMode.setThreadPolicy(policy);
        }

        Runnable r = (Runnable) this.payload;
        r.run();
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                cancelIfDone();
                break;
            case 11:
                L2.l_2.a((Intent) this.payload);
                break;
            case 12:
                setFutureResult();
                break;
            case 13:
                completeInnerFuture();
                break;
            case 14:
                finishJobService();
                break;
            case 15:
                runAndRelease();
                break;
            case 16:
                scheduleDelayedTask();
                break;
            case 17:
                runCommandAndRelease();
                break;
            case 18:
                provideValue();
                break;
            case 19:
                addToValueSet();
                break;
            case 20:
                runWithPriority();
                break;
            // This covers every kind outside 0..20, including negative values.
            default: {
                final Callable callable = (Callable) this.owner;
                final com.google.android.material.datepicker.h_2 v = (com.google.android.material.datepicker.h_2) this.payload;
                try {
                    Object result = callable.call();
                    u2.g_2 fut = (u2.g_2) v.i;
                    Object value;
                    // A null result is replaced by s.g_2.o before it is passed to s.g_2.n.e.
                    if (result == null) {
                        value = s.g_2.o;
                    } else {
                        value = result;
                    }
                    if (s.g_2.n.e(fut, null, value)) {
                        s.g_2.d(fut);
                    }
                } catch (Exception e) {
                    // Exceptions from the callable, checked ones included, go to v.x instead of
                    // escaping run().
                    v.x(e);
                }
                break;
            }
        }
    }
}
