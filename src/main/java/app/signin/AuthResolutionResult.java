/*
 * Parcelable result holding a version, a status code and an optional resolution Intent; it writes
 * them as fields 1 to 3 and reports success or internal error through the Result interface.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelableBase;

public final class AuthResolutionResult extends SafeParcelableBase implements Result {

  /**
   * The no-argument form gives version 2, status code 0 (so getStatus reports success) and no
   * resolution Intent.
   */
  public AuthResolutionResult() {
    this(2, 0, null);
  }

  AuthResolutionResult(final int version, int statusCode, Intent resolution) {
    this.version = version;
    this.statusCode = statusCode;
    this.resolution = resolution;
  }

	@Override
	public final Status getStatus() {
		// Only status code 0 counts as Status.RESULT_SUCCESS; any other code maps to Status.RESULT_INTERNAL_ERROR.
		return statusCode == 0 ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
    int begin = ParcelWriter.beginObjectHeader(dest);
    ParcelWriter.writeInt(dest, 1, this.version);
    ParcelWriter.writeInt(dest, 2, this.statusCode);
    ParcelWriter.writeParcelable(dest, 3, this.resolution, flags, false);
    ParcelWriter.finishObjectHeader(dest, begin);
  }

	final int version;
	public static final Parcelable.Creator<AuthResolutionResult> CREATOR;

	static {
    CREATOR = new AuthResolutionResultCreator();
  }

	/**
	 * statusCode feeds getStatus; resolution is only written out when the object is parceled.
	 */
	private Intent resolution;
	private int statusCode;
}
