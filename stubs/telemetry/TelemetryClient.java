// Stand-in for the client telemetry service's client (an obfuscated Play services class, not part
// of the served API): a GmsClient that binds the telemetry service and sends it the data through
// a binder proxy.
package telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import binder.BaseProxy;
import binder.ParcelCodec;
import features.TelemetryFeatures;

final class TelemetryClient extends GmsClient<SheepActionState> {
	private static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

	TelemetryClient(Context context, Looper looper, ClientSettings settings, TelemetryLoggingOptions options,
			ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
		super(context, looper, 270, settings, connectionCallbacks, onConnectionFailedListener);
	}

	@Override
	protected SheepActionState createServiceInterface(IBinder binder) {
		return binder == null ? null : new Proxy(binder);
	}

	@Override
	protected String getServiceDescriptor() {
		return DESCRIPTOR;
	}

	@Override
	protected String getStartServiceAction() {
		return "com.google.android.gms.common.telemetry.service.START";
	}

	@Override
	public Feature[] getApiFeatures() {
		return TelemetryFeatures.FEATURES;
	}

	@Override
	protected boolean getUseDynamicLookup() {
		return true;
	}

	private static final class Proxy extends BaseProxy implements SheepActionState {
		Proxy(IBinder binder) {
			super(binder, DESCRIPTOR);
		}

		@Override
		public void logTelemetryData(TelemetryData telemetryData) throws RemoteException {
			Parcel data = obtainData();
			ParcelCodec.writeParcelable(data, telemetryData);
			transactAndReadException(1, data);
		}
	}
}
