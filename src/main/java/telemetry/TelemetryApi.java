/*
 * Exposes a Google Play services client for sending telemetry records. The static block builds the
 * Api descriptor from a client key and TelemetryClientBuilder, which the GoogleApi base uses to
 * create TelemetryClient connections. log wraps each record in a TelemetryCallback and submits it
 * as a write call.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.Task;

import features.TelemetryFeatures;

public final class TelemetryApi extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    public static final int NONE;
    private static final Api.ClientKey<TelemetryClient> CLIENT_KEY;
    private static final Api.AbstractClientBuilder<TelemetryClient, TelemetryLoggingOptions> CLIENT_BUILDER;
    private static final Api<TelemetryLoggingOptions> API;

    static {
        // NONE is assigned here rather than in a constant expression, so reading it from another
        // class runs this static initializer.
        NONE = 0;
        CLIENT_KEY = new Api.ClientKey<>();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        API = new Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryApi(Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(TelemetryData telemetryData) {
        final TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(TelemetryFeatures.FEATURES);
        // The call lists TelemetryFeatures.FEATURES as required and does not ask Play services to
        // resolve missing ones automatically.
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryCallback(telemetryData));
        return doWrite(builder.build());
    }
}
