// Stand-in for the Drive API's DriveId (play-services-drive, which no registry serves): the ids of
// a Drive resource, parcelled in the SafeParcel form drive.parcel.DriveIdCreator reads back.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import drive.parcel.DriveIdCreator;

/**
 * Unlike the Drive API's DriveId, this class has no getResourceId, encodeToString, equals or
 * hashCode, so two ids holding the same values compare by reference only.
 */
public class DriveId extends AbstractSafeParcelable {
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<DriveId> CREATOR = (Parcelable.Creator<DriveId>) (Parcelable.Creator<?>) new DriveIdCreator();

	private final String resourceId;
	private final long sqlId;
	private final long databaseId;
	private final int resourceType;

	public DriveId(String resourceId, long sqlId, long databaseId, int resourceType) {
		this.resourceId = resourceId;
		this.sqlId = sqlId;
		this.databaseId = databaseId;
		this.resourceType = resourceType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int begin = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeString(dest, 2, resourceId, false);
		SafeParcelWriter.writeLong(dest, 3, sqlId);
		SafeParcelWriter.writeLong(dest, 4, databaseId);
		SafeParcelWriter.writeInt(dest, 5, resourceType);
		SafeParcelWriter.finishObjectHeader(dest, begin);
	}
}
