/*
 * Sends telemetry records to a remote service through the shared ApiManager instead of calling it
 * directly. The static API spec is built once per class load and describes this client to the rest
 * of the API machinery. sendTelemetry wraps the record in a call tied to the clientTelemetry
 * feature and pairs it with a fresh ResultSource. It posts the pair as a message on the manager's
 * handler, then returns the source's result to the caller straight away.
 */
package clienttelemetry;

import calls.AsyncResult;
import calls.RemoteCall;
import calls.ResultSource;

import app.commentary.ApiSpec;

import android.content.Context;
import android.os.Handler;

import apiclient.ClientOptions;
import apiclient.ClientSettings;
import apiclient.ServiceClient;

import apimanager.ApiManager;
import apimanager.CallEnvelope;
import apimanager.QueuedCall;

import clients.ClientFactory;

import com.google.android.material.datepicker.h_2;

import executors.ExecutorHolder;

import features.ServiceFeature;

import telemetry.TelemetryRecord;

import telemetryfeatures.TelemetryFeatures;

public final class ClientTelemetryClient extends ServiceClient {
    public static final ApiSpec API;

    static {
        ExecutorHolder executorHolder = new ExecutorHolder(11);
        ClientFactory clientFactory = new ClientFactory(3);
        // Created once, in the static initializer, from the fixed name "ClientTelemetry.API", the
        // client factory and the executor holder.
        API = new ApiSpec("ClientTelemetry.API", clientFactory, executorHolder);
    }

    public ClientTelemetryClient(Context context, ApiSpec api, ClientOptions options, ClientSettings settings) {
        super(context, api, options, settings);
    }

    public final AsyncResult sendTelemetry(final TelemetryRecord record) {
        h_2 callBuilder = new h_2();
        ServiceFeature[] features = {TelemetryFeatures.clientTelemetry};
        callBuilder.i = new h_2(record);
        RemoteCall call = new RemoteCall(callBuilder, features, false);
        final ResultSource resultSource = new ResultSource();
        final ApiManager apiManager = this.manager;
        // Calling getClass dereferences the manager, so a null manager fails here with a
        // NullPointerException before anything is queued.
        apiManager.getClass();
        Handler handler = apiManager.handler;
        QueuedCall queuedCall = new QueuedCall(call, resultSource, this.exceptionMapper);
        // The call is posted rather than run here; the envelope carries the manager's current
        // counter value and this client, and the handler processes it later on its own thread.
        handler.sendMessage(handler.obtainMessage(4, new CallEnvelope(queuedCall, apiManager.callCounter.get(), this)));
        // Returned right after posting, before the handler has taken the message, so callers must
        // wait on this result rather than assume the record was sent.
        return resultSource.result;
    }
}
