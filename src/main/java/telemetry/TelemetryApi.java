package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.r_2;
import com.google.android.gms.common.internal.m_2;
import com.google.android.gms.common.internal.o_2;
import com.google.android.gms.common.internal.p_2;
import com.google.android.gms.tasks.Task;

import features.TelemetryFeatures;

public final class TelemetryApi extends com.google.android.gms.common.api.d_2<p_2> implements o_2 {
    public static final int NONE;
    private static final Api.ClientKey<TelemetryClient> CLIENT_KEY;
    private static final Api.AbstractClientBuilder<TelemetryClient, p_2> CLIENT_BUILDER;
    private static final Api<p_2> API;

    static {
        NONE = 0;
        CLIENT_KEY = new Api.ClientKey<>();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        API = new Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryApi(Context context, p_2 options) {
        super(context, API, options, com.google.android.gms.common.api.d_2.a_2.c);
    }

    @Override
    public final Task<Void> a(m_2 telemetryData) {
        final r_2.a_2 builder = r_2.a();
        builder.d(TelemetryFeatures.FEATURES);
        builder.c(false);
        builder.b(new TelemetryCallback(telemetryData));
        return d(builder.a());
    }
}
