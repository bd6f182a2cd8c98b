// Stand-in for Play services' SafeParcelable base class under the name the project's sign-in
// parcels use: the served AbstractSafeParcelable (play-services-basement).
package safeparcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class SafeParcelableBase extends AbstractSafeParcelable {
}
