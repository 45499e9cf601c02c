/*
 * Runs the launcher flow end to end with real rendering, whereas the other tests only check engine
 * calls. Because the Device rule captures standard output with echo on, each println here and each
 * engine line lands both in the captured buffer and on the console, in order.
 */
package dranozo.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import dranozo.android.lite.GameConst;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher, as README's start command does: puts the placeholder OBB in
 * place, lets the splash pass, runs the game screen for a few frames, prints what the screen holds
 * and writes it to target/screen.png. The engine stand-in's lines are echoed as they come.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartApp
{
    @Rule
    public final Device device = new Device(true);

    @Test
    public void start() throws Exception
    {
        Device.putObb("main.1.dranozo.android.obb");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash screen, finishing: " + splash.isFinishing());
        // Idling the whole splash delay lets the splash start the next activity; its intent is
        // reused so the game starts as the splash asked.
        Device.idle(GameConst.SPLASH_DELAY);
        final Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash done, finishing: " + splash.isFinishing() + ", starts " + next.getComponent().getClassName());

        final GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // A 1280x720 surface gives the engine surface and frame calls, and 50 ms of looper time
        // let frames run before the capture.
        Device.showSurface((GameView)game.getRootView().getChildAt(0), 1280, 720);
        Device.idle(50);

        final View screen = game.getWindow().getDecorView();
        System.out.println("Game screen:");
        print(game.getRootView(), "  ");

        // The bitmap takes the decor view's size, so the PNG covers the whole window; native
        // graphics mode makes the drawing produce real pixels.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void print(View view, String indent)
    {
        // Each view prints its class, size and "(hidden)" unless visible; children are printed one
        // level deeper.
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
            + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                print(((ViewGroup)view).getChildAt(i), indent + "  ");
            }
        }
    }
}
