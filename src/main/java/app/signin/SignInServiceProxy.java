/*
 * Client-side binder proxy for the sign-in service; signIn parcels the request and a callback
 * binder and sends transaction 12.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelCodec;

public final class SignInServiceProxy extends BaseProxy {
  SignInServiceProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
  }

  public final void signIn(AccountRequest accountRequest, SignInCallbacks callbacks) throws RemoteException {
    Parcel parcel = this.obtainData();
    ParcelCodec.writeParcelable(parcel, accountRequest);
    // The callback binder lets the service reply through SignInCallbacksStub.
    ParcelCodec.writeStrongInterface(parcel, callbacks);
    this.transactAndReadException(12, parcel);
  }
}
