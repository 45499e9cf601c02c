/*
 * Robolectric tests that drive the gate slider screen from a running game. Each test opens a gate,
 * either through SDKWrapper.showGate or through GateSliderActivity.Launch, and builds the activity
 * from the intent its parent started. It then clicks, swipes or presses back, and checks the
 * pages, the Analytics events, the engine log and the completion counter. Setup installs media
 * player hooks before the game starts, so every player created afterwards is recorded.
 * BillingStore's paid flag is static and outlives a test, so the test that sets it restores it in
 * a finally block.
 */
package dranozo.sdk.ui.gateslider;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dranozo.android.Device;
import dranozo.android.GameActivity;
import dranozo.android.lite.SDKWrapper;
import dranozo.sdk.GCConfig;
import dranozo.sdk.R;
import dranozo.sdk.ui.onboarding.OnboardingActivity;
import dranozo.sdk.utilities.Dimensions;
import standin.Analytics;
import standin.BillingStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GateTest {
    /**
     * The rule supplies the engine log that the tests read through device.engine().
     */
    @Rule
    public final Device device = new Device(false);

    /**
     * Players in creation order; the paging test takes the last one as the feature video.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private GameActivity game;
    /**
     * Incremented by the completion callback of each gate opened through openGate. JUnit builds a
     * fresh instance per test, so this starts at 0, while the static Analytics events and
     * last_gate_page carry over between tests.
     */
    private int completed;

    @Before
    public void startGame() throws Exception {
        // Any media source reports a 1000 ms duration with no preparation delay, so videos become
        // playable without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Must be set before startGame so that players created while the game starts are recorded
        // too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game = Device.startGame().get();
    }

    /**
     * The gate type is looked up by placement in the config. A placement missing from it still
     * opens, and the DailyUpsell case expects all six pages for one.
     */
    private GateSliderActivity openGate(GateSliderActivity.Usage usage, String placement) {
        GateSliderActivity.Launch(game, placement, GCConfig.C.gates.gateTypes.get(placement), usage, () -> completed++);
        return started(game, GateSliderActivity.class);
    }

    /**
     * Idling the main looper first lets the pending start be recorded. getNextStartedActivity
     * consumes the intent, so a second call checks the next start, not this one. setup() takes the
     * activity through create, start and resume.
     */
    private static <T extends Activity> T started(Activity parent, Class<T> type) {
        Device.idle(0);
        Intent intent = shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Simple class names of the scroll view's direct children, in the order they are laid out.
     */
    private static List<String> pages(GateSliderActivity gate) {
        ViewGroup scroll = gate.findViewById(R.id.gc_slider_scroll);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < scroll.getChildCount(); i++) {
            pages.add(scroll.getChildAt(i).getClass().getSimpleName());
        }
        return pages;
    }

    /**
     * Throws if nothing has been tracked yet; events from earlier tests are never cleared.
     */
    private static Analytics.Event lastEvent() {
        return Analytics.events().get(Analytics.events().size() - 1);
    }

    /**
     * All four events share one timestamp at y = 100: down, a move to the midpoint, a move to the
     * end, then up. The 1000 ms idle lets the scroll settle before anything is checked. Going from
     * width - 10 to 40 drags left and shows the next page.
     */
    private static void swipe(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 100, 0));
        Device.idle(1000);
    }

    /**
     * The field is static, so null is passed as the target object.
     */
    private static void setPaid(boolean paid) throws Exception {
        Field field = BillingStore.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    @Test
    public void showGateOpensTheGateAndTellsTheGameOnClose() {
        // Callback id 9 is the number expected in the engine call when the gate closes without a
        // subscription.
        new SDKWrapper(game).showGate("default", 9, true);
        GateSliderActivity gate = started(game, GateSliderActivity.class);
        assertEquals("Gate Opened", lastEvent().name);
        assertEquals("default", lastEvent().properties.get("Gate Name"));

        // A short idle lets layout run before the window size is read. The expected 360 by 500 dp
        // are converted and truncated to whole pixels, as in the layout params.
        Device.idle(100);
        View window = gate.findViewById(R.id.gc_window_root);
        assertEquals((int) Dimensions.convertDpToPx(gate, 360), window.getLayoutParams().width);
        assertEquals((int) Dimensions.convertDpToPx(gate, 500), window.getLayoutParams().height);

        gate.findViewById(R.id.gc_slider_close_btn).performClick();
        Device.idle(1000);
        assertTrue(gate.isFinishing());
        assertEquals("Gate Closed", lastEvent().name);
        assertTrue(device.engine().contains("Callbacks.Bool.runOnGameThread(9, false)"));
    }

    @Test
    public void usageAndConfigDecideThePages() {
        // The pages every usage can show, in order. HistoricalUpsell keeps the first three, up to
        // GatePlayPage, and Push keeps the first four, up to GateGamesPage.
        List<String> all = Arrays.asList("GateLogoPage", "GateFeaturePage", "GatePlayPage", "GateGamesPage", "GateConvincePage", "GateLoginPage");
        assertEquals(all, pages(openGate(GateSliderActivity.Usage.Home, "default")));
        assertEquals(all.subList(0, 3), pages(openGate(GateSliderActivity.Usage.HistoricalUpsell, "default")));
        assertEquals(all.subList(0, 4), pages(openGate(GateSliderActivity.Usage.Push, "default")));
        assertFalse(pages(openGate(GateSliderActivity.Usage.Gate, "menu")).contains("GateFeaturePage"));
        assertEquals(all, pages(openGate(GateSliderActivity.Usage.DailyUpsell, "no such placement")));
        // Every usage value must produce a non-empty headline on the logo page.
        for (GateSliderActivity.Usage usage : GateSliderActivity.Usage.values()) {
            TextView headline = openGate(usage, "default").findViewById(R.id.gc_logo_headline);
            assertFalse(headline.getText().toString().isEmpty());
        }
    }

    @Test
    public void hardGateRefusesCloseAndBackWhileOthersClose() {
        GateSliderActivity hard = openGate(GateSliderActivity.Usage.HardGate, "default");
        // A hard gate hides its close button and ignores back.
        assertEquals(View.GONE, hard.findViewById(R.id.gc_slider_close_btn).getVisibility());
        hard.onBackPressed();
        Device.idle(1000);
        assertFalse(hard.isFinishing());

        GateSliderActivity upsell = openGate(GateSliderActivity.Usage.DailyUpsell, "default");
        upsell.onBackPressed();
        Device.idle(1000);
        assertTrue(upsell.isFinishing());
        // Only the upsell ran its callback; back on the hard gate completes nothing.
        assertEquals(1, completed);
    }

    @Test
    public void unpaidSubscribeFailsAndKeepsTheGateOpen() {
        GateSliderActivity gate = openGate(GateSliderActivity.Usage.Gate, "default");
        TextView subscribe = gate.findViewById(R.id.subscriptionbutton);
        assertEquals("Subscribe", subscribe.getText().toString());

        // BillingStore answers unpaid by default, so no account setup screen starts and the gate
        // stays open without completing.
        subscribe.performClick();
        Device.idle(1000);
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
        assertEquals(0, completed);
    }

    @Test
    public void paidSubscribeSetsUpTheAccountThenClosesSubscribed() throws Exception {
        // Opened through showGate rather than openGate, so this gate does not bump completed; only
        // the later upsell does.
        new SDKWrapper(game).showGate("default", 11, false);
        GateSliderActivity gate = started(game, GateSliderActivity.class);
        // Set after the gate starts but before subscribing, because only the purchase reads the
        // flag.
        setPaid(true);
        try {
            gate.findViewById(R.id.subscriptionbutton).performClick();
            // A successful purchase opens onboarding in setup mode on top of the gate, which stays
            // open until setup ends.
            OnboardingActivity setup = started(gate, OnboardingActivity.class);
            assertEquals(gate.getString(R.string.gc_onboarding_setup),
                ((TextView) setup.findViewById(R.id.gc_onboarding_title)).getText().toString());
            assertFalse(gate.isFinishing());

            // Finishing setup closes both screens and reports id 11 as subscribed to the engine.
            setup.findViewById(R.id.gc_onboarding_button).performClick();
            Device.idle(1000);
            assertTrue(setup.isFinishing());
            assertTrue(gate.isFinishing());
            assertTrue(device.engine().contains("Callbacks.Bool.runOnCurrentThread(11, true)"));

            // After the purchase, subscribing from a new gate closes it at once, with no setup
            // screen, and completes once.
            GateSliderActivity upsell = openGate(GateSliderActivity.Usage.HistoricalUpsell, "default");
            upsell.findViewById(R.id.subscriptionbutton).performClick();
            Device.idle(1000);
            assertNull(shadowOf(upsell).getNextStartedActivity());
            assertTrue(upsell.isFinishing());
            assertEquals(1, completed);
        } finally {
            setPaid(false);
        }
    }

    @Test
    public void loginCompletesTheGateOnlyWhenOnboardingCompletes() {
        GateSliderActivity gate = openGate(GateSliderActivity.Usage.Gate, "default");
        gate.findViewById(R.id.gc_slider_login_button).performClick();
        OnboardingActivity login = started(gate, OnboardingActivity.class);
        // Backing out of login leaves the gate open and uncompleted.
        login.onBackPressed();
        Device.idle(1000);
        assertEquals(0, completed);
        assertFalse(gate.isFinishing());

        // A second attempt shows the login title; completing it closes the gate and runs its
        // callback once.
        gate.findViewById(R.id.gc_slider_login_button).performClick();
        login = started(gate, OnboardingActivity.class);
        assertEquals(gate.getString(R.string.gc_onboarding_login),
            ((TextView) login.findViewById(R.id.gc_onboarding_title)).getText().toString());
        login.findViewById(R.id.gc_onboarding_button).performClick();
        Device.idle(1000);
        assertEquals(1, completed);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void legalLinksOpenTheBrowser() {
        GateSliderActivity gate = openGate(GateSliderActivity.Usage.Gate, "default");
        TextView legal = gate.findViewById(R.id.tinylegal);
        Spanned text = (Spanned) legal.getText();
        List<String> opened = new ArrayList<>();
        // Each link records its text, intent action and URL, in the order getSpans returns them;
        // the expected list puts privacy before terms.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(legal);
            Intent intent = shadowOf(gate).getNextStartedActivity();
            opened.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " " + intent.getAction() + " " + intent.getDataString());
        }
        assertEquals(Arrays.asList(
            "Privacy Policy android.intent.action.VIEW https://sdk-vendor.example/privacy",
            "Terms of Service android.intent.action.VIEW https://sdk-vendor.example/terms"), opened);
    }

    @Test
    public void pagingUpdatesThePagesAndLoopsTheFeatureVideo() {
        GateSliderActivity gate = openGate(GateSliderActivity.Usage.Gate, "default");
        // The idle lets layout give the scroll view a width; without it the swipe and the scroll
        // check would use 0.
        Device.idle(100);
        View scroll = gate.findViewById(R.id.gc_slider_scroll);
        int width = scroll.getWidth();
        swipe(scroll, width - 10, 40);

        assertEquals("Gate Paged", lastEvent().name);
        assertEquals("page_feature", lastEvent().properties.get("Gate Page"));
        assertEquals(1, GateSliderActivity.last_gate_page);
        // One page is one view width, so with a width of 1080 px the scroll offset lands on 1080.
        assertEquals(width, scroll.getScrollX());
        assertEquals("Pro features in Dranozo", ((TextView) gate.findViewById(R.id.header)).getText().toString());
        assertEquals("No ads", ((TextView) gate.findViewById(R.id.feature1)).getText().toString());
        assertEquals(View.GONE, gate.findViewById(R.id.view_feature3).getVisibility());
        // The first page's indicator fades fully out once the feature page is shown.
        assertEquals(0.f, gate.findViewById(R.id.gc_slider_0).getAlpha(), 0);
        MediaPlayer video = players.get(players.size() - 1);
        assertTrue(video.isPlaying());
        assertTrue(video.isLooping());

        // Dragging right returns to the logo page and stops the feature video.
        swipe(scroll, 40, width - 10);
        assertEquals("page_logo", lastEvent().properties.get("Gate Page"));
        assertFalse(video.isPlaying());
    }

    @Test
    public void onboardingReportsCompletedOrCancelled() {
        List<OnboardingActivity.CompletionReason> reasons = new ArrayList<>();
        // The callback gets Completed when the button is pressed and Cancelled on back, in launch
        // order.
        OnboardingActivity.Launch(game, OnboardingActivity.Usage.Login, reasons::add);
        started(game, OnboardingActivity.class).findViewById(R.id.gc_onboarding_button).performClick();
        Device.idle(1000);
        OnboardingActivity.Launch(game, OnboardingActivity.Usage.PurchaseCompletedSetup, reasons::add);
        started(game, OnboardingActivity.class).onBackPressed();
        Device.idle(1000);

        assertEquals(Arrays.asList(OnboardingActivity.CompletionReason.Completed, OnboardingActivity.CompletionReason.Cancelled), reasons);
    }
}
