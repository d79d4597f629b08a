package com.aldario.a35logger.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.aldario.a35loggerproj.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

/**
 * <p/>
 * This class gets Information from the device and makes it easier to get information about the
 * Device Phone.
 * <p/>
 */
@SuppressWarnings("FieldCanBeLocal")
public class DeviceInfo {

    /**
     * Single shared instance. Its values are read once when it is first built, and later
     * getInstance calls don't refresh them.
     */
    private static DeviceInfo mDeviceInfo;
    /**
     * transient keeps the tag and the Context out of Java serialization.
     */
    private final transient String TAG = DeviceInfo.class.getSimpleName();

    private transient Context mContext;


    // Instance Variables
    private UUID mUuid;
    /**
     * Device Operating System Version
     */
    private String mDeviceOsVersion;
    /**
     * Device Network Carrier (SPRINT, TMOBILE, etc)
     */
    private String mDeviceCarrier;
    /**
     * Device Wi-Fi or Network Connection (GPRS, HSPA, 4G, Wi-Fi, Unknown, etc)
     */
    private String mDeviceInternetProvider;
    /**
     * Device Model
     */
    private String mDeviceModel;
    /**
     * Device Manufacturer
     */
    private String mDeviceManufacturer;
    /**
     * Device Rooted
     */
    private boolean mIsDeviceRooted;
    /**
     * Device Connected to Internet
     */
    private boolean mIsConnectedToInternet;
    /**
     * Resource text shown for any null or empty value.
     */
    private final String mUnknown;

    /**
     * Private Constructor
     */
    private DeviceInfo(Context context) {
        // Both assignments must come before the calls below. getCarrier and getInternetProvider
        // use mContext, and getValue falls back to mUnknown.
        mContext = context;
        mUnknown = context.getString(R.string.unknown);
        setDeviceCarrier(getValue(getCarrier()));
        // This call also sets mIsConnectedToInternet, as a snapshot taken at construction.
        setDeviceInternetProvider(getValue(getInternetProvider()));
        setDeviceModel(getValue(getModel()));
        setDeviceOsVersion(getValue(getOsVersion()));
        setDeviceManufacturer(getValue(getManufacturer()));
        setIsDeviceRooted(getRooted());
        setDeviceUuid(DeviceUUIDFactory.getInstance(context).getDeviceUuid());
    }

    // Getters and Setters
    private void setDeviceUuid(UUID uuid) {
        mUuid = uuid;
    }

    private UUID getDeviceUuid() {
        return mUuid;
    }

    private String getDeviceOsVersion() {
        return mDeviceOsVersion;
    }

    private void setDeviceOsVersion(String deviceOsVersion) {
        mDeviceOsVersion = deviceOsVersion;
    }

    private String getDeviceCarrier() {
        return mDeviceCarrier;
    }

    private void setDeviceCarrier(String deviceCarrier) {
        mDeviceCarrier = deviceCarrier;
    }

    private String getDeviceInternetProvider() {
        return mDeviceInternetProvider;
    }

    private void setDeviceInternetProvider(String deviceInternetProvider) {
        mDeviceInternetProvider = deviceInternetProvider;
    }

    private String getDeviceModel() {
        return mDeviceModel;
    }

