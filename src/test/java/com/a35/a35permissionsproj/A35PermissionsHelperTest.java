/*
 * Tests the camera permission flow under Robolectric: a request through A35PermissionsHelper
 * starts A35PermissionActivity, the activity asks for the permission, and the test answers by
 * calling onRequestPermissionsResult on it directly. The listener records each outcome as a
 * "granted" or "denied" string in mResults, so assertions compare the whole list as text. The
 * cases are allow, deny, activity recreation between asking and answering, and a rationale dialog
 * cancelled before any prompt.
 */
package com.a35.a35permissionsproj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.a35.a35permissionsproj.activities.A35PermissionActivity;
import com.a35.a35permissionsproj.interfaces.IA35PermissionListener;
import com.a35.a35permissionsproj.utils.A35PermissionsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class A35PermissionsHelperTest {
    /**
     * Entries are added in callback order, so a missing, duplicate or extra callback changes the
     * toString compared in the assertions.
     */
    private final List<String> mResults = new ArrayList<>();

    private final IA35PermissionListener mListener = new IA35PermissionListener() {
        @Override
        public void onGranted(String permission) {
            mResults.add("granted " + permission);
        }

        @Override
        public void onDenied(String permission) {
            mResults.add("denied " + permission);
        }
    };

    /** Requests the camera permission and answers the prompt that the activity shows. */
    private A35PermissionActivity answerPrompt(int grantResult) {
        Application application = RuntimeEnvironment.getApplication();
        A35PermissionsHelper.requestPermission(application, Manifest.permission.CAMERA, mListener);
        // The helper is expected to have started the activity; its intent is taken from the
        // application's shadow so the same extras reach the built activity.
        Intent intent = shadowOf(application).getNextStartedActivity();
        // setup runs the activity through create, start and resume, which is where the permission
        // request is made.
        A35PermissionActivity activity = Robolectric.buildActivity(A35PermissionActivity.class, intent).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The shadow grant makes the application's permission state match the answer passed to the
        // activity.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grantResult});
        return activity;
    }

    @Test
    public void allowedPromptGivesOnGranted() {
        A35PermissionActivity activity = answerPrompt(PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted android.permission.CAMERA]", mResults.toString());
        assertTrue(activity.isFinishing());

        // Once granted, a new request answers at once without a prompt.
        A35PermissionsHelper.requestPermission(RuntimeEnvironment.getApplication(), Manifest.permission.CAMERA, mListener);
        // The size is two right after the call, so the second answer arrives synchronously, with
        // no activity built or answered in between.
        assertEquals(2, mResults.size());
    }

    @Test
    public void rotationDuringThePromptAsksOnceAndItsAnswerCounts() {
        Application application = RuntimeEnvironment.getApplication();
        A35PermissionsHelper.requestPermission(application, Manifest.permission.CAMERA, mListener);
        ActivityController<A35PermissionActivity> controller =
                Robolectric.buildActivity(A35PermissionActivity.class, shadowOf(application).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();

        // recreate imitates a rotation; the null check on the next line shows the new instance
        // does not ask a second time.
        A35PermissionActivity rotated = controller.recreate().get();
        assertNull(shadowOf(rotated).getLastRequestedPermission());
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // The first instance's request code is answered on the recreated instance, and the
        // listener must still receive exactly one grant.
        rotated.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted android.permission.CAMERA]", mResults.toString());
    }

    @Test
    public void deniedPromptGivesOnDenied() {
        A35PermissionActivity activity = answerPrompt(PackageManager.PERMISSION_DENIED);
        assertEquals("[denied android.permission.CAMERA]", mResults.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleDismissedWithBackGivesOnDenied() {
        Application application = RuntimeEnvironment.getApplication();
        // With the rationale flag set, the activity shows a dialog before asking, which is what
        // getLatestDialog picks up.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        A35PermissionsHelper.requestPermission(application, Manifest.permission.CAMERA, mListener);
        A35PermissionActivity activity = Robolectric.buildActivity(A35PermissionActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());

        // cancel acts like Back; idling the main looper then runs the posted cancel handling
        // before the assertions.
        rationale.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // No permission prompt follows a dismissed rationale; the denial comes from the dialog
        // alone.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("[denied android.permission.CAMERA]", mResults.toString());
        assertTrue(activity.isFinishing());
    }
}
