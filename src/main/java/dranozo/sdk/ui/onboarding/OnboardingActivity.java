/*
 * Shows a sign-in screen whose title depends on the usage, then tells the caller's callback how it
 * ended once the screen has closed. Launch hands the usage and callback to the new activity
 * through the setup block given to GCActivity.launch, so both are set before didCreate reads
 * usage. A successful sign-in and Back both go through complete, which runs the callback only from
 * the block passed to close.
 */
package dranozo.sdk.ui.onboarding;

import android.app.Activity;
import android.widget.TextView;

import dranozo.sdk.R;
import dranozo.sdk.ui.GCActivity;
import standin.SignIn;

/**
 * Signs the user in, to log in or to set up the account after a purchase, and reports Completed;
 * leaving with Back reports Cancelled.
 */
public class OnboardingActivity extends GCActivity {
    public enum Usage {
        Login,
        PurchaseCompletedSetup,
    }

    public enum CompletionReason {
        Completed,
        Cancelled,
    }

    public interface Callback {
        void completed(CompletionReason reason);
    }

    private Usage usage;
    private Callback callback;

    public static void Launch(Activity parent, Usage usage, Callback callback) {
        GCActivity.launch(parent, OnboardingActivity.class, R.layout.gc_onboarding, activity -> {
            ((OnboardingActivity) activity).usage = usage;
            ((OnboardingActivity) activity).callback = callback;
        });
    }

    @Override
    protected void didCreate() {
        fadeIn();
        ((TextView) view.findViewById(R.id.gc_onboarding_title)).setText(
            usage == Usage.Login ? R.string.gc_onboarding_login : R.string.gc_onboarding_setup);
        // A successful sign-in is reported as Completed; the signed-in account itself is not
        // passed on.
        view.findViewById(R.id.gc_onboarding_button).setOnClickListener(
            v -> SignIn.signIn(this, account -> complete(CompletionReason.Completed)));
    }

    @Override
    public void onBackPressed() {
        complete(CompletionReason.Cancelled);
    }

    private void complete(CompletionReason reason) {
        close(true, () -> {
            // A null callback is allowed and means nobody is told.
            if (callback != null) {
                callback.completed(reason);
            }
        });
    }
}
