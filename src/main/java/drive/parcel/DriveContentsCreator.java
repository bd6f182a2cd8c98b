/*
 * Rebuilds a Drive Contents object from a parcel in the SafeParcel layout. The layout is a header
 * giving the end position, followed by fields each tagged with an id, in any order. Unknown ids
 * and id 6 are skipped, and a missing field keeps its default of null, 0 or false. ensureAtEnd
 * checks that reading stopped exactly at the end position.
 */
package drive.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.DriveId;

import safeparcel.ParcelReader;

public final class DriveContentsCreator implements Parcelable.Creator {
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateObjectHeader(parcel);
      ParcelFileDescriptor descriptor = null;
      DriveId driveId = null;
      String signature = null;
      int mode = 0;
      boolean validForConflictDetection = false;
      int requestId = 0;

      int header;
      while(parcel.dataPosition() < end) {
         header = ParcelReader.readHeader(parcel);
         switch(ParcelReader.getFieldId(header)) {
         case 2:
            descriptor = ParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            break;
         case 3:
            requestId = ParcelReader.readInt(parcel, header);
            break;
         case 4:
            mode = ParcelReader.readInt(parcel, header);
            break;
         case 5:
            driveId = ParcelReader.createParcelable(parcel, header, DriveId.CREATOR);
            break;
         case 6:
         // Id 6 shares the default branch, so its value is skipped rather than read.
         default:
            ParcelReader.skipUnknownField(parcel, header);
            break;
         case 7:
            validForConflictDetection = ParcelReader.readBoolean(parcel, header);
            break;
         case 8:
            signature = ParcelReader.createString(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      // The constructor takes requestId (id 3) before mode (id 4), which is not the order of the
      // switch cases.
      return new Contents(descriptor, requestId, mode, driveId, validForConflictDetection, signature);
   }

   public final Object[] newArray(int size) {
      return new Contents[size];
   }
}
