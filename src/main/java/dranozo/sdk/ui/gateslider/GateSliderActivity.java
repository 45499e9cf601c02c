/*
 * A purchase gate shown as a horizontally paged slider, with a subscribe button, a login button,
 * legal links and, unless the usage forbids it, a close button. Launch gives GCActivity an
 * initializer that stores the gate config, name, usage and completion callback on the new activity
 * and tracks an opening event. didCreate builds the UI, removes pages the config or usage
 * excludes, and starts the rest. Each page switch updates the page now shown, clears the others
 * and records it in static fields. The close button, back press, completed login and successful
 * purchase each close the gate and end in fireCompletedCallback.
 */
package dranozo.sdk.ui.gateslider;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dranozo.sdk.GCConfig;
import dranozo.sdk.GCSubscriptions;
import dranozo.sdk.DranoZo;
import dranozo.sdk.R;
import dranozo.sdk.ui.GCActivity;
import dranozo.sdk.ui.GCButton;
import dranozo.sdk.ui.RoundedCornerLayout;
import dranozo.sdk.ui.onboarding.OnboardingActivity;
import dranozo.sdk.utilities.Dimensions;
import dranozo.sdk.utilities.Log;

public class GateSliderActivity extends GCActivity {
    private static final Log log = new Log("GateSlider", false, true, true);

    /**
     * How the gate was opened; it decides whether the user may dismiss it and which pages
     * didCreate removes.
     */
    public enum Usage {
        Gate,
        Home,
        DailyUpsell,
        PlayGameLimited,
        HistoricalUpsell,
        Push,
        HardGate, // Can't be dismissed by the user
        TimedGate, // Can't be dismissed by the user
    }

    public interface Callback {
        void completed();
    }

    /**
     * Shared by every instance: each page switch writes the current screen orientation and the
     * index of the page shown.
     */
    public static int last_gate_orientation = Configuration.ORIENTATION_PORTRAIT;
    public static int last_gate_page = 0;

    private GCConfig.GateConfig.GateType config;
    private SnappingHorizontalScrollView scrollView;
    private String name;
    private Callback callback;
    private Usage usage;

    /**
     * The arguments are not stored here; the initializer passed to GCActivity.launch sets them
     * directly on the new instance.
     */
    public static void Launch(
        Activity parent,
        String name,
        GCConfig.GateConfig.GateType config,
        Usage usage,
        Callback callback
    ) {
        GCActivity.launch(
            parent,
            GateSliderActivity.class,
            R.layout.gc_slider,
            activity -> GateSliderActivity.initialize(
                config, name, usage, callback,
                (GateSliderActivity) activity
            )
        );
    }

    /**
     * A null config is replaced by getFallbackConfig, with an empty GateType as a last resort. The
     * opened event uses the name as both referral element and gate name.
     */
    private static void initialize (
        GCConfig.GateConfig.GateType config,
        String name,
        Usage usage,
        Callback callback,
        GateSliderActivity activity
    ) {
        if (config == null) {
            log.error("Launch called with null configuration (name=" + name + ", usage=" + usage + ")");
            config = getFallbackConfig();
            if (config == null) {
                log.error("Fallback config is also null");
                config = new GCConfig.GateConfig.GateType();
            }
        }

        activity.config = config;
        activity.name = name;
        activity.usage = usage;
        activity.callback = callback;

        DranoZo.events().track("Gate Opened",
            "Subscription Referral Element", name,
            "Gate Name", name,
            "Gate Type", "slider");
    }

    /**
     * Run by close after a back press; only forwards to fireCompletedCallback.
     */
    private void finishGate() {
        fireCompletedCallback();
    }

