/*
 * Callbacks for the four swipe directions, each given a Context to act with.
 */
package com.aldario.a35logger.gestures;

import android.content.Context;

public interface IGestureHandler {
    void onSwipeBottomToTop(Context context);
    void onSwipeTopToBottom(Context context);
    void onSwipeLeftToRight(Context context);
    void onSwipeRightToLeft(Context context);
}
