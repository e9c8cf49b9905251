/*
 * Shows a video's thumbnail under a play button and, on the first press, builds an ExoPlayer for
 * the URI stored by loadThumbnail, so loadThumbnail must run before playback can start. The
 * player's state callback keeps the play button, thumbnail, controller and the started flag in
 * step with playback, rewinds at the end and shows an error text on failure. While the player is
 * set to play, dispatchTouchEvent takes every touch: a double tap above the bottom strip pauses, a
 * single tap shows the controller or calls onTap, and touches in the bottom strip go to the player
 * view. Subclasses hook in through the empty onPlaybackStarted, onPlaybackPaused,
 * onControllerShown and onTap methods.
 */
package gallery.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beltadex.ant.R;
import com.beltadex.ant.util.DensityUtil2;

public class PreviewVideoView extends RelativeLayout {
  /**
   * Time of the last single tap above the bottom strip, read by dispatchTouchEvent; doubleTap
   * keeps its value across the rest of that gesture, so the UP that ends a second tap still
   * pauses.
   */
  public long lastTapTime = 0;
  public boolean doubleTap = false;
  public PlayerView playerView;
  public ImageView playerPreview;
  public View playButton;
  public TextView messageView;
  public Uri videoUri;
  /**
   * Set on the first player state callback; after that, the play button resumes the existing
   * player instead of building a new one.
   */
  public boolean started;
  /**
   * Null until preparePlayer runs; pause, release and dispatchTouchEvent check for this.
   */
  public SimpleExoPlayer player;

  public PreviewVideoView(Context context) {
    super(context);
    initViews();
  }

  public PreviewVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public PreviewVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  public final void initViews() {
    messageView = new TextView(getContext());
    messageView.setTextColor(Color.parseColor("#999999"));
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    playerView = new PlayerView(getContext());
    // The controller stays off until playback reaches READY, and the player view stays hidden
    // until the play button is pressed, so only the thumbnail and button show at first.
    playerView.setControllerAutoShow(false);
    playerView.setControllerHideOnTouch(false);
    playerView.setUseController(false);
    playerView.setControllerShowTimeoutMs(3000);
    playerView.setVisibility(GONE);

    playerPreview = new ImageView(getContext());
    playerPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);


    // Children are added only after the first layout, so the player and thumbnail can take this
    // view's measured height. The listener removes itself; but a page the pager put aside before
    // it was laid out hears the window's layout while detached, when getViewTreeObserver() is a
    // new observer that doesn't hold the listener, so it is heard again: the children are added
    // only the first time. Views added later draw on top: the thumbnail covers the player, and
    // the play button is topmost.
    getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (playerView.getParent() != null) {
          return;
        }

