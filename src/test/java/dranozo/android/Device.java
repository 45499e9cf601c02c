package dranozo.android;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device does around the app under Robolectric: its storage with the store's OBB, the
 * surface that the compositor hands to the game view, and the time that passes. As a rule it also
 * keeps what the engine stand-in prints, optionally echoing it.
 */
public final class Device extends ExternalResource
{
    private final ByteArrayOutputStream mEngine = new ByteArrayOutputStream();
    private final boolean mEcho;
    private PrintStream mConsole;

    public Device(boolean echo)
    {
        mEcho = echo;
    }

    @Override
    protected void before()
    {
        mConsole = System.out;
        System.setOut(new PrintStream(mEngine, true)
        {
            @Override
            public void println(String line)
            {
                super.println(line);
                if (mEcho)
                {
                    mConsole.println(line);
                }
            }
        });
        ShadowEnvironment.addExternalDir("sdcard");
        for (File obb : RuntimeEnvironment.getApplication().getObbDir().listFiles())
        {
            obb.delete();
        }
    }

    @Override
    protected void after()
    {
        System.setOut(mConsole);
    }

    /** What reached the engine stand-in since the last clear. */
    public String engine()
    {
        return mEngine.toString();
    }

    public void clear()
    {
        mEngine.reset();
    }

    /** Puts an expansion file in the app's OBB folder, as the store does. */
    public static File putObb(String name) throws IOException
    {
        final File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), name);
        Files.copy(Paths.get("stubs/main.1.dranozo.android.obb"), obb.toPath());
        return obb;
    }

    /** Puts the store's OBB in place and opens the game screen. */
    public static ActivityController<GameActivity> startGame() throws IOException
    {
        putObb("main.1.dranozo.android.obb");
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** Creates the view's surface and sizes it, as the compositor does. */
    public static void showSurface(GameView view, int width, int height)
    {
        final Surface surface = new Surface(new SurfaceTexture(0));
        final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
        {
            @Override
            public Rect getSurfaceFrame()
            {
                return new Rect(0, 0, width, height);
            }

            @Override
            public Surface getSurface()
            {
                return surface;
            }
        };
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
    }

    public static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
