/*
 * Clips its children to a rectangle with 16 dp rounded corners by giving the view an outline and
 * turning on setClipToOutline. The radius is converted to pixels once in the constructor. The
 * outline reads the view's current width and height each time it is asked for.
 */
package dranozo.sdk.ui;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import dranozo.sdk.utilities.Dimensions;

/**
 * A layout that clips its children to rounded corners.
 */
public class RoundedCornerLayout extends RelativeLayout {
    private static final float RADIUS_DP = 16;

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = Dimensions.convertDpToPx(context, RADIUS_DP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
