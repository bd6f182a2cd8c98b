// Stand-in for the client telemetry service's binder interface (an obfuscated Play services class,
// not part of the served API), under the name telemetry.TelemetryCallback uses.
package telemetry;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

interface SheepActionState extends IInterface {
	void logTelemetryData(TelemetryData telemetryData) throws RemoteException;
}
