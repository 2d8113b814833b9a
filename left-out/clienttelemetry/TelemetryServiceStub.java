/*
 * Names the binder wrapper that TelemetryGmsClient builds and reuses for the telemetry service.
 */
package clienttelemetry;

import android.os.IBinder;

public final class TelemetryServiceStub extends com.google.android.gms.internal.vision.a_2 {
    public TelemetryServiceStub(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }
}
