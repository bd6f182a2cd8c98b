/*
 * Rebuilds a ScopesResult by reading field 1 as a string list and field 2 as the token string
 * until the object's end position.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import safeparcel.ParcelReader;

public final class ScopesResultCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int index = ParcelReader.validateObjectHeader(parcel);
		ArrayList<String> scopes = null;
		String token = null;

		while(parcel.dataPosition() < index) {
			int parent = ParcelReader.readHeader(parcel);
			switch(ParcelReader.getFieldId(parent)) {
			case 1:
				scopes = ParcelReader.createStringList(parcel, parent);
				break;
			case 2:
				token = ParcelReader.createString(parcel, parent);
				break;
			default:
				ParcelReader.skipUnknownField(parcel, parent);
			}
		}

		ParcelReader.ensureAtEnd(parcel, index);
		// If field 2 never appeared, the token stays null and the resulting ScopesResult reports
		// an internal-error status.
		return new ScopesResult(scopes, token);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ScopesResult[size];
	}
}
