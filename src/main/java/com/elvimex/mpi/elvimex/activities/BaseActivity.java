/*
 * Base screen class that ties the activity lifecycle to an Otto event bus, shared dialogs, a wake
 * lock and the background media upload. onCreate builds an anonymous subscriber object and seeds
 * ElviMexCache with connectivity flags. onResume registers the activity and that object on
 * APBusProvider, acquires a screen-dim wake lock and starts an upload check; onPause undoes the
 * registrations and releases the lock. Bus events drive vibration, snackbars, dialogs,
 * connectivity flags, token refresh, logout and an album picker whose result comes back through
 * onActivityResult. Progress messages are kept per caller tag, and the dialog closes only when its
 * request counter returns to zero.
 */
package com.elvimex.mpi.elvimex.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.requests.RefreshTokenRequestModel;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.RefreshTokenResponseModel;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.AlbumDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.MediaDataContext;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.InternetChangedEvent;
import com.elvimex.mpi.elvimex.events.LogoutEvent;
import com.elvimex.mpi.elvimex.events.RepairOrderNeedsResolvedEvent;
import com.elvimex.mpi.elvimex.events.ShowDialogMessageEvent;
import com.elvimex.mpi.elvimex.events.ShowSnackBarMessageEvent;
import com.elvimex.mpi.elvimex.events.VibrateDeviceEvent;
import com.elvimex.mpi.elvimex.events.WifiChangedEvent;
import com.elvimex.mpi.elvimex.fragments.ViewAlbumPageViewerFragment;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.interfaces.IBaseActivityCallback;
import com.elvimex.mpi.elvimex.interfaces.IPermissionJustificationListener;
import com.elvimex.mpi.elvimex.services.UploadMediaIntentService;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.DeviceInfo;
import com.elvimex.mpi.elvimex.utils.Globals;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements IBaseActivityCallback
{
    /**
     * Static, so the name set in the most recently created subclass's onCreate is used for log
     * lines from every instance.
     */
    protected static String TAG = "ap_" + BaseActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every activity instance. While it is true,
     * onRepairOrderNeedsResolved launches no further album picker. onActivityResult clears it when
     * the picker returns.
     */
    private static boolean mIsResolvingMedia = false;
    private static boolean mSelectAlbumForOfflineFailed = false;
    private Object mBusEventHandler;
    private Vibrator mVibrator;
    private ProgressDialog mProgressDialog;
    /**
     * Maps a caller's tag to its progress text; getMessageForMap joins the values into the dialog
     * message.
     */
    private HashMap<String, String> mProgressMessageMap;
    private AlertDialog mAlertDialog;
    /**
     * Counts showProgressDialog calls not yet matched by hideProgressDialog, including repeat
     * calls with a tag already in the map. It is never decremented below zero.
     */
    private int mActiveThreadCount = 0;
    /**
     * Loaded lazily from SessionDataContext on first use and then kept for the activity's life.
     */
    private LoginResponseModel mCachedSession;
    private APIAsyncTask<RefreshTokenRequestModel, RefreshTokenResponseModel> mRefreshTokenAsyncTask;
    /**
     * Set when refreshToken starts and cleared only in onSuccess; while it is set,
     * onInternetChanged starts no new refresh.
     */
    private boolean mIsRefreshingToken = false;
    protected PowerManager.WakeLock mWakeLock;

    private HashMap<String,String> getProgressMessageMap()
    {
        if ( mProgressMessageMap == null )
        {
            mProgressMessageMap = new HashMap<>();
        }
        return mProgressMessageMap;
    }

    /**
     * Builds the refresh request from the cached session's refresh token, loading that session
     * first if needed.
     */
    private RefreshTokenRequestModel getRefreshTokenRequestModel()
    {
        return new RefreshTokenRequestModel("YOUR_APP_ID", getCachedSession().getRefreshToken());
    }

    private LoginResponseModel getCachedSession()
    {
        if ( mCachedSession == null )
        {
            mCachedSession = SessionDataContext.getCachedSession(this);
        }
        return mCachedSession;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TAG = "ap_" + this.getClass().getSimpleName();
        A35Log.v(TAG, "onCreate");

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        busEventHandler_onSubscribeEvents();

        // Forces a fresh connectivity check before the cached flags are seeded. Wi-Fi is inferred
        // when the provider name contains "Wi-Fi".
        DeviceInfo.getInstance(this).refreshInternetCheck();
        ElviMexCache.setInternetConnected(DeviceInfo.getInstance(this).getIsConnectedToInternet());
        ElviMexCache.setWifiConnected(DeviceInfo.getInstance(this).getDeviceInternetProvider().contains("Wi-Fi"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        A35Log.v(TAG, "onResume");

        // The @Subscribe methods live on mBusEventHandler, so it is registered alongside the
        // activity. onPause removes both so a paused screen receives no bus events.
        APBusProvider.registerForEvents(this);
        APBusProvider.registerForEvents(mBusEventHandler);
        PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A new wake lock is acquired on every resume and released in onPause, so these two calls
        // must stay paired.
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        // The splash screen skips this step; every other screen asks UploadMediaIntentService to
        // upload pending media when it comes to the front.
        if (this instanceof SplashScreenActivity) return;
        UploadMediaIntentService.uploadMediaIfNeeded(getApplicationContext());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        A35Log.v(TAG, "onPause");

        APBusProvider.unregisterForEvents(this);
        APBusProvider.unregisterForEvents(mBusEventHandler);
        mWakeLock.release();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        A35Log.v(TAG, "onDestroy");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        A35Log.v(TAG, "onOptionsItemSelected(" + menu.toString() + ")");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        A35Log.v(TAG, "onOptionsItemSelected(" + getResources().getResourceEntryName(item.getItemId()) + ")");
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        A35Log.v(TAG, "onActivityResult: " + String.valueOf(requestCode) + ", " + String.valueOf(resultCode));

        // Result of the album picker opened by onRepairOrderNeedsResolved. Both resolving flags
        // are cleared whatever the result, so a later event can open the picker again.
        if (requestCode==Globals.REQUEST_CODES.SELECT_ALBUM_FOR_OFFLINE)
        {
            mIsResolvingMedia = false;
            ViewAlbumPageViewerFragment.isSelectingAlbumForResult = false;

            //user selected album for offline album
            if (resultCode==RESULT_OK)
            {
                String pNewRepairOrderId = data.getStringExtra("keyRepairOrderId");
                if (pNewRepairOrderId!=null)
                {
                    // Media are reassigned from the offline album to the chosen repair order
                    // first, and then the offline album record is deleted.
                    MediaDataContext.updateMediaRepairOrderId(this, UploadMediaIntentService.offlineAlbumToFix.getID(), pNewRepairOrderId);
                    AlbumDataContext.deleteAlbumByRepairOrderId(this, UploadMediaIntentService.offlineAlbumToFix.getID());
                }
                // Clears the query, marks the offline album as resolved and runs the upload check
                // again.
                ViewAlbumPageViewerFragment.repairOrderQuery = "";
                UploadMediaIntentService.setOfflineAlbumResolved(true, null);
                UploadMediaIntentService.uploadMediaIfNeeded(getApplicationContext());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins every tag's text in HashMap iteration order, which is not fixed. When more than one
     * tag is present it adds a newline after each text: "Saving" and "Uploading" give
     * "Saving\nUploading\n". As a side effect it dismisses a showing dialog when the map is empty,
     * so a caller may be setting text on a dialog that has just closed.
     */
    private String getMessageForMap()
    {
        final StringBuilder pMessage = new StringBuilder();

        for (Map.Entry<String,String> pProgressMessage : getProgressMessageMap().entrySet())
        {
            pMessage.append(pProgressMessage.getValue());
            if (getProgressMessageMap().size() > 1)
            {
                pMessage.append("\n");
            }
        }

        if ( pMessage.toString().isEmpty() )
        {
            if ( mProgressDialog != null && mProgressDialog.isShowing() )
            {
                mProgressDialog.dismiss();
            }
        }
        return pMessage.toString();
    }

    private void refreshToken()
    {
        A35Log.v(TAG, "refreshToken for session with username: " + getCachedSession().getUsername());
        mIsRefreshingToken = true;

        // With neither connection flag set, nothing is sent and mIsRefreshingToken stays true.
        if ( !ElviMexCache.getInternetConnected() && !ElviMexCache.getWifiConnected() )
        {
            return;
        }

        mRefreshTokenAsyncTask = new APIAsyncTask<RefreshTokenRequestModel, RefreshTokenResponseModel>(getRefreshTokenRequestModel(), RefreshTokenResponseModel.class, this, new IAsyncTaskListener<RefreshTokenResponseModel>() {
            @Override
            public void onSuccess(RefreshTokenResponseModel refreshTokenResponseModel)
            {
                A35Log.v(TAG, "onRefreshTokenSuccess for username: " + refreshTokenResponseModel.getUsername());
                mIsRefreshingToken = false;

                // The new session keeps the organization unit chosen for the old one.
                refreshTokenResponseModel.setSelectedOrganizationUnit(getCachedSession().getSelectedOrganizationUnit());
                // The refreshed session is stored and made the active session before the upload
                // check runs.
                SessionDataContext.insertCachedSession(refreshTokenResponseModel, BaseActivity.this);
                ElviMexCache.setActiveUserSession(refreshTokenResponseModel);
                UploadMediaIntentService.uploadMediaIfNeeded(getApplicationContext());
            }

            @Override
            public void onError(String s)
            {
                A35Log.v(TAG, "onRefreshTokenFailed: " + s);
                // A failed refresh clears both the in-memory and the stored session, then sends
                // the user to the login screen.
                ElviMexCache.setActiveUserSession(null);
                SessionDataContext.deleteCachedSession(BaseActivity.this);
                startLoginActivity();
            }
        });

        mRefreshTokenAsyncTask.execute();
    }

    private void startLoginActivity()
    {
        A35Log.v(TAG, "startLoginActivity()");

        Intent pLoginIntent = new Intent(this, LoginActivity.class);
        this.startActivity(pLoginIntent);
        // The current activity is finished after login is started, so pressing back does not
        // return to it.
        this.finish();
    }


    /**
     * Merges the bundle into the fragment's arguments, creating them if absent. It then reveals an
     * already-added fragment or replaces the contents of fragPlaceholder with it.
     */
    protected void swapFragment(Fragment fragment, Bundle bundle)
    {
        A35Log.v(TAG, "swapFragment( " + fragment.getClass().getSimpleName() + " )");
        if ( fragment.getArguments() == null && bundle != null )
        {
            fragment.setArguments(bundle);
        }
        else if ( bundle != null )
        {
            fragment.getArguments().putAll(bundle);
        }

        FragmentManager pFragmentManager = getSupportFragmentManager();
        // Pending commits run first, so isAdded reflects transactions that were committed but not
        // yet applied.
        pFragmentManager.executePendingTransactions();

        if ( fragment.isAdded() )
        {
            if ( fragment.isHidden() )
            {
                pFragmentManager.beginTransaction().show(fragment).commit();
            }
            A35Log.v(TAG, "Fragment was hidden, so show instead of replace");

        }
        else
        {
            A35Log.v(TAG, "Replacing Active Fragment with " + fragment.getClass().getSimpleName());

            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.fragPlaceholder, fragment);
            mFragmentTransaction.commit();
        }
    }

    @Override
    public synchronized void showProgressDialog(final String tag, final String message)
    {
        try
        {
            // All the work is posted to the UI thread, so synchronized only serializes the
            // posting, not the dialog updates.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mActiveThreadCount++;
                    A35Log.v(TAG, "showProgressDialog() ActiveThreadCount: " + String.valueOf(mActiveThreadCount));

                    // A tag already in the map keeps its first message, although the counter still
                    // goes up.
                    if ( !getProgressMessageMap().containsKey(tag) )
                    {
                        A35Log.v(TAG, "Adding Message For ProgressDialog for tag: " + tag);
                        getProgressMessageMap().put(tag, message);
                    }

                    if ( mProgressDialog != null && mProgressDialog.isShowing() )
                    {
                        A35Log.v(TAG, "ProgressDialog is already showing");
                        String pMessagesToDisplay = getMessageForMap();
                        A35Log.v(TAG, "Message To Display: " + pMessagesToDisplay);
                        mProgressDialog.setMessage(pMessagesToDisplay);
                        return;
                    }

                    // A new dialog is built only when none is showing. It cannot be cancelled by
                    // back or an outside touch, so it closes through hideProgressDialog or
                    // getMessageForMap.
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                    String pMessagesToDisplay = getMessageForMap();
                    A35Log.v(TAG, "Message To Display: " + pMessagesToDisplay);
                    mProgressDialog.setMessage(pMessagesToDisplay);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                }
            });
        }
        catch (Exception e)
        {
            A35Log.e(TAG, "Error showing Progress Dialog: " + e.getMessage());
        }
    }

    @Override
    public synchronized void showDialogMessage(final String title, final String message)
    {
        // mAlertDialog holds only the most recently created dialog, and the OK handler dismisses
        // that one.
        AlertDialog.Builder pAlertDialogBuilder = new AlertDialog.Builder(this);
        pAlertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (mAlertDialog!=null && mAlertDialog.isShowing())
                        {
                            mAlertDialog.dismiss();
                        }
                    }
                });

        mAlertDialog = pAlertDialogBuilder.create();
        mAlertDialog.show();
    }

    public synchronized void showDialogMessage(final String title, final String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener)
    {
        AlertDialog.Builder pAlertDialogBuilder = new AlertDialog.Builder(this);
        pAlertDialogBuilder.setTitle(title);
        pAlertDialogBuilder.setMessage(message);

        // Both listeners are called without a null check, so callers must pass non-null listeners.
        pAlertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                positiveListener.onClick(dialog,which);
            }
        });

        pAlertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                negativeListener.onClick(dialog, which);
            }
        });

        mAlertDialog = pAlertDialogBuilder.create();
        mAlertDialog.show();
    }

    @Override
    public synchronized void hideProgressDialog(final String tag)
    {
        A35Log.v(TAG, "hideProgressDialog");
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Worked example: after show("a") and show("b") the count is 2. hide("a") drops it
                // to 1 and leaves only b's text. hide("b") reaches 0 and dismisses the dialog.
                if (mActiveThreadCount > 0 )
                {
                    mActiveThreadCount--;
                }

                // If no dialog has been created yet, only the counter changes and the tag's entry
                // stays in the map.
                if (mProgressDialog == null)
                {
                    return;
                }

                if (getProgressMessageMap().containsKey(tag))
                {
                    getProgressMessageMap().remove(tag);
                }

                A35Log.v(TAG, "hideProgressDialog() ActiveThreadCount: " + String.valueOf(mActiveThreadCount));

                if ( mProgressDialog != null && mProgressDialog.isShowing() && mActiveThreadCount == 0 )
                {
                    A35Log.v(TAG, "Closing Progress Dialog");
                    mProgressDialog.dismiss();
                }
                else
                {
                    A35Log.v(TAG, "ProgressDialog is will remain on screen, removing partial message for tag: " + tag);
                    // getMessageForMap dismisses the dialog here if the map is now empty while the
                    // counter is still above zero. For example, show("a") twice and then hide("a")
                    // once.
                    mProgressDialog.setMessage(getMessageForMap());
                }
            }
        });
    }

    public synchronized void showSnackBarMessage(final String message, final int length)
    {
        // Anchored on the window's content view, so it works with any subclass layout.
        Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), message, length);
        snackBar.show();
    }

    @Override
    public void showPermissionJustificationDialog(final String title, final String message, final String positiveButton, final String negativeButton , final IPermissionJustificationListener listener)
    {
        // Not cancelable, so the user must pick one of the two buttons. The negative path
        // dismisses the dialog before notifying the listener.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    listener.onClickPositive();
                }
            })
            .setNegativeButton(negativeButton, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                    listener.onClickNegative();
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false);

        alertDialog.show();
    }

    @Override
    public ActionBar getSupportToolBar()
    {
        return getSupportActionBar();
    }

    private void busEventHandler_onSubscribeEvents()
    {
        // Otto finds handlers through @Subscribe on the registered object's class. Keeping them on
        // this one object lets onResume and onPause register and unregister them as a unit.
        mBusEventHandler = new Object()
        {
            @Subscribe
            public void onVibrateDevice(final VibrateDeviceEvent event)
            {
                // Vibrates only when a vibrator service was obtained and the user setting is on;
                // the setting defaults to true.
                if ( mVibrator != null && APSharedPreference.getIsVibrationEnabled(BaseActivity.this, true) )
                {
                    mVibrator.vibrate(event.getVibrationLengthMS());
                }
            }

            @Subscribe
            public void onShowSnackBarMessage(final ShowSnackBarMessageEvent event)
            {
                showSnackBarMessage(event.getMessage(), event.getLengthToDisplay());
            }

            @Subscribe
            public void onShowDialogMessage(final ShowDialogMessageEvent event)
            {
                // The event decides whether the dialog is built on the UI thread or on the thread
                // that posted it.
                if (event.getRunOnUiThread())
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showDialogMessage(event.getTitle(), event.getMessage());
                        }
                    });
                }
                else
                {
                    showDialogMessage(event.getTitle(), event.getMessage());
                }
            }

            @Subscribe
            public void onWifiChanged(final WifiChangedEvent wifiChangedEvent)
            {
                A35Log.v(TAG, "onWifiChanged()");

                // The cached flag comes from a fresh provider check rather than from the event, so
                // a connection whose provider is not Wi-Fi leaves it false.
                if (wifiChangedEvent.getIsConnected())
                {
                    A35Log.v(TAG, "Wifi Connected");
                    DeviceInfo.getInstance(BaseActivity.this).refreshInternetCheck();
                    ElviMexCache.setWifiConnected(DeviceInfo.getInstance(BaseActivity.this).getDeviceInternetProvider().contains("Wi-Fi"));
                }
                else
                {
                    A35Log.v(TAG, "Wifi Disconnected");
                    ElviMexCache.setWifiConnected(false);
                }
            }

            @Subscribe
            public void onInternetChanged(final InternetChangedEvent event)
            {
                A35Log.v(TAG, "onInternetChanged()");

                // The event only triggers a recheck; the recheck result becomes the cached
                // internet flag.
                if (event.getIsConnected())
                {
                    A35Log.v(TAG, "Internet Connected");
                    DeviceInfo.getInstance(BaseActivity.this).refreshInternetCheck();
                    ElviMexCache.setInternetConnected(DeviceInfo.getInstance(BaseActivity.this).getIsConnectedToInternet());

                    // Refreshes only when the recheck confirms internet and no refresh is pending.
                    // Only MP2 has a cached session to refresh.
                    if (ElviMexCache.getInternetConnected() && !mIsRefreshingToken
                            && APSharedPreference.getRememberLoginSelection(BaseActivity.this).trim().equalsIgnoreCase("MP2"))
                    {
                        refreshToken();
                    }
                }
                else
                {
                    A35Log.v(TAG, "Internet Disconnected");
                    ElviMexCache.setInternetConnected(false);
                }
            }

            @Subscribe
            public void onRepairOrderNeedsResolved(RepairOrderNeedsResolvedEvent event)
            {
                // Opens the album picker only when the cache allows name fixing and no picker is
                // already open from any activity. The repair order number and the multiple-VIN
                // flag travel as extras. The result returns to onActivityResult under
                // SELECT_ALBUM_FOR_OFFLINE.
                if (ElviMexCache.getReadyToRequestNameFixingForOfflineAlbum() && !mIsResolvingMedia)
                {
                    mIsResolvingMedia = true;

                    Intent pPickAlbumIntent = new Intent(BaseActivity.this, SelectAlbumActivity.class);
                    pPickAlbumIntent.putExtra("keyRepairOrderId", event.getRepairOrderModel().getDMSRepairOrderNumber());
                    pPickAlbumIntent.putExtra("isSelectingForOfflineAlbum", true);

                    if (event.getMultipleVinFound())
                    {
                        pPickAlbumIntent.putExtra("multipleVINFound", true);
                    }
                        BaseActivity.this.startActivityForResult(pPickAlbumIntent, Globals.REQUEST_CODES.SELECT_ALBUM_FOR_OFFLINE);
                }
            }

            @Subscribe
            public void onLogout(LogoutEvent event)
            {
                // Any logout event on the bus sends the current screen to login and finishes it.
                startLoginActivity();
            }

        };
    }
}
