/*
 * A button that makeSubscriptionButton wires to GCSubscriptions.purchase, with an optional shine.
 * startReflections runs a repeating ValueAnimator from 0 to 1, and each animation frame
 * invalidates the view. onDraw then places a translucent band from the animated value, and
 * detaching from the window cancels the animator.
 */
package dranozo.sdk.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import dranozo.sdk.GCSubscriptions;

/**
 * The SDK's button. As a subscription button a tap buys the subscription; a shine can sweep across
 * it.
 */
public class GCButton extends AppCompatButton {
    private final Paint shine = new Paint();
    private ValueAnimator reflection;

    public GCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colour: white at alpha 0x66, about 40% opaque, so the text stays visible under the
        // band.
        shine.setColor(0x66FFFFFF);
    }

    public void makeSubscriptionButton(String name, String text, Activity activity, GCSubscriptions subscriptions,
                                       boolean enabled, GCSubscriptions.PurchaseCallback callback) {
        setText(text);
        setEnabled(enabled);
        // The button's name goes to purchase as its referral.
        setOnClickListener(v -> subscriptions.purchase(activity, name, callback));
    }

    /**
     * Sweeps the shine across the button once every period milliseconds.
     */
    public void startReflections(long period) {
        reflection = ValueAnimator.ofFloat(0.f, 1.f);
        reflection.setDuration(period);
        reflection.setRepeatCount(ValueAnimator.INFINITE);
        reflection.addUpdateListener(animation -> invalidate());
        reflection.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (reflection != null) {
            // The band is half the button's height wide.
            float band = getHeight() / 2.f;
            // x runs from -band to width, so the band starts just off the left edge and ends just
            // off the right; for 200 by 40, band is 20 and x goes -20, 90 at 0.5, then 200.
            float x = (float) reflection.getAnimatedValue() * (getWidth() + band) - band;
            canvas.drawRect(x, 0, x + band, getHeight(), shine);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it no longer invalidates a view that has left the window.
        if (reflection != null) {
            reflection.cancel();
        }
    }
}
