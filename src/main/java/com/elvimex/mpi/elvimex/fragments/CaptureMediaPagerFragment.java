/*
 * Drives a swipeable media capture screen. A ViewPager holds an image page and a video page, or an
 * audio, image and video page when the remembered login selection is MP2. Around the pager, this
 * fragment owns the shared capture buttons, flash and flip controls, recording timer and
 * thumbnail. Setup runs in onActivityCreated, which stores the login selection in a static field
 * and calls syncUI to find views, attach the adapter and wire the click and page-change listeners;
 * onResume then checks camera or microphone permission for the current page. Page changes go
 * through three dispatchers keyed on loginSelection and the static currentPagePosition:
 * releaseResources for the page being left, updatePageControls when a page is selected and
 * updatePageContents when scrolling settles. One CountDownTimer stops any audio or video recording
 * once MAX_MEDIA_DURATION_IN_MS has elapsed.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.a35.a35permissionsproj.interfaces.IA35PermissionListener;
import com.a35.a35permissionsproj.utils.A35PermissionSharedPreferencesHelper;
import com.a35.a35permissionsproj.utils.A35PermissionsHelper;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.adapters.CaptureMediaPagerAdapter;
import com.elvimex.mpi.elvimex.events.LocalFileDeletedEvent;
import com.elvimex.mpi.elvimex.events.MediaFileRenamedEvent;
import com.elvimex.mpi.elvimex.interfaces.ICaptureMediaListener;
import com.elvimex.mpi.elvimex.interfaces.IDrawerActivityCallback;
import com.elvimex.mpi.elvimex.interfaces.IMediaRecording;
import com.elvimex.mpi.elvimex.interfaces.IPermissionJustificationListener;
import com.elvimex.mpi.elvimex.interfaces.ISwapFragmentRequestListener;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.DrawableUtil;
import com.elvimex.mpi.elvimex.utils.SettingsHelper;
import com.elvimex.mpi.elvimex.utils.TimeUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the three child capture fragments as lazily created instances, so the adapter, button
 * handlers and release methods all act on the same objects. The controls it drives are looked up
 * through the activity's view hierarchy rather than through the inflated layout.
 */
public class CaptureMediaPagerFragment extends BaseFragment {

    //region Header
    //========================================================================================================
    public static final String TAG = "ap_" + CaptureMediaPagerFragment.class.getSimpleName();
    /**
     * Tick period of the recording countdown: 100 ms, so the on-screen timer is refreshed ten
     * times a second.
     */
    private static final long COUNTDOWN_INTERVAL_IN_MS = 100;
    /**
     * Hard limit for one audio or video recording: 3 × 60 × 1000 = 180000 ms, after which the
     * countdown's onFinish stops the recording.
     */
    public static final long MAX_MEDIA_DURATION_IN_MS = 3 * 60 * 1000; // 3 minutes
    /**
     * Page indices when the selection is not MP2: two pages, image at 0 and video at 1, in the
     * order built by getPageFragmentList.
     */
    public static final int MP1_CAPTURE_IMAGE_PAGE_POSITION = 0;
    public static final int MP1_CAPTURE_VIDEO_PAGE_POSITION = 1;
    /**
     * Page indices for MP2: audio is inserted first, which shifts image to 1 and video to 2.
     */
    public static final int MP2_CAPTURE_AUDIO_PAGE_POSITION = 0;
    public static final int MP2_CAPTURE_IMAGE_PAGE_POSITION = 1;
    public static final int MP2_CAPTURE_VIDEO_PAGE_POSITION = 2;
    /**
     * Static, so every instance shares it. It is set from shared preferences in onActivityCreated
     * and read by nearly every dispatcher, so it must be non-null before the adapter or any
     * listener runs.
     */
    public static String loginSelection;
    public static String repairOrderId;
    /**
     * Static index of the page the controls reflect. onPageSelected updates it only after the old
     * page's resources are released, so releaseResources still sees the page being left.
     */
    public static int currentPagePosition;
    /**
     * When true, syncUI hides the last-media thumbnail, which also removes the tap that leads to
     * the history screen.
     */
    public static boolean isAddingNewMediaToRepairOrder; // false on start
    private IDrawerActivityCallback mDrawerActivityCallback;
    private RelativeLayout lytCaptureMediaPane;
    private ImageView imgLastPhoto;
    private ImageView imgFlashIndicator;
    private ImageView imgNoFlash;
    private ImageView imgFlash;
    private ImageButton btnCapture;
    private ImageButton btnPlay;
    private ImageButton btnRecordAudio;
    private ImageButton btnVideoCapture;
    private FrameLayout btnFlash;
    private FrameLayout btnFlipCamera;
    private LinearLayout lytRecordingIndicator;
    private TextView txtRecordingTimer;
    private TextView txtRecordingCenterCountdown;
    private ViewPager vpPager;
    private CaptureAudioFragment mCaptureAudioFragment;
    private CaptureImageFragment mCaptureImageFragment;
    private CaptureVideoFragment mCaptureVideoFragment;
    /**
     * Edge length in pixels passed to Glide's override for the thumbnail, so the file is decoded
     * at 64 × 64.
     */
    private int mImageSize = 64;
    /**
     * The recording flags choose between start and stop for the record and video buttons.
     * isRecordingVideo is flipped rather than assigned in start, stop and release, so it stays
     * correct only while starts and stops alternate.
     */
    private boolean isRecordingAudio = false;
    private boolean isRecordingVideo = false;
    /**
     * True while the last audio recording is playing. btnPlay_onClick uses it to choose between
     * stopping and starting, and updateUiOnMediaPlayerStart and updateFlagOnPlaybackComplete keep
     * it in step with the player.
     */
    private boolean isPlayingLastRecording = false;
    /**
     * Set when a runtime request is denied. The next handlePermissionChecking then goes straight
     * to the matching check method, which shows the settings dialog if the denial has become
     * permanent, or asks again.
     */
    private boolean doShowCameraJustification = false;
    private boolean doShowRecordAudioJustification = false;
    /**
     * Set once a justification dialog has been shown. handlePermissionChecking uses it so a
     * lasting never-ask-again state alone does not reopen the dialog on each resume.
     */
    private boolean isCameraJustificationShowing = false;
    private boolean isRecordAudioJustificaitonShowing = false;
    /**
     * The live countdown, replaced on each start; stopCountDownTimer cancels whichever instance is
     * stored here.
     */
    private CountDownTimer mCountDownTimer;
    private ICaptureMediaListener mICaptureMediaListener;               // to listen comms from photo/video
    private IMediaRecording mIMediaRecording;                           // to determine if busy from activity
    /**
     * Path of the track played most recently, recorded by updateUiOnMediaPlayerStart or picked by
     * the play button. It stays null until one of those happens.
     */
    private String lastPlayedTrackAbsolutePath = null;
    //========================================================================================================
    //endregion Header

