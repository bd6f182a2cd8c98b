/*
 * Rebuilds an AccountRequest from a parcel by reading tagged fields up to the object's end
 * position, using the same field numbers AccountRequest writes.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.g0_2;

import safeparcel.ParcelReader;

public final class AccountRequestCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int index = ParcelReader.validateObjectHeader(parcel);
		int version = 0;
		g0_2 account = null;

		// Fields may arrive in any order; unknown ids are skipped, and a field absent from the
		// parcel keeps its default of 0 or null.
		while(parcel.dataPosition() < index) {
			int parent = ParcelReader.readHeader(parcel);
			switch(ParcelReader.getFieldId(parent)) {
			case 1:
				version = ParcelReader.readInt(parcel, parent);
				break;
			case 2:
				account = ParcelReader.createParcelable(parcel, parent, g0_2.CREATOR);
				break;
			default:
				ParcelReader.skipUnknownField(parcel, parent);
			}
		}

		ParcelReader.ensureAtEnd(parcel, index);
		return new AccountRequest(version, account);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AccountRequest[size];
	}
}