        RelativeLayout.LayoutParams playerViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getMeasuredHeight());
        playerViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(playerView, playerViewLayoutParams);

        RelativeLayout.LayoutParams thumbnailLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight());
        thumbnailLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(playerPreview, thumbnailLayoutParams);

        RelativeLayout.LayoutParams messageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(messageView, messageViewParams);

        RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(DensityUtil2.dpToPx(60.0f), DensityUtil2.dpToPx(60.0f));
        playButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playButton, playButtonParams);
      }
    });

    // Created after the layout listener is registered, but the listener runs only on a later
    // layout pass, so playButton is already set when the listener adds it.
    playButton = new View(getContext());
    playButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_play));
    playButton.setOnClickListener(this::onPlayButtonClick);
  }

  /**
   * Shows the player view first so frames can appear beneath the thumbnail, which the READY
   * callback later hides.
   */
  private void onPlayButtonClick(View view) {
    playerView.setVisibility(VISIBLE);
    if (started) {
      player.setPlayWhenReady(true);
    } else {
      preparePlayer(true);
    }
  }


  /**
   * Builds a new player and media source on each call and stores it in the player field;
   * playWhenReady is set before prepare so playback starts as soon as enough data is buffered.
   */
  public void preparePlayer(boolean playWhenReady) {
    TrackSelector trackSelector = new DefaultTrackSelector(
            new AdaptiveTrackSelection.Factory());

    player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
    playerView.setPlayer(player);

    player.setRepeatMode(Player.REPEAT_MODE_OFF);

    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    DefaultDataSourceFactory dataSourceFactory =
            new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), getContext().getApplicationContext().getPackageName()), bandwidthMeter);

    // Extractor sources read a single progressive file, such as a local video, straight from
    // videoUri.
    MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

    player.addListener(new Player.EventListener() {
      @Override
      public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

      }

      @Override
      public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

      }

      @Override
      public void onLoadingChanged(boolean isLoading) {

      }

      @Override
      public void onSeekProcessed() {

      }

      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i("testpreviewvideo", "onPlayerStateChanged-> " + playWhenReady + " - " + playbackState);
        // Any state callback counts, including the first IDLE or BUFFERING one, so started turns
        // true even before any frame is shown.
        if (!PreviewVideoView.this.started) {
          PreviewVideoView.this.started = true;
        }

        // Pausing is checked first, so a paused player shows the play button whatever its state.
        // At the end with play still requested, play is turned off and the position rewound; that
        // change comes back here as a pause, so the button reappears while the thumbnail stays
        // hidden.
        if (!playWhenReady) {
          playButton.setVisibility(VISIBLE);
          playerView.setControllerHideOnTouch(false);
          playerView.setUseController(false);
          onPlaybackPaused();
        } else if (playbackState == Player.STATE_ENDED) {
          player.setPlayWhenReady(false);
          player.seekTo(0);
        } else if (playbackState == Player.STATE_READY) {
          playButton.setVisibility(GONE);
          playerView.setControllerHideOnTouch(true);
          playerView.setUseController(true);
          playerPreview.setVisibility(GONE);
          onPlaybackStarted();
        }
      }

      @Override
      public void onRepeatModeChanged(int repeatMode) {
        Log.i("testpreviewvideo", "onRepeatModeChanged-> "+ repeatMode);
      }

      @Override
      public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

      }

      @Override
      public void onPlayerError(ExoPlaybackException error) {
        Log.i("testpreviewvideo", "player error-> ");
        // The thumbnail is left in place; only the button is replaced by the error text.
        playButton.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(getContext().getString(R.string.InvalidVideo));
      }

      @Override
      public void onPositionDiscontinuity(int reason) {

      }

      @Override
      public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

      }
    });

    player.setPlayWhenReady(playWhenReady);
    player.prepare(mediaSource);
  }

  public void onPlaybackStarted() {
  }

  public void onPlaybackPaused() {
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    // Touches are taken only while playback is requested; once paused they go through normal
    // dispatch, so the play button gets its click.
    if (player != null && player.getPlayWhenReady()) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        //check if double tap
        if (ev.getY() < getHeight() - DensityUtil2.dpToPx(150)) {
          doubleTap = SystemClock.elapsedRealtime() - lastTapTime < 300;
          if (!doubleTap) {
            lastTapTime = SystemClock.elapsedRealtime();
          }
        }
      }
      if (doubleTap) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
          //pause
          player.setPlayWhenReady(false);
        }
      } else if (!playerView.isControllerVisible() && ev.getAction() == MotionEvent.ACTION_DOWN) {
        playerView.showController();
        onControllerShown();
      } else if (ev.getY() < getHeight() - DensityUtil2.dpToPx(150)) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
          onTap();
        }
      } else {
        playerView.dispatchTouchEvent(ev);
      }
      // Every event is consumed while playing, so children such as the play button don't see it.
      return true;
    }

    return super.dispatchTouchEvent(ev);
  }

  public void onControllerShown() { }
  public void onTap() { }

  /**
   * Stores the URI that preparePlayer will play and hides any earlier error text. thumbnail(0.5f)
   * shows a half-size version first, and both listener methods return false so Glide still sets
   * the image itself.
   */
  public void loadThumbnail(Uri uri) {
    videoUri = uri;
    messageView.setVisibility(GONE);
    Glide.with(getContext())
            .load(uri)
            .thumbnail(0.5f)
            .listener(new RequestListener() {
              @Override
              public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
              }

              @Override
              public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return false;
              }
            })
            .into(playerPreview);
  }

  /**
   * Turning play off comes back through the state callback, which shows the play button and calls
   * onPlaybackPaused.
   */
  public void pause() {
    if (player != null) {
      player.setPlayWhenReady(false);
    }
  }

  public void release() {
    if (player != null) {
      player.release();
    }
  }

}
