// Stand-in for the Drive API's Contents (play-services-drive, which no registry serves): an open
// Drive file as drive.parcel.DriveContentsCreator reads it from a parcel.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

public class Contents {
	final ParcelFileDescriptor descriptor;
	final int requestId;
	final int mode;
	final DriveId driveId;
	final boolean validForConflictDetection;
	final String signature;

	public Contents(ParcelFileDescriptor descriptor, int requestId, int mode, DriveId driveId,
			boolean validForConflictDetection, String signature) {
		this.descriptor = descriptor;
		this.requestId = requestId;
		this.mode = mode;
		this.driveId = driveId;
		this.validForConflictDetection = validForConflictDetection;
		this.signature = signature;
	}
}
