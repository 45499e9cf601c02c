/*
 * Feeds a MediaPlayer's video into this view's SurfaceTexture and scales it with a view transform.
 * setDataSource builds a new player and prepares it asynchronously; play and pause record the wish
 * in playing, and the prepared listener starts playback if play came first. The player gets its
 * Surface at once if the texture already exists, or later from onSurfaceTextureAvailable. The
 * video-size listener and onSurfaceTextureSizeChanged both call crop, so the transform follows
 * changes in either size.
 */
package dranozo.sdk.ui.texturevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import dranozo.sdk.utilities.Log;

/**
 * Plays a video on a TextureView through MediaPlayer. pause keeps the position; stop releases the
 * player.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final Log log = new Log("TextureVideoView");

    public enum ScaleType {
        CENTER_CROP,
    }

    private MediaPlayer player;
    /**
     * Set true by the prepared listener and false by stop, which setDataSource calls first; start
     * and pause are only called on the player while it is true.
     */
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private ScaleType scaleType;
    private int videoWidth;
    private int videoHeight;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setDataSource(Context context, Uri uri) {
        // Releases any previous player, so the view never holds two at once.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
        } catch (Exception e) {
            log.error("Cannot open " + uri, e);
            player.release();
            player = null;
            // On failure the view is left without a player; play and pause then never touch
            // MediaPlayer because prepared stays false.
            return;
        }
        // Looping chosen earlier through setLooping is applied to each new player.
        player.setLooping(looping);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playing) {
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            crop();
        });
        if (isAvailable()) {
            player.setSurface(new Surface(getSurfaceTexture()));
        }
        player.prepareAsync();
    }

    public void play() {
        playing = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playing = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        playing = false;
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * The view stretches the video to its own size; the transform undoes that so the video keeps
     * its aspect ratio and covers the view, centred.
     */
    private void crop() {
        if (scaleType != ScaleType.CENTER_CROP || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // Example: a 1080x1920 view with 1920x1080 video gives scaleX 0.5625 and scaleY 1.78;
        // scale is 1.78, so x is stretched a further 3.16 times and y left alone, showing the
        // video 3413 px wide and 1920 high, cut off at the sides.
        float scaleX = getWidth() / (float) videoWidth;
        float scaleY = getHeight() / (float) videoHeight;
        float scale = Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scale / scaleX, scale / scaleY, getWidth() / 2.f, getHeight() / 2.f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        crop();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            player.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
