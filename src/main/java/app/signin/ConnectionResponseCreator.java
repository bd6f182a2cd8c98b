/*
 * Decodes a ConnectionResponse by walking its tagged fields up to the end position from the object
 * header; field 2 is read with ConnectionResult.CREATOR and field 3 with the account-resolution
 * type's own creator.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.i0_2;

import safeparcel.ParcelReader;

public final class ConnectionResponseCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int index = ParcelReader.validateObjectHeader(parcel);
		int version = 0;
		ConnectionResult connection = null;
		i0_2 response = null;

		while(parcel.dataPosition() < index) {
			int parent = ParcelReader.readHeader(parcel);
			switch(ParcelReader.getFieldId(parent)) {
			case 1:
				version = ParcelReader.readInt(parcel, parent);
				break;
			case 2:
				connection = ParcelReader.createParcelable(parcel, parent, ConnectionResult.CREATOR);
				break;
			case 3:
				response = ParcelReader.createParcelable(parcel, parent, i0_2.CREATOR);
				break;
			// Ids other than 1, 2 and 3 are skipped, so a parcel with extra fields still decodes;
			// missing fields leave version 0 or a null object.
			default:
				ParcelReader.skipUnknownField(parcel, parent);
			}
		}

		ParcelReader.ensureAtEnd(parcel, index);
		return new ConnectionResponse(version, connection, response);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ConnectionResponse[size];
	}
}
