/*
 * Factory the telemetry Api descriptor uses to create its client: buildClient passes every
 * connection argument straight to a new TelemetryClient.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

final class TelemetryClientBuilder extends Api.AbstractClientBuilder {

    TelemetryClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(
            Context context, Looper looper,
            ClientSettings settings, Object obj,
            ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener onConnectionFailedListener) {
        // The untyped options object is cast to TelemetryLoggingOptions, the option type
        // TelemetryApi registers with this builder; any other type fails with a
        // ClassCastException.
        return new TelemetryClient(context, looper, settings, (TelemetryLoggingOptions) obj, connectionCallbacks, onConnectionFailedListener);
    }
}
