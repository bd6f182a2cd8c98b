/*
 * Body of the remote call run when a telemetry write executes. It casts the connected client and
 * the task source, hands the stored record to the client's service, and completes the task with a
 * null result.
 */
package telemetry;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryCallback implements RemoteCall {

    public final TelemetryData telemetryData;

    public TelemetryCallback(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws android.os.RemoteException {
        final TelemetryData telemetryData = this.telemetryData;
        final BaseGmsClient client = (TelemetryClient) obj;
        final TaskCompletionSource source = (TaskCompletionSource) obj2;
        // reading the field makes sure TelemetryApi is initialized
        final int action = TelemetryApi.NONE;
        ((SheepActionState) client.getService()).logTelemetryData(telemetryData);
        // The task succeeds as soon as the service call returns; a RemoteException from that call
        // propagates instead of completing the source.
        source.setResult(null);
    }
}
