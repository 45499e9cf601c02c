/*
 * A SurfaceView that reports its surface's lifecycle to GameWrapper and owns the keyboard, touch
 * and accelerometer input handlers. Keyboard and touch are attached as listeners in the
 * constructor, and the accelerometer is switched through setAccelerometerEnabled. The holder's
 * created, changed and destroyed callbacks go to the matching wrapper methods, and a redraw
 * request draws a frame. Window insets from a display cutout become a symmetric safe area sent to
 * the wrapper.
 */
package dranozo.android;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowInsets;

import dranozo.android.lite.Logger;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback2
{
    private static final Logger LOG = new Logger("GameView");

    private final GameWrapper mWrapper;
    private final KeyboardInput mKeyboard;
    private final TouchInput mTouch;
    private final AccelerometerInput mAccelerometer;

    public GameView(GameActivity activity, GameWrapper wrapper)
    {
        super(activity.getApplicationContext());

        mWrapper = wrapper;
        mKeyboard = new KeyboardInput(this, wrapper);
        mTouch = new TouchInput(wrapper);
        mAccelerometer = new AccelerometerInput(wrapper);

        getHolder().addCallback(this);
        setOnKeyListener(mKeyboard);
        setOnTouchListener(mTouch);
    }

    /**
     * Draws a frame before returning, so the surface has content when the system asks for a
     * redraw.
     */
    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder)
    {
        mWrapper.onDrawFrame();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        final Rect frame = holder.getSurfaceFrame();
        LOG.info("surfaceCreated: %dx%d", frame.width(), frame.height());
        mWrapper.onSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        LOG.info("surfaceChanged: %dx%d", width, height);
        mWrapper.onSurfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        LOG.info("surfaceDestroyed");
        mWrapper.onSurfaceDestroyed();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        int left = 0, right = 0;
        int top = 0, bottom = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null)
            {
                LOG.info("onApplyWindowInsets: consuming cutout");

                // The larger of the two opposite insets is used on both sides, so centred content
                // stays centred. For example, a cutout with left 80 and right 0 gives left = right
                // = 80.
                left = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                right = left;
                top = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
                bottom = top;

                // The cutout is consumed, and the adjusted insets are passed to the superclass.
                insets = insets.consumeDisplayCutout();
            }
        }

        // Below API 28, or with no cutout, all four values stay zero, and they are still reported
        // to the wrapper.
        LOG.info("onApplyWindowInsets: left/right = %d, top/bottom = %d", left, top);

        mWrapper.onSafeAreaChanged(left, right, top, bottom);

        return super.onApplyWindowInsets(insets);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Back is caught before the input method sees it, so the keyboard handler gets it even
        // while a soft keyboard is open; all other keys take the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return mKeyboard.onKey(this, keyCode, event);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setTextInputEnabled(boolean enabled)
    {
        mKeyboard.setEnabled(enabled);
    }

    public void setAccelerometerEnabled(boolean enabled)
    {
        mAccelerometer.setEnabled(enabled);
    }
}
