// Stand-in for the Play Games sign-in client (a Google sign-in service that no registry serves):
// only the members this project calls. This machine has no sign-in service, so a sign-in attempt
// fails and reports so to the listener; nobody is ever signed in and there is no account.
package signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInClient {

	/** Told how sign-in and sign-out went. */
	public interface SignInListener {
		void onSignInSuccessful(GoogleSignInAccount account);
		void onSignInFailed();
		void onSignOutSuccessful();
		void onPlayServicesWillStop();
	}

	/** Flag: try a silent sign-in when the client starts. */
	public static final int FLAG_SILENT = 1;

	private final int flags;
	private SignInListener listener;

	/**
	 * @param flags 1 tries a silent sign-in on start; 4 and 8 would show the service's dialogs.
	 * @param signInRequestCode request code of the service's sign-in activity.
	 * @param resolutionRequestCode request code of its error resolution activity.
	 */
	public SignInClient(Activity activity, int flags, int signInRequestCode, int resolutionRequestCode) {
		this.flags = flags;
	}

	public void setListener(SignInListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
		if ((flags & FLAG_SILENT) != 0) {
			beginSignIn();
		}
	}

	public void onResume(Activity activity) {
	}

	public void onStop() {
	}

	public void onDestroy() {
		if (listener != null) {
			listener.onPlayServicesWillStop();
		}
	}

	public boolean isSignedIn() {
		return false;
	}

	/** Same as isSignedIn; some callers ask under this name. */
	public boolean isConnected() {
		return isSignedIn();
	}

	public GoogleSignInAccount getSignedInAccount() {
		return null;
	}

	/** No sign-in service here: the attempt fails at once. */
	public void beginSignIn() {
		if (listener != null) {
			listener.onSignInFailed();
		}
	}

	public void signOut() {
		if (listener != null) {
			listener.onSignOutSuccessful();
		}
	}

	/** Results of the sign-in activities; none is ever started here. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
