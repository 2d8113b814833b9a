/*
 * Binds to the client telemetry service by overriding the hooks of its base client class. The
 * constructor hands the looper, the reader, the listeners and the fixed value 270 to the base
 * class, and keeps the telemetry options locally. The descriptor from r() and the start action
 * from s() name the service interface and the intent action. When a binder arrives, n turns it
 * into a TelemetryServiceStub, reusing a local object if there is one. The options are only
 * null-checked when p builds the connection bundle, which is returned empty.
 */
package clienttelemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.shared.BibleReader;

import apiclient.ConnectionCallback;
import apiclient.ConnectionFailureListener;

import features.ServiceFeature;

import telemetry.TelemetryOptions;

import telemetryfeatures.TelemetryFeatures;

public final class TelemetryGmsClient extends com.google.android.gms.common.internal.a_2 {
    public final TelemetryOptions options;

    public TelemetryGmsClient(Context context, Looper looper, BibleReader bibleReader, TelemetryOptions telemetryOptions, ConnectionCallback connectionCallback, ConnectionFailureListener failureListener) {
        // Options are not passed to the base class, only stored here.
        super(context, looper, 270, bibleReader, connectionCallback, failureListener);
        this.options = telemetryOptions;
    }

    @Override
    public final int l() {
        return 203400000;
    }

    @Override
    public final IInterface n(IBinder iBinder) {
        // A null binder yields a null interface instead of a stub.
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        // queryLocalInterface returns a local object only when the service lives in this process;
        // a local stub is reused as is, otherwise a new stub wraps the remote binder with the same
        // descriptor.
        return localInterface instanceof TelemetryServiceStub ? (TelemetryServiceStub) localInterface : new TelemetryServiceStub(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
    }

    @Override
    public final ServiceFeature[] o() {
        return TelemetryFeatures.allFeatures;
    }

    @Override
    public final Bundle p() {
        TelemetryOptions telemetryOptions = this.options;
        // getClass throws a NullPointerException when the options are null, so a client built with
        // null options fails here.
        telemetryOptions.getClass();
        Bundle bundle = new Bundle();
        // No option values are written, so the service always receives an empty bundle.
        return bundle;
    }

    @Override
    public final String r() {
        // Must stay identical to the descriptor used in n, or the local-interface lookup there
        // never matches.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String s() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean t() {
        return true;
    }
}