    private void setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
    }

    private String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    private void setDeviceManufacturer(String deviceManufacturer) {
        mDeviceManufacturer = deviceManufacturer;
    }

    private boolean getIsDeviceRooted() {
        return mIsDeviceRooted;
    }

    private void setIsDeviceRooted(boolean canAccessSystemFiles) {
        mIsDeviceRooted = canAccessSystemFiles;
    }

    private boolean getIsConnectedToInternet() {
        return mIsConnectedToInternet;
    }

    private void setIsConnectedToInternet(boolean isConnectedToInternet) {
        mIsConnectedToInternet = isConnectedToInternet;
    }

    // End Getters and Setters

    /**
     * Returns Instance Variable of this Class and will get and set the Values of the phones
     * information, like the Carrier, Device make, model etc.
     */
    public static DeviceInfo getInstance(Context context) {

        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo(context);
        } else {
            // Only the context is replaced; carrier, network and the other fields keep their first
            // values.
            mDeviceInfo.mContext = context;
        }

        return mDeviceInfo;
    }

    /**
     * Gets the OS Version from the Phone
     *
     * @return OSVersion
     */
    private String getOsVersion() {
        String osVersion;
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            com.aldario.a35logger.logging.A35Log.e(TAG, "getOsVersion: " + e.toString());
            osVersion = "Error Didn't Get Version";
        }

        return osVersion;
    }

    /**
     * Gets the Carrier from the Phone
     *
     * @return Carrier
     */
    private String getCarrier() {
        String carrier;
        try {
            TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = tManager.getNetworkOperatorName();
            // An empty operator name becomes "None", so getValue's unknown fallback never applies
            // to the carrier.
            if (TextUtils.isEmpty(carrier)) {
                carrier = "None";
            }
        } catch (Exception e) {
            com.aldario.a35logger.logging.A35Log.e(TAG, "getCarrier: " + e.toString());
            carrier = "Error Didn't Get Carrier Name";
        }

        return carrier;
    }

    /**
     * Gets the Internet Provider(Wi-Fi or Network Carrier should be default) we are using from the Phone
     *
     * @return Internet connection type
     */
    private String getInternetProvider() {
        String internetConnectionType;
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo eth = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


            NetworkInfo devInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean internetConnected = false;
            boolean isWifiConnected = false;
            boolean isNetworkConnected = false;
            String networkName = "No Internet";

            if (devInfo != null && devInfo.isConnected()) {
                isNetworkConnected = true;
                internetConnected = true;
            }

            if (eth != null && eth.isConnected()) {
                isWifiConnected = true;
                internetConnected = true;
            }

            // Mobile and Wi-Fi both connected gives "Wi-Fi*". Mobile alone gives the mobile
            // subtype name, which getValue maps to unknown if empty. Wi-Fi alone gives "Wi-Fi",
            // and neither gives "No Internet".
            if (isNetworkConnected) {
                if (isWifiConnected) {
                    networkName = "Wi-Fi*";
                } else {
                    networkName = devInfo.getSubtypeName();
                }
            } else if (isWifiConnected) {
                networkName = "Wi-Fi";
            }

            setIsConnectedToInternet(internetConnected);

            internetConnectionType = networkName;

        } catch (Exception e) {
            com.aldario.a35logger.logging.A35Log.e(TAG, e.toString());
            internetConnectionType = "Error Didn't Get Internet Provider";
        }

        return internetConnectionType;
    }

    /**
     * Gets the Model of the Phone
     *
     * @return Model
     */
    private String getModel() {
        String model;

        try {
            model = android.os.Build.MODEL;
        } catch (Exception e) {
            com.aldario.a35logger.logging.A35Log.e(TAG, "getDeviceModel: " + e.toString());
            model = "Error Didn't Get DeviceModel";
        }

        return model;
    }

    /**
     * Gets the Manufacturer of the Phone
     *
     * @return Manufacturer
     */
    private String getManufacturer() {
        String manufacturer;
        try {
            manufacturer = android.os.Build.MANUFACTURER;
        } catch (Exception e) {
            com.aldario.a35logger.logging.A35Log.e(TAG, "getDeviceManufacturer: " + e.toString());
            manufacturer = "Error Didn't Get Device Manufacturer";
        }

        return manufacturer;
    }

    /**
     * Determines if the phone has been modified
     *
     * @return true if rooted, false otherwise
     */
    private boolean getRooted() {
        // Counts as rooted if any of three signals holds: the build tags contain "test-keys", the
        // Superuser APK exists, or the su lookup returns a non-empty list. && binds tighter than ||, so the
        // null check on tags guards only the first test.
        boolean isRooted = false;
        try {
            String tags = android.os.Build.TAGS;
            if (tags != null && tags.contains("test-keys") ||
                    new File("/system/app/Superuser.apk").exists() ||
                    hasOutput(executeCommand(DeviceInfo.ShellCommand.check_su_binary))) {
                isRooted = true;
            }
        } catch (Exception e) {
            com.aldario.a35logger.logging.A35Log.e(TAG, "getIsMyPhoneRooted: " + e.toString());
        }
        return isRooted;
    }

    private static boolean hasOutput(ArrayList<String> response) {
        return response != null && !response.isEmpty();
    }

    /**
     * Shell Commands for Testing
     */
    private enum ShellCommand {
        /**
         * An argv array run directly by Runtime.exec, with no shell parsing.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        private final String[] command;

        ShellCommand(String[] command) {
            this.command = command;
        }
    }

    /**
     * Executes a shell command to check modified state.
     *
     * @param shellCommand The shell command to execute.
     * @return An ArrayList with each element of the command line result.
     */
    private ArrayList<String> executeCommand(ShellCommand shellCommand) {
        // Returns null when the process can't start or its output can't be read. Otherwise it
        // returns one entry per output line, possibly none.
        String line;
        ArrayList<String> fullResponse = new ArrayList<String>();
        Process localProcess;
        try {
            localProcess = Runtime.getRuntime().exec(shellCommand.command);
        } catch (Exception e) {
            return null;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
        try {
            while ((line = in.readLine()) != null) {
                fullResponse.add(line);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
            localProcess.destroy();
        }

        // Logged at DEBUG, so it shows only when the level is DEBUG.
        com.aldario.a35logger.logging.A35Log.d(TAG, "--> Full response was: " + fullResponse);

        return fullResponse;
    }

    /**
     * Determines if the On-device network is in Flight Mode (Airplane Mode)
     *
     * @return true if Airplane Mode, false otherwise
     */
    @SuppressWarnings("deprecation")
    private boolean isAirplaneModeOn() {
        // The airplane-mode setting lives in Settings.System before API 17 and in Settings.Global
        // from then on. A missing value reads as 0, meaning off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            return Settings.Global.getInt(mContext.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }

    }

    /**
     * Null or empty becomes mUnknown.
     */
    private String getValue(String value) {
        return TextUtils.isEmpty(value) ? mUnknown : value;
    }

    /**
     * Overridden toString to output the Device's variables
     */
    @Override
    public String toString() {
        // The UUID and the connection flag are not included.
        return "Carrier: " + getDeviceCarrier() + "\n" +
                "Manufacturer: " + getDeviceManufacturer() + "\n" +
                "Model: " + getDeviceModel() + "\n" +
                "OS Version: " + getDeviceOsVersion() + "\n" +
                "Network: " + getDeviceInternetProvider() + "\n" +
                "isRooted: " + getIsDeviceRooted() + "\n";

    }
}
