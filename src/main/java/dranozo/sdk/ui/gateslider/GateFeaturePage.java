/*
 * Shows up to four feature rows over a looping background video and animates them in each time the
 * page is shown. init inflates the layout, caches the rows, their icons and the video view, then
 * calls clear, so every row starts off to the left and every icon starts transparent. The host
 * calls load_video once to set the video source, update when the page becomes visible, clear when
 * another page is shown, and close on teardown.
 */
package dranozo.sdk.ui.gateslider;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dranozo.sdk.GCConfig;
import dranozo.sdk.R;
import dranozo.sdk.ui.texturevideoview.TextureVideoView;
import dranozo.sdk.utilities.Dimensions;
import dranozo.sdk.utilities.Log;

public class GateFeaturePage extends RelativeLayout {
    private static final Log log = new Log("GateFeaturePage");

    /**
     * Row containers that update slides horizontally; their icons below are faded separately by
     * alpha.
     */
    private LinearLayout view_feature0;
    private LinearLayout view_feature1;
    private LinearLayout view_feature2;
    private LinearLayout view_feature3;
    private ImageView img_feature0;
    private ImageView img_feature1;
    private ImageView img_feature2;
    private ImageView img_feature3;
    private TextureVideoView mTextureVideoView;

    public GateFeaturePage(Context context) {
        super(context);
        init();
    }

    public GateFeaturePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GateFeaturePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Animates the view's alpha from 'from' to 'to' over duration ms, after delay ms; clear uses
     * it with reversed values to hide.
     */
    private void fadeinView(View v, float from, float to, long duration, long delay) {
        ObjectAnimator fadein = ObjectAnimator.ofFloat(v, View.ALPHA, from, to);
        fadein.setDuration(duration);
        fadein.setStartDelay(delay);
        fadein.start();
    }

    private void translateView(View v, float from, float to, long duration, long delay) {
        ObjectAnimator translate = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, from, to);
        translate.setDuration(duration);
        translate.setStartDelay(delay);
        translate.start();
    }

    public void clear() {
        // Shifts each row 1000 dp left of its laid-out position so it stays out of view until
        // update animates it back to 0.
        view_feature0.setTranslationX(-Dimensions.convertDpToPx(getContext(), 1000));
        view_feature1.setTranslationX(-Dimensions.convertDpToPx(getContext(), 1000));
        view_feature2.setTranslationX(-Dimensions.convertDpToPx(getContext(), 1000));
        view_feature3.setTranslationX(-Dimensions.convertDpToPx(getContext(), 1000));
        // A 1 ms fade to alpha 0 hides the icons at once, ready to fade in again on the next
        // update.
        fadeinView(img_feature0, 1.0f, 0.0f, 1, 0);
        fadeinView(img_feature1, 1.0f, 0.0f, 1, 0);
        fadeinView(img_feature2, 1.0f, 0.0f, 1, 0);
        fadeinView(img_feature3, 1.0f, 0.0f, 1, 0);

        mTextureVideoView.pause();
    }

    public void close() {
        mTextureVideoView.stop();
    }

    protected void init() {
        log.info("init");
        // Inflating into this must come before the findViewById calls below, which search only
        // this view's children.
        RelativeLayout.inflate(getContext(), R.layout.gc_gate_feature, this);

        view_feature0 = findViewById(R.id.view_feature0);
        view_feature1 = findViewById(R.id.view_feature1);
        view_feature2 = findViewById(R.id.view_feature2);
        view_feature3 = findViewById(R.id.view_feature3);
        img_feature0 = findViewById(R.id.img_feature0);
        img_feature1 = findViewById(R.id.img_feature1);
        img_feature2 = findViewById(R.id.img_feature2);
        img_feature3 = findViewById(R.id.img_feature3);
        mTextureVideoView = findViewById(R.id.cropTextureView);

        clear();
        log.info("initialized");
    }

    public void load_video(){
        mTextureVideoView.stop();
        mTextureVideoView.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        mTextureVideoView.setDataSource(this.getContext(), Uri.parse(GCConfig.C.dranozo_2.backgroundVideo));
    }

    /**
     * Sets the header, falling back to "Pro features in" plus the configured name when the gate's
     * header is empty, then animates the rows, fills in the bullet texts and starts looping
     * playback.
     */
    public void update(GCConfig.GateConfig.GateType config) {
        ((TextView) findViewById(R.id.header)).setText(config.config.header.equals("") ? "Pro features in " + GCConfig.C.dranozo_2.name : config.config.header);

        // Each row slides in from its own width plus 200 px to the left, over 500 ms, with starts
        // 100 ms apart; each icon starts fading 500 ms after its row starts, just as that row
        // arrives. For example, row 3 slides from 300 to 800 ms and its icon fades from 800 to
        // 1300 ms.
        translateView(view_feature0, -view_feature0.getWidth()-200, 0, 500, 0);
        fadeinView(img_feature0, 0.0f, 1.0f, 500, 500);

        translateView(view_feature1, -view_feature1.getWidth()-200, 0, 500, 100);
        fadeinView(img_feature1, 0.0f, 1.0f, 500, 600);

        translateView(view_feature2, -view_feature2.getWidth()-200, 0, 500, 200);
        fadeinView(img_feature2, 0.0f, 1.0f, 500, 700);

        translateView(view_feature3, -view_feature3.getWidth()-200, 0, 500, 300);
        fadeinView(img_feature3, 0.0f, 1.0f, 500, 800);

        ((TextView) findViewById(R.id.feature0)).setText(config.config.bullet1);
        ((TextView) findViewById(R.id.feature1)).setText(config.config.bullet2);
        ((TextView) findViewById(R.id.feature2)).setText(config.config.bullet3);
        ((TextView) findViewById(R.id.feature3)).setText(config.config.bullet4);

        // An empty bullet hides its whole row with GONE, so the row takes no space; its empty text
        // was still set above.
        if (config.config.bullet1.equals("")) {
            findViewById(R.id.view_feature0).setVisibility(View.GONE);
        }
        if (config.config.bullet2.equals("")) {
            findViewById(R.id.view_feature1).setVisibility(View.GONE);
        }
        if (config.config.bullet3.equals("")) {
            findViewById(R.id.view_feature2).setVisibility(View.GONE);
        }
        if (config.config.bullet4.equals("")) {
            findViewById(R.id.view_feature3).setVisibility(View.GONE);
        }
        // Playback resumes each time the page is shown, pairing with the pause in clear.
        mTextureVideoView.play();
        mTextureVideoView.setLooping(true);
    }

}
