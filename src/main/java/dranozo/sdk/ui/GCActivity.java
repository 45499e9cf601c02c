package dranozo.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Base of the SDK's screens. launch starts the activity, which inflates the layout into view, runs
 * the initializer, then didCreate.
 */
public abstract class GCActivity extends AppCompatActivity {
    private static final String EXTRA_LAYOUT = "dranozo.sdk.layout";
    private static final String EXTRA_LAUNCH = "dranozo.sdk.launch";
    private static final long FADE_MILLIS = 250;

    public interface Initializer {
        void initialize(GCActivity activity);
    }

    // Initializers are handed over through this map, since an Intent can't carry them.
    private static final HashMap<Integer, Initializer> initializers = new HashMap<>();
    private static int lastLaunch = 0;

    protected View view;

    public static void launch(Activity parent, Class<? extends GCActivity> activityClass, int layout, Initializer initializer) {
        int launch = ++lastLaunch;
        initializers.put(launch, initializer);
        parent.startActivity(new Intent(parent, activityClass)
            .putExtra(EXTRA_LAYOUT, layout)
            .putExtra(EXTRA_LAUNCH, launch));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(getIntent().getIntExtra(EXTRA_LAYOUT, 0), null);
        setContentView(view);

        Initializer initializer = initializers.remove(getIntent().getIntExtra(EXTRA_LAUNCH, 0));
        if (initializer != null) {
            initializer.initialize(this);
        }
        didCreate();
    }

    protected abstract void didCreate();

    protected void fadeIn() {
        view.setAlpha(0.f);
        view.animate().alpha(1.f).setDuration(FADE_MILLIS);
    }

    /**
     * Fades the screen out when animated, finishes it, then runs then.
     */
    public void close(boolean animated, Runnable then) {
        view.animate().alpha(0.f).setDuration(animated ? FADE_MILLIS : 0).withEndAction(() -> {
            finish();
            then.run();
        });
    }
}
