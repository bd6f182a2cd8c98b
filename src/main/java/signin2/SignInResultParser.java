/*
 * Turns the Intent returned by a sign-in flow into a SignInResult.
 */
package signin2;

import android.content.Intent;

public interface SignInResultParser {
    SignInResult parseResult(Intent intent);
}
