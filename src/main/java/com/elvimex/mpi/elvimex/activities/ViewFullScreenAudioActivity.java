/*
 * Plays one audio item full screen with ExoPlayer, from a remote URL or a local path held in the
 * inherited `selectedMediaModel`, with play/pause, five-second skip, a seek bar and a waveform
 * visualizer. `onResume` binds the views and their listeners, then lazily builds a player and
 * prepares it. The activity registers itself as both the player listener and the audio listener.
 * Through those callbacks, `onAudioSessionId` attaches a `Visualizer` and hides the loading
 * dialog, and `onPlayerStateChanged` fills in the duration once the player is ready and rewinds at
 * the end. While playing, a `Handler` loop reposts itself every 100 ms to move the seek bar.
 * `onPause` tears down the visualizer, stops that loop and releases the player, so each resume
 * starts with a new player.
 */
package com.elvimex.mpi.elvimex.activities;

import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.elvimex.mpi.elvimex.utils.TimeUtil;
import com.elvimex.mpi.elvimex.views.VisualizerView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class ViewFullScreenAudioActivity extends BaseViewFullScreenMediaActivity implements ExoPlayer.EventListener,
        AudioRendererEventListener {

    /**
     * Used for every log call and as the key when the inherited progress dialog is shown and
     * hidden.
     */
    private static final String TAG = "ap_" + ViewFullScreenAudioActivity.class.getSimpleName();
    private static final int PLAY_IMAGE_RESOURCE = R.drawable.play_circle;
    private static final int PAUSE_IMAGE_RESOURCE = R.drawable.pause_circle;
    /**
     * Serves both as the size in milliseconds of one seek bar step and as the refresh period. For
     * example, a 205000 ms track gives a max of 2050, and dragging to progress 1234 seeks to
     * 123400 ms.
     */
    private static final int SEEK_BAR_INTERVAL = 100;
    private static final int FIVE_SECONDS_IN_MS = 5000;
    private static final String TRACK_START_TIMER = "00:00";

    private SimpleExoPlayer mSimpleExoPlayer;
    private TextView txtAudioName;
    private TextView txtCurrentTrackTime;
    private TextView txtRemainingTrackTime;
    private ImageView btnPlayPause;
    private SeekBar skbAudioProgress;
    private Handler mSeekHandler;
    /**
     * Tracks which icon the play button shows. It is set by `toggleMediaPlay`, cleared at the end
     * of the track and cleared on release.
     */
    private boolean isPlaying = false;
    private ImageButton btnFastForward;
    private ImageButton btnRewind;
    /**
     * Ensures the refresh loop is started by only the first play after a resume, so only one loop
     * posts at a time. `onPause` sets it back to true.
     */
    private boolean isStartingJustNow = true;
    /**
     * Ensures the duration labels are written only on the first `STATE_READY`. Nothing in this
     * class resets it.
     */
    private boolean isDurationSet = false;
    /**
     * Duration in milliseconds, or `C.TIME_UNSET` while the player does not know it.
     */
    private long totalTrackTime = 0;
    private Visualizer mVisualizer;
    private VisualizerView mVisualizerView;

    @Override
    MediaDetailMP1 getSelectedMediaMP1() {
        return null;
    }

    @Override
    public MediaModel getSelectedMedia() {

        return selectedMediaModel;
    }

    /**
     * `Handler()` binds to the looper of the calling thread. Its callers here are the click path
     * and `onPause`, so posted runnables run on the UI thread.
     */
    private Handler getSeekHandler() {
        if (mSeekHandler == null) {
            mSeekHandler = new Handler();
        }
        return mSeekHandler;
    }

    /**
     * Logs and leaves the button without a listener if the view was not found. The two methods
     * that follow use the same pattern.
     */
    private void imgPlayPause_onClick() {
        if (btnPlayPause == null) {
            A35Log.e(TAG, "btnPlayPause = null");
            return;
        }
        btnPlayPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toggleMediaPlay();
            }
        });
    }

    private void btnFastForward_onClick() {
        if (btnFastForward == null) {
            A35Log.e(TAG, "btnFastForward = null");
            return;
        }
        btnFastForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forwardAudioForFiveSeconds();
            }
        });
    }

    private void btnRewind_onClick() {
        if (btnRewind == null) {
            A35Log.e(TAG, "btnFastForward = null");
            return;
        }
        btnRewind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rewindAudioForFiveSeconds();
            }
        });
    }

    private void skbAudioProgress_onSeekBarChangeListener() {
        if (skbAudioProgress == null) {
            A35Log.e(TAG, "skbAudioProgress = null");
            return;
        }
        skbAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only drags by the user seek. The programmatic `setProgress` calls from
            // `updateAudioSeekBar` arrive with `fromUser` false, so the refresh loop never
            // triggers a seek.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar != null && fromUser) {
                    // Converts seek bar steps back to milliseconds, e.g. 654 steps become 65400
                    // ms.
                    getSimpleExoPlayer().seekTo(progress * SEEK_BAR_INTERVAL);
                }
            }
        });
    }

    /**
     * Runs on every resume, so listeners are set again each time. The shown name is the last path
     * segment, e.g. ".../music/song.mp3" gives "song.mp3".
     */
    private void syncUI() {

        A35Log.v(TAG, "syncUI()");
        txtAudioName = (TextView) findViewById(R.id.txtAudioName);
        txtCurrentTrackTime = (TextView) findViewById(R.id.txtCurrentTrackTime);
        txtRemainingTrackTime = (TextView) findViewById(R.id.txtRemainingTrackTime);
        btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
        skbAudioProgress = (SeekBar) findViewById(R.id.skbAudioProgress);
        btnFastForward = (ImageButton) findViewById(R.id.btnFastForward);
        btnRewind = (ImageButton) findViewById(R.id.btnRewind);
        mVisualizerView = (VisualizerView) findViewById(R.id.myvisualizerview);
        imgPlayPause_onClick();
        btnFastForward_onClick();
        btnRewind_onClick();
        skbAudioProgress_onSeekBarChangeListener();
        if (isRemoteMedia) {
            setAudioName(new File(selectedMediaModel.getMediaUrl()).getName());
        } else {
            setAudioName(new File(selectedMediaModel.getAbsoluteLocalPath()).getName());
        }

    }

    private void setupToolbar() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_full_screen_audio);
        }
    }

    /**
     * Shows the loading dialog, which `onAudioSessionId` or `onPlayerError` hides later. The
     * activity is added as a listener after `prepare`, and each resume builds a new player, so
     * listeners do not stack up on one instance.
     */
    private void prepareAudio(Uri uri, SimpleExoPlayer simpleExoPlayer) {

        if (simpleExoPlayer != null) {
            showProgressDialog(TAG, getBaseContext().getString(R.string.loading));
            // Measures bandwidth during playback.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Produces DataSource instances through which media data is loaded.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, "ElviMex"), bandwidthMeter);
            // Produces Extractor instances for parsing the media data.
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // Prepare Media Sources
            MediaSource audioSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
            // The event handler and listener passed to the media source are null, so load events
            // are not reported here.
            simpleExoPlayer.prepare(audioSource);
            simpleExoPlayer.addListener(this);
            simpleExoPlayer.setAudioDebugListener(this);
        }

    }

    /**
     * Forwards only waveform bytes to the view. FFT capture is switched off when the listener is
     * registered, so `onFftDataCapture` does nothing.
     */
    private Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            mVisualizerView.updateVisualizer(bytes);
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

        }
    };

    /**
     * A null argument leaves the label unchanged. If the field is still null, the view is looked
     * up again before writing. The next two setters follow the same pattern.
     */
    private void setAudioName(String audioName) {
        if ((audioName == null)) {
            return;
        }

        if (txtAudioName == null) {
            txtAudioName = (TextView) findViewById(R.id.txtAudioName);
        }
        if (txtAudioName != null) {
            txtAudioName.setText(audioName);
        }

    }

    private void setCurrentTrackTime(String timeFormatted) {
        if (timeFormatted == null) {
            return;
        }

        if (txtCurrentTrackTime == null) {
            txtCurrentTrackTime = (TextView) findViewById(R.id.txtCurrentTrackTime);
        }
        if (txtCurrentTrackTime != null) {
            txtCurrentTrackTime.setText(timeFormatted);
        }
    }

    private void setRemainingTrackTime(String time) {
        if (time == null) {
            return;
        }

        if (txtRemainingTrackTime == null) {
            txtRemainingTrackTime = (TextView) findViewById(R.id.txtRemainingTrackTime);
        }
        if (txtRemainingTrackTime != null) {
            txtRemainingTrackTime.setText(time);
        }
    }

    private void setBtnPlayPauseIcon(@DrawableRes int drawableResource) {
        if (btnPlayPause == null) {
            btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
        }
        if (btnPlayPause != null) {
            btnPlayPause.setImageResource(drawableResource);
        }
    }

    /**
     * Reads the position, moves the seek bar, then posts a runnable that calls this method again,
     * giving roughly ten updates a second until `onPause` removes the callbacks. The time label is
     * written with the position captured on the previous pass, so it trails the bar by one
     * interval.
     */
    private void updateAudioSeekBar() {
        if (skbAudioProgress == null) {
            skbAudioProgress = (SeekBar) findViewById(R.id.skbAudioProgress);
        }
        if (skbAudioProgress != null) {
            final long currentTrackTimeInMs = getSimpleExoPlayer().getCurrentPosition();
            // Integer division truncates, e.g. 65432 ms becomes progress 654.
            skbAudioProgress.setProgress((int) (currentTrackTimeInMs / SEEK_BAR_INTERVAL));
            getSeekHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateAudioSeekBar();
                    setCurrentTrackTime(TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(currentTrackTimeInMs));
                }
            }, SEEK_BAR_INTERVAL);
        }
    }

    /**
     * Builds the player on first use and again after `releaseExoPlayer` has set the field to null.
     * Every other method reaches the player through this getter.
     */
    private SimpleExoPlayer getSimpleExoPlayer() {
        if (mSimpleExoPlayer == null) {
            // Create a default TrackSelector
            Handler mainHandler = new Handler();
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Track selection adapts using bandwidth estimates from the meter passed in.
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Create the player
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl());
        }
        return mSimpleExoPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        A35Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // All other setup happens in `onResume`, because `onPause` releases the player and the
        // setup must be repeated on every return.
        setContentView(R.layout.activity_view_full_screen_audio);
    }

    @Override
    public void onResume() {

        A35Log.v(TAG, "onResume()");
        super.onResume();

        // Views are bound before the player is prepared, so they exist when player callbacks
        // arrive.
        syncUI();
        setupToolbar();
        if (isRemoteMedia) {
            prepareAudio(Uri.parse(selectedMediaModel.getMediaUrl()), getSimpleExoPlayer());
        } else {
            prepareAudio(Uri.parse(selectedMediaModel.getAbsoluteLocalPath()), getSimpleExoPlayer());
        }
    }

    @Override
    protected void onPause() {
        A35Log.v(TAG, "onPause()");
        super.onPause();
        // The visualizer is disabled, released and set to null before the player is released. The
        // thread then waits 100 ms on the calling thread.
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Stops the progress refresh loop; the next play after returning starts it again.
        getSeekHandler().removeCallbacksAndMessages(null);
        // Clearing the loop and resetting this flag lets the next play after resume start exactly
        // one new refresh loop.
        isStartingJustNow = true;
        releaseExoPlayer();
    }

    /**
     * Flips between playing and paused, swapping the icon and `playWhenReady` together with
     * `isPlaying`.
     */
    private void toggleMediaPlay() {

        if (!isPlaying) {
            setBtnPlayPauseIcon(PAUSE_IMAGE_RESOURCE);
            getSimpleExoPlayer().setPlayWhenReady(true);
            isPlaying = true;
            // `getDuration` returns `C.TIME_UNSET` until the duration is known, so the max is set
            // only once a real value exists.
            if (getSimpleExoPlayer().getDuration() != C.TIME_UNSET) {
                skbAudioProgress.setMax((int) (getSimpleExoPlayer().getDuration() / SEEK_BAR_INTERVAL));
            }

            // Later presses leave the running loop alone. While paused, the loop keeps posting the
            // unchanged position.
            if (isStartingJustNow) {
                updateAudioSeekBar();
                isStartingJustNow = false;
            }
        } else {
            setBtnPlayPauseIcon(PLAY_IMAGE_RESOURCE);
            getSimpleExoPlayer().setPlayWhenReady(false);
            isPlaying = false;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_view_full_screen_audio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * On the first ready state, this sets the seek bar max and writes the total length into the
     * remaining-time label. It also resets the current-time label to "00:00".
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        SimpleExoPlayer simpleExoPlayer = getSimpleExoPlayer();
        if (simpleExoPlayer == null)
            return;
        if (playbackState == ExoPlayer.STATE_READY) {
            if (!isDurationSet) {
                // duration is in ms
                totalTrackTime = simpleExoPlayer.getDuration();
                if (totalTrackTime != C.TIME_UNSET) {
                    skbAudioProgress.setMax((int) (totalTrackTime / SEEK_BAR_INTERVAL));
                }
                // This label is written only here, so it keeps showing the full length. The
                // refresh loop updates only the current-time label.
                setRemainingTrackTime(TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(totalTrackTime));
                setCurrentTrackTime(TRACK_START_TIMER);
                isDurationSet = true;
            }
        }
        if (simpleExoPlayer != null) {
            // At the end of the track, the player rewinds to 0 and pauses, and the UI returns to
            // its play state. The next press then replays from the start.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                simpleExoPlayer.seekTo(0);
                setBtnPlayPauseIcon(PLAY_IMAGE_RESOURCE);
                simpleExoPlayer.setPlayWhenReady(false);
                isPlaying = false;
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Hiding the dialog here keeps the loading dialog from staying up when preparation fails
        // before an audio session exists.
        A35Log.e(TAG, "onPlayerError(): " + error);
        hideProgressDialog(TAG);
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Jumps 5000 ms ahead, e.g. from 12000 to 17000. The value is passed as is to `seekTo`, and
     * the seek runs only when the seek bar view is found.
     */
    private void forwardAudioForFiveSeconds() {
        SimpleExoPlayer simpleExoPlayer = getSimpleExoPlayer();
        if (simpleExoPlayer == null) {
            return;
        }

        if (skbAudioProgress == null) {
            skbAudioProgress = (SeekBar) findViewById(R.id.skbAudioProgress);
        }
        if (skbAudioProgress != null) {
            final long currentPosition = simpleExoPlayer.getCurrentPosition();
            simpleExoPlayer.seekTo(currentPosition + FIVE_SECONDS_IN_MS);
        }
    }

    private void rewindAudioForFiveSeconds() {
        SimpleExoPlayer simpleExoPlayer = getSimpleExoPlayer();
        if (simpleExoPlayer == null) {
            return;
        }

        if (skbAudioProgress == null) {
            skbAudioProgress = (SeekBar) findViewById(R.id.skbAudioProgress);
        }
        if (skbAudioProgress != null) {
            final long currentPosition = simpleExoPlayer.getCurrentPosition();
            // For example, from 3000 ms this requests -2000 ms; no bounds are applied in this
            // method.
            simpleExoPlayer.seekTo(currentPosition - FIVE_SECONDS_IN_MS);
        }
    }

    /**
     * Setting the field to null makes the next `getSimpleExoPlayer` call build a fresh instance.
     * The play state and icon are reset to match a stopped player.
     */
    private void releaseExoPlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
            isPlaying = false;
            setBtnPlayPauseIcon(R.drawable.play_circle);
        }
    }

    /**
     * Capture size is set to the top of the supported range, and the listener rate to half the
     * maximum. The final flags request waveform data and no FFT data. Android accepts
     * `setCaptureSize` only while the visualizer is disabled, which is why enabling happens
     * afterwards in `onAudioSessionId`.
     */
    private void setupVisualizerFxAndUI(int audioSessionId) {
        // Create a Visualizer linked to the player's audio session
        mVisualizer = new Visualizer(audioSessionId);
        // Pass through Visualizer data to VisualizerView
        int visualizerMax = Visualizer.getCaptureSizeRange()[1];
        mVisualizer.setCaptureSize(visualizerMax);
        mVisualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        // Fires once the player's audio output has a session ID. The visualizer is built on that
        // session, enabled, and then the loading dialog is closed.
        setupVisualizerFxAndUI(audioSessionId);
        mVisualizer.setEnabled(true);
        hideProgressDialog(TAG);
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
            long initializationDurationMs) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

}
