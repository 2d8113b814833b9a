/*
 * A single Runnable that does one of many unrelated small jobs, picked by the integer in action
 * and applied to target, which each case casts to the type it expects. Most cases are one or two
 * calls. The two longer jobs are in helper methods: resumeDelegate runs a worker's delegate after
 * checking its constraints, and loadEmojiFont builds an emoji font and reports the outcome to a
 * callback. resumeDelegate also creates an action-20 instance of this class as a future listener.
 * Every action code other than 0 and 16 to 28 falls to the default case.
 */
package app.dispatch;

import B.e_2;
import B.f;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import com.google.android.material.carousel.CarouselLayoutManager;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import w3.M_2;
import w3.P_2;

public final class ActionRunnable implements Runnable {

    /**
     * Runs only while worker.future's value is not a K0.a_2 instance. It reads the delegate class
     * name from the input data, creates the delegate, and looks up its work spec. It then starts
     * the delegate or completes worker.future directly.
     */
    private void resumeDelegate() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
        p3.h_2.e((Object) worker, "this$0");
        if (!(worker.future.i_2 instanceof K0.a_2)) {
            String fullyQualifiedWorkerClassName = worker.j.mInputData
                    .b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
            z0.r_2 logger = z0.r_2.d();
            p3.h_2.d((Object) logger, "get()");
            z0.m_2 result;
            K0.k_2 future;
            // A null or empty class name goes to the else branch, which logs and completes the
            // future at the shared line at the end.
            if (fullyQualifiedWorkerClassName != null && fullyQualifiedWorkerClassName.length() != 0) {
                
                Context appContext = worker.i;
                WorkerParameters workerParameters = worker.workerParameters;
                z0.q createdWorker = z0.F_2.a(appContext, fullyQualifiedWorkerClassName, workerParameters);
                // The assignment stores the delegate on the worker, and the try block below reads
                // it back from worker.delegate.
                if ((worker.delegate = createdWorker) == null) {
                    String tag = M0.a_2.a;
                    logger.a(tag, "No worker to delegate to.");
                    future = worker.future;
                    p3.h_2.d((Object) future, "future");
                    z0.g_2 emptyData = z0.g_2.c;
                    result = new z0.m_2(emptyData);
                } else {
                    A0.u_2 workManager = A0.u_2.c0(worker.i);
                    I0.s_2 workSpecDao = workManager.l.u();
                    String workSpecId = worker.j.mId.toString();
                    p3.h_2.d((Object) workSpecId, "id.toString()");
                    // A null spec skips the constraint block and falls through to the code after
                    // it, which completes the future with the same z0.m_2 result as the
                    // no-delegate path.
                    I0.q workSpec = workSpecDao.l(workSpecId);
                    if (workSpec != null) {
                        I0.n_2 trackers = workManager.s;
                        p3.h_2.d((Object) trackers, "workManagerImpl.trackers");
                        E0.j_2 workConstraintsTracker = new E0.j_2(trackers);
                        w3.G_2 dispatcher = (w3.G_2) workManager.m.j;
                        p3.h_2.d((Object) dispatcher, "workManagerImpl.workTask\u2026r.taskCoroutineDispatcher");
                        P_2 job = E0.l_2.a(workConstraintsTracker, workSpec, dispatcher, worker);
                        // Adds a listener so that, once worker.future completes, case 20 of this
                        // class calls a(null) on the job started on the line above.
                        worker.future.a(new ActionRunnable(20, job), new G1.p_2(1));
                        // Constraints are checked once here, before startWork. If they are not
                        // met, the future completes with z0.n_2 and the delegate never starts.
                        if (!workConstraintsTracker.a(workSpec)) {
                            String notMetTag = M0.a_2.a;
                            logger.a(notMetTag, "Constraints not met for delegate " + fullyQualifiedWorkerClassName + ". Requesting retry.");
                            K0.k_2 retryFuture = worker.future;
                            p3.h_2.d((Object) retryFuture, "future");
                            retryFuture.j(new z0.n_2());
                            return;
                        }
                        String metTag = M0.a_2.a;
                        logger.a(metTag, "Constraints met for delegate " + fullyQualifiedWorkerClassName);
                        try {
                            z0.q workerDelegate = worker.delegate;
                            p3.h_2.b((Object) workerDelegate);
                            // The delegate's startWork future gets a screens.TaskRunnable listener
                            // with code 13, run on the worker's background executor.
                            K0.i startWorkFuture = workerDelegate.d();
                            p3.h_2.d((Object) startWorkFuture, "delegate!!.startWork()");
                            startWorkFuture.a(new screens.TaskRunnable(worker, 13, startWorkFuture), worker.j.mBackgroundExecutor);
                        } catch (Throwable error) {
                            String tag = M0.a_2.a;
                            String message = "Delegated worker " + fullyQualifiedWorkerClassName
                                    + " threw exception in startWork.";
                            // The stack trace is logged only when the logger's level is 3 or
                            // lower; 3 is Log.DEBUG.
                            if (logger.a <= 3) {
                                Log.d(tag, message, error);
                            }
                            // Under worker.lock, areConstraintsUnmet picks the result: true gives
                            // z0.n_2, and false gives z0.m_2 built from z0.g_2.c.
                            synchronized (worker.lock) {
                                if (worker.areConstraintsUnmet) {
                                    logger.a(tag, "Constraints were unmet, Retrying.");
                                    K0.k_2 unmetFuture = worker.future;
                                    p3.h_2.d((Object) unmetFuture, "future");
                                    unmetFuture.j(new z0.n_2());
                                } else {
                                    K0.k_2 failedFuture = worker.future;
                                    p3.h_2.d((Object) failedFuture, "future");
                                    z0.g_2 failureData = z0.g_2.c;
                                    failedFuture.j(new z0.m_2(failureData));
                                }
                            }
                        }
                        
                        // Returns without reaching the shared completion below. On this path the
                        // future is completed by the startWork listener, by the catch, or through
                        // the listener on worker.future.
                        return;
                    }
                    future = worker.future;
                    p3.h_2.d((Object) future, "future");
                    String missingSpecTag = M0.a_2.a;
                    z0.g_2 missingSpecData = z0.g_2.c;
                    result = new z0.m_2(missingSpecData);
                }
            } else {
                logger.b(M0.a_2.a, "No worker to delegate to.");
                future = worker.future;
                p3.h_2.d((Object) future, "future");
                z0.g_2 noClassData = z0.g_2.c;
                result = new z0.m_2(noClassData);
            }
            // The single completion point for three paths: no class name, a null delegate, and a
            // missing work spec.
            future.j(result);
        }
    }

    /**
     * loader.d is the lock that guards loader.h, the callback. If h is null at the start, nothing
     * is fetched. Otherwise every path ends by notifying h, if it is still set, and then calling
     * loader.b().
     */
    private void loadEmojiFont() {
        androidx.emoji2.text.q loader = (androidx.emoji2.text.q) target;
        Object fetcher;
        fetcher = loader.d;
        Object MutexDrainYield = fetcher;
        synchronized(MutexDrainYield) {
            if (loader.h == null) {
                return;
            }
        }
        try {
            J.h_2 fontsResult = loader.d();
            int resultCode = fontsResult.e;
            if (resultCode == 2) {
                fetcher = loader.d;
                MutexDrainYield = fetcher;
                synchronized(MutexDrainYield) {
                }
            }
            // Any nonzero result code throws, code 2 included. The catch below passes the
            // exception to the callback's C.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            } else {
                
                I0.i config;
                try {
                    int traceLevel = I.i.a;
                    // The build section wraps the metadata section. Each section is closed in its
                    // own finally, so they end in reverse order even when an exception is thrown.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    Context context = loader.a;
                    J.h_2[] result2 = {fontsResult};
                    Typeface buildTypeface = E.g_2.a.w(context, result2, 0);
                    MappedByteBuffer buffer = z0.D_2.z(loader.a, fontsResult.a);
                    // Both the typeface and the mapped buffer are needed. If either is null, the
                    // thrown exception reaches the outer catch.
                    if (buffer != null && buildTypeface != null) {
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            config = new I0.i(buildTypeface, a.a_2.D(buffer));
                        } finally {
                            int traceLevelCreate = I.i.a;
                            Trace.endSection();
                        }
                    } else {
                        throw new RuntimeException("Unable to open file.");
                    }
                } finally {
                    int traceLevelBuild = I.i.a;
                    Trace.endSection();
                }
                
                fetcher = loader.d;
                MutexDrainYield = fetcher;
                // The callback is read again under the lock, because h may have changed since the
                // check at the start.
                synchronized(MutexDrainYield) {
                    z0.D_2 callback = loader.h;
                    if (callback != null) {
                        callback.D(config);
                    }
                }
                
                loader.b();
            }
        } catch (Throwable throwable) {
            fetcher = loader.d;
            MutexDrainYield = fetcher;
            synchronized(MutexDrainYield) {
                z0.D_2 callback = loader.h;
                if (callback != null) {
                    callback.C(throwable);
                }
            }
            loader.b();
        }
    }

    @Override
    public final void run() {
        // Each case returns straight after its work.
        switch (action) {
            case 0:
                // Recreates the activity, unless it is already finishing. On API 28 and later this
                // is a plain recreate().
                Activity activity = (Activity) target;
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                        return;
                    }
                    // On API 26 and 27 the relaunch is done by calling the reflected method f.f.
                    // On lower APIs, recreate() is called while the lifecycle callbacks are
                    // registered.
                    boolean needsRelaunchCall = sdk == 26 || sdk == 27;
                    Method relaunchMethod = f.f;
                    // Needs f.f on API 26 and 27, and at least one of f.e or f.d. Otherwise the
                    // code skips to the plain recreate at the end.
                    if ((!needsRelaunchCall || relaunchMethod != null) && (f.e != null || f.d != null)) {
                        try {
                            // The token is read through f.c and the activity thread through f.b.
                            // If either is null, the code falls to the plain recreate.
                            Object token = f.c.get(activity);
                            if (token != null) {
                                Object activityThread = f.b.get(activity);
                                if (activityThread != null) {
                                    Application application = activity.getApplication();
                                    // The callbacks are registered before the relaunch. A message
                                    // with code 2 carrying the callbacks and the token is posted
                                    // to f.g.
                                    e_2 callbacks = new e_2(activity);
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    f.g.post(new A0.w_2(2, callbacks, token, false));
                                    try {
                                        if (needsRelaunchCall) {
                                            // Calls the reflected method with nine arguments: the
                                            // token, the fixed null, 0 and false values, and three
                                            // false flags.
                                            relaunchMethod.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                        return;
                                    } finally {
                                        f.g.post(new A0.w_2(3, application, callbacks, false));
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                            // any failure falls back to a plain recreate below
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
            // Joins the deque entries, putting separator k after each one. For "a" and "b" with
            // "," the stored string is "a,b,". An empty deque stores an empty string.
            case 16:
                J.c_2 prefHandler = (J.c_2) target;;
                // Locks the deque so it cannot change while being iterated, then writes
                // synchronously with commit().
                synchronized (prefHandler.m) {
                    SharedPreferences.Editor editor = ((SharedPreferences) prefHandler.l).edit();
                    String key = (String) prefHandler.j;
                    StringBuilder builder = new StringBuilder();
                    for (String entry : (ArrayDeque<String>) prefHandler.m) {
                        builder.append(entry);
                        builder.append((String) prefHandler.k);
                    }
                    editor.putString(key, builder.toString()).commit();
                }
                return;
            // Logs the intent's action, then completes b with null.
            case 17:
                L2.J_2 serviceProcessor = (L2.J_2) target;;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + serviceProcessor.a.getAction() + " finishing.");
                serviceProcessor.b.c((Object) null);
                return;
            // Asks the input method manager to show the soft keyboard for this view, with flags 0.
            case 18:
                View v1 = (View) target;;
                InputMethodManager imm = (InputMethodManager) v1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v1, 0);
                return;
            case 19:
                resumeDelegate();
                return;
            // The listener added in resumeDelegate: it calls a(null) on the job once the worker's
            // future is done.
            case 20:
                M_2 job = (M_2) target;;
                p3.h_2.e((Object) job, "$job");
                job.a(null);
                return;
            case 21:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) target;;
                carouselLayoutManager.t0();
                return;
            case 22:
                W0.l_2 bookmarksProductsViewHolder = (W0.l_2) target;;
                ((X0.j_2) bookmarksProductsViewHolder.d).f(new A0.p_2(21, bookmarksProductsViewHolder));
                return;
            case 23:
                androidx.activity.k_2 menuHost = (androidx.activity.k_2) target;;
                menuHost.invalidateOptionsMenu();
                return;
            // Runs the pending runnable once and clears j, so a later run does nothing.
            case 24:
                androidx.activity.j_2 fullyDrawnReporter = (androidx.activity.j_2) target;;
                Runnable runnable = fullyDrawnReporter.j;
                if (runnable != null) {
                    runnable.run();
                    fullyDrawnReporter.j = null;
                    return;
                }
                return;
            case 25:
                androidx.activity.l_2 serviceProcessor2 = (androidx.activity.l_2) target;;
                androidx.activity.l_2.a(serviceProcessor2);
                return;
            case 26:
                loadEmojiFont();
                return;
            // Checks j before i, so one run can dispatch both events. With j=0 and i=0, k is set
            // and ON_PAUSE is dispatched, then ON_STOP is dispatched and l is set. If j is
            // nonzero, ON_STOP still fires when i is 0 and k was set by an earlier run.
            case 27:
                androidx.lifecycle.H lifecycleRegistry = (androidx.lifecycle.H) target;;
                p3.h_2.e((Object) lifecycleRegistry, "this$0");
                int i = lifecycleRegistry.j;
                androidx.lifecycle.t_2 registry = lifecycleRegistry.n;
                if (i == 0) {
                    lifecycleRegistry.k = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (lifecycleRegistry.i == 0 && lifecycleRegistry.k) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    lifecycleRegistry.l = true;
                }
                return;
            // Does nothing when j is null. Otherwise it calls b with k, the view in l, and true.
            case 28:
                A2.i transitionState = (A2.i) target;;
                b2.c_2 callback = (b2.c_2) transitionState.j;
                if (callback != null) {
                    View view = (View) transitionState.l;
                    callback.b((b2.b_2) transitionState.k, view, true);
                    
                    return;
                }
                return;
            default:
                com.google.android.material.timepicker.e_2 timePickerProgressIndicator = (com.google.android.material.timepicker.e_2) target;;
                timePickerProgressIndicator.f();
                return;
        }
    }
}
