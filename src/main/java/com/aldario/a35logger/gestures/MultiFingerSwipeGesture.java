/*
 * Turns touch events into four-way swipe callbacks that need a fixed number of fingers to move
 * together. onTouch records each finger's down position the first time the required pointer count
 * is seen, then updates current positions and velocities from a VelocityTracker on later events.
 * When every finger exceeds the platform's minimum fling speed, onFling picks the axis, checks
 * distance and speed thresholds, chooses the direction and calls the matching handler method. The
 * pointer slots and the tracker persist across calls until ACTION_UP or ACTION_CANCEL.
 */
package com.aldario.a35logger.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;

public class MultiFingerSwipeGesture<T extends IGestureHandler> implements View.OnTouchListener {
    /**
     * This is the minimum travel in pixels for each finger along the swipe axis; a finger going
     * from y 100 to y 600 moves 500 and passes.
     */
    private static final int SWIPE_THRESHOLD = 400;
    /**
     * This is the minimum speed in pixels per second along the swipe axis, compared with each
     * finger's stored velocity.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /**
     * Passing 1000 to computeCurrentVelocity makes the tracker report velocities in pixels per
     * second.
     */
    private static final int PIXELS_PER_SECOND = 1000;
    public static final int DEFAULT_NUM_OF_FINGERS = 2;
    private final Context mContext;
    /**
     * There is one slot per required finger; a null slot means that finger's down position has not
     * been recorded yet in the current gesture.
     */
    private final Pointer[] mPointers;
    private final int mRequiredNumOfPointersForSwipe;
    private VelocityTracker mVelocityTracker = null;
    private final float mMinimumFlingVelocity;
    private final T mGestureLauncher;

