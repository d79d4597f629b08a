/*
 * Shows an alert dialog that explains a permission request, with a title and message taken from
 * string resource ids and with Okay and Deny buttons. newInstance stores the ids in the arguments
 * bundle, and onCreateDialog reads them back and wires the buttons to listeners set beforehand
 * through the two setters.
 */
package com.aldario.a35logger.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.aldario.a35loggerproj.R;

public class PermissionsRationaleFragment extends DialogFragment {
    private static final String KEY_TITLE_ID = "key_title", KEY_MESSAGE_ID = "key_message";
    /**
     * The listeners are plain fields, not arguments, so they must be set before the dialog is
     * built and are absent in a fragment the system recreates; a null listener leaves its button
     * to just dismiss the dialog.
     */
    private DialogInterface.OnClickListener mPositiveButtonOnClickListener, mNegativeButtonOnClickListener;

    /**
     * The framework recreates the fragment through this public no-arg constructor, so its data
     * must travel in the arguments.
     */
    public PermissionsRationaleFragment() {}

    public static PermissionsRationaleFragment newInstance(int titleId, int messageId) {
        PermissionsRationaleFragment fragment = new PermissionsRationaleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE_ID, titleId);
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This is null unless the fragment came from newInstance or had arguments set some other
        // way.
        Bundle bundle = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.A35LoggerTheme_AlertDialog);
        builder.setTitle(bundle.getInt(KEY_TITLE_ID)).setMessage(bundle.getInt(KEY_MESSAGE_ID))
                .setPositiveButton(R.string.okay, mPositiveButtonOnClickListener)
                .setNegativeButton(R.string.deny, mNegativeButtonOnClickListener);
        return builder.create();
    }

    public void setPositiveButtonOnClickListener(DialogInterface.OnClickListener positiveButtonOnClickListener) {
        mPositiveButtonOnClickListener = positiveButtonOnClickListener;
    }

    public void setNegativeButtonOnClickListener(DialogInterface.OnClickListener negativeButtonOnClickListener) {
        mNegativeButtonOnClickListener = negativeButtonOnClickListener;
    }
}
