/*
 * Shows a full-screen splash, then after GameConst.SPLASH_DELAY milliseconds starts the activity a
 * subclass gives from getLaunchIntent and finishes itself. onCreate hides the system bars and
 * queues the launch, each focus regain hides them again, and onDestroy drops a launch not yet run.
 */
package dranozo.android.lite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseSplashActivity extends AppCompatActivity {

    private Handler handler;

    protected abstract Intent getLaunchIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        queueLaunch();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    protected void queueLaunch() {
        // A no-argument Handler binds to the calling thread's looper, here the main thread from
        // onCreate; onDestroy relies on this field having been set.
        handler = new Handler();
        handler.postDelayed(this::launch, GameConst.SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // A launch still pending when the splash goes away, as on Back, is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void launch() {
        startActivity(getLaunchIntent());
        finish();
    }

    protected void hideSystemUI() {
        ViewUtils.hideSystemUI(getWindow());
    }
}
