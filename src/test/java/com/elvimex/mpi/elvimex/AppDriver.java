package com.elvimex.mpi.elvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.a35.a35permissionsproj.activities.A35PermissionActivity;
import com.a35.a35permissionsproj.utils.A35PermissionSharedPreferencesHelper;
import com.elvimex.mpi.elvimex.activities.HomeActivity;
import com.elvimex.mpi.elvimex.activities.LoginActivity;
import com.a35.a35sqlutil.utils.A35DBHelper;
import com.elvimex.mpi.elvimex.activities.SplashScreenActivity;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;
import com.elvimex.mpi.elvimex.uploadmedia.service.MediaUploadIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Drives the app under Robolectric as a user would: the launcher intent, the permission prompts,
 * and each screen that the app starts next. The server stand-in runs beside the tests (pom.xml).
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's own state that Robolectric leaves empty. */
    public static void setUpDevice() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        // The back (0) and front (1) cameras with their 720p recording profile, and a microphone.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(30,
                    CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    12000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
        }
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        resetStatics();
    }

    /**
     * A new process: the app and its libraries keep state in static fields, which an earlier test's
     * app (its database, preferences, event bus and screens, never paused) would otherwise leave.
     */
    public static void resetStatics() {
        setField(A35PermissionSharedPreferencesHelper.class, A35PermissionSharedPreferencesHelper.getInstance(app()), "mSharedPreferences", null);
        setField(A35DBHelper.class, null, "sInstance", null);
        setField(A35DBHelper.class, null, "sOpenCount", 0);
        setField(APBusProvider.class, null, "mBus", null);
        setField(UploadMediaIntentService.class, null, "mNotificationManager", null);
        setField(UploadMediaIntentService.class, null, "mFixingNameForOfflineAlbum", false);
        setField(UploadMediaIntentService.class, null, "mErrorOccurredDuringSync", false);
        UploadMediaIntentService.offlineAlbumToFix = null;
        MediaUploadIntentService.isIntentServiceRunning = false;
        ElviMexCache.setAllRepairOrderModelList(new ArrayList<>());
        ElviMexCache.setMyRepairOrderModelList(new ArrayList<>());
        ViewAlbumPageViewerFragment.mTempAllAlbumsList = null;
        ViewAlbumPageViewerFragment.mMultiSelectIsEnabled = false;
        ViewAlbumPageViewerFragment.isSelectingAlbumForResult = false;
        ViewAlbumPageViewerFragment.repairOrderQuery = null;
    }

    private static void setField(Class<?> owner, Object target, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher intent and allows every permission prompt. */
    public static SplashScreenActivity launch() {
        setUpDevice();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        allowPrompts();
        return splash;
    }

    /** Answers each permission prompt the app has started with "allow". */
    public static void allowPrompts() {
        Intent next;
        while ((next = peekNext()) != null && next.getComponent().getClassName().equals(A35PermissionActivity.class.getName())) {
            shadowOf(app()).getNextStartedActivity();
            A35PermissionActivity prompt = Robolectric.buildActivity(A35PermissionActivity.class, next).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[] {PackageManager.PERMISSION_GRANTED});
            }
            idle();
        }
    }

    /** Launches the app to its Login screen, as on a first start. */
    public static LoginActivity launchToLogin() {
        launch();
        return next(LoginActivity.class);
    }

    /** Signs in on the Login screen in MP1 (switch off) or MP2 (switch on) with the Login button. */
    public static void signIn(LoginActivity login, boolean mp2, String dealerId, String user, String password) {
        SwitchCompat selection = login.findViewById(R.id.switchSelection);
        if (selection.isChecked() != mp2) {
            selection.performClick();
        }
        if (!mp2) {
            ((EditText) login.findViewById(R.id.txtDealerId)).setText(dealerId);
        }
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** MP1 user with one shop (stubs/server/data.json). */
    public static HomeActivity signInMP1() {
        waitForServer();
        signIn(launchToLogin(), false, "DLR100", "tech1", "Tech1Pass!");
        return next(HomeActivity.class);
    }

    /** MP2 user with one organisation unit (stubs/server/data.json). */
    public static HomeActivity signInMP2() {
        waitForServer();
        signIn(launchToLogin(), true, null, "alex.tech@dealer.example", "alexpass1");
        return next(HomeActivity.class);
    }

    /** The next screen the app started; the system's own permission dialog is left out. */
    public static Intent peekNext() {
        Intent next;
        while ((next = shadowOf(app()).peekNextStartedActivity()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            shadowOf(app()).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the app to start the given screen, then opens it as the system would. */
    public static <T extends Activity> T next(Class<T> screen) {
        waitFor(() -> peekNext() != null);
        Intent intent = peekNext();
        shadowOf(app()).getNextStartedActivity();
        assertEquals(intent.toString(), screen.getName(), String.valueOf(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The network the host gives the app, announced as the system does. */
    public static void connect(boolean wifi, boolean mobile) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : m);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Drops the service starts made so far: on a device they ran at once, before the test's own. */
    public static void clearStartedServices() {
        while (shadowOf(app()).getNextStartedService() != null) {
            // each start is dropped
        }
    }

    /** Measures and lays out a list, so its rows exist as on a screen. */
    public static RecyclerView laidOut(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 1280);
        return recyclerView;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; requests and loaders use other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200 && !condition.call(); i++) {
                idle();
                Thread.sleep(50);
            }
            idle();
            assertTrue("condition not reached", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the server stand-in, started by Maven beside the tests, takes connections. */
    public static void waitForServer() {
        String address = System.getProperty("stub.address", "127.0.0.1");
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, 443), 200);
                return;
            } catch (Exception e) {
                sleep(100);
            }
        }
        throw new AssertionError("server stand-in is not running on " + address + ":443");
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Saves a picture of the screen into target/screens/NAME.png and prints its name. */
    public static void screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertNotNull(file);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file.getPath());
    }
}
