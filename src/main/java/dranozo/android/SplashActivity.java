package dranozo.android;

import android.content.Intent;

import dranozo.android.lite.BaseSplashActivity;

/**
 * The launcher: shows the splash, then opens the game.
 */
public final class SplashActivity extends BaseSplashActivity
{
    @Override
    protected Intent getLaunchIntent()
    {
        return new Intent(this, GameActivity.class);
    }
}
