/*
 * Shows a progress dialog that the user cannot cancel and that starts a user-data sync.
 * newInstance packs the title, start date and flags into fragment arguments. onViewCreated binds
 * views from both the dialog and its host activity, reads the arguments back, and sends the user
 * to registration when no user exists. It also takes the server address from the host's input
 * field. When the device is online or the check is bypassed, scheduleSync enqueues a one-time
 * SyncWorker observed by a ResultCallback, then replaces the named periodic sync; otherwise the
 * dialog shows a message and dismisses itself.
 */
package app.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.async.ResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import app.bible.db.UserDataSync;
import androidx.core.content.ContextCompat;
import app.listeners.ClickListener;
import app.util.LanguageUtils;
import app.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.RegisterSync;
import net.quavivo.learnstudy.activities.Sync;
import net.quavivo.learnstudy.workers.SyncWorker;

/**
 * Reads its sync options back from the arguments in onViewCreated, enqueues a one-time sync plus a named
 * periodic one, and watches the one-time request's state.
 */
public final class SyncProgressDialog extends DialogFragment {

    public AppCompatActivity activity;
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
    public WorkManager workManager;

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
        // These defaults are overwritten from the arguments in onViewCreated; apiUri is only replaced there
        // when the host is RegisterSync or Sync.
        f.workManager = WorkManager.getInstance(application);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("fromDate", fromDate);
        args.putBoolean("onlyUserX", onlyUserX);
        args.putBoolean("bypassInternetCheck", bypassInternetCheck);
        args.putBoolean("securityASC", securityASC);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps do not dismiss the dialog.
        setCancelable(false);

        View view = inflater.inflate(R.layout.dialog_sync_start, container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();
        dialog = this;
        // Set here as well, since a dialog the system recreates does not pass through newInstance.
        workManager = WorkManager.getInstance(activity.getApplication());

        messageView = view.findViewById(R.id.message);
        progressBar = view.findViewById(R.id.progressBar);
        ImageView backButton = view.findViewById(R.id.close);

        // Looked up in the host activity, not in the dialog view. statusView may be absent and is
        // null-checked later, but the host must provide the icon view, which is used at once.
        titleView = getActivity().findViewById(R.id.contentTitle);
        statusView = getActivity().findViewById(R.id.contentMessage);

        backButton.setOnClickListener(new ClickListener(10, this));

        iconView = getActivity().findViewById(R.id.icon);
        successIcon = ContextCompat.getDrawable(activity, R.drawable.ic_check_circle_24dp);
        Drawable errorIcon = ContextCompat.getDrawable(activity, R.drawable.ic_error_green_24dp);
        iconView.setImageDrawable(errorIcon);

        // Yields names relative to the app package, such as activities.Sync, which select the
        // host-specific branches below.
        localClassName = getActivity().getLocalClassName();


        Bundle args = getArguments();

        String title = args.getString("title");
        if (title == null) title = "";
        // getDialog() is null when the fragment is not shown as a dialog, so requireNonNull makes
        // that case fail here.
        Objects.requireNonNull(getDialog()).setTitle(title);

        fromDate = args.getString("fromDate");
        if (fromDate == null) fromDate = "";
        onlyUserX = args.getBoolean("onlyUserX");
        bypassInternetCheck = args.getBoolean("bypassInternetCheck");

        UserDataSync userDataSync = new UserDataSync(getActivity());
        userDataSync.reopen();
        ArrayList users = userDataSync.listUsers();
        userDataSync.closeHelper();
        // With no stored user, the host activity is finished and replaced by registration, and no
        // sync is scheduled.
        if (users.isEmpty()) {
            Intent registerIntent = new Intent(getActivity(), Register.class);
            startActivity(registerIntent);
            requireActivity().finish();
            return;
        }

        // For any other host, apiUri keeps its empty default.
        if (localClassName.equals("activities.RegisterSync")) {
            apiUri = ((RegisterSync) getActivity()).serverInput.getText().toString();
        }
        if (localClassName.equals("activities.Sync")) {
            apiUri = ((Sync) getActivity()).urlInput.getText().toString();
        }

        // bypassInternetCheck skips only this test; the one-time request still waits for its
        // connected-network constraint.
        if (bypassInternetCheck || AppLogger.isOnline(activity)) {
            if (statusView != null) {
                statusView.setText("");
            }
            scheduleSync();
        } else {
            if (localClassName.equals("activities.RegisterSync")) {
                ((RegisterSync) getActivity()).serverInput.setVisibility(View.VISIBLE);
            }
            if (localClassName.equals("activities.Sync")) {
                ((Sync) getActivity()).urlInput.setVisibility(View.VISIBLE);
            }
            // When offline, the host's server field is made visible again and the dialog dismisses
            // itself without scheduling anything.
            iconView.setImageDrawable(successIcon);
            LanguageUtils.showMessage(activity, getResources().getString(R.string.internet_unavailable));
            dismiss();
        }
    }

    public void scheduleSync() {
        // Create WorkRequest
        HashMap<String, Object> map = new HashMap<>();
        map.put("SYNC_PARAMS_FROM_DATE", fromDate);
        map.put("SYNC_PARAMS_ONLYUSERX", onlyUserX);
        map.put("SYNC_PARAMS_API_URI", apiUri);
        map.put("SYNC_PARAMS_IMMEDIATE", true);
        // Compared case-insensitively here, but it matches the same host as the exact-case checks
        // in onViewCreated.
        map.put("SYNC_PARAMS_IS_REGISTER_SYNC", localClassName.equalsIgnoreCase("activities.registersync"));
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SyncWorker.class)
                .setInputData(new Data.Builder().putAll(map).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager workManager2 = this.workManager;
        workManager2.enqueue(request);

        // Observes the state of the one-time request
        WorkManager.getInstance(activity).getWorkInfoByIdLiveData(request.getId()).observe(this, new ResultCallback(10, this));

        // Changed only after the one-time request's Data was built, and Data.Builder copies the
        // values. The immediate run therefore keeps true and the periodic one gets false.
        map.put("SYNC_PARAMS_IMMEDIATE", false);

        // Periodic work request
        long intervalHours = Long.parseLong(getResources().getString(R.string.periodic_sync_work_hours));
        TimeUnit unit = TimeUnit.HOURS;
        // The resource string must parse as a whole number of hours. For example, 12 repeats the
        // sync about every 12 hours, and the equal initial delay puts the first periodic run at
        // least 12 hours after scheduling.
        PeriodicWorkRequest periodicRequest = new PeriodicWorkRequest.Builder(SyncWorker.class, intervalHours, unit)
                .setInitialDelay(intervalHours, unit)
                .setInputData(new Data.Builder().putAll(map).build())
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresCharging(true)
                        .setRequiresBatteryNotLow(true)
                        .setRequiresStorageNotLow(true)
                        .build())
                .build();

        // REPLACE cancels any earlier SYNC_WORK and enqueues this request. Each sync started here
        // therefore restarts the periodic schedule and its initial delay with the current options.
        workManager2.enqueueUniquePeriodicWork("SYNC_WORK", ExistingPeriodicWorkPolicy.REPLACE, periodicRequest);


    }

}
