// Stand-in for Play services' SafeParcel writer under the name the project's sign-in parcels use:
// each call is the served SafeParcelWriter's (play-services-basement).
package safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class ParcelWriter {
	public static int beginObjectHeader(Parcel parcel) {
		return SafeParcelWriter.beginObjectHeader(parcel);
	}

	public static void finishObjectHeader(Parcel parcel, int begin) {
		SafeParcelWriter.finishObjectHeader(parcel, begin);
	}

	public static void writeInt(Parcel parcel, int id, int value) {
		SafeParcelWriter.writeInt(parcel, id, value);
	}

	public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
		SafeParcelWriter.writeString(parcel, id, value, writeNull);
	}

	public static void writeStringList(Parcel parcel, int id, List<String> values, boolean writeNull) {
		SafeParcelWriter.writeStringList(parcel, id, values, writeNull);
	}

	public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
		SafeParcelWriter.writeParcelable(parcel, id, value, flags, writeNull);
	}
}