    /**
     * Sizes the rounded window by the root view's shape: 560×360 dp when wider than tall,
     * otherwise 360×500 dp, so a square root counts as portrait. Constraining all four edges to
     * view centres the window inside it.
     */
    private void resizeWindow() {
        log.info("Resizing Begin");
        RoundedCornerLayout layout = view.findViewById(R.id.gc_window_root);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                layout.getLayoutParams());
        if (view.getRootView().getWidth() > view.getRootView().getHeight()) {
            //Landscape
            lp.width = (int) Dimensions.convertDpToPx(this, 560);
            lp.height = (int) Dimensions.convertDpToPx(this, 360);
        } else {
            //Portrait
            lp.width = (int) Dimensions.convertDpToPx(this, 360);
            lp.height = (int) Dimensions.convertDpToPx(this, 500);
        }
        lp.startToStart = view.getId();
        lp.endToEnd = view.getId();
        lp.topToTop = view.getId();
        lp.bottomToBottom = view.getId();
        layout.setLayoutParams(lp);
        log.info("Resizing End");
    }

    /**
     * Shared end of each completion path: tracks the close event with the same properties as the
     * open event, then calls the caller's callback if one was given.
     */
    private void fireCompletedCallback() {
        DranoZo.events().track("Gate Closed",
            "Subscription Referral Element", name,
            "Gate Name", name,
            "Gate Type", "slider");

        if (callback != null) {
            callback.completed();
        }
    }

    /**
     * Returns the first gate type whose type is slider, in the order iteration over the configured
     * gate types yields them. If there is no global config or no slider type, it builds a new
     * slider GateType with an empty Config.
     */
    public static GCConfig.GateConfig.GateType getFallbackConfig() {
        if (GCConfig.C != null) {
            log.info("Get Fallback");
            for(GCConfig.GateConfig.GateType config : GCConfig.C.gates.gateTypes.values())
            {
                if (config.type.equals("slider")) {
                    log.info("Returning Gate");
                    return config;
                }
            }
        } else {
            log.info("Can't get gate fallback config (GCConfig.C  is null, DranoZo.configured=" + DranoZo.configured + ") - returning new");
        }
        log.info("New Config");
        GCConfig.GateConfig.GateType new_config = new GCConfig.GateConfig.GateType();
        new_config.type = "slider";
        new_config.config = new GCConfig.GateConfig.GateType.Config();
        log.info("Returning New");
        return new_config;
    }

    /**
     * Posted so resizeWindow runs later on the UI thread, once layout has measured the views;
     * before that both root sizes are 0, and 0 > 0 would always choose portrait.
     */
    private void resize() {
        log.info("Resizing");
        view.post(this::resizeWindow);
    }

    /**
     * Makes the privacy and terms phrases in the legal string clickable; each opens its page
     * through an ACTION_VIEW intent and is drawn underlined in the given colour. Both phrases must
     * occur in the legal string, because indexOf returns -1 otherwise and the span would start at
     * -1.
     */
    public static void setLegalText(TextView legal, final Activity parent, int color) {
        legal.setText(R.string.subscription_tinylegal);

        SpannableString spannableString = new SpannableString(legal.getText());
        String privacy_text = parent.getResources().getString(R.string.subscription_tinylegal_privacy);
        String terms_text = parent.getResources().getString(R.string.subscription_tinylegal_terms);

        // Span bounds: if the phrase begins at index 40 and is 14 characters long, the span covers
        // 40 up to but not including 54.
        int privacy_start = legal.getText().toString().indexOf(privacy_text);
        int privacy_end   = privacy_start + privacy_text.length();

        int terms_start = legal.getText().toString().indexOf(terms_text);
        int terms_end   = terms_start + terms_text.length();

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick( View widget ) {
                parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sdk-vendor.example/privacy")));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, privacy_start, privacy_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick( View widget ) {
                parent.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sdk-vendor.example/terms")));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, terms_start, terms_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        legal.setText(spannableString);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
        // would not respond.
        legal.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void didCreate() {
        // config is normally set by initialize; this repeats the fallback so the code below has a
        // config to read.
        if(config == null) {
            log.error("Config is null - how is this possible?");
            config = getFallbackConfig();
        }
        
        log.info("FadeIn");
        fadeIn();
        log.info("Resize");
        resize();
        
        View close_button = view.findViewById(R.id.gc_slider_close_btn);

        // Hard and timed gates hide the close button, and onBackPressed ignores them too, so they
        // end only through purchase or login.
        if (usage == Usage.HardGate || usage == Usage.TimedGate ) {
            close_button.setVisibility(View.GONE);
        } else {
            close_button.setVisibility(View.VISIBLE);
            close_button.setOnClickListener( this::onCloseClicked );
        }

        setLegalText( view.findViewById(R.id.tinylegal), this, Color.BLUE );

        log.info("Sub Button");
        GCButton subscribe = view.findViewById(R.id.subscriptionbutton);
        subscribe.makeSubscriptionButton(name, "Subscribe", this, DranoZo.getSubscriptions(), true, new GCSubscriptions.PurchaseCallback() {
            @Override
            public void onStart() { }

            // Outside HistoricalUpsell, a purchase first runs the post-purchase onboarding and
            // closes the gate when it finishes, whatever the reason. A historical upsell closes at
            // once. Both paths then fire the completed callback.
            @Override
            public void onSuccess() {
                if( GateSliderActivity.this.usage != Usage.HistoricalUpsell ) {
                    OnboardingActivity.Launch(
                        GateSliderActivity.this,
                        OnboardingActivity.Usage.PurchaseCompletedSetup,
                            this::onSetupCompleted);
                }
                else {
                    GateSliderActivity.this.close(true,this::onUpsellDone);
                }
            }

            // Start and failure are ignored, so a failed purchase leaves the gate open for another
            // try.
            @Override
            public void onFailure( String error, String type, String message ) { }

            private void onSetupCompleted(OnboardingActivity.CompletionReason reason ) {
                GateSliderActivity.this.close(true,this::onPurchaseDone);
            }

            private void onUpsellDone() {
                fireCompletedCallback();
            }

            private void onPurchaseDone() {
                fireCompletedCallback();
            }
        });

        subscribe.startReflections(1000);

        log.info("Login Button");
        // Inside the lambda, this is the activity, which becomes the parent of the login
        // onboarding.
        view.findViewById(R.id.gc_slider_login_button).setOnClickListener(
            v -> GateSliderActivity.this.onLoginClicked(this, v));

        log.info("Pages");
        GateLogoPage logo = view.findViewById(R.id.gc_slider_0);
        GateFeaturePage feature = view.findViewById(R.id.gc_slider_1);
        GatePlayPage play = view.findViewById(R.id.gc_slider_2);
        GateGamesPage games = view.findViewById(R.id.gc_slider_3);
        RelativeLayout convince = view.findViewById(R.id.gc_slider_4);
        RelativeLayout copyright = view.findViewById(R.id.gc_slider_5);

        // Without a first bullet, the feature page is removed and the local is set to null, so its
        // video is never loaded; later lookups by its id return null.
        if (config.config.bullet1 == null || config.config.bullet1.equals("")) {
            //Don't use the Features page
            ViewGroup parentview = (ViewGroup) feature.getParent();
            parentview.removeView(feature);
            feature = null;
        }

        if (usage == Usage.HistoricalUpsell) {
            //Don't use the Games page
            log.info("Upsell");
            ViewGroup parentview = (ViewGroup) games.getParent();
            parentview.removeView(games);
            parentview = (ViewGroup) copyright.getParent();
            parentview.removeView(copyright);
            parentview = (ViewGroup) convince.getParent();
            parentview.removeView(convince);
            games = null;
        }

        if (usage == Usage.Push) {
            //Don't use the Login page
            log.info("Push");
            ViewGroup parentview = (ViewGroup) copyright.getParent();
            parentview.removeView(copyright);
            parentview = (ViewGroup) convince.getParent();
            parentview.removeView(convince);
        }

        log.info("Setting OnScreenSwitch");
        scrollView = view.findViewById(R.id.gc_slider_scroll);
        scrollView.setOnScreenSwitchListener(i -> onScreenSwitch(i));

        if(logo != null) {
            log.info("Logo");
            logo.update(usage);
        }
        if(play != null) {
            log.info("Play");
            play.play_effect();
        }
        if(games != null) {
            log.info("Games");
            games.load();
        }
        if(feature != null){
            log.info("Feature");
            feature.load_video();
        }
        log.info("Loaded");
    }

    @Override
    public void onBackPressed() {
        // super is not called: for hard and timed gates back does nothing, and for the rest it
        // goes through close so the completed callback fires.
        if (usage != Usage.HardGate && usage != Usage.TimedGate) {
            close(true,this::finishGate);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log.info("ConfigChanging");
        super.onConfigurationChanged(newConfig);
        log.info("ConfigChanged");
    }

    @Override
    public void onDestroy() {
        log.info("Destroy");
        super.onDestroy();
        // The feature page may have been removed in didCreate; then the lookup returns null and
        // there is no video to stop.
        GateFeaturePage feature = view.findViewById(R.id.gc_slider_1);
        if(feature != null)
            feature.close();
    }

    private void onCloseClicked( View button ) {
        close(true,this::completeGate);
    }

    private void completeGate() {
        fireCompletedCallback();
    }

    private void onLoginClicked(Activity parent, View v) {
        OnboardingActivity.Launch(
                parent,
                OnboardingActivity.Usage.Login,
                    GateSliderActivity.this::onOnboardingDone);
    }

    private void onOnboardingDone(OnboardingActivity.CompletionReason reason) {
        // Only a Completed onboarding closes the gate and fires the callback. Any other reason
        // leaves the gate open.
        if(reason == OnboardingActivity.CompletionReason.Completed)
            GateSliderActivity.this.close(true,this::completeGate);
    }

    /**
     * Matches the scroll view's child at page_index against each known page by identity, updates
     * the match, then clears every other known page. The local view shadows the activity's field,
     * which is why this.view is used below for the orientation.
     */
    private void onScreenSwitch(int page_index) {
        log.info("OnScreenSwitch");
        GateLogoPage logo = view.findViewById(R.id.gc_slider_0);
        GateFeaturePage feature = view.findViewById(R.id.gc_slider_1);
        GatePlayPage play = view.findViewById(R.id.gc_slider_2);
        GateGamesPage games = view.findViewById(R.id.gc_slider_3);
        GateConvincePage convince = view.findViewById(R.id.gc_slider_4);
        View view = scrollView.getChildAt(page_index);
        String page_name = "unknown";

        // Removed pages are null, and the != null checks keep a null child from matching a null
        // page.
        if (view == logo && logo != null) {
            log.info("Start Logo");
            logo.update(usage);
            page_name = "page_logo";
        }
        else if (view == feature && feature != null) {
            log.info("Start Feature");
            feature.update(config);
            page_name = "page_feature";
        }
        else if (view == play && play != null) {
            log.info("Start Play");
            play.update();
            page_name = "page_play";

        }
        else if (view == games && games != null) {
            log.info("Start Games");
            games.update();
            page_name = "page_games";

        }
        else if (view == convince && convince != null) {
            log.info("Start Convince");
            convince.update();
            page_name = "page_convince";
        }

        // Clearing the pages not shown resets them, so their entry animations replay when they are
        // shown again.
        if (view != logo && logo != null) {
            log.info("Logo Clear");
            logo.clear();
        }
        if (view != feature && feature != null) {
            log.info("Feature Clear");
            feature.clear();
        }
        if (view != play && play != null) {
            log.info("Play clear");
            play.clear();
        }
        if (view != convince && convince != null) {
            log.info("Convince Clear");
            convince.clear();
        }

        last_gate_orientation = this.view.getResources().getConfiguration().orientation;
        last_gate_page = page_index;
        log.info("Paged");
        // The paged event uses the fixed name GateSlider, not the name the gate was launched with.
        DranoZo.events().track("Gate Paged",
            "Subscription Referral Element", "GateSlider",
            "Gate Name", "GateSlider",
            "Gate Type", "slider",
            "Gate Page", page_name);
        log.info("And Tracked");
    }
}
