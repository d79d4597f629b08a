package com.elvimex.mpi.elvimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.activities.CaptureMediaActivity;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.apis.utils.HTTPHelper;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.interfaces.IBaseActivityCallback;
import com.elvimex.mpi.elvimex.interfaces.ICaptureMediaListener;
import com.elvimex.mpi.elvimex.models.MediaModel;
import com.elvimex.mpi.elvimex.utils.CameraPreviewSizeUtil;
import com.elvimex.mpi.elvimex.utils.FileNameUtil;
import com.elvimex.mpi.elvimex.views.Rectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CaptureImageFragment extends Fragment {

    public static final String TAG = "ap_" + CaptureImageFragment.class.getSimpleName();


    /**
     * DEFAULT SIZE OF THE FOCUS RECTANGLE USED TO DEFINE THE TAP TO FOCUS AREA
     */
    private static final int FOCUS_AREA_SIZE_DEFAULT = 300;

    /**
     * DEFAULT WEIGHT RANK OF THE FOCUS RECTANGLE USED TO DEFINE THE TAP TO FOCUS AREA
     */
    private static final int FOCUS_METERING_AREA_WEIGHT_DEFAULT = 1000;


    /**
     * VARIABLE USED TO KEEP TRACK OF THE CAMERA'S FLASH STATUS
     */
    public static boolean isFlashOn = false;


    /**
     * PARENT CONTEXT CALLBACK LISTENER USED TO INTERACT WITH PARENT ACTIVITY OR FRAGMENT
     */
    private IBaseActivityCallback mBaseActivityCallback;

    /**
     * CALLBACK USED TO INTERACT WITH UI ELEMENTS IN THE PARENT ACTIVITY
     */
    private ICaptureMediaListener mICaptureMediaListener;


    /**
     * VIEWS AND VIEW RELATED VARIABLES
     */
    private RelativeLayout lytFocusFrame;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private SurfaceHolder.Callback surfaceCallback;


    /**
     * VARIABLES USED TO CONCURRENTLY MANAGE THE TAP TO FOCUS EFFECT
     */
    private CountDownTimer mFocusHighlighterTimer;
    private boolean isShowingHighlightArea = false;
    private int xCoordinateHighlightArea = 0;
    private int yCoordinateHighlightArea = 0;


    /**
     * VARIABLE TO CONCURRENTLY MANAGE TAKING PICTURES
     */
    private boolean isSafeToTakePicture = true;


    /**
     * VARIABLE TO OVERRIDE ALL TOUCH EVENTS OVER THE SURFACE VIEW, ENGAGED WHEN TAKING PICTURES OR NEW PICTURES ARE
     * BEING SAVED
     */
    private boolean overrideCameraViewTouches = false;


    private Camera mCamera;
    /**
     * This value is passed to Camera.open as a camera id and also compared with the CameraInfo
     * facing constants. That relies on id 0 being the back camera and id 1 the front.
     */
    public int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera.Parameters parameters;
    private boolean cameraInitialized = false;



    /* --------------------------------------------------------------------------------------------------------------*/
    /* --------------------------------------------- LIFECYCLE CALLBACKS --------------------------------------------*/
    /* --------------------------------------------------------------------------------------------------------------*/

    /**
     * THIS CALLBACK FIRES BEFORE THE FRAGMENT INTERFACE ELEMENTS ARE SHOWN IN THE UI
     * FRAGMENT INTERFACE ELEMENTS THAT ARE TIED TO ACTIVITIES WILL BE NULL AT THIS POINT
     * FRAGMENTS HOLD A REFERENCE TO THEIR PARENT ACTIVITY VIA getActivity();
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {
            // If the parent does not implement IBaseActivityCallback, the error is logged and the
            // field stays null instead of crashing the attach.
            mBaseActivityCallback = (IBaseActivityCallback) context;
        }
        catch (Exception e) {
            A35Log.e(TAG, "Parent Context does not implement IBaseActivityCallback");
        }

    }


    /**
     * THIS CALLBACK FIRES WHEN THE FRAGMENT IS FIRST CREATED
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        A35Log.d(TAG, "onCreate");

    }


    /**
     * THIS CALLBACK FIRES AFTER THE VIEWS AND FRAGMENT INTERFACE ELEMENTS ARE SHOWN IN THE UI
     * FRAGMENT INTERFACE ELEMENTS THAT ARE TIED TO ACTIVITIES CAN BE SAFELY ACCESSED AT THIS POINT
     * FRAGMENTS HOLD A REFERENCE TO THEIR PARENT ACTIVITY VIA getActivity();
     */
    @Override
    public void onResume() {

        super.onResume();
        syncUI();

    }


    /**
     * THIS CALLBACK FIRES AS SOON AS THE APP NO LONGER HAS FOCUS, EITHER BECAUSE THE USER CHOOSES TO SWITCH TO A
     * DIFFERENT APP, LOCK THE DEVICE, BACKGROUND THE APP, OR ANY OTHER INCIDENT THAT CAUSES THE APP TO BE NO LONGER
     * ACTIVE.
     */
    @Override
    public void onPause() {

        super.onPause();

        // The camera is released on every pause so the device is free while the app is inactive.
        // The surface size is then reset for the next resume.
        releaseCamera();
        resetLayout();

    }


    /**
     * THIS CALLBACK GETS CALLED THE FIRST TIME THE FRAGMENT NEEDS TO RENDER ITS USER INTERFACE
     * THIS IS WHERE INFLATING THE FRAGMENT'S LAYOUT RESOURCE FILE OCCURS
     * THE FRAGMENT'S LAYOUT RESOURCE FILE CAN BE INFLATED HERE VIA THE LayoutInflater OBJECT PASSED INTO THIS METHOD
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture_image, container, false);
    }


    /* --------------------------------------------------------------------------------------------------------------*/
    /* ------------------------------------------------ CALLBACK GETTERS --------------------------------------------*/
    /* --------------------------------------------------------------------------------------------------------------*/

    /**
     * RETURNS THE ICaptureMediaListener CALLBACK LISTENER OF THE PARENT ACTIVITY
     */
    private ICaptureMediaListener getICaptureMediaListener(Activity activity) {

        // The cast is done on first use and cached. Later calls ignore the activity argument, and
        // a parent that does not implement ICaptureMediaListener throws ClassCastException here.
        if (mICaptureMediaListener == null) {
            mICaptureMediaListener = (ICaptureMediaListener) activity;
        }

        return mICaptureMediaListener;

    }


    /* --------------------------------------------------------------------------------------------------------------*/
    /* --------------------------------------------- SETTERS & GETTERS ----------------------------------------------*/
    /* --------------------------------------------------------------------------------------------------------------*/

    public void setIsSafeToTakePicture(boolean isSafeToTakePic) {
        this.isSafeToTakePicture = isSafeToTakePic;
    }

    public boolean getIsSafeToTakePicture() {
        return this.isSafeToTakePicture;
    }


    /* --------------------------------------------------------------------------------------------------------------*/
    /* --------------------------------------------- DATA POPULATION & UI UPDATING ----------------------------------*/
    /* --------------------------------------------------------------------------------------------------------------*/


    /**
     * EVENT LISTENER FOR THE lytFocusFrame VIEW
     */
    private void lytFocusFrame_onTouch() {

        if (lytFocusFrame == null) {
            A35Log.e(TAG, "lytFocusFrame = null");
            return;
        }

        // Create a GestureDetector instance
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                A35Log.v(TAG, "onDoubleTap()");

                // Double-tap detected; switch the camera
                switchCamera();

                // Consume the event, so no further processing is done
                return true;
            }
        });


        lytFocusFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // While a capture is in progress, every touch is swallowed so it can neither
                // refocus nor switch the camera.
                if (overrideCameraViewTouches) {
                    return true;
                }

                // Check if the gesture detector has handled the double-tap
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                // The detector sees every event first. The first tap's ACTION_DOWN is not consumed
                // by it, so that tap still focuses. The second tap of a double tap switches the
                // camera instead.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // GET THE X, Y COORDINATES
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();

                    showHighlightIndicatorForLimitedTime(touchX, touchY);
                    adjustCameraFocus(touchX, touchY);

                    // A TOUCH EVENT WAS PERFORMED. CONSUME THE EVENT SO NO FURTHER PROCESSING IS DONE
                    return true;
                }

                // No relevant event occurred. Allow the event to pass to other listeners.
                return false;
            }

        });


    }


    /* --------------------------------------------------------------------------------------------------------------*/
    /* --------------------------------------------- CAMERA FUNCTIONALITY -------------------------------------------*/
    /* --------------------------------------------------------------------------------------------------------------*/


    /**
     * SWITCHES THE CURRENT CAMERA FROM BACK TO FRONT OR FRONT TO BACK
     */
    public void switchCamera() {
        A35Log.v(TAG, "switchCamera()");

        Activity activity = getActivity();

        // DON'T BE ALLOWED TO TOGGLE IF THE CAPTURE MEDIA FRAGMENT CONTAINING THIS FRAGMENT ISN'T CURRENTLY VISIBLE
        if (!getUserVisibleHint() || activity == null) {
            return;
        }


        // RELEASE CURRENT CAMERA
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }

        // UPDATE THE FLASH LAYOUT ACCORDING TO THE CURRENT FLASH STATE
        if (isFlashOn) {
            getICaptureMediaListener(activity).onLayoutUpdateForFlashStateRequested(true);
        }
        else {
            getICaptureMediaListener(activity).onLayoutUpdateForFlashStateRequested(false);
        }


        // SWITCH THE CAMERA
        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Any id other than the back camera's switches back to the back camera.
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            getICaptureMediaListener(activity).onLayoutUpdateForCameraStateRequested(false);
        }
        else {
            getICaptureMediaListener(activity).onLayoutUpdateForCameraStateRequested(true);
            currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }



        // The old camera was released above before this one is opened, so two cameras are never
        // held at once. The display orientation is set before the preview starts.
        mCamera = Camera.open(currentCameraId);
        mCamera.setDisplayOrientation(getCameraOrientation());

        try {
            setBestPreviewParameters();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        }
        catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * SWITCHES THE CAMERA'S FLASH STATE
     */
    public void toggleCameraFlash(boolean isEnabled) {


        Activity activity = getActivity();

        // ONLY TOGGLE WHILE VISIBLE, ATTACHED AND USING THE BACK CAMERA
        if (!getUserVisibleHint() || currentCameraId != Camera.CameraInfo.CAMERA_FACING_BACK || activity == null) {
            return;
        }


        if (isEnabled) {

            if (mCamera == null) {
                return;
            }
            parameters = mCamera.getParameters();
            parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);

        }
        else {

            // The off branch only runs after the on branch has filled parameters at least once.
            // Until then, a request to turn the flash off does nothing.
            if (mCamera == null || parameters == null) {
                return;
            }
            parameters = mCamera.getParameters();
            parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);

        }

    }


    public void startPreview() {

        mCamera = Camera.open(currentCameraId);
        mCamera.setDisplayOrientation(getCameraOrientation());

        if (surfaceView != null) {

            try {
                setBestPreviewParameters();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    public void releaseCamera() {

        Activity activity = getActivity();

        // If there is a current camera, release it
        if (mCamera != null && activity != null) {

            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;

        }

    }


    /**
     * TAKES A PICTURE WITH THE CAMERA
     */
    public void takePicture() {

        if (!getUserVisibleHint()) {
            return;
        }


        if (mCamera == null) {
            return;
        }


        overrideCameraViewTouches = true;
        getICaptureMediaListener(getActivity()).onHideCaptureMediaPaneRequested();

        if (isFlashOn) {
            // Flash is done by switching to torch mode before capture, not through the camera's
            // own flash on shutter.
            toggleCameraFlash(true);
        }


        mCamera.takePicture(new Camera.ShutterCallback() {
            public void onShutter() {
            }
        }, null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {

                // The torch turned on before the shot is switched off once the image data arrives.
                toggleCameraFlash(false);

                // Taking a picture stops the preview, so it must be restarted here or the screen
                // stays frozen on the shot.
                camera.startPreview();

                // SAVE THE CAPTURED IMAGE DATA IN THE BACKGROUND
                new ImageSaverAsyncTask(getContext()).execute(data);

                // Each pending save bumps this counter. ImageSaverAsyncTask.onPostExecute lowers
                // it again and hides the saving item only when it reaches 0.
                CaptureMediaActivity.numCapturedItemsSavingInProgress++;
                // UPDATE THE MENU ITEM
                getICaptureMediaListener(getActivity()).onShowSavingMenuItem();
                overrideCameraViewTouches = false;
                getICaptureMediaListener(getActivity()).onShowCaptureMediaPaneRequested();

                // The next capture is allowed again as soon as this one's data has been handed to
                // the background save, not when the file is written.
                setIsSafeToTakePicture(true);

            }
        });


    }


    /* --------------------------------------------------------------------------------------------------------------*/
    /* --------------------------------------------- HELPER METHODS -------------------------------------------------*/
    /* --------------------------------------------------------------------------------------------------------------*/


    private void syncUI() {

        Activity activity = getActivity();

        if (activity == null) {
            Log.e(TAG, "getActivity = null");
            return;
        }

        // The views are looked up through the activity, so they must be in its hierarchy once this
        // fragment is attached.
        surfaceView = activity.findViewById(R.id.surfaceView);
        lytFocusFrame = activity.findViewById(R.id.lytFocusFrame);


        lytFocusFrame_onTouch();


        holder = surfaceView.getHolder();
        // This setting is ignored on API 11 and later, where the surface sets its own type.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (surfaceCallback != null) {
            holder.removeCallback(surfaceCallback);
        }
        surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                try {

                    // The preview display is attached only while a camera is open and this page is
                    // visible.
                    if (mCamera != null && getUserVisibleHint()) {
                        mCamera.setPreviewDisplay(holder);
                    }

                }
                catch (IOException e) {
                    Log.e(TAG, "Error setting up preview display", e);
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                if (mCamera != null && getUserVisibleHint()) {

                    // The preview is started from this callback only once. Later size changes
                    // return early, and the flag is cleared only when the start below fails.
                    if (cameraInitialized) {
                        return;
                    }

                    setBestPreviewParameters();

                    try {

                        mCamera.startPreview();
                        cameraInitialized = true;

                    }
                    catch (Exception e) {
                        Log.e(TAG, "Could not start preview", e);

                        // On failure the camera is released and nulled, so a later call has to
                        // open it again.
                        mCamera.release();
                        mCamera = null;
                        cameraInitialized = false;
                    }

                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                // Only the preview stops here. The camera itself is released in onPause.
                if (mCamera != null) {
                    mCamera.stopPreview();
                }

            }
        };
        holder.addCallback(surfaceCallback);


    }


    private void setupCamera(Camera.Size size, int deviceWidth, int deviceHeight) {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        // Camera preview sizes are landscape, so width / height is above 1 and stretches the full
        // surface width to a taller portrait height. The + 0.5 rounds instead of truncating.
        // Example: width 1080 with a 1920x1080 preview gives 1080 * 1.777... + 0.5 = 1920.
        lp.height = (int) ((deviceWidth * ((double) size.width / size.height)) + 0.5);
        lp.width = deviceWidth;


        // Centres the resized surface vertically. Example: height 2000 with lp.height 1920 gives a
        // margin of 40. The margin is negative when the preview is taller than the screen.
        lp.topMargin = (deviceHeight - lp.height) / 2;
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        surfaceView.setLayoutParams(lp);
        surfaceView.requestLayout();

    }


    /**
     * setBestPreviewParameters measures surfaceView's current size. Restoring MATCH_PARENT lets
     * the next preview be sized from the full area rather than from the previous resize.
     * surfaceView must already have been set by syncUI.
     */
    private void resetLayout() {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;

        surfaceView.setLayoutParams(lp);
        surfaceView.requestLayout();

    }


    /**
     * SHOWS THE HIGHLIGHT INDICATOR
     */
    private void showHighlightIndicator(int xCoordinate, int yCoordinate) {

        Activity activity = getActivity();

        // The frame view is looked up again if it was not found earlier. Nothing is drawn while
        // the fragment is detached.
        if (activity == null || lytFocusFrame == null) {

            if (activity == null) {
                return;
            }

            lytFocusFrame = activity.findViewById(R.id.lytFocusFrame);

            if (lytFocusFrame == null) {
                return;
            }

        }


        lytFocusFrame.removeAllViews();

        Rect rect = new Rect(0, 0, FOCUS_AREA_SIZE_DEFAULT, FOCUS_AREA_SIZE_DEFAULT);
        Rectangle rectangle = new Rectangle(getActivity(), rect);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Subtracting 150, half of FOCUS_AREA_SIZE_DEFAULT, centres the 300 px frame on the tap.
        // Example: a tap at (500, 800) places its top-left corner at (350, 650).
        layoutParams.setMargins(xCoordinate - 150, yCoordinate - 150, 0, 0);

        lytFocusFrame.addView(rectangle, layoutParams);

    }


    /**
     * HIDES THE HIGHLIGHT INDICATOR AND RESETS ITS COORDINATES
     */
    private void hideHighlightIndicator() {

        Activity activity = getActivity();

        if (activity == null || lytFocusFrame == null) {

            if (activity == null) {
                return;
            }

            lytFocusFrame = activity.findViewById(R.id.lytFocusFrame);

            if (lytFocusFrame == null) {
                return;
            }

        }


        lytFocusFrame.removeAllViews();
        xCoordinateHighlightArea = 0;
        yCoordinateHighlightArea = 0;

    }


    /**
     * SHOW THE HIGHLIGHT INDICATOR IN THE SPECIFIED REGION BUT FOR A LIMITED TIME
     */
    private void showHighlightIndicatorForLimitedTime(final int xCoordinateHighlightArea, final int yCoordinateHighlightArea) {

        // IF THE HIGHLIGHT INDICATOR IS ALREADY SHOWING, SET IT AS NOT SHOWING AND STOP THE CURRENT TIMER
        if (isShowingHighlightArea && mFocusHighlighterTimer != null) {
            // A new tap cancels a running timer and clears the old frame, so only one frame is
            // ever shown.
            hideHighlightIndicator();
            mFocusHighlighterTimer.cancel();
            isShowingHighlightArea = false;
        }


        // The parameters shadow the fields, so this. is required; the timer reads the fields when
        // it fires.
        this.xCoordinateHighlightArea = xCoordinateHighlightArea;
        this.yCoordinateHighlightArea = yCoordinateHighlightArea;

        // A CountDownTimer calls onTick once immediately on start, so the frame appears at once.
        // onFinish hides it after 1500 ms. The ticks after the first do nothing because of the
        // flag.
        mFocusHighlighterTimer = new CountDownTimer(1500, 500) {

            // EVENT INVOKED ON EVERY INTERVAL
            public void onTick(long millisUntilFinished) {

                if (!isShowingHighlightArea) {
                    isShowingHighlightArea = true;
                    showHighlightIndicator(CaptureImageFragment.this.xCoordinateHighlightArea, CaptureImageFragment.this.yCoordinateHighlightArea);
                }

            }


            // EVENT INVOKED WHEN TIMER FINISHES
            public void onFinish() {
                hideHighlightIndicator();
                isShowingHighlightArea = false;
            }

        }.start();

    }


    /**
     * ADJUSTS THE FRAME AND FOCUS OF THE CAMERA ACCORDING TO THE TOUCH EVENT COORDINATES
     */
    private void adjustCameraFocus(int xCoordinate, int yCoordinate) {

        if (mCamera != null) {


            Camera.Parameters parameters = mCamera.getParameters();

            // CHECK IF THE CAMERA SUPPORTS METERING AREAS BEFORE ATTEMPTING TO ACCESS
            if (parameters.getMaxNumMeteringAreas() > 0) {


                // A 300 px square centred on the tap, mapped to the camera's area coordinates.
                Rect focusArea = CameraPreviewSizeUtil.getCameraArea(xCoordinate, yCoordinate, FOCUS_AREA_SIZE_DEFAULT, lytFocusFrame.getWidth(),
                        lytFocusFrame.getHeight(), currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT, getCameraOrientation());


                // GET THE SUPPORTED FOCUS MODES
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();

                // CHECK AUTO FOCUS
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusArea, FOCUS_METERING_AREA_WEIGHT_DEFAULT));
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        parameters.setFocusAreas(focusAreas);
                    }
                    parameters.setMeteringAreas(focusAreas);

                    mCamera.setParameters(parameters);
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {

                            // Cancel the autofocus before reverting to continuous picture focus mode
                            camera.cancelAutoFocus();

                            // Reset focus mode and clear focus areas
                            Camera.Parameters params = camera.getParameters();

                            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                                // Set the parameter for the continuous picture focus mode
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                params.setFocusAreas(null);
                                params.setMeteringAreas(null);
                                camera.setParameters(params);

                            }

                        }

                    });

                }


            }
            else {


                // Without metering-area support, autofocus is still triggered at the camera's
                // default area and its result is ignored.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                    }

                });

            }

        }


    }


    /**
     * APPLIES THE BEST PREVIEW SIZE FOR THE SURFACE
     */
    private void setBestPreviewParameters() {

        // GET THE CAMERA PARAMETERS
        Camera.Parameters cameraParameters = mCamera.getParameters();

        // GET THE BEST PREVIEW SIZE FOR THE SURFACE DIMENSIONS
        Camera.Size optimalPreviewSize = CameraPreviewSizeUtil.getBestPreviewSize(cameraParameters.getSupportedPreviewSizes(), surfaceView.getWidth(), surfaceView.getHeight());


        // SET THE PREVIEW SIZE
        cameraParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        // The preview size must be applied to the camera before the surface is resized to match
        // it.
        mCamera.setParameters(cameraParameters);


        // ADJUST THE SURFACE SIZE AND LAYOUT PARAMETERS BASED ON THE CAMERA PREVIEW SIZE
        setupCamera(optimalPreviewSize, surfaceView.getWidth(), surfaceView.getHeight());

    }


    private class ImageSaverAsyncTask extends AsyncTask<byte[], Void, File> {

        private Context context;
        private int savedCameraId;
        private int savedCameraOrientation;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected File doInBackground(byte[]... imageData) {

            byte[] rawImageData = imageData[0];
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(rawImageData, 0, rawImageData.length);

            String fileName = FileNameUtil.generateImageFileName();

            Matrix matrix = new Matrix();
            int cameraFacingDegrees = savedCameraOrientation;


            // Runs on a background thread and uses the camera id and display rotation taken when
            // the task was created. Front: a 270 display orientation is saved rotated by 90 and a 90
            // orientation by 270. A front image at 0 or 180 is left unrotated.
            if (savedCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                if (cameraFacingDegrees == 270) {
                    matrix.postRotate(90);
                }
                else if (cameraFacingDegrees == 90) {
                    matrix.postRotate(270);
                }

            }
            else {
                // The back camera's image is rotated by the same angle used for the preview
                // display.
                matrix.postRotate(cameraFacingDegrees);
            }


            Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, false);
            File filesDir = context.getExternalFilesDir("IMAGE");  // Get the app's external files directory

            if (!filesDir.exists()) {
                filesDir.mkdir();
            }

            File resultFile = new File(filesDir, fileName);

            FileOutputStream fos = null;

            try {

                fos = new FileOutputStream(resultFile);
                // JPEG at quality 80. A failed write is printed and the file is neither recorded
                // nor counted below.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
                fos = null;

            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            finally {
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (IOException ignored) {
                    }
                }
            }

            // The thumbnail URL and the database row are only produced while media is being added
            // to a repair order. Otherwise the file is just written to disk.
            if (CaptureMediaPagerFragment.isAddingNewMediaToRepairOrder) {
                CaptureMediaActivity.newAlbumDefaultThumbnailUrl = resultFile.getAbsolutePath();
                saveImageToLocalDatabase(resultFile);
            }

            CaptureMediaActivity.numCapturedItems++;

            return resultFile;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(File resultFile) {

            CaptureMediaActivity.numCapturedItemsSavingInProgress--;

            // Only the last of several overlapping saves hides the saving menu item.
            if (CaptureMediaActivity.numCapturedItemsSavingInProgress == 0) {
                // UPDATE THE MENU ITEM
                getICaptureMediaListener(getActivity()).onHideSavingMenuItem();
            }



            // UPDATE THE THUMBNAIL DISPLAY WITH THE NEWLY CREATED FILE
            if (resultFile != null) {
                getICaptureMediaListener(getActivity()).onLatestMediaThumbnailGenerated(resultFile);
            }


        }


        public ImageSaverAsyncTask(Context context) {
            this.context = context;
            this.savedCameraId = currentCameraId;
            this.savedCameraOrientation = getCameraOrientation();
        }


    }


    /**
     * SAVES THE NEWLY CREATED IMAGE TO THE LOCAL DATABASE
     */
    private void saveImageToLocalDatabase(File createdFile) {


        MediaModel media = new MediaModel();
        media.setMediaTypeId(HTTPHelper.MEDIA_TYPE.IMAGE);

        media.setUrlIsFilePath(true);
        media.setAbsoluteLocalPath(createdFile.getAbsolutePath());
        media.setMediaUrl(createdFile.getAbsolutePath());

        media.setIsSyncing(true);

        media.setIsNewMedia(true);
        media.setDateLocalFileCreated(createdFile.lastModified());

        // The repair order id is left unset when none is selected.
        if (CaptureMediaPagerFragment.repairOrderId != null) {
            media.setRepairOrderId(CaptureMediaPagerFragment.repairOrderId);
        }

        // NEW LOCAL MEDIA GETS A NEGATIVE ID
        media.setId(-1);


        // CREATE A NEW MEDIA DATABASE ENTRY
        MediaDataContext.insertImageMedia(getContext(), true, media);

    }


    private int getCameraOrientation() {

        // Read from HomeActivity rather than from this fragment's display. Any value other than
        // the four Surface.ROTATION_* constants leaves degrees at 0.
        int rotation = HomeActivity.rotation;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, cameraInfo);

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

        int orientation;

        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's image is mirrored, so its sensor angle and the display rotation
            // are added and the sum is inverted. Example: sensor 270, ROTATION_0 gives (270 + 0) %
            // 360 = 270, then (360 - 270) % 360 = 90.
            orientation = (cameraInfo.orientation + degrees) % 360;
            orientation = (360 - orientation) % 360;
        }
        else { // Back-facing camera
            // Back camera: the display rotation is subtracted from the sensor angle, and the +360
            // keeps the result from going negative. Example: sensor 90 at ROTATION_270 gives (90 -
            // 270 + 360) % 360 = 180.
            orientation = (cameraInfo.orientation - degrees + 360) % 360;
        }


        return orientation;
    }


    /**
     * FINDS THE PREVIEW SIZE CLOSEST TO THE TARGET HEIGHT, PREFERRING SIZES WITHIN THE ASPECT RATIO TOLERANCE
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) h / w;

        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDifference = Double.MAX_VALUE;


        // TRY TO FIND AN OPTIMAL PREVIEW MATCHING ASPECT RATIO AND SCREEN SIZE
        for (Camera.Size size : sizes) {

            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }


            // FIND THE PREVIEW SIZE THAT MATCHES THE SCREEN SIZE AS CLOSELY AS POSSIBLE
            if (Math.abs(size.height - h) < minDifference) {
                optimalSize = size;
                minDifference = Math.abs(size.height - h);
            }

        }


        // CANNOT FIND THE PREFERRED PREVIEW SIZE. RE-RUN, LOOKING FOR THE NEXT BEST SIZE
        if (optimalSize == null) {

            minDifference = Double.MAX_VALUE;

            for (Camera.Size size : sizes) {

                if (Math.abs(size.height - h) < minDifference) {
                    optimalSize = size;
                    minDifference = Math.abs(size.height - h);
                }

            }

        }


        return optimalSize;

    }


}
