/*
 * Forwards accelerometer readings to the GameWrapper as sign-inverted values in units of g, with
 * the axes remapped to match the device's natural orientation. The constructor decides once, from
 * the display's current rotation and real pixel size, whether the device is naturally portrait.
 * setEnabled registers or unregisters this listener with the SensorManager, and onSensorChanged
 * converts each event.
 */
package dranozo.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import dranozo.android.lite.Logger;

final class AccelerometerInput implements SensorEventListener
{
    private static final Logger LOG = new Logger("AccelerometerInput");

    private final GameWrapper mWrapper;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final boolean mNativePortrait;

    /**
     * True only while this listener is registered, so repeated setEnabled calls with the same
     * value do nothing.
     */
    private boolean mEnabled;

    AccelerometerInput(GameWrapper wrapper)
    {
        mWrapper = wrapper;
        mSensorManager = wrapper.getServices().getSensorManager();
        mSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;

        final Display display = wrapper.getDisplay();
        final int rotation = display.getRotation();

        final DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        // True when the device's natural orientation is portrait: at rotation 0 or 180 the screen
        // must be taller than wide, and at 90 or 270 it must be wider than tall. For example, a
        // phone at ROTATION_90 showing 2400x1080 gives true, while a tablet at ROTATION_0 showing
        // 2560x1600 gives false.
        mNativePortrait = ((rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) || metrics.widthPixels < metrics.heightPixels) && ((rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) || metrics.widthPixels > metrics.heightPixels);
    }

    void setEnabled(boolean enabled)
    {
        if (mSensorManager == null)
        {
            mEnabled = false;
            LOG.error("setEnabled failed because SensorManager is null");
            return;
        }

        if (mSensor == null)
        {
            mEnabled = false;
            LOG.error("setEnabled failed because Sensor is null");
            return;
        }

        if (enabled && !mEnabled)
        {
            // mEnabled takes the registration result, so a failed registration leaves it false and
            // a later enable call tries again.
            mEnabled = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        else if (!enabled && mEnabled)
        {
            mSensorManager.unregisterListener(this);
            mEnabled = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        final float x;
        final float y;
        // On a naturally landscape device the sensor's y becomes x and its negated x becomes y,
        // giving portrait-style axes. For example, raw (9.81, 0, 0) becomes x = 0, y = -9.81, and
        // is sent as (0, 1, 0) after the inversion below.
        if (mNativePortrait)
        {
            x = event.values[0];
            y = event.values[1];
        }
        else
        {
            x = event.values[1];
            y = -event.values[0];
        }
        final float z = event.values[2];

        // Inverted axes, in units of g
        mWrapper.onAccelerometerUpdated(-x / 9.81F, -y / 9.81F, -z / 9.81F);
    }
}
