/*
 * Rebuilds a DriveId from a SafeParcel-layout parcel: a resource id string, two longs and a
 * resource type. An absent resourceType stays -1, while the other fields default to null or 0.
 */
package drive.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

import safeparcel.ParcelReader;

public final class DriveIdCreator implements Parcelable.Creator {
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateObjectHeader(parcel);
      String resourceId = null;
      long sqlId = 0L;
      long databaseId = 0L;
      int resourceType = -1;

      while(parcel.dataPosition() < end) {
         int header = ParcelReader.readHeader(parcel);
         switch(ParcelReader.getFieldId(header)) {
         case 2:
            resourceId = ParcelReader.createString(parcel, header);
            break;
         case 3:
            sqlId = ParcelReader.readLong(parcel, header);
            break;
         case 4:
            databaseId = ParcelReader.readLong(parcel, header);
            break;
         case 5:
            resourceType = ParcelReader.readInt(parcel, header);
            break;
         default:
            // Skipping an unknown field by its header length keeps the read position aligned for
            // the next field.
            ParcelReader.skipUnknownField(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new DriveId(resourceId, sqlId, databaseId, resourceType);
   }

   public final Object[] newArray(int size) {
      return new DriveId[size];
   }
}