    //region Page Adapter
    //========================================================================================================
    @Override
    public void onAttach(Context context) {
        // The host activity is kept as the drawer callback that both permission dialogs use. A
        // host that does not implement it is only logged, and the field stays null.
        super.onAttach(context);
        try {
            mDrawerActivityCallback = (IDrawerActivityCallback) context;
        } catch (Exception e) {
            A35Log.e(TAG, "Parent Context does not implement IBaseActivityCallback");
        }
    }

    /**
     * A new adapter is built from two parallel lists whose entries must line up index for index,
     * because titles and fragments are matched by position.
     */
    private CaptureMediaPagerAdapter getCaptureMediaPagerAdapter() {
        return new CaptureMediaPagerAdapter(getChildFragmentManager(), getPageFragmentList(), getPageTitleList() );
    }
    //========================================================================================================
    //endregion Page Adapter

    //region Initializations
    //========================================================================================================
    public CaptureAudioFragment getCaptureAudioFragment() {
        // Created on first request and reused afterwards. The audio fragment exists even for MP1,
        // where it is not added to the pager, because setBtnPlayVisibility, the show methods and
        // the Otto handlers all call this getter.
        if (mCaptureAudioFragment == null) {
            mCaptureAudioFragment = new CaptureAudioFragment();
        }
        return mCaptureAudioFragment;
    }

    public CaptureImageFragment getCaptureImageFragment() {
        if (mCaptureImageFragment == null) {
            mCaptureImageFragment = new CaptureImageFragment();
        }
        return mCaptureImageFragment;
    }

    public CaptureVideoFragment getCaptureVideoFragment() {
        if (mCaptureVideoFragment == null) {
            mCaptureVideoFragment = new CaptureVideoFragment();
        }
        return mCaptureVideoFragment;
    }

    private List<Fragment> getPageFragmentList() {
        List<Fragment> pageFragmentList = new ArrayList<>();
        // Only MP2, compared without case, adds the audio page at the front; any other value, MP1
        // included, gives the two-page image and video layout.
        if (loginSelection.equalsIgnoreCase("MP2")) {
            pageFragmentList.add(getCaptureAudioFragment());
        }
        pageFragmentList.add(getCaptureImageFragment());
        pageFragmentList.add(getCaptureVideoFragment());
        return pageFragmentList;
    }

    private List<String> getPageTitleList() {
        List<String> pageTitleList = new ArrayList<>();
        // Titles mirror the fragment order from getPageFragmentList: three entries for MP2 and two
        // otherwise, so both lists have the same size.
        if (loginSelection.equalsIgnoreCase("MP2")) {
            pageTitleList.add(getString(R.string.toggle_voice));
            pageTitleList.add(getString(R.string.toggle_photo));
            pageTitleList.add(getString(R.string.toggle_video));
        } else { // MP1
            pageTitleList.add(getString(R.string.toggle_photo));
            pageTitleList.add(getString(R.string.toggle_video));
        }
        return pageTitleList;
    }

    /**
     * Casts the activity on the first call and caches the result. A host that does not implement
     * ICaptureMediaListener throws ClassCastException here, and later calls keep returning the
     * first cached object.
     */
    private ICaptureMediaListener getICaptureMediaListener(final Activity activity) {
        if (mICaptureMediaListener == null) {
            mICaptureMediaListener = (ICaptureMediaListener) activity;
        }
        return mICaptureMediaListener;
    }

    /**
     * Same caching cast, used by the thumbnail tap to ask the host whether a recording is in
     * progress.
     */
    private IMediaRecording getIMediaRecording(final Activity activity) {
        if (mIMediaRecording == null) {
            mIMediaRecording = (IMediaRecording) activity;
        }
        return mIMediaRecording;
    }

    private boolean getIsCaptureAudioRecording() {
        // Returns true whenever the page index is 0, without consulting loginSelection; for MP2,
        // index 0 is the audio page. The countdown also uses this result to pick which timer text
        // to update.
        int MP2_AUDIO_RECORDING_PAGE_POSITION = 0;
        return (currentPagePosition == MP2_AUDIO_RECORDING_PAGE_POSITION);
    }

    private boolean getIsCaptureVideoRecording() {
        // MP1, compared without case, checks index 1; every other selection checks index 2.
        if (loginSelection.equalsIgnoreCase("MP1")) {
            return (currentPagePosition == MP1_CAPTURE_VIDEO_PAGE_POSITION);
        } else {
            return (currentPagePosition == MP2_CAPTURE_VIDEO_PAGE_POSITION);
        }
    }

