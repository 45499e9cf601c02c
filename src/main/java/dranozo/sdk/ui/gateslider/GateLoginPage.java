/*
 * A gate page that inflates gc_gate_login and relies on GatePage for its fade in and clear.
 */
package dranozo.sdk.ui.gateslider;

import android.content.Context;
import android.util.AttributeSet;

import dranozo.sdk.R;

public class GateLoginPage extends GatePage {
    public GateLoginPage(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.gc_gate_login);
    }
}
