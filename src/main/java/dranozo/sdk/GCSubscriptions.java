/*
 * Buys the subscription and asks about it through BillingStore. purchase calls onStart at once,
 * then maps the store's result to onSuccess or to onFailure, which carries the store's error plus
 * a fixed type and message. isSubscribed asks the store on each call and caches nothing. The
 * referral is only logged.
 */
package dranozo.sdk;

import android.app.Activity;
import android.content.Context;

import dranozo.sdk.utilities.Log;
import standin.BillingStore;

/**
 * The subscription, bought through the billing store; the user holds it while the store says so.
 */
public class GCSubscriptions {
    private static final Log log = new Log("GCSubscriptions");
    private static final String PRODUCT = "dranozo.subscription";

    public interface PurchaseCallback {
        void onStart();
        void onSuccess();
        void onFailure(String error, String type, String message);
    }

    private final Context context;

    GCSubscriptions(Context context) {
        // The application context is kept, so this object does not hold on to the activity it was
        // built with.
        this.context = context.getApplicationContext();
    }

    public void purchase(Activity activity, String referral, PurchaseCallback callback) {
        log.info("Purchase from " + referral);
        callback.onStart();
        BillingStore.purchase(activity, PRODUCT, (purchased, error) -> {
            if (purchased) {
                callback.onSuccess();
            } else {
                callback.onFailure(error, "purchase", "The subscription was not bought");
            }
        });
    }

    public boolean isSubscribed() {
        return BillingStore.owns(context, PRODUCT);
    }
}
