/*
 * Hosts the game in a full-screen RelativeLayout holding a GameView with a loading indicator on
 * top. It forwards lifecycle, focus and orientation events to a GameWrapper. onCreate builds the
 * views and the wrapper and then looks for the expansion file. GameWrapper.onCreate runs only once
 * that file can be opened, either right away or after the READ_EXTERNAL_STORAGE request returns;
 * otherwise an error dialog ends the activity. The public methods that touch views or dialogs post
 * their work to mHandler, so that work runs on the main thread whichever thread calls them.
 */
package dranozo.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dranozo.android.lite.ExpansionFile;
import dranozo.android.lite.Logger;
import dranozo.android.lite.ViewUtils;

import java.io.File;

public class GameActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener
{
    /**
     * These four values are the codes returned by getNetworkStatus.
     */
    private static final int NETWORK_UNKNOWN = 0;
    private static final int NETWORK_NONE = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_WIFI = 3;
    private static final Logger LOG = new Logger("GameActivity");
    /**
     * Request code that onRequestPermissionsResult matches to resume startup.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private ConnectivityManager mConnectivityManager;
    private GameWrapper mGameWrapper;
    private GameView mGameView;
    private Handler mHandler;
    private OrientationEventListener mOrientationListener;
    private RelativeLayout mRootView;
    /**
     * Set by createWithOBB. It stays null when no expansion file is found, and getObbPath then
     * returns null.
     */
    private File mOBB;
    private IndicatorView mIndicatorView;
    private DialogWrapper mDialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mHandler = new Handler(getMainLooper());
        mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // The listener hides the system bars again after they reappear. FLAG_LAYOUT_NO_LIMITS lets
        // the window extend past the screen decorations.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        hideSystemUI();

        mDialogs = new DialogWrapper(this);

        mRootView = new RelativeLayout(this);
        setContentView(mRootView);

        // The wrapper must exist before GameView, because GameView's input handlers take it and
        // AccelerometerInput reads its display in the constructor.
        mGameWrapper = new GameWrapper(this);
        mGameView = new GameView(this, mGameWrapper);
        // The indicator starts at type 0; setLoadingIndicator changes it later.
        mIndicatorView = (IndicatorView)getLayoutInflater().inflate(R.layout.boilerplate_indicator, mRootView, false);

        mIndicatorView.setType(0);

        // The game view is added first, so the indicator, added second, draws on top of it.
        mRootView.addView(mGameView);
        mRootView.addView(mIndicatorView);

