/*
 * Parcelable result of a scope list and a token, written as fields 1 and 2 and read back by
 * ScopesResultCreator.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelableBase;

/**
 * Result listing scopes along with a token; the status counts as Status.RESULT_SUCCESS only while the token is
 * non-null.
 */
public final class ScopesResult extends SafeParcelableBase implements Result {
  public static final Parcelable.Creator<ScopesResult> CREATOR;

  static {
    CREATOR = new ScopesResultCreator();
  }

  /**
   * The list is stored as given rather than copied, so later changes the caller makes to it show
   * up in this result and its parcel.
   */
  public ScopesResult(List<String> list, String result) {
    this.scopes = list;
    this.token = result;
  }

  @Override
  public final Status getStatus() {
    if (this.token != null) {
      return Status.RESULT_SUCCESS;
    }
    return Status.RESULT_INTERNAL_ERROR;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int begin = ParcelWriter.beginObjectHeader(parcel);
    // Scopes go in field 1 and the token in field 2; these ids must match the cases in
    // ScopesResultCreator.
    ParcelWriter.writeStringList(parcel, 1, this.scopes, false);
    ParcelWriter.writeString(parcel, 2, this.token, false);
    ParcelWriter.finishObjectHeader(parcel, begin);
  }

  private final List<String> scopes;
  private final String token;
}
