// Stand-in for Play services' internal feature list of the client telemetry API (an obfuscated
// class, not part of the served API): the one feature a telemetry call needs from the service.
package features;

import com.google.android.gms.common.Feature;

public final class TelemetryFeatures {
	public static final Feature[] FEATURES = { new Feature("CLIENT_TELEMETRY", 1L) };
}
