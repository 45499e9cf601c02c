/*
 * Drives GameActivity, SplashActivity and a few helpers under Robolectric and checks what they
 * pass to the engine. The Device rule captures standard output, so each test reads the engine's
 * printed calls through device.engine() and searches them as text, with device.clear() starting a
 * fresh window. Device.idle advances the main looper, which lets posted work such as dialogs,
 * visibility changes and frame callbacks run before the asserts. Tests that need game data call
 * Device.startGame, which places the OBB first; the others build the activity directly and so
 * start without one.
 */
package dranozo.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import dranozo.android.lite.GameConst;
import dranozo.android.lite.Logger;
import dranozo.android.lite.ThreadWrapper;
import dranozo.android.lite.ViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    @Rule
    public final Device device = new Device(false);

    /**
     * The game view is the root view's first child; the loading indicator test takes the second as
     * the indicator.
     */
    private static GameView view(GameActivity activity)
    {
        return (GameView)activity.getRootView().getChildAt(0);
    }

    private static AlertDialog dialog()
    {
        // Dialogs are shown from posted work, so the main looper runs before the latest one is
        // fetched.
        Device.idle(0);
        return (AlertDialog)ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog)
    {
        return ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Sensor addAccelerometer()
    {
        // The shadow sensor manager starts with no accelerometer; tests register one before
        // starting the game.
        final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    private static SensorManager sensorManager()
    {
        return (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void tilt(Sensor sensor, float x, float y, float z)
    {
        // Delivers one x, y, z reading in m/s² to the listeners the shadow sensor manager holds.
        shadowOf(sensorManager()).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build());
    }

    private static MotionEvent touch(int action, float... xy)
    {
        // Coordinates come in x, y pairs, one pair per pointer; a trailing odd value is dropped by
        // the integer division.
        final int count = xy.length / 2;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the id printed in nativeTouch matches the pair's
            // position.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are zero and precision
        // is one; the checks depend only on action, pointers and coordinates.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void splashOpensTheGameAfterItsDelay()
    {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Half the delay leaves the splash open; the second half reaches the full delay, so the
        // splash finishes and starts GameActivity.
        Device.idle(GameConst.SPLASH_DELAY / 2);
        assertFalse(splash.isFinishing());

        Device.idle(GameConst.SPLASH_DELAY / 2);
        assertTrue(splash.isFinishing());
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameStartsWithTheNewestObb() throws Exception
    {
        // With main.1 placed by startGame there are versions 1, 2 and 10; picking main.10 shows
        // the version is compared as a number, since as text main.10 sorts before main.2.
        Device.putObb("main.2.dranozo.android.obb");
        Device.putObb("main.10.dranozo.android.obb");
        final GameActivity activity = Device.startGame().get();

        assertTrue(activity.getObbPath().endsWith("/main.10.dranozo.android.obb"));
        // nativeCreate is printed with the activity, the SDK wrapper and the OBB path, the path
        // being its last argument since ")\n" follows it.
        assertTrue(device.engine().contains("GameWrapper.nativeCreate(dranozo.android.GameActivity@"));
        assertTrue(device.engine().contains("dranozo.android.lite.SDKWrapper@"));
        assertTrue(device.engine().contains(activity.getObbPath() + ")\n"));
        assertTrue(device.engine().contains("GameWrapper.nativeStart()"));
    }

    @Test
    public void missingObbShowsTheErrorAndNothingReachesTheEngine()
    {
        // Built without startGame, so no OBB is present: the Device rule emptied the OBB folder
        // before the test.
        final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Focus and a surface are given so the test can check that neither reaches the engine when
        // the data is missing.
        controller.windowFocusChanged(true);
        Device.showSurface(view(controller.get()), 100, 100);

        final AlertDialog dialog = dialog();
        assertTrue(message(dialog).startsWith("Could not find the expansion file with game data."));
        // Pressing OK on the error dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle(0);

        assertTrue(controller.get().isFinishing());
        // The message is logged under the DranoZo tag, followed by the same text again in
        // parentheses.
        assertEquals("Could not find the expansion file with game data. (Could not find the expansion file with game data.)",
            ShadowLog.getLogsForTag("DranoZo").get(0).msg);
        controller.stop().destroy();
        // Even after stop and destroy the engine output is empty, so no lifecycle call passes
        // through without data.
        assertEquals("", device.engine());
    }

    @Test
    public void unreadableObbAsksForThePermissionThenTellsWhy() throws Exception
    {
        // A directory with the OBB's name makes the file present but unopenable, which drives the
        // permission path.
        new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.dranozo.android.obb").mkdir();
        final String[] permission = { Manifest.permission.READ_EXTERNAL_STORAGE };

        // Three activities cover the cases in turn: permission denied, permission granted yet the
        // file still unreadable, and permission already held, where no request is made and the
        // plain open failure is shown.
        final GameActivity denied = Robolectric.buildActivity(GameActivity.class).setup().get();
        final ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(permission[0], request.requestedPermissions[0]);
        denied.onRequestPermissionsResult(request.requestCode, permission, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(message(dialog()).contains("the application doesn't have the permission to read the file."));

        final GameActivity granted = Robolectric.buildActivity(GameActivity.class).setup().get();
        granted.onRequestPermissionsResult(request.requestCode, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(message(dialog()).contains("permission was granted but the file cannot be opened."));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        final GameActivity held = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(null, shadowOf(held).getLastRequestedPermission());
        assertTrue(message(dialog()).startsWith("Failed to open the expansion file with game data.\n"));
        // None of the three cases reached nativeCreate.
        assertFalse(device.engine().contains("nativeCreate"));
    }

    @Test
    public void lifecycleFocusAndOrientationReachTheEngine() throws Exception
    {
        final Sensor accelerometer = addAccelerometer();
        final ActivityController<GameActivity> controller = Device.startGame();

        controller.windowFocusChanged(true);
        // A 9.81 reading along x is expected to yield nativeOrientationChanged(270); the test also
        // expects 2, the value of Configuration.ORIENTATION_LANDSCAPE set below.
        tilt(accelerometer, 9.81f, 0, 0);
        final Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.stop().destroy();

        final String engine = device.engine();
        assertTrue(engine.contains("GameWrapper.nativeFocusChanged(true)"));
        assertTrue(engine.contains("GameWrapper.nativeOrientationChanged(270)"));
        assertTrue(engine.contains("GameWrapper.nativeOrientationChanged(2)"));
        // Stop must reach the engine before destroy, and by the end the activity has unregistered
        // every sensor listener.
        assertTrue(engine.indexOf("nativeStop()") < engine.indexOf("nativeDestroy()"));
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
    }

    @Test
    public void surfaceEventsAndFramesReachTheEngine() throws Exception
    {
        final ActivityController<GameActivity> controller = Device.startGame();
        final GameView view = view(controller.get());
        // A 1280x720 surface must be reported as created and then changed to that size.
        Device.showSurface(view, 1280, 720);
        assertTrue(device.engine().contains("GameWrapper.nativeSurfaceCreated(Surface("));
        assertTrue(device.engine().contains("GameWrapper.nativeSurfaceChanged(1280, 720)"));

        device.clear();
        // 160 ms of looper time must yield at least five frames, counted by how often
        // nativeDrawFrame was printed.
        Device.idle(160);
        final int frames = device.engine().split("nativeDrawFrame").length - 1;
        assertTrue("frames: " + frames, frames >= 5);

        device.clear();
        // A redraw request draws one frame straight away.
        view.surfaceRedrawNeeded(null);
        assertTrue(device.engine().contains("GameWrapper.nativeDrawFrame()"));
        view.surfaceDestroyed(null);
        assertTrue(device.engine().contains("GameWrapper.nativeSurfaceDestroyed()"));
        device.clear();
        // Once the surface is gone, another 160 ms produce no engine output at all, so the frame
        // loop has stopped.
        Device.idle(160);
        assertEquals("", device.engine());
    }

    @Test
    public void cutoutGivesASymmetricSafeArea() throws Exception
    {
        final GameView view = view(Device.startGame().get());
        // Insets.of takes left, top, right, bottom, so the cutout covers 0 left, 30 top, 120 right
        // and 10 bottom; the engine receives 120, 120, 30, 30, the larger of each opposite pair.
        view.onApplyWindowInsets(new WindowInsets.Builder()
            .setDisplayCutout(new DisplayCutout(Insets.of(0, 30, 120, 10), null, null, null, null)).build());
        assertTrue(device.engine().contains("GameWrapper.nativeSafeAreaChanged(120, 120, 30, 30)"));
        assertTrue(ShadowLog.getLogsForTag("GameView").stream()
            .anyMatch(log -> log.msg.endsWith("left/right = 120, top/bottom = 30")));
    }

    @Test
    public void keysAndTypedTextReachTheEngine() throws Exception
    {
        final GameActivity activity = Device.startGame().get();
        final GameView view = view(activity);
        final InputMethodManager input = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without text input, keys go to nativeKey with the key code and whether it is a press: A
        // is code 29, and the Back release seen through onKeyPreIme is code 4 with false.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        view.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(device.engine().contains("GameWrapper.nativeKey(29, true)"));
        assertTrue(device.engine().contains("GameWrapper.nativeKey(4, false)"));
        assertFalse(device.engine().contains("nativeTextInput"));

        // Enabling text input shows the soft keyboard once posted work runs; from then on keys
        // arrive as text, so B becomes "b".
        activity.setTextInputEnabled(true);
        Device.idle(0);
        assertTrue(shadowOf(input).isSoftInputVisible());
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        // This constructor builds a key event carrying a character string, which is passed on
        // whole, non-ASCII letters included.
        view.dispatchKeyEvent(new KeyEvent(0, "hé", 0, 0));
        assertTrue(device.engine().contains("GameWrapper.nativeTextInput(b)"));
        assertTrue(device.engine().contains("GameWrapper.nativeTextInput(hé)"));

        // Disabling text input hides the keyboard again.
        activity.setTextInputEnabled(false);
        Device.idle(0);
        assertFalse(shadowOf(input).isSoftInputVisible());
    }

    @Test
    public void eachPointerReachesTheEngine() throws Exception
    {
        final GameView view = view(Device.startGame().get());
        // Pointer index 1 encoded into the action bits, so POINTER_DOWN and POINTER_UP name the
        // second pointer.
        final int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21));

        // Each printed line carries engine and thread tags, stripped here before matching. Actions
        // are 0 down, 2 move, 1 up, 3 cancel; a pointer down or up is sent only for the pointer it
        // names, move sends every pointer in the event, and cancel its one pointer.
        assertTrue(device.engine().replaceAll("\\[engine\\] \\[.*?\\] ", "").contains(String.join("\n",
            "GameWrapper.nativeTouch(0, 0, 10.0, 20.0)",
            "GameWrapper.nativeTouch(0, 1, 30.0, 40.0)",
            "GameWrapper.nativeTouch(2, 0, 11.0, 21.0)",
            "GameWrapper.nativeTouch(2, 1, 31.0, 41.0)",
            "GameWrapper.nativeTouch(1, 1, 31.0, 41.0)",
            "GameWrapper.nativeTouch(3, 0, 11.0, 21.0)")));
    }

    @Test
    public void accelerometerReadingsReachTheEngineInGWhileEnabled() throws Exception
    {
        final Sensor accelerometer = addAccelerometer();
        final GameActivity activity = Device.startGame().get();

        // The first reading comes before enabling and the last after disabling, so only the middle
        // one may reach the engine; a split into two pieces means exactly one
        // nativeAccelerometerUpdated.
        tilt(accelerometer, 1, 9.81f, 0.5f);
        activity.setAccelerometerEnabled(true);
        Device.idle(0);
        tilt(accelerometer, 1, 9.81f, 0.5f);
        activity.setAccelerometerEnabled(false);
        Device.idle(0);
        tilt(accelerometer, 1, 9.81f, 0.5f);

        assertEquals(2, device.engine().split("nativeAccelerometerUpdated").length);
        // The reading is converted to g and negated: 1 / 9.81 gives -0.10, 9.81 gives -1.00 and
        // 0.5 gives -0.05, printed to two decimals.
        assertTrue(device.engine().contains("GameWrapper.nativeAccelerometerUpdated(-0.10, -1.00, -0.05)"));
    }

    @Test
    public void landscapeNaturalDeviceSwapsTheAccelerometerAxes() throws Exception
    {
        // Landscape resources with rotation 0 describe a device whose natural orientation is
        // landscape.
        RuntimeEnvironment.setQualifiers("land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        final Sensor accelerometer = addAccelerometer();
        final GameActivity activity = Device.startGame().get();
        activity.setAccelerometerEnabled(true);
        Device.idle(0);
        tilt(accelerometer, 1, 9.81f, 0.5f);

        // Here the axes come out swapped: the x reading of 1 appears in y as 0.10, and the y
        // reading of 9.81 appears in x as -1.00.
        assertTrue(device.engine().contains("GameWrapper.nativeAccelerometerUpdated(-1.00, 0.10, -0.05)"));
    }

    @Test
    public void inputDialogSendsTheTextOnlyOnOk() throws Exception
    {
        final GameActivity activity = Device.startGame().get();
        // The dialog is titled Name, prefilled with Bob, and answers through callback id 42.
        activity.showInputDialog("Name", "Bob", 42);
        AlertDialog dialog = dialog();
        final EditText field = dialog.findViewById(R.id.boilerplate_input_field);
        assertEquals("Bob", field.getText().toString());
        field.setText("Alice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle(0);
        // OK sends the edited field text through string callback 42.
        assertTrue(device.engine().contains("Callbacks.String.runOnGameThread(42, Alice)"));

        activity.showInputDialog("Name", "Bob", 43);
        // Cancelling sends nothing for callback 43.
        dialog().cancel();
        Device.idle(0);
        assertFalse(device.engine().contains("runOnGameThread(43"));
    }

    @Test
    public void loadingIndicatorShowsForANonZeroType() throws Exception
    {
        final GameActivity activity = Device.startGame().get();
        final View indicator = activity.getRootView().getChildAt(1);
        assertEquals(View.GONE, indicator.getVisibility());

        // A non-zero type, here 2, shows the indicator; zero hides it.
        activity.setLoadingIndicator(2);
        Device.idle(0);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        activity.setLoadingIndicator(0);
        Device.idle(0);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void engineFacingCallsAnswer() throws Exception
    {
        final GameActivity activity = Device.startGame().get();
        assertEquals("1.0", activity.getPackageVersionName());
        assertEquals("1", activity.getPackageVersionCode());

        final ConnectivityManager connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network the status is 2; with no active network it is 1.
        assertEquals(2, activity.getNetworkStatus());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1, activity.getNetworkStatus());

        activity.openURL("https://example.org/help");
        Device.idle(0);
        // The URL opens as a VIEW intent carrying that address once posted work runs.
        final Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/help", browser.getDataString());

        // Orientation names map to 1 for userLandscape, 2 for sensorPortrait and 3 for fullSensor.
        assertEquals(1, ViewUtils.getAllowedOrientation("userLandscape"));
        assertEquals(2, ViewUtils.getAllowedOrientation("sensorPortrait"));
        assertEquals(3, ViewUtils.getAllowedOrientation("fullSensor"));
    }

    @Test
    public void threadWrapperRunsTheCallbackOnItsNamedThread() throws Exception
    {
        // The wrapper runs void callback 7 on a thread with the given name, which is printed in
        // brackets.
        final ThreadWrapper thread = new ThreadWrapper("Engine worker", 7);
        thread.start();
        thread.join();
        assertTrue(device.engine().contains("[engine] [Engine worker] Callbacks.Void.runOnCurrentThread(7)"));
    }

    @Test
    public void loggerFormatsEveryArgumentInOrder()
    {
        // Arguments fill the format in order, and the message ends after a closing bracket that
        // follows its prefix.
        new Logger("Test").warn("%s-%d-%s", "a", 2, "c");
        assertTrue(ShadowLog.getLogsForTag("Test").get(0).msg.endsWith("] a-2-c"));
    }
}
