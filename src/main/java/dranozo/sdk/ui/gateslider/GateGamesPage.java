/*
 * load writes each entry of the gc_gate_games string array on its own line into gc_games_list, a
 * view from the layout GatePage inflated.
 */
package dranozo.sdk.ui.gateslider;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import dranozo.sdk.R;

/**
 * The page that lists the games the subscription includes.
 */
public class GateGamesPage extends GatePage {
    public GateGamesPage(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.gc_gate_games);
    }

    public void load() {
        ((TextView) findViewById(R.id.gc_games_list)).setText(
            TextUtils.join("\n", getResources().getStringArray(R.array.gc_gate_games)));
    }
}
