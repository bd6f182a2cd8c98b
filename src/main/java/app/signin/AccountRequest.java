/*
 * Parcelable request holding a version and an account object, written as safe-parcel fields 1 and
 * 2 that AccountRequestCreator reads back.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.g0_2;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelableBase;

public final class AccountRequest extends SafeParcelableBase {

	AccountRequest(int v, g0_2 account) {
		this.version = v;
		this.account = account;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// finishObjectHeader needs begin after the last field is written, so the reader can tell
		// where this object ends.
		int begin = ParcelWriter.beginObjectHeader(dest);
		ParcelWriter.writeInt(dest, 1, this.version);
		ParcelWriter.writeParcelable(dest, 2, this.account, flags, false);
		ParcelWriter.finishObjectHeader(dest, begin);
	}

	final g0_2 account;
	public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
	final int version;
}
