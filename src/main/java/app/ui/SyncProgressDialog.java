package app.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import app.async.ChainedWork;
import app.async.ResultCallback;
import app.async.WorkScheduler;
import app.base.AppBaseActivity;
import app.bible.db.UserDataSync;
import app.collections.SetUtils;
import app.content.ContextDrawables;
import app.functions.ListMapper;
import app.jobs.JobSpec;
import app.jobs.JobSpecDao;
import app.jobs.SpecQueryTask;
import app.jobs.SqlPlaceholders;
import app.jobs.TrackerContainer;
import app.listeners.ClickListener;
import app.locale.LanguageUtils;
import app.observe.MappingObserver;
import app.store.BoundQuery;
import app.store.RequestBuilderBase;
import app.store.TableTracker;
import app.store.TrackedLiveData;
import app.structures.ObserverMap;
import app.support.BackgroundExecutor;
import app.tasks.SchedulerTask;
import app.text.SqlStrings;
import app.work.NetworkUtils;
import app.work.PeriodicRequest;
import app.work.SingleWorkRequest;
import app.work.WorkConstraints;
import app.work.WorkData;
import app.work.WorkLogger;
import app.work.WorkerRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.RegisterSync;
import net.quavivo.learnstudy.activities.Sync;
import net.quavivo.learnstudy.workers.SyncWorker;

/**
 * Reads its sync options back from the arguments in G, enqueues a one-time sync plus a named
 * periodic one, and watches the one-time request's state.
 */
public final class SyncProgressDialog extends androidx.fragment.app.l_2 {

    public AppBaseActivity activity;
    public String apiUri;
    public ImageView iconView;
    public Drawable successIcon;
    public SyncProgressDialog dialog;
    public TextView messageView;
    public TextView titleView;
    public TextView statusView;
    public ProgressBar progressBar;
    public int retryCount;
    public boolean syncing;

    public String localClassName;
    public String fromDate;
    public boolean onlyUserX;
    public boolean bypassInternetCheck;
    public WorkScheduler workManager;

    /**
     * Creates the dialog with its sync options stored as fragment arguments.
     */
    public static SyncProgressDialog newInstance(String title, String fromDate, boolean onlyUserX, boolean bypassInternetCheck, boolean securityASC, Application application) {
        SyncProgressDialog f = new SyncProgressDialog();
        f.retryCount = 0;
        f.syncing = false;
        f.fromDate = "";
        f.onlyUserX = false;
        f.bypassInternetCheck = false;
        f.apiUri = "";
        // These defaults are overwritten from the arguments in G; apiUri is only replaced there
        // when the host is RegisterSync or Sync.
        f.workManager = WorkScheduler.getInstance(application);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("fromDate", fromDate);
        args.putBoolean("onlyUserX", onlyUserX);
        args.putBoolean("bypassInternetCheck", bypassInternetCheck);
        args.putBoolean("securityASC", securityASC);
        f.N(args);

        return f;
    }

    @Override
    public View x(LayoutInflater inflater, ViewGroup container) {
        i0 = false;

        // n0 may still be null here, so the non-cancelable flag is set only when it exists, while
        // the title step in G requires it.
        if (n0 != null)
            n0.setCancelable(false);

        View view = inflater.inflate(R.layout.dialog_sync_start, container);

        return view;
    }

    @Override
    public void G(View view) {
        activity = h();
        dialog = this;

        messageView = view.findViewById(R.id.message);
        progressBar = view.findViewById(R.id.progressBar);
        ImageView backButton = view.findViewById(R.id.close);

        // These views come from the host activity's layout, not the dialog's; statusView is
        // checked for null before use.
        titleView = h().findViewById(R.id.contentTitle);
        statusView = h().findViewById(R.id.contentMessage);

        backButton.setOnClickListener(new ClickListener(10, this));

        iconView = h().findViewById(R.id.icon);
        successIcon = ContextDrawables.getDrawable(activity, R.drawable.ic_check_circle_24dp);
        Drawable errorIcon = ContextDrawables.getDrawable(activity, R.drawable.ic_error_green_24dp);
        iconView.setImageDrawable(errorIcon);

        localClassName = h().getLocalClassName();


        Bundle args = this.o;

        String title = args.getString("title");
        if (title == null) title = "";
        Objects.requireNonNull(this.n0).setTitle(title);

        fromDate = args.getString("fromDate");
        if (fromDate == null) fromDate = "";
        onlyUserX = args.getBoolean("onlyUserX");
        bypassInternetCheck = args.getBoolean("bypassInternetCheck");

        UserDataSync userDataSync = new UserDataSync(h());
        userDataSync.reopen();
        // With no user stored, the dialog opens Register, finishes the host and returns before any
        // work is scheduled.
        ArrayList users = userDataSync.listUsers();
        userDataSync.closeHelper();
        if (users.isEmpty()) {
            Intent registerIntent = new Intent(h(), Register.class);
            P(registerIntent);
            J().finish();
            return;
        }

        // Host class names are compared exactly here but case-insensitively when building the sync
        // parameters.
        if (localClassName.equals("activities.RegisterSync")) {
            apiUri = ((RegisterSync) h()).serverInput.getText().toString();
        }
        if (localClassName.equals("activities.Sync")) {
            apiUri = ((Sync) h()).urlInput.getText().toString();
        }

        // bypassInternetCheck short-circuits, so isOnline is not consulted when it is set.
        if (bypassInternetCheck || NetworkUtils.isOnline(activity)) {
            if (statusView != null) {
                statusView.setText("");
            }
            scheduleSync();
        } else {
            // Offline, the address field is made visible and nothing is enqueued.
            if (localClassName.equals("activities.RegisterSync")) {
                ((RegisterSync) h()).serverInput.setVisibility(View.VISIBLE);
            }
            if (localClassName.equals("activities.Sync")) {
                ((Sync) h()).urlInput.setVisibility(View.VISIBLE);
            }
            iconView.setImageDrawable(successIcon);
            LanguageUtils.showMessage(activity, m().getString(R.string.internet_unavailable));
            Q(false, false);
        }
    }

