// Stand-in for an obfuscated Play services sign-in parcel (not part of the served API): the
// request that asks the sign-in service to resolve an account. Its fields are not known or used here, so it travels as an empty SafeParcel object;
// unknown fields of a received one are skipped.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class g0_2 extends AbstractSafeParcelable {
	public static final Parcelable.Creator<g0_2> CREATOR = new Parcelable.Creator<g0_2>() {
		@Override
		public g0_2 createFromParcel(Parcel parcel) {
			int end = SafeParcelReader.validateObjectHeader(parcel);
			while (parcel.dataPosition() < end) {
				SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
			}
			SafeParcelReader.ensureAtEnd(parcel, end);
			return new g0_2();
		}

		@Override
		public g0_2[] newArray(int size) {
			return new g0_2[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
	}
}
