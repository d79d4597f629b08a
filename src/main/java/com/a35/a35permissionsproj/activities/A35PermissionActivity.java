/*
 * Runs one permission request on its own screen and reports the outcome to a static listener
 * before finishing. A35PermissionsHelper sets that listener and starts this activity with the
 * permission name and the rationale title and message resource ids as intent extras. On a fresh
 * start it does one of three things: it reports a grant at once, shows the rationale dialog, or
 * asks the system. A system answer comes back in onRequestPermissionsResult. After a recreation it
 * only reattaches the dialog's callbacks, because those callbacks are plain fields that the
 * restored fragment no longer holds.
 */
package com.a35.a35permissionsproj.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.a35.a35permissionsproj.R;
import com.a35.a35permissionsproj.fragments.A35PermissionRationaleFragment;
import com.a35.a35permissionsproj.interfaces.IA35PermissionListener;

/**
 * Requests a single permission passed in the intent, optionally showing a rationale dialog first,
 * and reports the result to the registered listener before finishing.
 */
public class A35PermissionActivity extends AppCompatActivity {

    public static final String KEY_PERMISSION = "key_permission";
    public static final String KEY_RATIONALE_TITLE_ID = "key_title";
    public static final String KEY_RATIONALE_MESSAGE_ID = "key_message";
    /**
     * Matches our own request in onRequestPermissionsResult; any other code is passed to super.
     */
    private static final int RC_PERMISSION = 255;

    /**
     * Static, so it is shared by every instance and outlives recreation. onPermissionGranted and
     * onPermissionDenied call it without a null check, so it must be set before this activity
     * starts.
     */
    private static IA35PermissionListener sPermissionListener;

    private A35PermissionRationaleFragment mPermissionRationaleFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncUI();
        String permission = getIntent().getStringExtra(KEY_PERMISSION);
        // After a recreation the system dialog or the rationale is already in flight, so asking
        // again would stack a second request.
        if (savedInstanceState == null) {
            checkAndRequestPermission(permission);
        } else {
            // The fragment is found by the same TAG it was shown with. If nothing is found, no
            // rationale was showing and no listeners need to be restored.
            A35PermissionRationaleFragment restored = (A35PermissionRationaleFragment) getFragmentManager().findFragmentByTag(A35PermissionRationaleFragment.TAG);
            if (restored != null) {
                mPermissionRationaleFragment = restored;
                setRationaleFragmentListener(restored, permission);
            }
        }
    }

    private int getTitleId() {
        // Bundle.getInt returns 0 when the extra is absent, which is not a valid resource id.
        return getIntent().getExtras().getInt(KEY_RATIONALE_TITLE_ID);
    }

    private int getMessageId() {
        return getIntent().getExtras().getInt(KEY_RATIONALE_MESSAGE_ID);
    }

    private A35PermissionRationaleFragment getPermissionsRationaleFragment() {
        // Created lazily and then reused, so repeated calls show the same instance.
        if (mPermissionRationaleFragment == null) {
            mPermissionRationaleFragment = A35PermissionRationaleFragment.newInstance(getTitleId(), getMessageId());
        }

        return mPermissionRationaleFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_PERMISSION) {
            // The system can deliver an empty result array when the request is interrupted; that
            // case and an explicit denial both count as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissions[0]);
            } else {
                // The name comes from the intent rather than from permissions[0], because that
                // array may be empty here.
                onPermissionDenied(getIntent().getStringExtra(KEY_PERMISSION));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void setPermissionListener(IA35PermissionListener permissionListener) {
        A35PermissionActivity.sPermissionListener = permissionListener;
    }

    public static boolean isGranted(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    private void syncUI() {
        setContentView(R.layout.activity_permission);
        hideActionBar();
    }

    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void checkAndRequestPermission(String permission) {
        if (!isGranted(this, permission)) {
            // This is true only after an earlier denial without "never ask again". On the very
            // first request it is false, so the system dialog appears directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showRequestPermissionsRationaleDialog(permission);
            } else {
                requestPermission(permission);
            }
        } else {
            onPermissionGranted(permission);
        }
    }

    private void requestPermission(String permission) {
        ActivityCompat.requestPermissions(this, new String[] {permission}, RC_PERMISSION);
    }

    /**
     * Shows the rationale dialog; accepting it requests the permission, and dismissing it denies it.
     *
     * @param permission permission requested
     */
    private void showRequestPermissionsRationaleDialog(String permission) {
        A35PermissionRationaleFragment permissionRationaleFragment = getPermissionsRationaleFragment();
        setRationaleFragmentListener(permissionRationaleFragment, permission);
        permissionRationaleFragment.show(getFragmentManager(), A35PermissionRationaleFragment.TAG);
    }

    private void setRationaleFragmentListener(A35PermissionRationaleFragment permissionRationaleFragment, final String permission) {
        // Accepting the rationale leads to the system request, whose answer arrives in
        // onRequestPermissionsResult, so this path does not finish the activity itself.
        permissionRationaleFragment.setPositiveButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(permission);
            }
        });
        // A rationale dismissed without the accept button counts as a denial, so the caller
        // hears back and this blank activity finishes.
        permissionRationaleFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onPermissionDenied(permission);
            }
        });
    }

    private void onPermissionGranted(String permission) {
        // Reports the result first and then finishes; there is exactly one callback per launch on
        // every path.
        sPermissionListener.onGranted(permission);
        finish();
    }

    private void onPermissionDenied(String permission) {
        sPermissionListener.onDenied(permission);
        finish();
    }
}
