/*
 * Binder interface for receiving a ConnectionResponse from the sign-in service.
 */
package app.signin;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {

  void onResponse(ConnectionResponse connectionResponse);
}