    /**
     * Like the other view setters below, this does nothing without an attached activity. It looks
     * the view up only while the cached field is null and skips quietly when the id is not found,
     * so it is harmless before syncUI or after detach.
     */
    private void setLytCaptureMediaPaneVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (lytCaptureMediaPane == null) {
                lytCaptureMediaPane = activity.findViewById(R.id.lytCaptureMediaPane);
            }
            if (lytCaptureMediaPane != null) {
                lytCaptureMediaPane.setVisibility(visibility);
            }
        }
    }

    private void setBtnCaptureVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnCapture == null) {
                btnCapture = activity.findViewById(R.id.btnCapture);
            }
            if (btnCapture != null) {
                btnCapture.setVisibility(visibility);
            }
        }
    }

    private void setBtnVideoCaptureVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnVideoCapture == null) {
                btnVideoCapture = activity.findViewById(R.id.btnVideoCapture);
            }
            if (btnVideoCapture != null) {
                btnVideoCapture.setVisibility(visibility);
            }
        }
    }

    private void setBtnRecordAudioVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnRecordAudio == null) {
                btnRecordAudio = activity.findViewById(R.id.btnRecordAudio);
            }
            if (btnRecordAudio != null) {
                btnRecordAudio.setVisibility(visibility);
            }
        }
    }

    private void setBtnPlayVisibility(boolean visible) {
        final Activity activity = getActivity();
        // The play button is left untouched when the audio fragment is hidden or has no displayed
        // recordings, so with an empty list it keeps its current visibility. This guard runs
        // before the activity check and creates the audio fragment if needed.
        if (getCaptureAudioFragment().isHidden() || getCaptureAudioFragment().getDisplayedAudiosList().size() == 0) {
            return;
        }
        if (activity == null) {
            return;
        } else {
            if (btnPlay == null) {
                btnPlay = activity.findViewById(R.id.btnPlay);
            }
            if (btnPlay != null) {
                btnPlay.setVisibility(visible ? View.VISIBLE : View.GONE );
            }
        }
    }

    public void setBtnFlashVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnFlash == null) {
                btnFlash = activity.findViewById(R.id.btnFlash);
            }
            if (btnFlash != null) {
                btnFlash.setVisibility(visibility);
            }
        }
    }

    public void setImgFlashIndicatorVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (imgFlashIndicator == null) {
                imgFlashIndicator = activity.findViewById(R.id.imgFlashIndicator);
            }
            if (imgFlashIndicator != null) {
                imgFlashIndicator.setVisibility(visibility);
            }
        }
    }

    private void setBtnFlipCameraVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnFlipCamera == null) {
                btnFlipCamera = activity.findViewById(R.id.btnFlipCamera);
            }
            if (btnFlipCamera != null) {
                btnFlipCamera.setVisibility(visibility);
            }
        }
    }

    private void setImgNoFlashVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (imgNoFlash == null) {
                imgNoFlash = activity.findViewById(R.id.imgNoFlash);
            }
            if (imgNoFlash != null) {
                imgNoFlash.setVisibility(visibility);
            }
        }
    }

    private void setImgFlashVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (imgFlash == null) {
                imgFlash = activity.findViewById(R.id.imgFlash);
            }
            if (imgFlash != null) {
                imgFlash.setVisibility(visibility);
            }
        }
    }

    private void setBtnPlayDrawable(final int drawableResId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnPlay == null) {
                btnPlay = activity.findViewById(R.id.btnPlay);
            }
            if (btnPlay != null) {
                // The drawable is set as the background rather than as the image source, so it is
                // drawn to the button's bounds.
                btnPlay.setBackground(DrawableUtil.getDrawableUsingResourceId(activity, drawableResId));
            }
        }
    }

    private void setBtnRecordAudioAlpha(final float alpha) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnRecordAudio == null) {
                btnRecordAudio = activity.findViewById(R.id.btnRecordAudio);
            }
            if (btnRecordAudio != null) {
                btnRecordAudio.setAlpha(alpha);
            }
        }
    }

    private void setBtnVideoCaptureDrawable(final int drawableResId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnVideoCapture == null) {
                btnVideoCapture = activity.findViewById(R.id.btnVideoCapture);
            }
            if (btnVideoCapture != null) {
                btnVideoCapture.setBackground(DrawableUtil.getDrawableUsingResourceId(activity, drawableResId));
            }
        }
    }

    private void setBtnRecordAudioDrawable(final int drawableResId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (btnRecordAudio == null) {
                btnRecordAudio = activity.findViewById(R.id.btnRecordAudio);
            }
            if (btnRecordAudio != null) {
                btnRecordAudio.setBackground(DrawableUtil.getDrawableUsingResourceId(activity, drawableResId));
            }
        }
    }

    private void setRecordingIndicatorVisibility(final int visibility) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (lytRecordingIndicator == null) {
                lytRecordingIndicator = activity.findViewById(R.id.lytRecordingIndicator);
            }
            if (lytRecordingIndicator != null) {
                lytRecordingIndicator.setVisibility(visibility);
            }
        }
    }

    private void setRecordingCenterCountdownVisibility(final int visibility) {
        if (getActivity() == null) {
            return;
        } else {
            if (txtRecordingCenterCountdown == null) {
                txtRecordingCenterCountdown = getActivity().findViewById(R.id.txtRecordingCenterCountdown);
            }
            if (txtRecordingCenterCountdown != null) {
                txtRecordingCenterCountdown.setVisibility(visibility);
            }
        }
    }

    /**
     * One formatted string goes to one of two text views: the centre countdown when
     * showCenterCountdown is true, which the timer passes on page 0, and txtRecordingTimer
     * otherwise.
     */
    private void setRecordingTimer(final boolean showCenterCountdown, final String timeInFormat) {
        final Activity activity = getActivity();
        if (showCenterCountdown) {
            if (activity != null) {
                if (txtRecordingCenterCountdown == null) {
                    txtRecordingCenterCountdown = activity.findViewById(R.id.txtRecordingCenterCountdown);
                }
                if (txtRecordingCenterCountdown != null) {
                    txtRecordingCenterCountdown.setText(timeInFormat);
                }
            }
        } else {
            if (activity != null) {
                if (txtRecordingTimer == null) {
                    txtRecordingTimer = activity.findViewById(R.id.txtRecordingTimer);
                }
                if (txtRecordingTimer != null) {
                    txtRecordingTimer.setText(timeInFormat);
                }
            }
        }
    }

    // sets the background of the last media thumbnail
    private void setBtnCameraRoll(final int drawableResId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (imgLastPhoto == null) {
                imgLastPhoto = activity.findViewById(R.id.imgLastPhoto);
            }
            if (imgLastPhoto != null) {
                imgLastPhoto.setBackground(DrawableUtil.getDrawableUsingResourceId(activity, drawableResId));
            }
        }
    }

    /**
     * Installs the thumbnail tap, which first ends any recording in progress and then asks the
     * host to swap to fragment index 2. It must run after syncUI has found imgLastPhoto; otherwise
     * it only logs.
     */
    private void imgLastPhoto_onClick() {
        if (imgLastPhoto == null) {
            A35Log.e(TAG, "imgLastPhoto = null");
            return;
        }

        imgLastPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getIsBusy is asked of the host activity, and the current page decides which stop
                // runs. The audio stop passes showTimeSpan false, doSaveMediaModel false and
                // viewAfterSave true to the audio fragment.
                if (getIMediaRecording(getActivity()).getIsBusy()) {
                    if (getIsCaptureAudioRecording()) {
                        stopAudioRecording(false, false, true);
                    } else if (getIsCaptureVideoRecording()) {
                        stopVideoRecording();
                    }
                }
                // The host must also implement ISwapFragmentRequestListener, or this cast throws.
                final int SHOW_HISTORY_FRAGMENT = 2;
                ((ISwapFragmentRequestListener) getActivity()).onFragmentSwapRequested(SHOW_HISTORY_FRAGMENT);
            }
        });
    }

    

    /**
     * Wires the shutter button to CaptureImageFragment.takePicture, gated by that fragment's
     * safe-to-take flag.
     */
    private void btnCapture_onClick() {
        if (btnCapture == null) {
            A35Log.e(TAG, "btnCapture = null");
            return;
        }

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                } else {
                    // allow this click only when not taking a picture
                    if (getCaptureImageFragment().getIsSafeToTakePicture()) {
                        getCaptureImageFragment().takePicture();
                        // Closing the gate right after takePicture turns repeated taps into no-ops
                        // until the flag is set back to true outside this method.
                        getCaptureImageFragment().setIsSafeToTakePicture(false);
                    }
                }
            }
        });
    }

    /**
     * One button both starts and stops video, chosen by isRecordingVideo, so that flag has to
     * match what the video fragment is doing.
     */
    private void setBtnVideoCapture_onClick() {
        if (btnVideoCapture == null) {
            A35Log.e(TAG, "btnCapture = null");
            return;
        }

        btnVideoCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRecordingVideo) {
                    startVideoRecording();
                } else {
                    stopVideoRecording();
                }
            }
        });
    }

    private void btnPlay_onClick() {
        if (btnPlay == null) {
            A35Log.e(TAG, "btnPlay = null");
            return;
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping restores the record button before the player is released. Starting dims
                // and disables the record button, so recording cannot begin during playback.
                if (isPlayingLastRecording) {
                    updateLayoutForPlaybackOffMode();
                    getCaptureAudioFragment().releaseMediaPlayer();
                    isPlayingLastRecording = !isPlayingLastRecording;
                } else {
                    if (lastPlayedTrackAbsolutePath == null && getCaptureAudioFragment().getDisplayedAudiosList().size() == 0) {
                        return;
                    }
                    updateLayoutForPlaybackOnMode();
                    if (lastPlayedTrackAbsolutePath == null) {
                        // With no track played yet, playback falls back to the first displayed
                        // recording. A tap with that list empty has no effect.
                        lastPlayedTrackAbsolutePath = getCaptureAudioFragment().getDisplayedAudiosList().get(0).getAbsoluteLocalPath();
                    }
                    // Later taps reuse lastPlayedTrackAbsolutePath, so the same track replays
                    // until updateUiOnMediaPlayerStart records another path.
                    getCaptureAudioFragment().startMediaPlayer(lastPlayedTrackAbsolutePath);
                    isPlayingLastRecording = !isPlayingLastRecording;

                }
            }
        });
    }

    private void btnRecordAudio_onClick() {
        if (btnRecordAudio == null) {
            A35Log.e(TAG, "btnRecordAudio = null");
            return;
        }
        btnRecordAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stop from this button shows the time span and saves the media model, with
                // viewAfterSave false. The countdown's onFinish passes the same flags.
                if (isRecordingAudio) {
                    stopAudioRecording(true, true, false);
                } else {
                    startAudioRecording();
                }
            }
        });
    }

    private void btnFlash_onClick() {

        if (btnFlash == null) {
            A35Log.e(TAG, "btnFlash = null");
            return;
        }

        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                } else {
                    // Each fragment's static flash flag is toggled on its own current value, and
                    // the host is told once per flag, twice per tap in all. The two flags stay
                    // equal only if they start equal.
                    if (!CaptureImageFragment.isFlashOn) {
                        CaptureImageFragment.isFlashOn = true;
                        getICaptureMediaListener(getActivity()).onLayoutUpdateForFlashStateRequested(true);
                    } else {
                        CaptureImageFragment.isFlashOn = false;
                        getICaptureMediaListener(getActivity()).onLayoutUpdateForFlashStateRequested(false);
                    }

                    if (!CaptureVideoFragment.isFlashOn) {
                        CaptureVideoFragment.isFlashOn = true;
                        getICaptureMediaListener(getActivity()).onLayoutUpdateForFlashStateRequested(true);
                    } else {
                        CaptureVideoFragment.isFlashOn = false;
                        getICaptureMediaListener(getActivity()).onLayoutUpdateForFlashStateRequested(false);
                    }
                }
            }
        });
    }

    private void btnFlipCamera_onClick() {
        if (btnFlipCamera == null) {
            A35Log.e(TAG, "btnFlipCamera = null");
            return;
        }

        btnFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                } else {
                    // Both fragments are told to switch on every tap. showPhotoControls and
                    // showVideoControls later read each fragment's currentCameraId to hide flash
                    // for the front camera.
                    getCaptureImageFragment().switchCamera();
                    getCaptureVideoFragment().switchCamera();
                }
            }
        });
    }

    /**
     * Page events arrive in this order: DRAGGING releases the old page, onPageSelected updates the
     * position and controls, and IDLE sets up the new page's content and permissions.
     */
    private void vpPager_onPageChange() {

        if (vpPager == null) {
            A35Log.e(TAG, "vpPager = null");
            return;
        }

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            // Remembers that a drag already released the old page, so onPageSelected does not
            // release it a second time; it is cleared when scrolling returns to idle.
            private boolean scrollWasActive = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A change made by setCurrentItem does not pass through DRAGGING, so the old page
                // is released here instead, while currentPagePosition still names it.
                if (!scrollWasActive) {
                    releaseResources();
                }

                currentPagePosition = position;
                A35Log.d(TAG, "PAGER SELECTED");
                updatePageControls();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                switch(state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Content setup waits for idle, so the new page's permission checks and
                        // preview start only once the swipe has settled.
                        updatePageContents();
                        scrollWasActive = false;
                        A35Log.d(TAG, "PAGER SCROLL IDLE");
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        releaseResources();
                        A35Log.d(TAG, "PAGER DRAGGING");
                        scrollWasActive = true;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        A35Log.d(TAG, "PAGER SCROLL SETTLING");
                        break;
                }
            }
        });
    }
    //========================================================================================================
    //endregion Initializations

    //region Event Handlers
    //========================================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout. Views are found later in syncUI through the activity, after
        // this view is attached.
        final View view = inflater.inflate(R.layout.fragment_capture_media_pager, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the app settings screen that a
        // justification dialog can open, so a permission granted there can start the preview.
        handlePermissionChecking();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is cancelled first, so its onFinish cannot fire while the paused page's
        // recorder or camera is being released.
        stopCountDownTimer();
        releaseResources();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Adjust the page to correspond with the login selection
        loginSelection = APSharedPreference.getRememberLoginSelection(getActivity()).trim();
        // trim() requires the stored selection to be non-null. Both selections start on the image
        // page: index 0 for MP1 and index 1 otherwise.
        if (loginSelection.equalsIgnoreCase("MP1")) {
            currentPagePosition = MP1_CAPTURE_IMAGE_PAGE_POSITION;
        } else { // MP2
            currentPagePosition = MP2_CAPTURE_IMAGE_PAGE_POSITION;
        }

        syncUI();
    }

    /**
     * Needs the activity layout to contain the pager views. It looks every control up once,
     * attaches the adapter and listeners, then lands on the image page. ptsCaptureMedia and
     * vpPager are dereferenced directly, so both ids must be in the layout.
     */
    private void syncUI() {

        final Activity activity = getActivity();
        if (activity == null) {
            A35Log.e(TAG, "getActivity() = null");
            return;
        }

        PagerTabStrip pagerTabStrip = activity.findViewById(R.id.ptsCaptureMedia);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(activity.getResources().getColor(R.color.colorAccent));

        lytCaptureMediaPane = activity.findViewById(R.id.lytCaptureMediaPane);
        imgLastPhoto = activity.findViewById(R.id.imgLastPhoto);
        imgFlashIndicator = activity.findViewById(R.id.imgFlashIndicator);
        imgNoFlash = activity.findViewById(R.id.imgNoFlash);
        imgFlash = activity.findViewById(R.id.imgFlash);
        btnCapture = activity.findViewById(R.id.btnCapture);
        btnPlay = activity.findViewById(R.id.btnPlay);
        btnRecordAudio = activity.findViewById(R.id.btnRecordAudio);
        btnVideoCapture = activity.findViewById(R.id.btnVideoCapture);
        btnFlash = activity.findViewById(R.id.btnFlash);
        btnFlipCamera = activity.findViewById(R.id.btnFlipCamera);
        lytRecordingIndicator = activity.findViewById(R.id.lytRecordingIndicator);
        txtRecordingTimer = activity.findViewById(R.id.txtRecordingTimer);
        txtRecordingCenterCountdown = activity.findViewById(R.id.txtRecordingCenterCountdown);
        vpPager = getActivity().findViewById(R.id.vpPager);
        // A fresh adapter is created on each syncUI call. It uses the child fragment manager, so
        // the pages are nested under this fragment.
        vpPager.setAdapter(getCaptureMediaPagerAdapter());

        // Below sets the appropriate listeners
        if (isAddingNewMediaToRepairOrder) {
            imgLastPhoto.setVisibility(View.GONE);
        }

        // Listeners are attached only after the lookups above, because each wiring method returns
        // early when its view is null.
        imgLastPhoto_onClick();
        btnCapture_onClick();
        setBtnVideoCapture_onClick();
        btnPlay_onClick();
        btnRecordAudio_onClick();
        btnFlash_onClick();
        btnFlipCamera_onClick();
        // The page listener is registered before setCurrentItem below, so an initial page change
        // caused by that call reaches onPageSelected.
        vpPager_onPageChange();

        // The flash indicator starts hidden whatever the stored flash flags say, until a page's
        // controls apply them.
        setImgFlashIndicatorVisibility(View.GONE);


        if (loginSelection.equalsIgnoreCase("MP1")) {
            vpPager.setCurrentItem(MP1_CAPTURE_IMAGE_PAGE_POSITION);
        } else {
            vpPager.setCurrentItem(MP2_CAPTURE_IMAGE_PAGE_POSITION);
        }

        // The button row is set for image capture directly, because selecting the page that is
        // already current reports no page change.
        updateOptionForImageCapture();
    }
    //========================================================================================================
    //endregion Event Handlers

    //region Options & States
    //========================================================================================================
    private void updateOptionForAudioCapture() {
        setBtnPlayVisibility(true);
        setBtnRecordAudioVisibility(View.VISIBLE);
        setBtnCaptureVisibility(View.GONE);
        setBtnVideoCaptureVisibility(View.GONE);
        setBtnFlashVisibility(View.GONE);
        setBtnFlipCameraVisibility(View.GONE);
    }

    private void updateOptionForImageCapture() {
        setBtnPlayVisibility(false);
        setBtnRecordAudioVisibility(View.GONE);
        setBtnCaptureVisibility(View.VISIBLE);
        setBtnVideoCaptureVisibility(View.GONE);
        setBtnFlashVisibility(View.VISIBLE);
        setBtnFlipCameraVisibility(View.VISIBLE);
    }

    private void updateOptionForVideoCapture() {
        setBtnPlayVisibility(false);
        setBtnRecordAudioVisibility(View.GONE);
        setBtnCaptureVisibility(View.GONE);
        setBtnVideoCaptureVisibility(View.VISIBLE);
        setBtnFlashVisibility(View.VISIBLE);
        setBtnFlipCameraVisibility(View.VISIBLE);
    }

    /**
     * Playback mode swaps the play icon, then dims the record button to half opacity and disables
     * it. btnRecordAudio is used directly here, so syncUI must have found it.
     */
    private void updateLayoutForPlaybackOnMode() {
        setBtnPlayDrawable(R.drawable.ic_ap_video_active);
        setBtnRecordAudioAlpha(0.5f);
        btnRecordAudio.setEnabled(false);
    }

    /**
     * Restores full opacity and re-enables recording. showAudioControls calls this, so each entry
     * to the audio page starts with playback off.
     */
    private void updateLayoutForPlaybackOffMode() {
        setBtnPlayDrawable(R.drawable.ic_ap_media_play);
        setBtnRecordAudioAlpha(1.0f);
        btnRecordAudio.setEnabled(true);
    }

    /**
     * Only the photo fragment gets a visible hint of true, so each child can tell whether it is
     * the active page; showVideoContents and showAudioContents follow the same pattern.
     */
    private void showPhotoContents() {

        getCaptureAudioFragment().setUserVisibleHint(false);
        getCaptureImageFragment().setUserVisibleHint(true);
        getCaptureVideoFragment().setUserVisibleHint(false);

        // On entering page, reselect a new camera if permissions have now been granted
        checkCameraPermission();
    }

    /**
     * Flash images follow CaptureImageFragment.isFlashOn first, and the front-camera check then
     * hides them. Reversing the two steps would let the flash state show again on the front
     * camera.
     */
    private void showPhotoControls() {
        updateOptionForImageCapture();

        if (CaptureImageFragment.isFlashOn) {
            updateLayoutForFlashOnState();
        } else {
            updateLayoutForFlashOffState();
        }

        // Hide the flash settings if the front camera is turned on
        if (getCaptureImageFragment().currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setImgFlashIndicatorVisibility(View.GONE);
            setBtnFlashVisibility(View.GONE);
        }

        // The platform gallery icon becomes the thumbnail background on the photo page; the audio
        // page uses ic_mic instead.
        setBtnCameraRoll(android.R.drawable.ic_menu_gallery);
    }

    /**
     * Leaving the photo page only releases the camera, since nothing records there and no timer or
     * flag needs resetting.
     */
    private void releasePhotoResources() {
        getCaptureImageFragment().releaseCamera();
    }

    private void showVideoContents() {

        getCaptureAudioFragment().setUserVisibleHint(false);
        getCaptureImageFragment().setUserVisibleHint(false);
        getCaptureVideoFragment().setUserVisibleHint(true);

        // Video needs both permissions. The audio check starts the video preview only when camera
        // permission is already held.
        checkCameraPermission();
        checkRecordAudioPermission();
    }

    /**
     * Same flash handling as showPhotoControls, but it reads the video fragment's flag and camera
     * id and leaves the thumbnail background as it is.
     */
    private void showVideoControls() {
        updateOptionForVideoCapture();

        if (CaptureVideoFragment.isFlashOn) {
            updateLayoutForFlashOnState();
        } else {
            updateLayoutForFlashOffState();
        }

        // Hide the flash settings if the front camera is turned on
        if (getCaptureVideoFragment().currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setImgFlashIndicatorVisibility(View.GONE);
            setBtnFlashVisibility(View.GONE);
        }
    }

    /**
     * While a recording is running, this does the UI and state part of stopVideoRecording but does
     * not turn the flash off. In every case the video camera is then released.
     */
    private void releaseVideoResources() {
        if (isRecordingVideo) {
            setRecordingIndicatorVisibility(View.GONE);
            getCaptureVideoFragment().stopVideoRecording();
            setBtnFlipCameraVisibility(View.VISIBLE);
            setBtnFlashVisibility(View.VISIBLE);
            setBtnVideoCaptureDrawable(R.drawable.ic_ap_video);
            isRecordingVideo = !isRecordingVideo;
            stopCountDownTimer();
        }
        getCaptureVideoFragment().releaseCamera();
    }

    private void showAudioContents() {

        getCaptureAudioFragment().setUserVisibleHint(true);
        getCaptureImageFragment().setUserVisibleHint(false);
        getCaptureVideoFragment().setUserVisibleHint(false);

        checkRecordAudioPermission();
    }

    /**
     * Resets the audio page's controls: no flash images, playback shown as off and a microphone as
     * the thumbnail.
     */
    private void showAudioControls() {
        updateOptionForAudioCapture();
        updateLayoutForFlashOffState(); // no concept of flash in audio recording
        updateLayoutForPlaybackOffMode();
        setBtnCameraRoll(R.drawable.ic_mic);
    }

    /**
     * A recording in progress is torn down by releasing the player and recorder directly, so the
     * audio fragment's stopAudioRecording path and its save flags do not run. The player is
     * released again afterwards either way, and the playing flag is cleared.
     */
    private void releaseAudioResources() {
        if (isRecordingAudio) {
            getCaptureAudioFragment().releaseMediaPlayer();
            getCaptureAudioFragment().releaseMediaRecorder();
            setRecordingCenterCountdownVisibility(View.GONE);
            setRecordingIndicatorVisibility(View.GONE);
            setBtnPlayVisibility(true);
            setBtnRecordAudioDrawable(R.drawable.ic_ap_speak_now);
            isRecordingAudio = !isRecordingAudio;
            stopCountDownTimer();
        }
        getCaptureAudioFragment().releaseMediaPlayer();
        isPlayingLastRecording = false;
    }

    /**
     * Maps the page index to its content setup. For MP2, index 0 is audio and 1 is image; any
     * other index, 2 included, falls to video in the default branch.
     */
    private void updatePageContents() {
        if (loginSelection.equalsIgnoreCase("MP1")) {
            switch (CaptureMediaPagerFragment.currentPagePosition) {
                case MP1_CAPTURE_IMAGE_PAGE_POSITION:
                    showPhotoContents();
                    break;
                default:
                    showVideoContents();
                    break;
            }
        } else { // MP2
            switch (CaptureMediaPagerFragment.currentPagePosition) {
                case MP2_CAPTURE_AUDIO_PAGE_POSITION:
                    showAudioContents();
                    break;
                case MP2_CAPTURE_IMAGE_PAGE_POSITION:
                    showPhotoContents();
                    break;
                default:
                    showVideoContents();
                    break;
            }
        }
    }

    /**
     * Same index mapping as updatePageContents, applied to the button row, and called from
     * onPageSelected.
     */
    private void updatePageControls() {
        if (loginSelection.equalsIgnoreCase("MP1")) {
            switch (CaptureMediaPagerFragment.currentPagePosition) {
                case MP1_CAPTURE_IMAGE_PAGE_POSITION:
                    showPhotoControls();
                    break;
                default:
                    showVideoControls();
                    break;
            }
        } else { // MP2
            switch (CaptureMediaPagerFragment.currentPagePosition) {
                case MP2_CAPTURE_AUDIO_PAGE_POSITION:
                    showAudioControls();
                    break;
                case MP2_CAPTURE_IMAGE_PAGE_POSITION:
                    showPhotoControls();
                    break;
                default:
                    showVideoControls();
                    break;
            }
        }
    }

    /**
     * Same mapping again, called from DRAGGING, onPageSelected or onPause while
     * currentPagePosition still holds the page being left.
     */
    private void releaseResources() {
        if (loginSelection.equalsIgnoreCase("MP1")) {
            switch (CaptureMediaPagerFragment.currentPagePosition) {
                case MP1_CAPTURE_IMAGE_PAGE_POSITION:
                    releasePhotoResources();
                    break;
                default:
                    releaseVideoResources();
                    break;
            }
        } else { // MP2
            switch (CaptureMediaPagerFragment.currentPagePosition) {
                case MP2_CAPTURE_AUDIO_PAGE_POSITION:
                    releaseAudioResources();
                    break;
                case MP2_CAPTURE_IMAGE_PAGE_POSITION:
                    releasePhotoResources();
                    break;
                default:
                    releaseVideoResources();
                    break;
            }
        }
    }
    //========================================================================================================
    //endregion Options & States

    //region Methods
    //========================================================================================================
    private void startCountDownTimer() {
        mCountDownTimer = new CountDownTimer(MAX_MEDIA_DURATION_IN_MS, COUNTDOWN_INTERVAL_IN_MS) {
            @Override
            public void onTick(long l) {
                // l is the time left in milliseconds, so the display shows remaining time: 30 s
                // into a recording, l is about 150000. On page 0 the text goes to the centre
                // countdown, otherwise to txtRecordingTimer.
                setRecordingTimer(getIsCaptureAudioRecording(), TimeUtil.getFormatedTimeInMinutesAndSecondsGrid(l));
            }

            @Override
            public void onFinish() {
		
		        // call the hard stops here
                if (getIsCaptureAudioRecording()) {
                    stopAudioRecording(true, true, false);
                } else {	
                    stopVideoRecording();
                }
            }
        }.start();
    }

    /**
     * Does nothing when no timer has been started; once cancelled, a timer delivers no further
     * ticks and no onFinish.
     */
    private void stopCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Each flash layout sets three views: the indicator and flash icon follow the state, and the
     * no-flash icon shows the opposite.
     */
    public void updateLayoutForFlashOnState() {
        setImgFlashIndicatorVisibility(View.VISIBLE);
        setImgNoFlashVisibility(View.GONE);
        setImgFlashVisibility(View.VISIBLE);
    }

    public void updateLayoutForFlashOffState() {
        setImgFlashIndicatorVisibility(View.GONE);
        setImgNoFlashVisibility(View.VISIBLE);
        setImgFlashVisibility(View.GONE);
    }

    /**
     * Loads the newest media file into the thumbnail with Glide, bypassing both disk and memory
     * caches so each call decodes the file anew. The image is centre-cropped to a mImageSize
     * square.
     */
    public void setLatestMediaThumbnail(final File imgFile) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            if (imgLastPhoto == null) {
                imgLastPhoto = activity.findViewById(R.id.imgLastPhoto);
            }
            if (imgLastPhoto != null) {
                Glide.with(getContext()).load(imgFile)
                        .dontAnimate()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE )
                        .skipMemoryCache( true )
                        .override(mImageSize, mImageSize)
                        .into(imgLastPhoto);
            }
        }
    }

    /**
     * Only makes the shutter button unclickable and changes no visibility; showCaptureMediaPane
     * below undoes it.
     */
    public void hideCaptureMediaPane() {
        if (getActivity() == null) {
            return;
        }
        if (btnCapture == null) {
            btnCapture = getActivity().findViewById(R.id.btnCapture);
        }
        if (btnCapture != null) {
            btnCapture.setClickable(false);
        }
    }

    public void showCaptureMediaPane() {
        if (getActivity() == null) {
            return;
        }
        if (btnCapture == null) {
            btnCapture = getActivity().findViewById(R.id.btnCapture);
        }
        if (btnCapture != null) {
            btnCapture.setClickable(true);
        }
    }

    /**
     * Recording the path means the next tap on the play button replays this track, and the layout
     * switches to playback mode.
     */
    public void updateUiOnMediaPlayerStart(String absoluteLocalPath) {
        lastPlayedTrackAbsolutePath = absoluteLocalPath;

        updateLayoutForPlaybackOnMode();
        isPlayingLastRecording = true;
    }

    public void updateFlagOnPlaybackComplete() {
        isPlayingLastRecording = false;
    }

    /**
     * Reads only the image fragment's flash flag, even when the video page is showing.
     */
    public void updateFlashIndicator() {
        if (CaptureImageFragment.isFlashOn) {
            setImgFlashIndicatorVisibility(View.VISIBLE);
        } else {
            setImgFlashIndicatorVisibility(View.GONE);
        }
    }

    /**
     * The fragment starts recording first, then the countdown and centre timer appear and the play
     * button is hidden. isRecordingAudio is flipped, so it reads true only if it was false before.
     */
    public void startAudioRecording() {
        getCaptureAudioFragment().startAudioRecording();
        startCountDownTimer();
        setRecordingCenterCountdownVisibility(View.VISIBLE);
        setBtnPlayVisibility(false);
        setBtnRecordAudioDrawable(R.drawable.ic_ap_video_active);
        isRecordingAudio = !isRecordingAudio;
    }

    public void stopAudioRecording(final boolean showTimeSpan, final boolean doSaveMediaModel,
                                   final boolean viewAfterSave) {
        // The flags pass straight through to the audio fragment. This method always resets the
        // countdown, indicators and buttons; CaptureMediaActivity's Done and Back call it with no
        // recording running, so it clears the flag rather than flipping it.
        getCaptureAudioFragment().stopAudioRecording(showTimeSpan, doSaveMediaModel, viewAfterSave);
        stopCountDownTimer();
        setRecordingCenterCountdownVisibility(View.GONE);
        setRecordingIndicatorVisibility(View.GONE);
        setBtnPlayVisibility(true);
        setBtnRecordAudioDrawable(R.drawable.ic_ap_speak_now);
        isRecordingAudio = false;
    }

    /**
     * If flash is on, the video fragment's flash is turned on before recording starts. The flip
     * and flash buttons become INVISIBLE, which, unlike GONE, keeps their layout space.
     */
    public void startVideoRecording() {
        if (CaptureVideoFragment.isFlashOn) {
            getCaptureVideoFragment().toggleCameraFlash(true);
        }
        getCaptureVideoFragment().startVideoRecording();
        startCountDownTimer();
        setRecordingIndicatorVisibility(View.VISIBLE);
        setBtnFlipCameraVisibility(View.INVISIBLE);
        setBtnFlashVisibility(View.INVISIBLE);
        setBtnVideoCaptureDrawable(R.drawable.ic_ap_video_active);
        isRecordingVideo = !isRecordingVideo;
    }

    public void stopVideoRecording() {
        // The flash is turned off on every stop, whether or not it was on.
        getCaptureVideoFragment().toggleCameraFlash(false);
        getCaptureVideoFragment().stopVideoRecording();
        stopCountDownTimer();
        setRecordingIndicatorVisibility(View.GONE);
        setBtnFlipCameraVisibility(View.VISIBLE);
        setBtnFlashVisibility(View.VISIBLE);
        setBtnVideoCaptureDrawable(R.drawable.ic_ap_video);
        isRecordingVideo = !isRecordingVideo;
    }

    /**
     * Decides on resume what the current page needs. On the image page, a pending denial, or a
     * permanent denial with no dialog yet, goes to checkCameraPermission; otherwise a granted
     * camera starts the preview and an ordinary denial asks again. Audio and video pages follow
     * the same flow for RECORD_AUDIO.
     */
    private void handlePermissionChecking() {
        // Reads the pager's own current item. For MP2, index 1 takes this image branch, while
        // index 0 (audio) and index 2 (video) take the record-audio branch below.
        if ((loginSelection.equalsIgnoreCase("MP1") && vpPager.getCurrentItem() == MP1_CAPTURE_IMAGE_PAGE_POSITION)
                || (loginSelection.equalsIgnoreCase("MP2") && vpPager.getCurrentItem() == MP2_CAPTURE_IMAGE_PAGE_POSITION)) {
            if (doShowCameraJustification) {
                checkCameraPermission();
            } else if (!isCameraJustificationShowing
                    && A35PermissionsHelper.hasDeniedPermissionWithNeverAskAgain(getActivity(), Manifest.permission.CAMERA)) {
                checkCameraPermission();
            } else {
                if (A35PermissionsHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                    getCaptureImageFragment().startPreview();
                } else {
                    // A permanently denied camera whose dialog has already been shown ends here
                    // with nothing done.
                    if (!A35PermissionsHelper.hasDeniedPermissionWithNeverAskAgain(getActivity(), Manifest.permission.CAMERA)) {
                        checkCameraPermission();
                    }
                }
            }
        } else if ((loginSelection.equalsIgnoreCase("MP1") && vpPager.getCurrentItem() == MP1_CAPTURE_VIDEO_PAGE_POSITION)
                || (loginSelection.equalsIgnoreCase("MP2") && (vpPager.getCurrentItem() == MP2_CAPTURE_AUDIO_PAGE_POSITION || vpPager.getCurrentItem() == MP2_CAPTURE_VIDEO_PAGE_POSITION))) {
            if (doShowRecordAudioJustification) {
                checkRecordAudioPermission();
            } else if (!isRecordAudioJustificaitonShowing
                    && A35PermissionsHelper.hasDeniedPermissionWithNeverAskAgain(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                checkRecordAudioPermission();
            } else {
                // The audio page has no preview, so in this branch only the video page starts one,
                // and only with camera permission.
                if ((loginSelection.equalsIgnoreCase("MP1") && vpPager.getCurrentItem() == MP1_CAPTURE_VIDEO_PAGE_POSITION)
                        || (loginSelection.equalsIgnoreCase("MP2") && vpPager.getCurrentItem() == MP2_CAPTURE_VIDEO_PAGE_POSITION)) {
                    if (A35PermissionsHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                        getCaptureVideoFragment().startPreview();
                    }
                }
            }
        }
    }

    /**
     * Three outcomes: with permission, the image preview starts if the image page is current;
     * after a never-ask-again denial, a dialog offers the settings screen or leaving; otherwise
     * the system request is made and its callback handles the answer. Any exception is logged and
     * swallowed.
     */
    private void checkCameraPermission() {

        try {
            boolean hasCameraPermission = A35PermissionsHelper.hasPermission(getContext(), Manifest.permission.CAMERA);
            boolean deniedCameraPermission = A35PermissionsHelper.hasDeniedPermissionWithNeverAskAgain(getActivity(), Manifest.permission.CAMERA);

            if (hasCameraPermission) {

                // Only the image preview starts here, even when showVideoContents is the caller;
                // the video preview is started from the record-audio check.
                if ((loginSelection.equalsIgnoreCase("MP1") && vpPager.getCurrentItem() == MP1_CAPTURE_IMAGE_PAGE_POSITION)
                        || (loginSelection.equalsIgnoreCase("MP2") && vpPager.getCurrentItem() == MP2_CAPTURE_IMAGE_PAGE_POSITION)) {
                    getCaptureImageFragment().startPreview();
                }
            } else if (deniedCameraPermission) {

                    String title = getString(R.string.dialog_title_permission_warning);
                    String message = getString(R.string.dialog_message_camera_is_necessary);
                    String positiveText = getString(R.string.dialog_positive_go_to_settings);
                    String negativeText = getString(R.string.dialog_btn_leave_camera);

                // mDrawerActivityCallback comes from onAttach. The positive button opens this
                // app's details screen; the negative one moves the drawer to the albums position
                // and clears the pending flag.
                mDrawerActivityCallback.showPermissionJustificationDialog(title, message, positiveText,
                        negativeText, new IPermissionJustificationListener() {
                            @Override
                            public void onClickPositive() {
                                SettingsHelper.startInstalledAppDetailsActivity(getActivity());
                            }

                            @Override
                            public void onClickNegative() {
                                mDrawerActivityCallback.swapToFragmentPosition(HomeActivity.VIEW_ALBUMS_POSITION);
                                doShowCameraJustification = false;
                            }
                        });

                // Marks the dialog as shown, so handlePermissionChecking does not reopen it on
                // each resume.
                isCameraJustificationShowing = true;
            } else {
                A35PermissionsHelper.requestPermission(getContext(), Manifest.permission.CAMERA,
                        new IA35PermissionListener() {
                            @Override
                            public void onGranted(String permission) {
                                A35Log.v(TAG, "onGranted()");
                                // The pager may have moved while the request was open, so the page
                                // is checked again before the preview starts.
                                if ((loginSelection.equalsIgnoreCase("MP1") && vpPager.getCurrentItem() == MP1_CAPTURE_IMAGE_PAGE_POSITION)
                                        || (loginSelection.equalsIgnoreCase("MP2") && vpPager.getCurrentItem() == MP2_CAPTURE_IMAGE_PAGE_POSITION)) {
                                    getCaptureImageFragment().startPreview();
                                }
                            }

                            @Override
                            public void onDenied(String permission) {
                                A35Log.v(TAG, "onDenied()");
                                // Remembered, so the next resume goes back to
                                // checkCameraPermission, which shows the dialog if the denial has
                                // become permanent.
                                doShowCameraJustification = true;
                                // The denied request is recorded in the permissions helper's
                                // shared preferences.
                                A35PermissionSharedPreferencesHelper.getInstance(getContext()).saveUserRequestedPermission(Manifest.permission.CAMERA);
                            }
                        });
            }
        } catch (Exception ex) {
            A35Log.e(TAG, "Error getting camera permission: " + ex.getMessage());
        }
    }

    /**
     * Mirrors checkCameraPermission for RECORD_AUDIO. A granted result starts the video preview
     * only when the video page is current and camera permission is also held, so a grant on the
     * audio page starts nothing here.
     */
    private void checkRecordAudioPermission() {
        try {
            boolean hasAudioPermission = A35PermissionsHelper.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO);
            boolean deniedAudioPermission = A35PermissionsHelper.hasDeniedPermissionWithNeverAskAgain(getActivity(), Manifest.permission.RECORD_AUDIO);

            if (hasAudioPermission) {
                if ((loginSelection.equalsIgnoreCase("MP1") && vpPager.getCurrentItem() == MP1_CAPTURE_VIDEO_PAGE_POSITION)
                        || (loginSelection.equalsIgnoreCase("MP2") && vpPager.getCurrentItem() == MP2_CAPTURE_VIDEO_PAGE_POSITION)) {
                    if (A35PermissionsHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                        getCaptureVideoFragment().startPreview();
                    }
                }
            } else if (deniedAudioPermission) {

                String title = getString(R.string.dialog_title_permission_warning);
                String message = getString(R.string.dialog_message_record_audio_is_necessary);
                String positiveText = getString(R.string.dialog_positive_go_to_settings);
                // negative is always to go back to the previous capture image screen
                String negativeText = getString(R.string.dialog_btn_back_to_photo);

                // The negative button returns to the image page instead of leaving the screen, and
                // that setCurrentItem reaches the pager listener as a page change.
                mDrawerActivityCallback.showPermissionJustificationDialog(title, message, positiveText,
                        negativeText, new IPermissionJustificationListener() {
                            @Override
                            public void onClickPositive() {
                                SettingsHelper.startInstalledAppDetailsActivity(getActivity());
                            }

                            @Override
                            public void onClickNegative() {
                                // go back to capture image
                                if (loginSelection.equalsIgnoreCase("MP1")) {
                                    vpPager.setCurrentItem(MP1_CAPTURE_IMAGE_PAGE_POSITION);
                                } else { // MP2
                                    vpPager.setCurrentItem(MP2_CAPTURE_IMAGE_PAGE_POSITION);
                                }
                                doShowRecordAudioJustification = false;
                            }
                        });

                // Same shown-dialog marker as the camera path, read by handlePermissionChecking on
                // the next resume.
                isRecordAudioJustificaitonShowing = true;

            } else {
                A35PermissionsHelper.requestPermission(getContext(), Manifest.permission.RECORD_AUDIO,
                        new IA35PermissionListener() {
                            @Override
                            public void onGranted(String permission) {
                                A35Log.v(TAG, "onGranted()");
                                if ((loginSelection.equalsIgnoreCase("MP1") && vpPager.getCurrentItem() == MP1_CAPTURE_VIDEO_PAGE_POSITION)
                                        || (loginSelection.equalsIgnoreCase("MP2") && vpPager.getCurrentItem() == MP2_CAPTURE_VIDEO_PAGE_POSITION)) {

                                    if (A35PermissionsHelper.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                                        getCaptureVideoFragment().startPreview();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(String permission) {
                                A35Log.v(TAG, "onDenied()");
                                // Same pending-flag pattern as the camera request, here for the
                                // record-audio justification.
                                doShowRecordAudioJustification = true;
                                A35PermissionSharedPreferencesHelper.getInstance(getContext()).saveUserRequestedPermission(Manifest.permission.RECORD_AUDIO);
                            }
                        });
            }
        } catch (Exception ex) {
            A35Log.e(TAG, "Error getting audio permission: " + ex.getMessage());
        }
    }
    //========================================================================================================
    //endregion Methods

    //region Overrides
    //========================================================================================================
    @Override
    public String getTitle() {
        // Resolves the string id from getTitleResourceId, so it needs an attached context.
        return getString(getTitleResourceId());
    }
    //========================================================================================================
    //endregion Overrides

    //region Otto Events
    //========================================================================================================
    @Subscribe
    public void onMediaNameChanged(MediaFileRenamedEvent mediaFileRenamedEvent) {
        // Otto delivers MediaFileRenamedEvent here while this fragment is registered on the bus.
        // The new name goes to the audio fragment, which is created first if it does not exist
        // yet.
        String name = mediaFileRenamedEvent.getMediaName();
        final CaptureAudioFragment captureAudioFragment = getCaptureAudioFragment();
        captureAudioFragment.renameMediaFile(name);
    }

    @Subscribe
    public void onLocalFileDeleted(LocalFileDeletedEvent localFileDeletedEvent) {
        // The deleted model from the event is passed to the audio fragment's
        // removeDeletedLocalFile, creating that fragment if needed.
        final CaptureAudioFragment captureAudioFragment = getCaptureAudioFragment();
        captureAudioFragment.removeDeletedLocalFile(localFileDeletedEvent.getDeletedModel());
    }
    //========================================================================================================
    //endregion Otto Events

    //region Properties
    //========================================================================================================
    @Override
    public int getTitleResourceId() {
        // Title resource for this screen, resolved to text by getTitle.
        return R.string.fragment_title_camera;
    }
    //========================================================================================================
    //endregion Properties
}
