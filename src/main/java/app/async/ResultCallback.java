package app.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.listeners.PlanDataTask;
import app.listeners.RegisterItemSelectListener;
import app.ui.SyncProgressDialog;
import app.util.BackgroundTask;
import net.quavivo.learnstudy.R;
import net.quavivo.learnstudy.activities.Bootloader;
import net.quavivo.learnstudy.activities.PlanView;
import net.quavivo.learnstudy.activities.Register;
import net.quavivo.learnstudy.activities.Splash;

/**
 * The result the target screen waits for. kind picks the target and what is received: 1 to 5
 * activity results for Bootloader, PlanSessionView, PlanView, Register and Splash; 6, 7, 8, 9 and
 * 11 download progress for PlayerFragment, EbookFragment, BookFragment, PdfViewerFragment and
 * VideoFragment; 10 the state of the sync work shown by SyncProgressDialog.
 */
public final class ResultCallback implements ActivityResultCallback, Observer<WorkInfo> {
    public final int kind;
    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 1: {
                // The document the user created receives a copy of the file named in pendingValue.
                Bootloader bootloader = (Bootloader) target;
                Intent data = ((ActivityResult) result).getData();
                if (data == null || data.getData() == null) {
                    return;
                }
                try (InputStream in = new FileInputStream(bootloader.pendingValue);
                     OutputStream out = bootloader.getContentResolver().openOutputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(bootloader, e.toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2:
                // Back from PlanAction: the sessions are read again for their new progress.
                new Thread(new app.dispatch.ActionRunnable(5, target)).start();
                return;
            case 3: {
                // Back from PlanSessionView or Sync: the plan is read again.
                PlanView planView = (PlanView) target;
                if (planView.plan != null) {
                    new Thread(new PlanDataTask(0, planView.plan.planId, planView)).start();
                }
                return;
            }
            case 4: {
                // ScanBarcode answers with the detected barcodes, or with error 1 when no detector
                // could be loaded. One barcode fills the name field; several are offered in a list.
                Register register = (Register) target;
                Intent data = ((ActivityResult) result).getData();
                if (data == null) {
                    return;
                }
                if (data.getIntExtra("error", 0) == 1) {
                    Toast.makeText(register, R.string.barcode_detector_unavailable, Toast.LENGTH_LONG).show();
                    return;
                }
                ArrayList<Barcode> barcodes = data.getParcelableArrayListExtra("barcodes");
                if (barcodes == null || barcodes.isEmpty()) {
                    return;
                }
                if (barcodes.size() == 1) {
                    register.nameInput.setText(barcodes.get(0).displayValue);
                    return;
                }
                String[] values = new String[barcodes.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = barcodes.get(i).displayValue;
                }
                new AlertDialog.Builder(register).setItems(values, new RegisterItemSelectListener(register, barcodes)).show();
                return;
            }
            default:
                // The notification permission answer, granted or not, lets the start go on.
                ((Splash) target).checkDatabaseAndStart();
        }
    }

    /**
     * Called by Resource.download off the UI thread; the fragment's progress bar is set on the UI
     * thread.
     */
    public void onProgress(int percent) {
        Activity activity = ((Fragment) target).getActivity();
        if (activity == null) {
            return;
        }
        int type;
        switch (kind) {
            case 6: type = 2; break;
            case 7: type = 3; break;
            case 8: type = 4; break;
            case 9: type = 5; break;
            default: type = 6;
        }
        activity.runOnUiThread(new BackgroundTask(target, percent, type));
    }

    /**
     * Shows the sync worker's progress in the dialog. When the work ends, the dialog closes: a
     * successful sync from RegisterSync starts the app again from Splash, a failed one leaves its
     * message on the host screen.
     */
    @Override
    public void onChanged(WorkInfo info) {
        SyncProgressDialog dialog = (SyncProgressDialog) target;
        if (info == null || dialog.getActivity() == null) {
            return;
        }
        if (!info.getState().isFinished()) {
            Data progress = info.getProgress();
            dialog.syncing = true;
            if (progress.getString("PROGRESS_MESSAGE") != null) {
                dialog.messageView.setText(progress.getString("PROGRESS_MESSAGE"));
                dialog.progressBar.setMax(progress.getInt("PROGRESS_VALUE_MAX", 0));
                dialog.progressBar.setProgress(progress.getInt("PROGRESS_VALUE", 0));
            }
            return;
        }
        dialog.syncing = false;
        Activity host = dialog.getActivity();
        dialog.dismiss();
        if (info.getState() == WorkInfo.State.SUCCEEDED) {
            dialog.iconView.setImageDrawable(dialog.successIcon);
            if (dialog.statusView != null) {
                dialog.statusView.setText(R.string.msg_sync_complete);
            }
            if (dialog.localClassName.equals("activities.RegisterSync")) {
                host.startActivity(new Intent(host, Splash.class));
                host.finish();
            }
        } else if (dialog.statusView != null) {
            String message = info.getOutputData().getString("RESULT_ERROR_MESSAGE");
            dialog.statusView.setText(message != null ? message : host.getString(R.string.syncing_server_stop));
        }
    }
}
