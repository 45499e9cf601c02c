package dranozo.sdk.ui.gateslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import dranozo.sdk.R;

/**
 * The first page: the logo, the app's name and a headline for the gate's usage.
 */
public class GateLogoPage extends GatePage {
    public GateLogoPage(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.gc_gate_logo);
    }

    public void update(GateSliderActivity.Usage usage) {
        ((TextView) findViewById(R.id.gc_logo_headline)).setText(
            getResources().getStringArray(R.array.gc_gate_headlines)[usage.ordinal()]);
        update();
    }
}
