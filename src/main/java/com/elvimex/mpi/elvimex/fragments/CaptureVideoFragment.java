package com.elvimex.mpi.elvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.activities.CaptureMediaActivity;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.interfaces.IBaseActivityCallback;
import com.elvimex.mpi.elvimex.interfaces.ICaptureMediaListener;
import com.elvimex.mpi.elvimex.interfaces.IMediaRecording;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.utils.CameraPreviewSizeUtil;
import com.elvimex.mpi.elvimex.utils.FileNameUtil;
import com.elvimex.mpi.elvimex.views.Rectangle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CaptureVideoFragment extends Fragment
{
	public static final String TAG                       = "ap_" + CaptureVideoFragment.class.getSimpleName();
	private static final int   FOCUS_AREA_SIZE_DEFAULT   = 300;
	private static final int   FOCUS_METERING_AREA_WEIGHT_DEFAULT  = 1000;
	/**
	 * 1,800,000 ms is 30 minutes; reaching it fires MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
	 */
	private final        int   videoDuration             = 1800000;
	/**
	 * 268,435,456 bytes is 256 MiB (2^28); reaching it fires
	 * MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED.
	 */
	private final        long  maxFileSize               = 268435456L;
	public               int   currentCameraId           = Camera.CameraInfo.CAMERA_FACING_BACK;
	private              Camera mCamera;
	private              boolean  isShowingHighlightArea = false;
	private              int      xCoordinateHighlightArea, yCoordinateHighlightArea = 0;
	private              RelativeLayout  lytFocusFrameVideo;
	private              MediaRecorder   mMediaRecorder;
	private              CountDownTimer  mFocusHighlighterTimer;
	private              IBaseActivityCallback  mBaseActivityCallback;
	private              SurfaceHolder   holder;
	private              SurfaceHolder.Callback surfaceCallback;
	private              SurfaceView     surfaceVideoView;
	private ICaptureMediaListener  mICaptureMediaListener;
	private IMediaRecording        mIMediaRecording;
	private boolean  isRecording         = false;
	/**
	 * Static, so the flash state is shared by every instance and outlives this fragment.
	 */
	public static boolean  isFlashOn           = false;
	private boolean  cameraInitialized   = false;
	private String   fileAbsolutePath;
	private Camera.Parameters parameters;
	//********************************************** INTERFACE METHODS
	private ICaptureMediaListener getICaptureMediaListener(Activity activity)
	{
		// The activity must implement the interface or the cast throws ClassCastException; the
		// first result is cached and reused.
		if (mICaptureMediaListener == null) {
			mICaptureMediaListener = (ICaptureMediaListener) activity;
		}
		return mICaptureMediaListener;
	}
	private IMediaRecording getIMediaRecording(Activity activity)
	{
		if (mIMediaRecording == null) {
			mIMediaRecording = (IMediaRecording) activity;
		}
		return mIMediaRecording;
	}
	//********************************************** END INTERFACE METHODS

	//********************************************** UI METHODS
	private void lytFocusFrameVideo_onTouch()
	{
		if (lytFocusFrameVideo == null) {
			A35Log.e(TAG, "lytFocusFrame = null");
			return;
		}
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			//	Handles double tap event to switch camera
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				A35Log.v(TAG, "onDoubleTap()");
				if (!isRecording) {
					switchCamera();
					return true;
				}
				return false;
			}
		});
		lytFocusFrameVideo.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Every event goes to the detector first, so a double tap that switches camera is
				// consumed and does not also refocus. The first tap of a double tap still reaches
				// the focus code below.
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
				// Only the initial touch moves focus; move and up events fall through unhandled.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					showHighlightIndicatorForLimitedTime(x, y);
					adjustCameraFocus(x, y);
					return true;
				}
				return false;
			}
		});
	}
	//********************************************** END UI METHODS

	/*********************************************** MANDATORY METHODS */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try {
			// If the cast fails the callback stays null.
			mBaseActivityCallback = (IBaseActivityCallback) context;
		} catch (Exception ex) {
			A35Log.e(TAG, "Parent Context does not implement IBaseActivityCallback");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		A35Log.d(TAG, "onCreate");
	}
	@Override
	public void onResume()
	{
		super.onResume();
		syncUI();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// The recorder goes first, because releasing it locks the camera back into this process;
		// releaseCamera then stops and frees that camera.
		releaseMediaRecorder();
		releaseCamera();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_capture_video, container, false);
	}
	/*********************************************** END MANDATORY METHODS */

	/* Camera Stuff */
	public void switchCamera()
	{
		final FragmentActivity activity = getActivity();
		if (getUserVisibleHint() && activity != null) {
			//	Before switching camera, make sure that existing camera is released
			if (mCamera != null) {
				// Camera.open fails while the previous instance is still held, so the old camera
				// is fully released before the new one is opened.
				mCamera.stopPreview();        //	Stop the preview before release camera
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}

			//	Update layout of buttons
			if (isFlashOn) {
				getICaptureMediaListener(activity).onLayoutUpdateForFlashStateRequested(true);
			} else {
				getICaptureMediaListener(activity).onLayoutUpdateForFlashStateRequested(false);
			}
			//	Determine current camera id
			if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
				//	Now using the front camera
				getICaptureMediaListener(activity).onLayoutUpdateForCameraStateRequested(false);
			} else {
				getICaptureMediaListener(activity).onLayoutUpdateForCameraStateRequested(true);
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}

			//	Create new camera instance
			mCamera = Camera.open(currentCameraId);
			// This must follow the id change, because getCameraOrientation reads currentCameraId.
			int displayOrientation = getCameraOrientation();
			mCamera.setDisplayOrientation(displayOrientation);
			try {
				setBestPreviewParameters();
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void toggleCameraFlash(boolean isOn)
	{
		final FragmentActivity activity = getActivity();
		// The torch is only driven on the back camera and only while this page is visible.
		if (getUserVisibleHint() && currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK && activity != null) {
			if (isOn) {
				if (mCamera == null) {
					return;
				}
				//	Turn on flash
				parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
			} else {
				//	Turn off flash
				if (mCamera != null && parameters != null) {
					parameters = mCamera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
				}
			}
		}
	}
	public void startPreview()
	{
		// Starting the preview always resets to the back camera, whatever was selected before.
		currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        //	Before starting preview, make sure that existing release camera first
        if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

        //	Create new camera instance
		mCamera = Camera.open(currentCameraId);
		int displayOrientation = getCameraOrientation();
		mCamera.setDisplayOrientation(displayOrientation);
		// Without a surface view the camera stays open with no preview; surfaceChanged starts it
		// later.
		if (surfaceVideoView != null) {
			setBestPreviewParameters();
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void releaseCamera()
	{
		final FragmentActivity activity = getActivity();
		if (mCamera != null && activity != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	/* End Camera Stuff */

	/* Recorder Stuff */
	public void startVideoRecording()
	{
		final Activity activity = getActivity();
		// On failure the recorder is already released; the call in the else branch then only
		// relocks the camera.
		if (prepareVideoRecorder()) {
			// Camera is available and unlocked, MediaRecorder is prepared, now start it recording
			mMediaRecorder.start();
			isRecording = true;
			//	Go to busy state
			getIMediaRecording(activity).setIsBusy(true);
		} else {
			//	Something went wrong. Let's try to release MediaRecorder.
			releaseMediaRecorder();
		}
	}
	public void stopVideoRecording()
	{
		isRecording = false;
		//	Stop the recorder after a short delay
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (mMediaRecorder != null) {
					try {
						mMediaRecorder.stop();  	//	Stop recording
					} catch (RuntimeException e) {
						//	Clean up files, these case happened when recording is forced to stop immediately
						File missingFile = new File(fileAbsolutePath);
						if (missingFile.exists()) {
							missingFile.delete();
						}
						// A null path is what skips the thumbnail callback, the database
						// insert and the item count in the finally block.
						fileAbsolutePath = null;
					} finally {
						releaseMediaRecorder();            //	Release MediaRecorder
						lockCamera();                	//	Lock camera for later use i.e taking it back from MediaRecorder
						toggleCameraFlash(false);			// 	Turn off flash if its on
						FragmentActivity activity = getActivity();
						// Notify listener and write to local database
						if (fileAbsolutePath != null && activity != null) {
							getICaptureMediaListener(activity).onLatestMediaThumbnailGenerated(new File(fileAbsolutePath));
							if (CaptureMediaPagerFragment.isAddingNewMediaToRepairOrder) {
								saveVideoToLocalDatabase();
							}
							CaptureMediaActivity.numCapturedItems++;
						}
					}
					//	Go to non-busy state
					getIMediaRecording(getActivity()).setIsBusy(false);
				}
			}
		}, 500);
	}
	public void releaseMediaRecorder()
	{
		if (mMediaRecorder != null) {
			// clear recorder configuration
			mMediaRecorder.reset();
			// release the recorder object
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		// Lock camera for later use i.e taking it back from MediaRecorder
		lockCamera();
	}
	/* End Recorder Stuff */

	/* UI Caller */
	private void syncUI()
	{
		Activity activity = getActivity();
		if (activity == null) {
			Log.e(TAG, "getActivity = null");
			return;
		}
		// Get SurfaceView for capturing image
		surfaceVideoView = (SurfaceView) activity.findViewById(R.id.surfaceVideoView);
		//	Get FrameLayout for displaying highlighting area when user touches preview screen
		lytFocusFrameVideo = (RelativeLayout) activity.findViewById(R.id.lytFocusFrameVideo);
		lytFocusFrameVideo_onTouch();
		//	Load surface holder
		holder = surfaceVideoView.getHolder();
		// Only older releases need this type; newer ones set it themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if (surfaceCallback != null) {
			holder.removeCallback(surfaceCallback);
		}
		surfaceCallback = new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				try {
					if (mCamera != null) {
						mCamera.setPreviewDisplay(holder);
					}
				} catch (IOException e) {
					Log.e(TAG, "Error setting up preview display", e);
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
				// Preview sizing and start run only once per fragment instance; later surface
				// changes are ignored unless the first start failed and reset cameraInitialized.
				if (mCamera == null || !getUserVisibleHint()) {
					return;
				}
				if (cameraInitialized) {
					return;
				}
				setBestPreviewParameters();
				try {
					mCamera.startPreview();
					cameraInitialized = true;
				} catch (Exception e) {
					Log.e(TAG, "Could not start preview", e);
					// recover. Release existing mCamera
					mCamera.release();
					mCamera = null;
					cameraInitialized = false;
				}
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				if (mCamera != null) {
					// Only the preview stops here; the camera itself is released in onPause.
					mCamera.stopPreview();
				}
			}
		};
		holder.addCallback(surfaceCallback);
	}
	//********************************************** END UI CALLER

	//********************************************** MEDIA RECORDER
	private boolean prepareVideoRecorder()
	{
		try {
			if (mCamera == null) {
				return false;
			}
			mMediaRecorder = new MediaRecorder();

			//	Step 1: Unlock and set camera
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);

			//	Step 2: Set sources
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			//	Step 3: Set limits and a CamcorderProfile
			mMediaRecorder.setMaxDuration(videoDuration);
			mMediaRecorder.setMaxFileSize(maxFileSize);
			// The profile is looked up for the current camera id, so front and back recordings may
			// get different 720p settings.
			mMediaRecorder.setProfile(CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_720P));
			mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
			{
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra)
				{
					//	Stop recording when max duration is reached
					CaptureMediaPagerFragment parentFragment = (CaptureMediaPagerFragment) getParentFragment();
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						parentFragment.stopVideoRecording();
						//	Alert user
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_duration_reached), Toast.LENGTH_SHORT).show();
					}
					//	Stop recording when max file size is reached
					else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
						parentFragment.stopVideoRecording();
						//	Alert user
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.max_filesize_reached), Toast.LENGTH_SHORT).show();
					}
				}
			});
			fileAbsolutePath = getVideoDirectory() + FileNameUtil.generateVideoFileName();
			int cameraOrientation = getCameraOrientation();
			// Back camera recordings always get hint 90. The front camera gets 270 only when the
			// computed display orientation is 90; e.g. front sensor 270 at ROTATION_0 gives
			// (270+0)%360=270, then (360-270)%360=90, so the hint is 270.
			int orientationHint = 90;
			if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
					&& getCameraOrientation() != 270
					&& cameraOrientation == 90)
			{
				orientationHint = 270;
			}
			mMediaRecorder.setOrientationHint(orientationHint);
			mMediaRecorder.setOutputFile(fileAbsolutePath);

			//	Step 5: Set the preview output
			mMediaRecorder.setPreviewDisplay(holder.getSurface());

			//	Step 6: Prepare configured MediaRecorder
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	/**
	 * Save video entity to local database.
	 */
	private void saveVideoToLocalDatabase()
	{
		MediaModel newVideo = new MediaModel();
		newVideo.setMediaTypeId(HTTPHelper.MEDIA_TYPE.VIDEO);								//	2 is videos
		newVideo.setUrlIsFilePath(true);
		newVideo.setAbsoluteLocalPath(fileAbsolutePath);
		newVideo.setMediaUrl(fileAbsolutePath);
		newVideo.setIsSyncing(true);
		newVideo.setIsNewMedia(true);
		// lastModified() returns 0 when the file does not exist.
		newVideo.setDateLocalFileCreated(new File(fileAbsolutePath).lastModified());
		if (CaptureMediaPagerFragment.repairOrderId != null) {
			newVideo.setRepairOrderId(CaptureMediaPagerFragment.repairOrderId);
		}
		newVideo.setId(-1);
		MediaDataContext.insertVideoMedia(getContext(), true, newVideo);
	}

	private String getVideoDirectory()
	{
		Activity activity = getActivity();
		// Needs an attached activity; getExternalFilesDir returns null when shared storage is
		// unavailable.
		File fileVideoDir = activity.getExternalFilesDir("VIDEO");
		if (!fileVideoDir.exists()) {
			fileVideoDir.mkdir();
		}
		return fileVideoDir.getAbsolutePath();
	}
	//*********************************************** MEDIA RECORDER

	/**
	 * Resize the surface view to match the preview size
	 *
	 * @param bestSize      preview size
	 * @param surfaceWidth  preview width
	 * @param surfaceHeight preview height
	 */
	private void setupCamera(Camera.Size bestSize, int surfaceWidth, int surfaceHeight)
	{
		FrameLayout.LayoutParams adjustLp = (FrameLayout.LayoutParams) surfaceVideoView.getLayoutParams();
		// Preview sizes are landscape while the view is portrait, so width/height scales the view
		// height. E.g. 1280x720 at surface width 1080 gives 1080*1.777...+0.5, which truncates to
		// 1920; a surface 2000 high gets topMargin (2000-1920)/2=40. The margin turns negative
		// when the preview is taller than the surface.
		double im_ratio = (double) bestSize.width / (double) bestSize.height;
		adjustLp.height = (int) ((double) surfaceWidth * im_ratio + 0.5);
		adjustLp.width = surfaceWidth;
		int y_off = (surfaceHeight - adjustLp.height) / 2;
		adjustLp.topMargin = y_off;
		adjustLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		surfaceVideoView.setLayoutParams(adjustLp);
		surfaceVideoView.requestLayout();
	}

	//	Function to display highlight indicator for surface view related to focus region
	private void showHighlightIndicator(int x, int y)
	{
		Activity activity = getActivity();
		if (activity != null) {
			if (lytFocusFrameVideo == null) {
				lytFocusFrameVideo = (RelativeLayout) activity.findViewById(R.id.lytFocusFrameVideo);
			}
			if (lytFocusFrameVideo != null) {
				lytFocusFrameVideo.removeAllViews();
				Rect rectangleDk = new Rect(0, 0, FOCUS_AREA_SIZE_DEFAULT, FOCUS_AREA_SIZE_DEFAULT);
				Rectangle view = new Rectangle(getActivity(), rectangleDk);
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The margins put the top-left corner so the 300 px box is centred on the tap; a
				// tap at (500,800) gives margins (350,650).
				relativeLayoutParams.setMargins(x - FOCUS_AREA_SIZE_DEFAULT / 2, y - FOCUS_AREA_SIZE_DEFAULT / 2, 0, 0);
				lytFocusFrameVideo.addView(view, relativeLayoutParams);
			}
		}
	}
	//	Function to clear highlight indicator for surface view related to focus region
	private void hideHighlightIndicator()
	{
		Activity activity = getActivity();
		if (activity != null) {
			if (lytFocusFrameVideo == null) {
				lytFocusFrameVideo = (RelativeLayout) activity.findViewById(R.id.lytFocusFrameVideo);
			}
			if (lytFocusFrameVideo != null) {
				lytFocusFrameVideo.removeAllViews();
				//	Reset highlight coordinates
				xCoordinateHighlightArea = 0;
				yCoordinateHighlightArea = 0;
			}
		}
	}
	//	Function to display highlight indicator for a limited time after user touches the screen
	private void showHighlightIndicatorForLimitedTime(int x, int y)
	{
		// A new tap cancels the running timer so the box jumps to the new point instead of
		// waiting.
		if (isShowingHighlightArea && mFocusHighlighterTimer != null) {
			hideHighlightIndicator();
			mFocusHighlighterTimer.cancel();
			isShowingHighlightArea = false;
		}
		xCoordinateHighlightArea = x;
		yCoordinateHighlightArea = y;
		// CountDownTimer calls onTick once at start, so the box shows at once and onFinish hides
		// it about 1.5 s later; later ticks return early.
		mFocusHighlighterTimer = new CountDownTimer(1500, 500)
		{
			public void onTick(long millisUntilFinished)
			{
				if (isShowingHighlightArea) {
					return;
				}
				isShowingHighlightArea = true;
				showHighlightIndicator(xCoordinateHighlightArea, yCoordinateHighlightArea);
			}
			public void onFinish()
			{
				hideHighlightIndicator();
				isShowingHighlightArea = false;
			}
		}.start();
	}

	//********************************************** AUTO FOCUS
	/**
	 * Adjust camera focus to tap region on screen.
	 * Falls back to plain auto focus on devices without metering area support.
	 *
	 * @param x coordinate x
	 * @param y coordinate y
	 */
	private void adjustCameraFocus(int x, int y)
	{
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		if (params.getMaxNumMeteringAreas() > 0) {
			Rect focusRect = CameraPreviewSizeUtil.getCameraArea(x, y, FOCUS_AREA_SIZE_DEFAULT, lytFocusFrameVideo.getWidth(), lytFocusFrameVideo.getHeight(),
					currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT, getCameraOrientation());
			// Without auto focus support the tap does nothing, and no autofocus is requested.
			if (!params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				return;
			}
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			List<Camera.Area> meteringAreas = new ArrayList<>();
			meteringAreas.add(new Camera.Area(focusRect, FOCUS_METERING_AREA_WEIGHT_DEFAULT));
			if (params.getMaxNumFocusAreas() > 0) {
				params.setFocusAreas(meteringAreas);
			}
			params.setMeteringAreas(meteringAreas);
			mCamera.setParameters(params);
			mCamera.autoFocus(new Camera.AutoFocusCallback()
			{
				@Override
				public void onAutoFocus(boolean success, Camera camera)
				{
					// Cancelling after the callback releases the focus lock so the lens can move
					// again.
					camera.cancelAutoFocus();
					Camera.Parameters params = camera.getParameters();
					if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						params.setFocusAreas(null);
						params.setMeteringAreas(null);
						camera.setParameters(params);
					}
				}
			});
		} else {
			// Auto focus only
			mCamera.autoFocus(new Camera.AutoFocusCallback()
			{
				@Override
				public void onAutoFocus(boolean success, Camera camera)
				{
				}
			});
		}
	}
	//********************************************** END AUTO FOCUS

	//********************************************** UTILITY METHODS

	/**
	 * This method use to set best preview parameters for all devices are supported or not,
	 * we check best preview size which is match whenever we call this function.
	 */
	private void setBestPreviewParameters()
	{
		//	Get camera parameters
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		Camera.Size optimalSize = CameraPreviewSizeUtil.getBestPreviewSize(supportedPreviewSizes, surfaceVideoView.getWidth(), surfaceVideoView.getHeight());
		//	Assign best parameters for the preview size and set to instance of camera
		parameters.setPreviewSize(optimalSize.width, optimalSize.height);
		mCamera.setParameters(parameters);
		//	Resize the surface view to match the preview size
		setupCamera(optimalSize, surfaceVideoView.getWidth(), surfaceVideoView.getHeight());
	}

	/**
	 * Get app-based current camera orientation.
	 * This function considers integrating with device orientation to produce accurate current orientation of camera
	 *
	 * @return int current camera orientation
	 */
	private int getCameraOrientation()
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(currentCameraId, info);
		// Any value other than the four Surface rotations leaves degrees at 0.
		int rotation = HomeActivity.rotation;
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int result = 0;
		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera: sensor 270 at ROTATION_90 gives (270+90)%360=0, and the mirror step
			// keeps 0.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			// Back camera: sensor 90 gives 90 at ROTATION_0 and 0 at ROTATION_90.
			result = (info.orientation - degrees + 360) % 360;
		}

		return result;
	}
	private void lockCamera()
	{
		if (mCamera != null) {
			// Does nothing when no camera is held.
			mCamera.lock();
		}
	}
	//********************************************** END UTILITY METHODS
}
