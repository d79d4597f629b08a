/*
 * Application subclass that starts crash reporting in onCreate and offers setup() for the rest of
 * startup, which this class never calls itself. setup() first fixes the environment, then
 * initializes the database with six table classes, configures logging by environment and seeds
 * ElviMexCache's internet and Wi-Fi flags from DeviceInfo. Finally it registers broadcast
 * receivers for connectivity and Wi-Fi state changes to keep those flags current. The order
 * matters: setupLogging reads the environment that setCurrentEnvironment stores.
 * startCrashReporting runs in onCreate, so it sees whatever environment APEnvironment holds before
 * setup() runs.
 */
package com.elvimex.mpi.elvimex.application;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.a35.a35sqlutil.interfaces.IA35Table;
import com.a35.a35sqlutil.utils.A35DBHelper;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.tables.AlbumsTable;
import com.elvimex.mpi.elvimex.data.tables.AudiosToUploadTable;
import com.elvimex.mpi.elvimex.data.tables.ImagesToUploadTable;
import com.elvimex.mpi.elvimex.data.tables.ServicesTable;
import com.elvimex.mpi.elvimex.data.tables.SessionTable;
import com.elvimex.mpi.elvimex.data.tables.VideosToUploadTable;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.ShowSnackBarMessageEvent;
import com.elvimex.mpi.elvimex.receivers.InternetChangedReceiver;
import com.elvimex.mpi.elvimex.receivers.WifiChangedReceiver;
import com.elvimex.mpi.elvimex.utils.APEnvironment;
import com.elvimex.mpi.elvimex.utils.APLogHelper;
import com.elvimex.mpi.elvimex.utils.DeviceInfo;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class ElviMexApplication
    extends Application
{
    /***********************************************************************************************
     *
     *  ***
     *
     *  ATTRIBUTES
     *
     *  ***
     *
     **********************************************************************************************/
    private static final String TAG = "ap_" + ElviMexApplication.class.getSimpleName();

    // DATABASE INFO //
    private static final String AUTO_POINT_DB_NAME = "auto_point_db";
    private static final int    DB_VERSION         = 1;

    // FONTS //
    private static final String DEFAULT_FONT_PATH  = "fonts/Roboto-Regular.ttf";

    // NETWORK WATCHING //
    private InternetChangedReceiver mInternetChangedReceiver;

    /***********************************************************************************************
     *
     * ***
     *
     * PUBLIC INTERFACE
     *
     * ***
     *
     **********************************************************************************************/
    /**
     * ***
     * <p>
     * Starter Methods
     * <p>
     * ***
     */
    @Override
    public void onCreate()
    {
        // The framework requires super.onCreate() before the rest of the startup work.
        super.onCreate();
        Log.v(TAG, "onCreate()");

        // START CRASH REPORTING AS EARLY AS POSSIBLE //
        startCrashReporting();
    }

    /**
     * ***
     * <p>
     * Handle low memory conditions
     * <p>
     * ***
     */
    @Override
    public void onLowMemory()
    {
        // The message is posted on APBusProvider, so a subscriber on the bus must display it.
        // Toast.LENGTH_SHORT is passed as the display-duration code.
        super.onLowMemory();

        // SHOW MESSAGE TO USER //
        APBusProvider.post(new ShowSnackBarMessageEvent(getString(R.string.snackbar_message_ran_out_of_memory_loading_too_much_content_from_servers), Toast.LENGTH_SHORT));
    }

    /**
     * Sets up the environment, database, logging and network monitoring
     */
    public void setup()
    {
        A35Log.v(TAG, "setup()");
        // The environment is fixed to PRD before the other steps because setupLogging and anything
        // reading APEnvironment depend on it.
        setCurrentEnvironment(APEnvironment.Env.PRD);
        setupCustomFonts();
        setupDatabase();
        setupLogging();
        startAnalyticsReporting();

        /********************************************************
         *   INITIALIZE THE INTERNET CONNECTIONS ON STARTUP    *
         ********************************************************/
        ElviMexCache.setInternetConnected(DeviceInfo.getInstance(this).getIsConnectedToInternet());
        // Wi-Fi is detected by a case-sensitive substring match on the provider description. Any
        // description without the exact text "Wi-Fi" leaves the flag false.
        ElviMexCache.setWifiConnected(DeviceInfo.getInstance(this).getDeviceInternetProvider().contains("Wi-Fi"));

        // setup network watching //
        setupNetworkMonitoring();
    }

    /***********************************************************************************************
     *
     * ***
     *
     * PRIVATE INTERFACE
     *
     * ***
     *
     **********************************************************************************************/
    /**
     * ***
     * This method starts the Crash Reporting Agent
     * ***
     */
    private void startCrashReporting()
    {
        A35Log.v(TAG, "startCrashReporting()");
        // START CRASH REPORTING ONLY IN PROD BUILDS //
        if( APEnvironment.getCurrentEnvironment() == APEnvironment.Env.PRD)
        {
            // Crashlytics is registered with Fabric only when the environment is PRD at the moment
            // onCreate runs.
            Fabric.with(this, new Crashlytics());
        }
    }

    /**
     * ***
     * This method starts the Analytic reporting Agent
     * ***
     */
    private void startAnalyticsReporting()
    {
        // No analytics agent is started; this method only logs.
        A35Log.v(TAG, "startAnalyticsReporting");
    }

    /**
     * ***
     * This method sets the current environment
     * ***
     */

    private void setCurrentEnvironment(APEnvironment.Env environment)
    {
        A35Log.v(TAG, "setCurrentEnvironment(): environment = " + environment.name());
        APEnvironment.setCurrentEnvironment(environment);
    }

    /**
     * ***
     * This method intalizes the Logging interface
     * ***
     */
    private void setupLogging()
    {
        A35Log.v(TAG, "setupLogging() with environment: " + APEnvironment.getCurrentEnvironment().name());

        // CONFIGURE LOGGING PER ENVIRONMENT
        switch (APEnvironment.getCurrentEnvironment())
        {
            // DEV, QA and STG share the same settings: DEBUG log level and text-file logging
            // turned on.
            case DEV:
            case QA:
            case STG:
                APLogHelper.setLogLevel(A35Log.DEBUG);
                APLogHelper.enableTextFileLogging(this, true);
                break;
            // In PRD, file logging is turned off before the level is set to NONE. With no break,
            // control falls into default, which only breaks.
            case PRD:
                APLogHelper.enableTextFileLogging(this, false);
                APLogHelper.setLogLevel(A35Log.NONE);
            default:
                break;
        }

    }

    /**
     * ***
     * Custom font setup; currently only logs
     * ***
     */
    private void setupCustomFonts()
    {
        // Nothing is configured here, so DEFAULT_FONT_PATH is not applied by this class.
        A35Log.v(TAG, "setupCustomFonts()");
    }

    /**
     * ***
     * This method initializes the local backing database
     * ***
     */
    private void setupDatabase()
    {
        A35Log.v(TAG, "setupDatabase()");
        // The database name, version and table list are handed to A35DBHelper together.
        A35DBHelper.initialize(AUTO_POINT_DB_NAME, DB_VERSION, getDBTables());
    }

    /**
     * ***
     * Helper method to generate the list of tables to build on startup
     * ***
     */
    private ArrayList<Class<? extends IA35Table>> getDBTables()
    {
        // The tables are collected as classes, not instances, and each is added once in the order
        // shown.
        ArrayList<Class<? extends IA35Table>> databaseTables = new ArrayList<>();
        databaseTables.add(SessionTable.class);
        databaseTables.add(ServicesTable.class);
        databaseTables.add(AlbumsTable.class);
        databaseTables.add(ImagesToUploadTable.class);
        databaseTables.add(VideosToUploadTable.class);
        databaseTables.add(AudiosToUploadTable.class);
        return databaseTables;
    }

    /**
     * ***
     * This method will start monitoring for connection changes
     * ***
     */
    private void setupNetworkMonitoring()
    {
        // Both receivers are registered on the Application context and stay registered as long as
        // it lives.
        mInternetChangedReceiver = new InternetChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION fires on general network changes and drives InternetChangedReceiver.
        registerReceiver(mInternetChangedReceiver, filter);
        // Wi-Fi coming and going keeps ElviMexCache's Wi-Fi flag current (BaseActivity.onWifiChanged).
        registerReceiver(new WifiChangedReceiver(), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

}
