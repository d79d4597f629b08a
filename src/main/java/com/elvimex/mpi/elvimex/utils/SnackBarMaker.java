/*
 * Static overloads that show a Material Snackbar with optional action text, action color, listener
 * and custom display time, using -1 to mean "not given" for the color and the delay. The shorter
 * overloads forward to the six-argument one, except the four-argument action overload, which
 * builds its own long snackbar. Listeners get onClick when the action is tapped and onDismiss only
 * when the snackbar times out on its own.
 */
package com.elvimex.mpi.elvimex.utils;

import android.os.Handler;
import android.view.View;

import com.elvimex.mpi.elvimex.interfaces.ISnackBarMakerListener;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarMaker {
    public static void show(View view, String message) {
        show(view, message, null, -1, -1, null);
    }

    public static void show(View view, final String message, final int dismissDelayMillis) {
        show(view, message, null, -1, dismissDelayMillis, null);
    }

    /**
     * The listener is checked for null when each event fires, so this overload accepts a null
     * listener.
     */
    public static void show(View view, final String message, final String actionText, final ISnackBarMakerListener listener) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        }).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // A swipe, an action tap, a manual dismiss or replacement by another snackbar
                // arrives with a different event code and is not reported.
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    // Notify the listener when the snackbar times out
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
                super.onDismissed(transientBottomBar, event);
            }
        }).show();
    }

    public static void show(View view, String message, String actionText, int actionColor, ISnackBarMakerListener listener) {
        show(view, message, actionText, actionColor, -1, listener);
    }

    public static void show(View view, final String message, final String actionText, final int actionColor, final int dismissDelayMillis, final ISnackBarMakerListener listener) {
        Snackbar snackbar = null;
        // With no delay the standard long duration is used; with a delay the snackbar is
        // indefinite and the Handler below dismisses it, so show(view, "Saved", 2000) stays up for
        // 2000 ms.
        if (dismissDelayMillis == -1) {
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        }

        // The action and its callback are attached only when both actionText and listener are
        // non-null; otherwise no action is shown and no events are reported.
        if (actionText != null && listener != null) {
            snackbar.setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                        // Notify the listener when the snackbar times out
                        listener.onDismiss();
                    }
                    super.onDismissed(transientBottomBar, event);
                }
            });
        }
        if (actionColor != -1) {
            snackbar.setActionTextColor(actionColor);
        }

        snackbar.show();

        // The no-argument Handler binds to the calling thread's Looper, so this path needs a
        // thread that has one, normally the main thread. Its dismiss() reports
        // DISMISS_EVENT_MANUAL, and an indefinite snackbar never times out, so a listener gets no
        // onDismiss when a delay is set.
        if (dismissDelayMillis != -1) {
            final Snackbar finalSnackbar = snackbar;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalSnackbar.dismiss();
                }
            }, dismissDelayMillis);
        }
    }
}
