/*
 * Reads an AuthResolutionResult back from a parcel, collecting field 1 (version), 2 (status code)
 * and 3 (resolution Intent) up to the object's end, then passing them to the package-private
 * constructor.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class AuthResolutionResultCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int index = ParcelReader.validateObjectHeader(parcel);
		int version = 0;
		int resultCode = 0;
		Intent resolution = null;

		while(parcel.dataPosition() < index) {
			int parent = ParcelReader.readHeader(parcel);
			switch(ParcelReader.getFieldId(parent)) {
			case 1:
				version = ParcelReader.readInt(parcel, parent);
				break;
			case 2:
				resultCode = ParcelReader.readInt(parcel, parent);
				break;
			case 3:
				resolution = ParcelReader.createParcelable(parcel, parent, Intent.CREATOR);
				break;
			default:
				ParcelReader.skipUnknownField(parcel, parent);
			}
		}

		// Runs after the loop so the read position is checked against the end index from the
		// header before the result is built.
		ParcelReader.ensureAtEnd(parcel, index);
		return new AuthResolutionResult(version, resultCode, resolution);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AuthResolutionResult[size];
	}
}
