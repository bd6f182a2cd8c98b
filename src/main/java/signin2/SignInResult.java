/*
 * Pairs a signed-in account with the Status of the attempt as a Play services Result, and reads
 * success from that status.
 */
package signin2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class SignInResult implements Result {
    /**
     * The account is kept exactly as given and is not checked against the status.
     */
    private GoogleSignInAccount account;
    private Status status;

    public SignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public GoogleSignInAccount getAccount() {
        return this.account;
    }

    public boolean isSuccess() {
        // Relies on status being non-null.
        return this.status.isSuccess();
    }

    @Override
    public Status getStatus() {
        return this.status;
    }
}
