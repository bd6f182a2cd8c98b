package telemetry;

import com.google.android.gms.common.api.internal.n_2;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.m_2;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryCallback implements n_2 {

    public final m_2 telemetryData;

    public TelemetryCallback(m_2 telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void a(Object obj, Object obj2) {
        final m_2 telemetryData = this.telemetryData;
        final BaseGmsClient client = (TelemetryClient) obj;
        final TaskCompletionSource source = (TaskCompletionSource) obj2;
        // reading the field makes sure TelemetryApi is initialized
        final int action = TelemetryApi.NONE;
        ((SheepActionState) client.getService()).logTelemetryData(telemetryData);
        source.c(null);
    }
}
