/*
 * Shows a rationale as an AlertDialog with a title and message taken from the arguments and a
 * single accept button. The ids are stored in arguments so they survive recreation. The accept and
 * cancel callbacks are set by the host after construction and are not saved, so the host must set
 * them again after a restore.
 */
package com.a35.a35permissionsproj.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.a35.a35permissionsproj.R;

public class A35PermissionRationaleFragment extends DialogFragment {

    public static final String KEY_TITLE_ID = "key_title";
    public static final String KEY_MESSAGE_ID = "key_message";
    public static final String TAG = A35PermissionRationaleFragment.class.getSimpleName();

    private Context mContext;
    private DialogInterface.OnClickListener mPositiveButtonOnClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * Both ids are string resource ids; onCreateDialog passes them straight to setTitle and
     * setMessage.
     */
    public static A35PermissionRationaleFragment newInstance(int titleId, int messageId) {
        A35PermissionRationaleFragment a35PermissionRationaleFragment = new A35PermissionRationaleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE_ID, titleId);
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        a35PermissionRationaleFragment.setArguments(bundle);
        return a35PermissionRationaleFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Platforms before API 23 call only onAttach(Activity), so both overloads store the
        // context that onCreateDialog needs.
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // Uses the context saved in onAttach, so the dialog can only be built once the fragment is
        // attached.
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(mContext,
                R.style.A35PermissionsTheme_PermissionsRationaleDialog);

        mDialogBuilder.setTitle(arguments.getInt(KEY_TITLE_ID));
        mDialogBuilder.setMessage(arguments.getInt(KEY_MESSAGE_ID));

        // Pressing the button dismisses the dialog rather than cancelling it, so onCancel and the
        // denial path do not run on accept.
        mDialogBuilder.setPositiveButton(R.string.permissions_rationale_accept,
                mPositiveButtonOnClickListener);

        return mDialogBuilder.create();
    }

    public void setPositiveButtonOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.mPositiveButtonOnClickListener = onClickListener;
    }

    /**
     * Back or a tap outside the dialog cancels it; the listener hears of it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Without a listener, cancelling just closes the dialog and reports nothing.
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }
}
