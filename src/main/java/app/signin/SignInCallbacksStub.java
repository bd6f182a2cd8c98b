/*
 * Binder stub that decodes incoming sign-in callbacks by transaction code; only code 8 reaches
 * onResponse, while codes 3, 4, 6, 7 and 9 just read their arguments. Code 5 and unknown codes
 * return false.
 */
package app.signin;

import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelCodec;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks {

  public SignInCallbacksStub() {
    // The descriptor string names the callback interface to the remote side and has to match the
    // one the service expects.
    super("com.google.android.gms.signin.internal.ISignInCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int what, Parcel in, Parcel out, int flags) {
    // Apart from code 8 the arguments are only read from the parcel.
    switch(what) {
      case 3: {
        ConnectionResult connectionResult = ParcelCodec.createParcelable(in, ConnectionResult.CREATOR);
        AuthResolutionResult authResolutionResult = ParcelCodec.createParcelable(in, AuthResolutionResult.CREATOR);
        break;
      }
      case 4:
      case 6: {
        Status status = ParcelCodec.createParcelable(in, Status.CREATOR);
        break;
      }
      case 5:
      default:
        return false;
      case 7: {
        Status status = ParcelCodec.createParcelable(in, Status.CREATOR);
        GoogleSignInAccount account = ParcelCodec.createParcelable(in, GoogleSignInAccount.CREATOR);
        break;
      }
      case 8:
        this.onResponse(ParcelCodec.createParcelable(in, ConnectionResponse.CREATOR));
        break;
      case 9: {
        ScopesResult scopesResult = ParcelCodec.createParcelable(in, ScopesResult.CREATOR);
        break;
      }
    }
    // Every handled code, including those whose arguments are discarded, replies with an empty
    // exception header so the caller sees success.
    out.writeNoException();
    return true;
  }

}
