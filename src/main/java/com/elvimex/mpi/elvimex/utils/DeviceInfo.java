/*
 * Gathers a snapshot of device facts (carrier, connection type, model, OS release, manufacturer, a
 * device UUID, a root check and airplane mode) into one process-wide instance. getInstance builds
 * it on the first call, and the constructor fills every field through private probes. The text
 * probes each catch their own failures and return an error text instead of throwing. Later calls
 * only swap the stored Context, so values stay as first read until refreshInternetCheck re-reads
 * the connection fields. The connectivity flag has no probe of its own; it is set as a side effect
 * of the connection probe.
 */
package com.elvimex.mpi.elvimex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.aldario.a35logger.logging.A35Log;
import com.aldario.a35logger.utils.DeviceUUIDFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

public class DeviceInfo {
    private final transient String TAG = DeviceInfo.class.getSimpleName();
    /**
     * Substituted by getValue for any null or empty probe result.
     */
    private static final String mUnknown = "unknown";
    /**
     * The single instance, guarded by getInstance's class-level lock; it keeps the last Context
     * handed in.
     */
    private static DeviceInfo mDeviceInfo = null;
    private transient Context mContext;

    /**
     * Fixed argument arrays that executeCommand runs directly, without a shell, so no quoting or
     * expansion happens; check_su_binary asks which for the path of su.
     */
    private enum ShellCommand {
        check_su_binary(new String[] { "/system/xbin/which", "su" });

        private final String[] command;

        ShellCommand(String[] command) {
            this.command = command;
        }
    }

    private UUID mUuid;
    private String mDeviceOsVersion;
    private String mDeviceCarrier;
    private String mDeviceInternetProvider;
    private String mDeviceModel;
    private String mDeviceManufacturer;
    private boolean mIsDeviceRooted;
    /**
     * Written only by getInternetProvider, true when either Wi-Fi or mobile data reports
     * connected.
     */
    private boolean mIsConnectedToInternet;

    public UUID getDeviceUuid() {
        return mUuid;
    }

    private void setDeviceUuid(UUID uuid) {
        mUuid = uuid;
    }

    public String getDeviceOsVersion() {
        return mDeviceOsVersion;
    }

    private void setDeviceOsVersion(String deviceOsVersion) {
        mDeviceOsVersion = deviceOsVersion;
    }

    public String getDeviceCarrier() {
        return mDeviceCarrier;
    }

    private void setDeviceCarrier(String deviceCarrier) {
        mDeviceCarrier = deviceCarrier;
    }

    public String getDeviceInternetProvider() {
        return mDeviceInternetProvider;
    }

    private void setDeviceInternetProvider(String deviceInternetProvider) {
        mDeviceInternetProvider = deviceInternetProvider;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    private void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    private void setDeviceManufacturer(String deviceManufacturer) {
        mDeviceManufacturer = deviceManufacturer;
    }

    public boolean getIsDeviceRooted() {
        return mIsDeviceRooted;
    }

    private void setIsDeviceRooted(boolean isDeviceRooted) {
        mIsDeviceRooted = isDeviceRooted;
    }

    public boolean getIsConnectedToInternet() {
        return mIsConnectedToInternet;
    }

    private void setIsConnectedToInternet(boolean isConnectedToInternet) {
        mIsConnectedToInternet = isConnectedToInternet;
    }

    /**
     * Read once at construction; refreshInternetCheck does not update it.
     */
    private boolean mIsAirplaneMode;

    private boolean getIsAirplaneMode() {
        return mIsAirplaneMode;
    }

    private void setIsAirplaneMode(boolean isAirplaneModeOn) {
        mIsAirplaneMode = isAirplaneModeOn;
    }

    private DeviceInfo(Context context) {

        // Must be stored first, because the carrier, connection and airplane-mode probes all read
        // mContext.
        mContext = context;

        // getValue turns a null or empty probe result into "unknown"; the probes' own fallback
        // texts, such as "None" for an empty carrier name, pass through unchanged.
        setDeviceCarrier(getValue(this.getCarrier()));
        // Besides returning the connection label, this call also sets mIsConnectedToInternet.
        setDeviceInternetProvider(getValue(this.getInternetProvider()));
        setDeviceModel(getValue(this.getModel()));
        setDeviceOsVersion(getValue(this.getOsVersion()));
        setDeviceManufacturer(getValue(this.getManufacturer()));
        setDeviceUuid(DeviceUUIDFactory.getInstance(context).getDeviceUuid());
        setIsDeviceRooted(this.getRooted());
        // Not wrapped in a try, so a failure here propagates out of the constructor and out of
        // getInstance.
        setIsAirplaneMode(this.isAirplaneModeOn());

    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls replace the
     * stored Context but re-run no probe, so the values reflect the state at the first call.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo(context);
        } else {
            mDeviceInfo.mContext = context;
        }
        return mDeviceInfo;
    }

    private String getOsVersion() {
        String sOsVersion;

        try {
            sOsVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            A35Log.e(TAG, "getOsVersion: " + e.toString());
            sOsVersion = "Error Didn't Get Version";
        }

        return sOsVersion;
    }