    public MultiFingerSwipeGesture(Context context, T gestureLauncher) {
        this(context, gestureLauncher, DEFAULT_NUM_OF_FINGERS);
    }
    public MultiFingerSwipeGesture(Context context, T gestureLauncher, int numberOfFingersRequiredForSwipe) {
        mContext = context;
        mGestureLauncher = gestureLauncher;
        // The minimum fling speed is scaled to the screen density, and didFling uses it, not
        // SWIPE_VELOCITY_THRESHOLD.
        mMinimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mRequiredNumOfPointersForSwipe = numberOfFingersRequiredForSwipe;
        // The array length equals the finger count, so the loops below read event pointers 0 up to
        // count minus one; a negative count throws NegativeArraySizeException here.
        mPointers = new Pointer[numberOfFingersRequiredForSwipe];
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        // A fresh tracker is obtained at the start of each gesture, and the tracking below relies
        // on it existing.
        if (action == MotionEvent.ACTION_DOWN) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        boolean isFling = false;

        // Events with more or fewer fingers skip tracking, so with a count of two a three-finger
        // touch never counts as a swipe.
        if (event.getPointerCount() == mRequiredNumOfPointersForSwipe) {

            mVelocityTracker.addMovement(event);
            // Velocities are computed after adding the event, so the reads below include its
            // movement.
            mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND);
            for (int i = 0; i < mRequiredNumOfPointersForSwipe; i++) {
                // An empty slot gets the finger's id and down position only; its velocity and
                // current position are filled in on later events.
                if (mPointers[i] == null) {
                    mPointers[i] = new Pointer();
                    int pointerIndex = i;
                    mPointers[i].id = MotionEventCompat.getPointerId(event, pointerIndex);
                    // Each slot stores the coordinates of the pointer at its own index.
                    mPointers[i].downX = event.getX(pointerIndex);
                    mPointers[i].downY = event.getY(pointerIndex);
                } else {
                    // Velocities are read by pointer id, not by index, because indices can shift
                    // as fingers go down or up.
                    mPointers[i].xVelocity = VelocityTrackerCompat.getXVelocity(mVelocityTracker, mPointers[i].id);
                    mPointers[i].yVelocity = VelocityTrackerCompat.getYVelocity(mVelocityTracker, mPointers[i].id);
                    int pointerIndex = event.findPointerIndex(mPointers[i].id);
                    // A finger that was lifted has no index; its slot keeps its last position.
                    if (pointerIndex < 0) {
                        continue;
                    }
                    mPointers[i].currentX = event.getX(pointerIndex);
                    mPointers[i].currentY = event.getY(pointerIndex);
                }
            }
            // The loop breaks at the first finger below the fling minimum, so isFling stays true
            // only if every finger flung.
            for (int i = 0; i < mRequiredNumOfPointersForSwipe; i++) {
                isFling = didFling(i);
                if (isFling) {
                    if (i == mRequiredNumOfPointersForSwipe - 1) {
                        isFling = true;
                    }
                } else {
                    break;
                }
            }

            if (isFling) {
                onFling();
            }
        }
        // Resetting only on ACTION_UP or ACTION_CANCEL keeps the down positions for the whole gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < mPointers.length; i++) {
                mPointers[i] = null;
            }
            try {
                mVelocityTracker.recycle();
            } catch (IllegalStateException ex) {
                // A failed recycle is ignored
            }
        }

        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * The axis is chosen first, then the thresholds on that axis, then the direction; if the
     * thresholds fail, nothing is reported. For example, two fingers that each moved dx 50 and dy
     * 500 at 800 px/s downward take the vertical branch and call onSwipeTopToBottom.
     */
    private void onFling() {
        if (flungVertically()) {
            if (surpassedSwipeThresholds(true)) {
                if (flungInPositiveDirection(true)) {
                    onSwipeTopToBottom();
                } else {
                    onSwipeBottomToTop();
                }
            }
        } else {
            if (surpassedSwipeThresholds(false)) {
                if (flungInPositiveDirection(false)) {
                    onSwipeLeftToRight();
                } else {
                    onSwipeRightToLeft();
                }
            }
        }
    }

    private boolean didFling(int index) {
        // Either the X or the Y speed must exceed the system minimum, so a straight fling counts.
        return Math.abs(mVelocityTracker.getXVelocity(mPointers[index].id)) > mMinimumFlingVelocity
                || Math.abs(mVelocityTracker.getYVelocity(mPointers[index].id)) > mMinimumFlingVelocity;
    }

    /**
     * Positive means y or x grew, that is, downward or rightward on screen; a single finger going
     * the other way makes this false, so mixed directions reach the negative-direction callback.
     */
    private boolean flungInPositiveDirection(boolean verticalFling) {
        for (Pointer mPointer : mPointers) {
            boolean flungInPositiveDirection = verticalFling ? mPointer.currentY - mPointer.downY > 0 : mPointer.currentX - mPointer.downX > 0;
            if (!flungInPositiveDirection) {
                return false;
            }
        }
        return true;
    }

    /**
     * The swipe is vertical only if every finger moved farther in y than in x; a tie or any mostly
     * horizontal finger sends it to the horizontal branch.
     */
    private boolean flungVertically() {
        for (Pointer mPointer : mPointers) {
            float distanceX = mPointer.currentX - mPointer.downX;
            float distanceY = mPointer.currentY - mPointer.downY;
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every finger must pass both the distance and the stored-velocity threshold on the chosen
     * axis, and the other axis is not checked.
     */
    private boolean surpassedSwipeThresholds(boolean isVerticalSwipe) {
        for (Pointer mPointer : mPointers) {
            float diffY;
            float diffX = Math.abs(mPointer.currentX - mPointer.downX);
            float diffXvelocity = Math.abs(mPointer.xVelocity);
            float diffYvelocity = Math.abs(mPointer.yVelocity);
            if (isVerticalSwipe) {
                diffY = Math.abs(mPointer.currentY - mPointer.downY);
                if (!(diffY > SWIPE_THRESHOLD && diffYvelocity > SWIPE_VELOCITY_THRESHOLD)) {
                    return false;
                }
            } else {
                if (!(diffX > SWIPE_THRESHOLD && diffXvelocity > SWIPE_VELOCITY_THRESHOLD)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The id ties a finger to tracker and event lookups; the down fields are set once per gesture,
     * and the current and velocity fields are updated on later events.
     */
    private static class Pointer {

        public int id;
        public float downX;
        public float downY;
        public float xVelocity;
        public float yVelocity;
        public float currentX;
        public float currentY;
    }

    /**
     * These protected hooks forward to the handler with the Context from construction, and a
     * subclass can override them to change what a swipe does.
     */
    protected void onSwipeBottomToTop() {
        mGestureLauncher.onSwipeBottomToTop(mContext);
    }

    protected void onSwipeTopToBottom() {
        mGestureLauncher.onSwipeTopToBottom(mContext);
    }

    protected void onSwipeLeftToRight() {
        mGestureLauncher.onSwipeLeftToRight(mContext);
    }

    protected void onSwipeRightToLeft() {
        mGestureLauncher.onSwipeRightToLeft(mContext);
    }
}
