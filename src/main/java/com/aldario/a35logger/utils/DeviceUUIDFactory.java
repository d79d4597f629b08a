/*
 * Produces one UUID for the device and keeps it stable across app restarts by storing it in shared
 * preferences. The first construction reads a saved value. If there is none, it derives a
 * name-based UUID from ANDROID_ID, or else from the telephony device ID, or else makes a random
 * one, and saves the result. getInstance hands out one shared instance, and getDeviceUuid returns
 * the static value that the constructor filled.
 */
package com.aldario.a35logger.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aldario.a35logger.logging.A35Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUUIDFactory
{
    private static DeviceUUIDFactory mDeviceUUIDFactory;
    private static final String TAG = DeviceUUIDFactory.class.getSimpleName();
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Static and volatile so that the unsynchronized null check in the constructor sees a value
     * already written by another thread.
     */
    private static volatile UUID uuid;

    private DeviceUUIDFactory(final Context context)
    {
        // Once the UUID is set, later constructions return without reading preferences.
        if ( uuid != null ) return;
        synchronized ( DeviceUUIDFactory.class )
        {
            final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, 0 );
            final String id = prefs.getString( PREFS_DEVICE_ID, null );
            if (id != null) uuid = UUID.fromString(id);
            else
            {
                final String androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

                try
                {
                    // "9774d56d682e549c" is a known non-unique ANDROID_ID, so fall back to the telephony device id
                    if ( androidId != null && !"9774d56d682e549c".equals( androidId ) ) uuid = UUID.nameUUIDFromBytes( androidId.getBytes("utf8") );

                    else
                    {
                        final String deviceId = ((TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE ) ).getDeviceId();
                        // nameUUIDFromBytes gives a name-based UUID, so the same ID string always
                        // maps to the same UUID. A random UUID is used only when neither ID is
                        // available.
                        uuid = deviceId!=null ? UUID.nameUUIDFromBytes( deviceId.getBytes("utf8") ) : UUID.randomUUID();
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    A35Log.e(TAG, "No ID was found or created because of the following Error: " + e.getMessage());
                }
                // commit writes synchronously, so the value is stored before the constructor
                // returns and is read back on the next start.
                prefs.edit().putString( PREFS_DEVICE_ID, uuid.toString() ).commit();
            }
        }
    }

    public static DeviceUUIDFactory getInstance(Context context)
    {
        if (mDeviceUUIDFactory==null)
        {
            mDeviceUUIDFactory = new DeviceUUIDFactory(context);
        }
        return mDeviceUUIDFactory;
    }

    public UUID getDeviceUuid()
    {
        return uuid;
    }
}