    public void scheduleSync() {
        // Create WorkRequest
        HashMap<String, Object> map = new HashMap<>();
        // The one-time run is flagged immediate; the same map later feeds the periodic request
        // after IMMEDIATE is set to false.
        map.put("SYNC_PARAMS_FROM_DATE", fromDate);
        map.put("SYNC_PARAMS_ONLYUSERX", onlyUserX);
        map.put("SYNC_PARAMS_API_URI", apiUri);
        map.put("SYNC_PARAMS_IMMEDIATE", true);
        map.put("SYNC_PARAMS_IS_REGISTER_SYNC", localClassName.equalsIgnoreCase("activities.registersync"));
        LinkedHashSet triggers = new LinkedHashSet<>();
        // Builder mode 0 yields a SingleWorkRequest and mode 1 a PeriodicRequest; the casts after
        // build depend on that pairing.
        RequestBuilderBase oneTimeWorkRequest = new WorkerRequestBuilder(0, SyncWorker.class);
        WorkData inputData = new WorkData(map);
        WorkData.validate(inputData);
        ((JobSpec) oneTimeWorkRequest.spec).input = inputData;
        Set constraintTriggers = SetUtils.toSet(triggers);
        WorkConstraints constraints = new WorkConstraints(2, false, false, false, false, -1L, -1L, constraintTriggers);
        ((JobSpec) oneTimeWorkRequest.spec).constraints = constraints;
        SingleWorkRequest request = (SingleWorkRequest) oneTimeWorkRequest.build();
        WorkScheduler workManager2 = this.workManager;
        workManager2.enqueue(request);

        // Observes the state of the one-time request through a query on the workspec table
        WorkScheduler workManager3 = WorkScheduler.getInstance(activity);
        JobSpecDao workSpecDao = workManager3.database.u();
        List<String> workIds = Collections.singletonList(request.id.toString());
        // Observes only the single enqueued id; the IN list gets one placeholder per id, and
        // binding starts at index 1 because SQLite parameters are 1-based.
        StringBuilder builder = SqlStrings.newBuilder("SELECT id, state, output, run_attempt_count, generation, required_network_type, requires_charging,requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id IN (");
        int size = workIds.size();
        SqlPlaceholders.append(builder, size);
        BoundQuery query = BoundQuery.acquire(builder.append(")").toString(), size);
        int index = 1;
        for (String id : workIds) {
            if (id == null) {
                query.bindNull(index);
            } else {
                query.bindString(id, index);
            }
            index++;
        }
        TableTracker tracker = workSpecDao.db.tracker;
        String[] tableNames = {"WorkTag", "WorkProgress", "workspec"};
        SpecQueryTask queryTask = new SpecQueryTask(workSpecDao, query);
        String[] resolvedTables = tracker.expandTables(tableNames);
        // Lowercasing with Locale.US keeps table names stable under locales such as Turkish; an
        // unknown table aborts with IllegalArgumentException before any observer is wired.
        for (String tableName : resolvedTables) {
            Map tableIds = tracker.tableIds;
            Locale locale = Locale.US;
            String lowerName = tableName.toLowerCase(locale);
            if (!tableIds.containsKey(lowerName)) {
                throw new IllegalArgumentException("There is no table with name ".concat(tableName));
            }
        }
        TrackerContainer container = tracker.container;
        WorkDatabase database = (WorkDatabase) container.database;
        TrackedLiveData trackedLiveData = new TrackedLiveData(database, container, queryTask, resolvedTables);
        ListMapper mapper = new ListMapper(1);
        Object lock = new Object();
        androidx.lifecycle.A_2 mediatorLiveData = new androidx.lifecycle.A_2();
        ObserverMap sources = mediatorLiveData.l = new ObserverMap();
        BackgroundExecutor executor = workManager3.taskExecutor;
        MappingObserver observer = new MappingObserver(executor, lock, mapper, mediatorLiveData);
        androidx.lifecycle.z_2 source = new androidx.lifecycle.z_2(trackedLiveData, observer);
        // Adding the same live data twice is allowed only with the same observer; a newly added
        // source starts observing at once only when c is above zero.
        androidx.lifecycle.z_2 existing = (androidx.lifecycle.z_2) sources.putIfAbsent(trackedLiveData, source);
        if (existing != null && existing.j != observer) {
            throw new IllegalArgumentException("This source was already added with the different observer");
        }
        if (existing == null && mediatorLiveData.c > 0) {
            trackedLiveData.startObserving(source);
        }
        mediatorLiveData.d(this, new ResultCallback(10, this));

        map.put("SYNC_PARAMS_IMMEDIATE", false);

        // Periodic work request
        long intervalHours = Long.parseLong(m().getString(R.string.periodic_sync_work_hours));
        // The hours string must parse as a whole number, otherwise parseLong throws
        // NumberFormatException before anything periodic is built.
        TimeUnit unit = TimeUnit.HOURS;
        RequestBuilderBase continuousSyncWorkRequest = new WorkerRequestBuilder(1, SyncWorker.class);
        JobSpec periodicSpec = (JobSpec) continuousSyncWorkRequest.spec;
        // flexMillis starts equal to the raw interval and both are raised to the same 900000 ms
        // (15 min) floor, so flex always ends equal to the interval. Example: 24 hours gives
        // 86,400,000 ms for both; 0 hours gives 900000 for both.
        long flexMillis = unit.toMillis(intervalHours);
        String tag = JobSpec.TAG;
        // Interval and flex are raised to the allowed minimum values
        if (flexMillis < 900000L) {
            WorkLogger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        long interval;
        if (flexMillis < 900000L) {
            interval = 900000L;
        } else {
            interval = flexMillis;
        }
        if (flexMillis < 900000L) {
            flexMillis = 900000L;
        }
        if (interval < 900000L) {
            WorkLogger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        long coercedInterval;
        if (interval < 900000L) {
            coercedInterval = 900000L;
        } else {
            coercedInterval = interval;
        }
        periodicSpec.intervalDuration = coercedInterval;
        if (flexMillis < 300000L) {
            WorkLogger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flexMillis > periodicSpec.intervalDuration) {
            WorkLogger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + interval);
        }
        long maxFlex = periodicSpec.intervalDuration;
        // Clamping flex into [300000, interval] (5 min up to the interval) needs a non-empty
        // range; the 900000 floor on the interval guarantees it, so this throw cannot fire.
        if (300000L > maxFlex) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maxFlex + " is less than minimum 300000.");
        }
        if (flexMillis < 300000L) {
            flexMillis = 300000L;
        } else if (flexMillis > maxFlex) {
            flexMillis = maxFlex;
        }
        periodicSpec.flexDuration = flexMillis;
        ((JobSpec) continuousSyncWorkRequest.spec).initialDelay = unit.toMillis(intervalHours);
        // The initial delay is the unclamped interval, so 0 hours means no delay; it must stay
        // below Long.MAX_VALUE minus the current time or adding the two would overflow.
        if (Long.MAX_VALUE - System.currentTimeMillis() <= ((JobSpec) continuousSyncWorkRequest.spec).initialDelay) {
            throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
        }
        WorkData periodicData = new WorkData(map);
        WorkData.validate(periodicData);
        ((JobSpec) continuousSyncWorkRequest.spec).input = periodicData;
        Set periodicTriggers = SetUtils.toSet(triggers);
        WorkConstraints periodicConstraints = new WorkConstraints(2, true, false, true, true, -1L, -1L, periodicTriggers);
        ((JobSpec) continuousSyncWorkRequest.spec).constraints = periodicConstraints;
        PeriodicRequest periodicRequest = (PeriodicRequest) continuousSyncWorkRequest.build();

        SchedulerTask schedulerTask = new SchedulerTask(workManager2);
        workManager2.taskExecutor.execute(schedulerTask);
        // Periodic work is enqueued under the fixed name "SYNC_WORK", shared by every run of this
        // dialog.
        new ChainedWork(workManager2, "SYNC_WORK", 1, Collections.singletonList(periodicRequest)).enqueue();


    }

}
