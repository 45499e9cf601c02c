package dranozo.sdk.ui.gateslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A gate page that inflates its own layout. update fades it in; clear hides it until the next
 * update.
 */
public class GatePage extends RelativeLayout {
    private static final long FADE_MILLIS = 500;

    GatePage(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        RelativeLayout.inflate(context, layout, this);
    }

    public void update() {
        setAlpha(0.f);
        animate().alpha(1.f).setDuration(FADE_MILLIS);
    }

    public void clear() {
        animate().cancel();
        setAlpha(0.f);
    }
}
