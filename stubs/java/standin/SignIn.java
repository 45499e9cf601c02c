/*
 * Stand-in for the sign-in service: it signs the player in at once as a local guest account,
 * with no server.
 */
package standin;

import android.app.Activity;

public final class SignIn {
    public interface Listener {
        void onSignedIn(String account);
    }

    public static void signIn(Activity activity, Listener listener) {
        listener.onSignedIn("guest");
    }
}