    private String getCarrier() {
        String sCarrierName;

        try {
            TelephonyManager telephonyManager = ((TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE));
            sCarrierName = telephonyManager.getNetworkOperatorName();
            if (TextUtils.isEmpty(sCarrierName)) {
                sCarrierName = "None";
            }
        } catch (Exception e) {
            A35Log.e(TAG, "getCarrier: " + e.toString());
            sCarrierName = "Error Didn't Get Carrier Name";
        }

        return sCarrierName;

    }

    private String getInternetProvider() {
        String sInternetProvider;

        try {
            // Check for connectivity
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Both network types are queried because a device can report both connected at once.
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isConnected = (mobileNetInfo != null && mobileNetInfo.isConnected());
            boolean isWiFi = (networkInfo != null && networkInfo.isConnected());

            // Four cases: mobile and Wi-Fi both connected gives "Wi-Fi*"; mobile only gives the
            // mobile subtype name, for example LTE, or "unknown" via getValue if that name is
            // empty; Wi-Fi only gives "Wi-Fi"; neither gives "No Internet".
            if (isConnected) {
                if (isWiFi) {
                    // connected on both Wi-Fi and a cellular network
                    sInternetProvider = "Wi-Fi*";
                } else {
                    sInternetProvider = mobileNetInfo.getSubtypeName();
                }

            } else if (isWiFi) {
                sInternetProvider = "Wi-Fi";
            } else {
                sInternetProvider = "No Internet";
            }

            // Set only on the success path; if any call above throws, the flag keeps its previous
            // value, which is false before the first successful probe.
            setIsConnectedToInternet(isConnected || isWiFi);

        } catch (Exception e) {
            A35Log.e(TAG, e.toString());
            sInternetProvider = "Error Didn't Get Internet Provider";
        }

        return sInternetProvider;

    }


    private String getModel() {
        String sModel;

        try {
            sModel = Build.MODEL;
        } catch (Exception e) {
            A35Log.e(TAG, "getDeviceModel: " + e.toString());
            sModel = "Error Didn't Get DeviceModel";
        }

        return sModel;

    }

    private String getManufacturer() {
        String sManufacturer;

        try {
            // Get the device manufacturer
            // For example: Samsung, Motorola, HTC, etc.
            sManufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
            A35Log.e(TAG, "getDeviceManufacturer: " + e.toString());
            sManufacturer = "Error Didn't Get Device Manufacturer";
        }

        return sManufacturer;

    }

    private boolean getRooted() {
        boolean isRooted = false;
        // The three tests short-circuit left to right, so the su lookup process runs only when the
        // build tags lack test-keys and the Superuser.apk file is absent. Any exception leaves
        // isRooted false.
        try {
            // Check for test-keys builds, the default super user apk or an su binary
            if ((Build.TAGS != null && Build.TAGS.contains("test-keys"))
                    || (new File("/system/app/Superuser.apk").exists()) || hasLines(executeCommand(ShellCommand.check_su_binary))) {
                isRooted = true;
            }
        } catch (Exception e) {
            A35Log.e(TAG, "getIsMyPhoneRooted: " + e.toString());
        }

        return isRooted;

    }

    /**
     * True only for a non-null list with at least one line; a failed command gives null and a
     * silent one gives an empty list, and both count as not rooted for this test.
     */
    private static boolean hasLines(ArrayList<String> lines) {
        return lines != null && !lines.isEmpty();
    }

    /**
     * Runs the command, collects each stdout line in order and returns them; returns null when the
     * process cannot be started or reading fails. Stderr is not read and the exit code is not
     * checked, so only printed output decides the result; which prints a path when it finds the
     * binary and nothing otherwise.
     */
    private ArrayList<String> executeCommand(ShellCommand shellCmd) {

        ArrayList<String> fullResponse = new ArrayList<>();
        Process localProcess = null;

        try {
            localProcess = Runtime.getRuntime().exec(shellCmd.command);
        } catch (Exception e) {
            return null;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));

        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                fullResponse.add(line);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // nothing more to release
            }
            localProcess.destroy();
        }

        A35Log.d(TAG, "--> Full response was: " + fullResponse);

        return fullResponse;

    }

    private boolean isAirplaneModeOn() {
        // A missing setting reads as the default 0; any non-zero stored value counts as on.
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private String getValue(String string) {
        return TextUtils.isEmpty(string) ? mUnknown : string;
    }

    /**
     * Re-runs the connection probe with the most recently passed Context, updating both the
     * provider text and mIsConnectedToInternet; all other fields stay as they were.
     */
    public void refreshInternetCheck() {
        setDeviceInternetProvider(getValue(this.getInternetProvider()));
    }

    @Override
    public String toString() {

        StringBuilder output = new StringBuilder();

        output.append("Carrier: ")
                .append(getDeviceCarrier())
                .append("\n")
                .append("Manufacturer: ")
                .append(getDeviceManufacturer())
                .append("\n")
                .append("Model: ")
                .append(getDeviceModel())
                .append("\n")
                .append("OS Version: ")
                .append(getDeviceOsVersion())
                .append("\n")
                .append("Network: ")
                .append(getDeviceInternetProvider())
                .append("\n")
                .append("isRooted: ")
                .append(getIsDeviceRooted())
                .append("\n");

        return output.toString();
    }

}
