/*
 * Checks the SDK side of the game: the configuration the game host loads, the SDKWrapper calls the
 * engine makes, and the experiment store. Each test starts from a freshly started game;
 * shownDialog reads the message of the showing alert dialog after running posted work, and
 * callback checks search the engine's printed lines. Experiment tests feed maps built by
 * experiments and read results back through GCExperiments and GCState.
 */
package dranozo.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dranozo.android.Device;
import dranozo.android.GameActivity;
import dranozo.android.lite.SDKWrapper;
import standin.Analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    @Rule
    public final Device device = new Device(false);

    private GameActivity game;

    @Before
    public void startGame() throws Exception {
        // Static flags are cleared before the game starts, so any configuration seen afterwards
        // came from this start.
        DranoZo.configured = false;
        GCConfig.C = null;
        game = Device.startGame().get();
    }

    private static HashMap<String, GCExperiments.Experiment> experiments(String... idsAndVariations) {
        HashMap<String, GCExperiments.Experiment> experiments = new HashMap<>();
        // Arguments come as id, variation pairs; each value is "value of" plus the variation. An
        // odd count throws on the last id, as its variation index is out of range.
        for (int i = 0; i < idsAndVariations.length; i += 2) {
            experiments.put(idsAndVariations[i],
                new GCExperiments.Experiment(idsAndVariations[i], idsAndVariations[i + 1], "value of " + idsAndVariations[i + 1]));
        }
        return experiments;
    }

    private static String shownDialog() {
        Device.idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog was shown or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void gameHostSetsUpTheSdkWithTheShippedConfig() {
        assertTrue(device.engine().contains("dranozo.android.lite.SDKWrapper@"));
        assertTrue(DranoZo.configured);
        assertEquals("Dranozo", GCConfig.C.dranozo_2.name);
        assertEquals("android.resource://dranozo.android/raw/gc_background", GCConfig.C.dranozo_2.backgroundVideo);
        // The gate types keep the config's order, default before menu.
        assertEquals(Arrays.asList("default", "menu"), new ArrayList<>(GCConfig.C.gates.gateTypes.keySet()));
        assertEquals("Every game unlocked", GCConfig.C.gates.gateTypes.get("default").config.bullet1);
        assertEquals("", GCConfig.C.gates.gateTypes.get("menu").config.bullet1);
    }

    @Test
    public void adEndsThroughTheGameCallback() {
        SDKWrapper sdk = new SDKWrapper(game);
        // The ad dialog names its placement, and callback 5 runs only once the dialog is
        // dismissed.
        sdk.showAd("level_end", 5, true);
        assertEquals("Ad for level_end", shownDialog());
        assertFalse(device.engine().contains("Callbacks.Void"));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Device.idle(0);
        assertTrue(device.engine().contains("Callbacks.Void.runOnGameThread(5)"));
    }

    @Test
    public void reviewIsAskedOnlyWhenRelevant() {
        SDKWrapper sdk = new SDKWrapper(game);
        sdk.requestReviewIfRelevant(6, false);
        // The first relevant request shows the prompt and answers true; the next answers false
        // without a dialog, while requestReview shows it regardless.
        assertEquals("Rate it in the store.", shownDialog());
        assertTrue(device.engine().contains("Callbacks.Bool.runOnCurrentThread(6, true)"));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        sdk.requestReviewIfRelevant(7, false);
        assertEquals(null, shownDialog());
        assertTrue(device.engine().contains("Callbacks.Bool.runOnCurrentThread(7, false)"));

        sdk.requestReview();
        assertEquals("Rate it in the store.", shownDialog());
    }

    @Test
    public void volumesAreKeptAndAChangeCallsTheListener() {
        SDKWrapper sdk = new SDKWrapper(game);
        assertEquals(1.f, sdk.getMusicVolume(), 0);
        // Setting the same music volume twice notifies once: three pieces after the split mean two
        // onVolumeChanged calls, one for music and one for sound.
        sdk.setMusicVolume(0.25f);
        sdk.setMusicVolume(0.25f);
        sdk.setSoundVolume(0.5f);

        assertEquals(0.25f, DranoZo.getMusicVolume(), 0);
        assertEquals(0.5f, sdk.getSoundVolume(), 0);
        // The sound volume is stored in GCState under sound_fx_volume.
        assertEquals(0.5f, GCState.getVolume("sound_fx_volume"), 0);
        assertEquals(3, device.engine().split("SDKWrapper.onVolumeChanged\\(\\)").length);
    }

    @Test
    public void eventsLogsModesAndIconSize() {
        SDKWrapper sdk = new SDKWrapper(game);
        // The numbers and tags map to the Add Points, Score, Total Attempts and Tag 1 to 3
        // properties, an empty tag kept as empty.
        sdk.logEvent("Level Complete", 10, 250, 3, "forest", "hard", "");
        Analytics.Event event = Analytics.events().get(Analytics.events().size() - 1);
        assertEquals("Level Complete", event.name);
        assertEquals("{Add Points=10, Score=250, Total Attempts=3, Tag 1=forest, Tag 2=hard, Tag 3=}", event.properties.toString());

        sdk.bugsnagLogDebug("step");
        sdk.bugsnagLogInfo("level 3");
        sdk.bugsnagLogError("boom");
        // All three levels go to the DranoZo tag; the error text is followed by itself in
        // parentheses.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DranoZo");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("boom (boom)", logs.get(2).msg);
        assertEquals(Log.ERROR, logs.get(2).type);

        assertFalse(sdk.isCheatModeOn() || sdk.isScreenshotModeOn());
        // Screenshot mode is read from the live config on each call.
        GCConfig.C.screenshotMode = true;
        assertTrue(sdk.isScreenshotModeOn());

        sdk.setIconSize(DranoZo.ICON_Large);
        // The icon size takes effect after posted work runs.
        Device.idle(0);
        assertEquals(DranoZo.ICON_Large, DranoZo.iconSize);
    }

    @Test
    public void experimentsAreStoredAndControlGivesTheDefault() {
        // "[control]" marks the control variation: get then returns the caller's default, as for
        // an unknown id.
        GCExperiments.setExperiments(experiments("color", "blue", "layout", "[control]"));

        assertEquals("blue", GCExperiments.get("color", "red"));
        assertEquals("grid", GCExperiments.get("layout", "grid"));
        assertEquals("red", GCExperiments.get("unknown", "red"));
        // Experiments are persisted in GCState and parse back with their values.
        assertEquals("value of blue",
            GCExperiments.parseExperiments(GCState.getExperiments(), null).get("color").getVariationValue());
    }

    @Test
    public void overrideReplacesItsBaseEntry() {
        GCExperiments.setExperiments(experiments("speed", "slow", "mode", "easy"));
        // An override saved in the SDK's shared preferences replaces the matching base entry,
        // speed, while mode keeps its base variation; the override still wins after the base list
        // is set again.
        game.getSharedPreferences("dranozo.sdk.state", Context.MODE_PRIVATE).edit()
            .putString("experiments_override", "[{\"experimentID\":\"speed\",\"variationID\":\"fast\",\"variationValue\":\"2\"}]")
            .apply();

        assertEquals("fast", GCExperiments.get("speed", "normal"));
        assertEquals("easy", GCExperiments.get("mode", "normal"));

        GCExperiments.setExperiments(experiments("speed", "slow"));
        assertEquals("fast", GCExperiments.get("speed", "normal"));
    }

    @Test
    public void malformedExperimentsKeepTheEntriesBeforeTheError() {
        // The second entry lacks its variation, so parsing keeps a and drops both b and c.
        Map<String, GCExperiments.Experiment> parsed = GCExperiments.parseExperiments(
            "[{\"experimentID\":\"a\",\"variationID\":\"1\",\"variationValue\":\"x\"},"
                + "{\"experimentID\":\"b\"},"
                + "{\"experimentID\":\"c\",\"variationID\":\"3\",\"variationValue\":\"z\"}]", null);
        assertEquals(Arrays.asList("a"), new ArrayList<>(parsed.keySet()));
    }

    @Test
    public void waitForResolvesOnceExperimentsArrive() throws Exception {
        // The static callbacks list is replaced with an empty one so only this test's waits are
        // pending.
        Field callbacks = GCExperiments.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        callbacks.set(null, new ArrayList<Runnable>());
        List<String> resolved = new ArrayList<>();

        GCExperiments.waitFor("theme", "light", resolved::add);
        GCExperiments.waitFor("absent", "fallback", resolved::add);
        // Neither wait resolves while no experiments are set.
        assertEquals(0, resolved.size());

        GCExperiments.setExperiments(experiments("theme", "[control]"));
        // Setting experiments resolves both waits in order: the present id gets its variation as
        // stored, "[control]", and the absent id its fallback; a later wait then resolves at once
        // with its fallback.
        assertEquals(Arrays.asList("[control]", "fallback"), resolved);
        GCExperiments.waitFor("still absent", "later", resolved::add);
        assertEquals("later", resolved.get(2));
        // The set experiments were persisted as well.
        assertNotEquals("", GCState.getExperiments());
    }
}
