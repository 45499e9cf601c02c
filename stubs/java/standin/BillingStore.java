/*
 * Stand-in for the store's billing service. It answers unpaid: a purchase fails and nothing is
 * owned. Only test code may make it paid; then a purchase succeeds and the product is owned on
 * this device.
 */
package standin;

import android.app.Activity;
import android.content.Context;

public final class BillingStore {
    public interface Listener {
        void onResult(boolean purchased, String error);
    }

    private static final String OWNED = "standin.billing";

    private static boolean paid;

    public static void purchase(Activity activity, String product, Listener listener) {
        if (!paid) {
            listener.onResult(false, "unpaid");
            return;
        }
        activity.getSharedPreferences(OWNED, Context.MODE_PRIVATE).edit().putBoolean(product, true).apply();
        listener.onResult(true, null);
    }

    public static boolean owns(Context context, String product) {
        return context.getSharedPreferences(OWNED, Context.MODE_PRIVATE).getBoolean(product, false);
    }
}
