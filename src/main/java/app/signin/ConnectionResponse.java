/*
 * Parcelable reply carrying a version, a ConnectionResult and an account-resolution object,
 * exposed through getters and written as safe-parcel fields 1 to 3. SignInCallbacksStub builds one
 * from incoming transaction 8 and hands it to onResponse.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.i0_2;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelableBase;

public final class ConnectionResponse extends SafeParcelableBase {
	public static final Parcelable.Creator<ConnectionResponse> CREATOR = new ConnectionResponseCreator();

	/**
	 * Used by ConnectionResponseCreator; either object may be null when its field was absent from
	 * the parcel.
	 */
	ConnectionResponse(int version, ConnectionResult connectionResult, i0_2 resolveAccountResponse) {
		this.version = version;
		this.connectionResult = connectionResult;
		this.resolveAccountResponse = resolveAccountResponse;
	}

  public final ConnectionResult getConnectionResult() {
    return this.connectionResult;
  }

  public final i0_2 getResolveAccountResponse() {
    return this.resolveAccountResponse;
  }

  @Override
	public final void writeToParcel(Parcel dest, int flags) {
    int begin = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeInt(dest, 1, this.version);
    ParcelWriter.writeParcelable(dest, 2, this.connectionResult, flags, false);
    ParcelWriter.writeParcelable(dest, 3, this.resolveAccountResponse, flags, false);
    ParcelWriter.finishObjectHeader(dest, begin);
  }

  private final ConnectionResult connectionResult;
	final int version;
  private final i0_2 resolveAccountResponse;
}
