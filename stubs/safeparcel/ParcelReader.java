// Stand-in for Play services' SafeParcel reader under the name the project's sign-in and drive
// parcels use: each call is the served SafeParcelReader's (play-services-basement).
package safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ParcelReader {
	public static int validateObjectHeader(Parcel parcel) {
		return SafeParcelReader.validateObjectHeader(parcel);
	}

	public static int readHeader(Parcel parcel) {
		return SafeParcelReader.readHeader(parcel);
	}

	public static int getFieldId(int header) {
		return SafeParcelReader.getFieldId(header);
	}

	public static void skipUnknownField(Parcel parcel, int header) {
		SafeParcelReader.skipUnknownField(parcel, header);
	}

	public static void ensureAtEnd(Parcel parcel, int end) {
		SafeParcelReader.ensureAtEnd(parcel, end);
	}

	public static int readInt(Parcel parcel, int header) {
		return SafeParcelReader.readInt(parcel, header);
	}

	public static long readLong(Parcel parcel, int header) {
		return SafeParcelReader.readLong(parcel, header);
	}

	public static boolean readBoolean(Parcel parcel, int header) {
		return SafeParcelReader.readBoolean(parcel, header);
	}

	public static String createString(Parcel parcel, int header) {
		return SafeParcelReader.createString(parcel, header);
	}

	public static ArrayList<String> createStringList(Parcel parcel, int header) {
		return SafeParcelReader.createStringList(parcel, header);
	}

	public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
		return SafeParcelReader.createParcelable(parcel, header, creator);
	}
}
