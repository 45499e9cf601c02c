/*
 * A gate page that inflates gc_gate_play; play_effect starts an endless pulse that scales
 * gc_play_icon from 1 to 1.15 on both axes and back.
 */
package dranozo.sdk.ui.gateslider;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import dranozo.sdk.R;

/**
 * The page with the play button, which pulses while the gate is open.
 */
public class GatePlayPage extends GatePage {
    public GatePlayPage(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.gc_gate_play);
    }

    public void play_effect() {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.gc_play_icon),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f, 1.15f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f, 1.15f));
        // With REVERSE each grow or shrink takes 600 ms, so one full pulse lasts 1.2 s.
        pulse.setDuration(600);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }
}
