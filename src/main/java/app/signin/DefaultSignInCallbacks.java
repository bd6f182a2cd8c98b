/*
 * Sign-in callback stub that accepts a ConnectionResponse and ignores it.
 */
package app.signin;

public class DefaultSignInCallbacks extends SignInCallbacksStub {
  @Override
  public void onResponse(ConnectionResponse connection) {
  }
}
