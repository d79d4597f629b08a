/*
 * Plays one video full screen with ExoPlayer, using the source and controls of the inherited media
 * screen. On each resume it binds the views and their listeners, attaches a freshly built player
 * to the player view, and prepares a source picked by the saved login selection and by whether the
 * media is remote. A Handler polls the player position every SEEK_BAR_INTERVAL ms to move the seek
 * bar and the elapsed-time label, and the seek bar counts in steps of that many milliseconds.
 * Player state callbacks set the duration label once and rewind the video to the start when it
 * ends. onPause stops the polling, resets the play flags and releases the player, so the next
 * onResume builds everything again.
 */
package com.elvimex.mpi.elvimex.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.fragments.CaptureMediaPagerFragment;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.models.mp1.MediaDetailMP1;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.TimeUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ViewFullScreenVideoActivity extends BaseViewFullScreenMediaActivity
        implements ExoPlayer.EventListener {


    private static final String TAG = "ap_" + ViewFullScreenVideoActivity.class.getSimpleName();
    /**
     * Shown in the elapsed-time label when the duration first becomes known.
     */
    private static final String TRACK_START_TIMER = "00:00";

    private TextView txtCurrentTrackTime;
    private TextView txtRemainingTrackTime;
    private ImageView btnPlayPause;
    private SeekBar skbVideoProgress;
    private ImageButton btnFastForward;
    private ImageButton btnRewind;
    private String loginSelection;

    /**
     * Tracks whether playback was last requested to run, so the play/pause button knows which way
     * to toggle; onPause and the ended state set it back to false.
     */
    private boolean isPlaying = false;
    /**
     * True until the first play after each resume, so the polling loop is started only once per
     * resume; starting it twice would run two self-reposting chains side by side.
     */
    private boolean isStartingJustNow = true;
    /**
     * Set on the first READY state and never cleared here, so the duration label and seek bar
     * maximum are set only once per activity instance.
     */
    private boolean isDurationSet = false;

    private long totalTrackTime = 0;
    private Handler mSeekHandler;
    /**
     * Both the polling period and the number of milliseconds in one seek bar step, e.g. a 65,000
     * ms video gives a maximum of 650.
     */
    private static final int SEEK_BAR_INTERVAL = 100;
    private static final int PLAY_IMAGE_RESOURCE = R.drawable.play_circle;
    private static final int PAUSE_IMAGE_RESOURCE = R.drawable.pause_circle;
    private static final int FIVE_SECONDS_IN_MS = 5000;
    private SimpleExoPlayer mSimpleExoPlayer;
    private SimpleExoPlayerView sepVideo;

    /////////////////// ExoPlayer methods.
    private SimpleExoPlayer getSimpleExoPlayer() {
        // Built lazily with adaptive track selection and default buffering; after onPause releases
        // and clears it, the next call creates a new player.
        if (mSimpleExoPlayer == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        }
        return mSimpleExoPlayer;
    }


    private Handler getSeekHandler() {
        if (mSeekHandler == null) {
            mSeekHandler = new Handler();
        }
        return mSeekHandler;
    }

    private void updateVideoSeekBar() {
        if (skbVideoProgress == null) {
            skbVideoProgress = (SeekBar) findViewById(R.id.skbVideoProgress);
        }

        if (skbVideoProgress == null) {
            return;
        }

        // Progress is the position in 100 ms steps, e.g. 12,345 ms becomes 123 after integer
        // division.
        final long currentTrackTimeInMs = getSimpleExoPlayer().getCurrentPosition();
        skbVideoProgress.setProgress((int) (currentTrackTimeInMs / SEEK_BAR_INTERVAL));
        // Reposts itself every interval until onPause removes all callbacks; the posted label
        // shows the position read in the tick that scheduled it, so it trails the bar by one
        // interval.
        getSeekHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVideoSeekBar();
                setCurrentTrackTime(TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(currentTrackTimeInMs));
            }
        }, SEEK_BAR_INTERVAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_screen_video);
        // Read once per creation; onResume compares it with "MP2" to pick the media model.
        loginSelection = APSharedPreference.getRememberLoginSelection(this);

    }

    @Override
    public void onResume() {
        A35Log.v(TAG, "onCreateView()");
        super.onResume();
        // Views are looked up again and listeners reinstalled on each resume, which replaces the
        // listeners set on the previous resume.
        syncUI();
        setupToolbar();
        // The player was released in onPause, so the new one must be attached to the view again
        // before it can show frames.
        attachPlayerToView();
        // Trimmed and compared without case, so " mp2 " matches; any other value uses the MP1
        // media details.
        if (loginSelection.trim().equalsIgnoreCase("MP2")) {

            if (isRemoteMedia) {
                prepareVideo(Uri.parse(selectedMediaModel.getMediaUrl()), getSimpleExoPlayer());
            } else {
                prepareVideo(Uri.parse(selectedMediaModel.getAbsoluteLocalPath()), getSimpleExoPlayer());
            }
        } else {
            if (isRemoteMedia) {
                prepareVideo(Uri.parse(selectedMediaDetailsMP1.getMediaSASUrl()), getSimpleExoPlayer());
            } else {
                prepareVideo(Uri.parse(selectedMediaDetailsMP1.getAbsoluteLocalPath()), getSimpleExoPlayer());
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling chain started by updateVideoSeekBar, which would otherwise keep
        // posting after the player is gone.
        if (mSeekHandler != null) {
            mSeekHandler.removeCallbacksAndMessages(null);
        }
        // Lets the next play after resume start the polling loop again.
        isStartingJustNow = true;
        isPlaying = false;
        setBtnPlayPauseIcon(PLAY_IMAGE_RESOURCE);
        if (mSimpleExoPlayer != null) {
            // Frees the player's decoders; the null assignment makes getSimpleExoPlayer build a
            // new player on resume.
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_view_full_screen_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public MediaModel getSelectedMedia() {
        return selectedMediaModel;
    }

    @Override
    MediaDetailMP1 getSelectedMediaMP1() {
        return selectedMediaDetailsMP1;
    }

    private void syncUI() {
        A35Log.v(TAG, "syncUI()");
        sepVideo = (SimpleExoPlayerView) findViewById(R.id.sepVideo);
        sepVideo.requestFocus();
        txtCurrentTrackTime = (TextView) findViewById(R.id.txtCurrentTrackTime);
        txtRemainingTrackTime = (TextView) findViewById(R.id.txtRemainingTrackTime);
        btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
        skbVideoProgress = (SeekBar) findViewById(R.id.skbVideoProgress);
        btnFastForward = (ImageButton) findViewById(R.id.btnFastForward);
        btnRewind = (ImageButton) findViewById(R.id.btnRewind);

        imgPlayPause_onClick();
        btnFastForward_onClick();
        btnRewind_onClick();
        skbVideoProgress_onSeekBarChangeListener();
    }

    private void setupToolbar() {
        Toolbar toolbarLogInHome = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarLogInHome);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_full_screen_video);
        }
    }

    /////////////////// Listeners for the various media control buttons.

    private void prepareVideo(Uri mediaSASUrl, SimpleExoPlayer mSimpleExoPlayer) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // The user agent is built from this context and the given name, and the data source
        // factory uses it for HTTP requests to remote URLs.
        String userAgent = Util.getUserAgent(this, "yourApplicationName");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                userAgent, bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The null handler and listener mean no load events are reported from this source.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(mediaSASUrl, dataSourceFactory, extractorsFactory, null, null);
        mSimpleExoPlayer.prepare(videoSource);
        // The player is new after each resume, so adding this activity as listener here registers
        // it once per player.
        mSimpleExoPlayer.addListener(this);
    }

    private void attachPlayerToView() {
        SimpleExoPlayer simpleExoPlayer = getSimpleExoPlayer();
        if (simpleExoPlayer == null) {
            return;
        }
        if (sepVideo == null) {
            sepVideo = (SimpleExoPlayerView) findViewById(R.id.sepVideo);
        }

        if (sepVideo == null) {
            return;
        }

        // Connects the view's rendering surface to the current player.
        sepVideo.setPlayer(simpleExoPlayer);
    }


    private void setCurrentTrackTime(String trackTimer) {
        // A null time string is ignored so the label keeps its last text.
        if (trackTimer == null) {
            return;
        }
        if (txtCurrentTrackTime == null) {
            txtCurrentTrackTime = (TextView) findViewById(R.id.txtCurrentTrackTime);
        }
        if (txtCurrentTrackTime == null) {
            return;
        }
        txtCurrentTrackTime.setText(trackTimer);
    }

    private void setRemainingTrackTime(String trackTimer) {
        if (trackTimer == null) {
            return;
        }
        if (txtRemainingTrackTime == null) {
            txtRemainingTrackTime = (TextView) findViewById(R.id.txtRemainingTrackTime);
        }
        if (txtRemainingTrackTime == null) {
            return;
        }
        txtRemainingTrackTime.setText(trackTimer);
    }

    private void setBtnPlayPauseIcon(int iconDrawbleId) {
        if (btnPlayPause == null) {
            btnPlayPause = (ImageView) findViewById(R.id.btnPlayPause);
        }
        if (btnPlayPause == null) {
            return;
        }
        btnPlayPause.setImageResource(iconDrawbleId);
    }

    private void toggleMediaPlay() {
        if (!isPlaying) {
            setBtnPlayPauseIcon(PAUSE_IMAGE_RESOURCE);
            // Playback starts once the prepared source has buffered enough.
            getSimpleExoPlayer().setPlayWhenReady(true);
            isPlaying = true;
            // The duration is C.TIME_UNSET until the source is known, so the maximum is set only
            // when a real value exists; onPlayerStateChanged also sets it on READY.
            if (getSimpleExoPlayer().getDuration() != C.TIME_UNSET) {
                skbVideoProgress.setMax((int) (getSimpleExoPlayer().getDuration() / SEEK_BAR_INTERVAL));
            }
            if (isStartingJustNow) {
                updateVideoSeekBar();
                isStartingJustNow = false;
            }

        } else {
            setBtnPlayPauseIcon(PLAY_IMAGE_RESOURCE);
            // Pausing leaves the polling loop running, so the bar keeps refreshing with the paused
            // position.
            getSimpleExoPlayer().setPlayWhenReady(false);
            isPlaying = false;
        }
    }


    private void forwardVideoForFiveSeconds() {
        SimpleExoPlayer simpleExoPlayer = getSimpleExoPlayer();
        if (simpleExoPlayer == null) {
            return;
        }
        if (skbVideoProgress == null) {
            skbVideoProgress = (SeekBar) findViewById(R.id.skbAudioProgress);
        }
        if (skbVideoProgress == null) {
            return;
        }
        // Seeks relative to the current position, e.g. from 12,300 ms to 17,300 ms.
        simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() + FIVE_SECONDS_IN_MS);
    }

    private void rewindVideoForFiveSeconds() {
        SimpleExoPlayer simpleExoPlayer = getSimpleExoPlayer();
        if (simpleExoPlayer == null) {
            return;
        }
        if (skbVideoProgress == null) {
            skbVideoProgress = (SeekBar) findViewById(R.id.skbAudioProgress);
        }
        if (skbVideoProgress == null) {
            return;
        }
        // Subtracts five seconds, e.g. from 8,000 ms to 3,000 ms; from 3,000 ms the requested
        // position is -2,000 ms.
        simpleExoPlayer.seekTo(simpleExoPlayer.getCurrentPosition() - FIVE_SECONDS_IN_MS);
    }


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
                forwardVideoForFiveSeconds();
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
                rewindVideoForFiveSeconds();
            }
        });

    }

    private void skbVideoProgress_onSeekBarChangeListener() {
        if (skbVideoProgress == null) {
            A35Log.e(TAG, "skbAudioProgress = null");
            return;
        }
        skbVideoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (seekBar == null) {
                    return;
                }
                // Only user drags seek; the programmatic setProgress calls from the polling loop
                // also fire this callback and would otherwise cause a seek every tick.
                if (fromUser) {
                    // Converts steps back to milliseconds, e.g. step 450 seeks to 45,000 ms.
                    getSimpleExoPlayer().seekTo(i * SEEK_BAR_INTERVAL);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // no op
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // no op
            }
        });
    }

    // Methods For ExoPlayer.EventListener
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    // no op
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        //no op
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        //no op
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        SimpleExoPlayer simpleExoPlayer = getSimpleExoPlayer();
        if (simpleExoPlayer == null) {
            return;
        }

        // READY is reported repeatedly (after each seek or buffering), so the flag limits this
        // block to the first one.
        if (playbackState == ExoPlayer.STATE_READY && !isDurationSet) {
            totalTrackTime = simpleExoPlayer.getDuration();
            if (skbVideoProgress != null && totalTrackTime != C.TIME_UNSET) {
                // Uses the duration before the cap below, in 100 ms steps.
                skbVideoProgress.setMax((int) (totalTrackTime / SEEK_BAR_INTERVAL));
            }

            // Cap the shown duration at 3 minutes.
            if (totalTrackTime >= CaptureMediaPagerFragment.MAX_MEDIA_DURATION_IN_MS) {
                totalTrackTime = CaptureMediaPagerFragment.MAX_MEDIA_DURATION_IN_MS;
            }
            // The cap affects only this label; the seek bar maximum uses the
            // uncapped duration, e.g. a 240,000 ms video still gets a maximum of 2,400 steps.
            setRemainingTrackTime(TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(totalTrackTime));
            // Resets the elapsed label to match the starting position.
            setCurrentTrackTime(TRACK_START_TIMER);
            isDurationSet = true;
        }
        // also implemented for completed media file
        if (simpleExoPlayer != null && playbackState == ExoPlayer.STATE_ENDED) {

            // On completion the video is rewound and paused, and isPlaying is cleared so the next
            // tap on the button plays it again from the start.
            simpleExoPlayer.seekTo(0);
            setBtnPlayPauseIcon(PLAY_IMAGE_RESOURCE);
            simpleExoPlayer.setPlayWhenReady(false);
            isPlaying=false;

        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        //no op
    }

    @Override
    public void onPositionDiscontinuity() {
        //no op
    }
}