        mOrientationListener = new OrientationEventListener(getApplicationContext())
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                mGameWrapper.onOrientationChanged(orientation);
            }
        };
        // When orientation cannot be detected, the listener stays disabled, and the wrapper gets
        // orientation changes only through onConfigurationChanged.
        if (mOrientationListener.canDetectOrientation())
        {
            mOrientationListener.enable();
        }

        LOG.info("Starting with expansion file");
        createWithOBB();
    }

    private void createWithOBB()
    {
        // Ends in one of three ways: an error dialog, an immediate doCreate, or a permission
        // request whose answer arrives in onRequestPermissionsResult.
        mOBB = ExpansionFile.find(getApplicationContext());
        if (mOBB == null)
        {
            showErrorDialog("Could not find the expansion file with game data.");
            return;
        }

        if (ExpansionFile.canOpen(mOBB))
        {
            doCreate();
            return;
        }

        LOG.warn("Could not open the OBB file: trying to request READ_EXTERNAL_STORAGE");

        // If the permission is already granted and the file still cannot be opened, asking again
        // cannot help, so the activity reports the error instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            showErrorDialog("Failed to open the expansion file with game data.");
            return;
        }

        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        LOG.info("onRequestPermissionsResult: %d", requestCode);
        switch (requestCode)
        {
            case REQUEST_EXTERNAL_STORAGE:
            {
                // An empty grantResults array, as when the request is interrupted, counts as not
                // granted.
                final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                LOG.info("REQUEST_EXTERNAL_STORAGE: granted = %s", granted ? "yes" : "no");
                // The file is checked again whatever the answer was, so startup goes on if the
                // file can be opened even without the grant. The two error messages only tell the
                // two failure cases apart.
                if (ExpansionFile.canOpen(mOBB))
                {
                    doCreate();
                }
                else
                {
                    if (!granted)
                    {
                        showErrorDialog("Failed to open the expansion file with game data: the application doesn't have the permission to read the file.");
                    }
                    else
                    {
                        showErrorDialog("Failed to open the expansion file with game data: permission was granted but the file cannot be opened.");
                    }
                }
            }
            break;
        }
    }

    /**
     * The only path into GameWrapper.onCreate, reached only after the expansion file has been
     * opened successfully.
     */
    private void doCreate()
    {
        mGameWrapper.onCreate();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mGameWrapper.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mGameWrapper.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The orientation listener stops and the wrapper is torn down before the activity's own
        // teardown.
        mOrientationListener.disable();
        mGameWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The wrapper method gets a Configuration orientation constant here but a degree value (0
        // to 359, or -1 when unknown) from the orientation listener.
        mGameWrapper.onOrientationChanged(newConfig.orientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mGameWrapper.onFocusChanged(hasFocus);
    }

    private void hideSystemUI()
    {
        ViewUtils.hideSystemUI(getWindow());
    }

    public void setTextInputEnabled(boolean enabled)
    {
        mHandler.post(() -> mGameView.setTextInputEnabled(enabled));
    }

    public void setAccelerometerEnabled(boolean enabled)
    {
        mHandler.post(() -> mGameView.setAccelerometerEnabled(enabled));
    }

    /**
     * A connected network that is metered reports NETWORK_MOBILE and an unmetered one reports
     * NETWORK_WIFI, whatever its transport. For example, a metered hotspot gives 2 and no active
     * network gives 1.
     */
    public int getNetworkStatus()
    {
        if (mConnectivityManager == null)
        {
            return NETWORK_UNKNOWN;
        }

        final NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
        {
            // The network manager will be non-null in this case.
            return mConnectivityManager.isActiveNetworkMetered() ? NETWORK_MOBILE : NETWORK_WIFI;
        }

        return NETWORK_NONE;
    }

    /**
     * The intent is built on the calling thread, and only startActivity is posted to the main
     * thread.
     */
    public void openURL(String url)
    {
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        mHandler.post(() ->
        {
            startActivity(browserIntent);
        });
    }

    public RelativeLayout getRootView()
    {
        return mRootView;
    }

    public String getObbPath()
    {
        return mOBB != null ? mOBB.getAbsolutePath() : null;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        // The bars are hidden again 3000 ms after the fullscreen flag clears, for example after
        // the user swipes them into view.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
        {
            mHandler.postDelayed(this::hideSystemUI, 3000);
        }
    }

    /**
     * Any failure, including a missing package, returns an empty string.
     */
    public String getPackageVersionName()
    {
        try
        {
            final PackageManager pm = getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public String getPackageVersionCode()
    {
        try
        {
            final PackageManager pm = getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // On API 28 and later the long version code is read, which includes the major version
            // in its upper bits; older releases read the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                return String.valueOf(packageInfo.getLongVersionCode());
            }
            else
            {
                return String.valueOf(packageInfo.versionCode);
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public void setLoadingIndicator(int type)
    {
        mHandler.post(() -> mIndicatorView.setType(type));
    }

    public void showErrorDialog(String message)
    {
        mHandler.post(() -> mDialogs.showError(message));
    }

    public void showInputDialog(String title, String defaultValue, long callback)
    {
        mHandler.post(() -> mDialogs.showInput(title, defaultValue, callback));
    }

    /**
     * Always reports that no other audio is playing.
     */
    public boolean isOtherAudioPlaying()
    {
        return false;
    }
}
