/*
 * Decides where the app starts. It checks the storage and internet permissions, then either logs
 * in to MP1 with remembered credentials or checks a cached session, and opens the home, login or
 * organization-selection screen before finishing itself. onResume starts the permission chain.
 * Once both permissions are held, a minimum-time splash timer and the session check run side by
 * side. startFirstActivityIfReady launches the next screen only after both have set their flag,
 * and mSkipLogin chooses home over login. onPause cancels any running token refresh, and the next
 * onResume restarts the chain from the storage check.
 */
package com.elvimex.mpi.elvimex.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.a35.a35permissionsproj.interfaces.IA35PermissionListener;
import com.a35.a35permissionsproj.utils.A35PermissionSharedPreferencesHelper;
import com.a35.a35permissionsproj.utils.A35PermissionsHelper;
import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTaskMP1;
import com.elvimex.mpi.elvimex.apis.requests.RefreshTokenRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.mp1.LoginRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.RefreshTokenResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.mp1.LoginResponseModelMP1;
import com.elvimex.mpi.elvimex.application.ElviMexApplication;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.interfaces.IPermissionJustificationListener;
import com.elvimex.mpi.elvimex.models.OrganizationUnits;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.DateHelper;
import com.elvimex.mpi.elvimex.utils.SettingsHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends BaseActivity {

    public static final String TAG = "ap_" + SplashScreenActivity.class.getSimpleName();

    /**
     * Minimum splash time in milliseconds. It is the TimerTask delay and also the progress bar's
     * maximum and countdown length, so the bar fills as the timer fires.
     */
    private static final int SPLASH_MIN_TIME_ON_SCREEN_MS = 2000;
    /**
     * Tick spacing in milliseconds for the progress countdown: 2000 / 10 gives up to 200 progress
     * updates.
     */
    private static final int PROGRESS_COUNTDOWN_INTERVAL = 10;

    private ProgressBar pbLoading;

    /**
     * Login mode, read once in onCreate. The value "MP1" (case-insensitive) sends
     * checkInternetPermission down the MP1 auto-login path; any other value takes the
     * cached-session path.
     */
    private String loginSelection;

    /**
     * First gate of startFirstActivityIfReady. It is set by the splash TimerTask, or set directly
     * on first launch when no timer is scheduled.
     */
    private boolean mIsSplashTimerComplete = false;
    /**
     * Second gate. Every outcome of the cached-session check sets it, except a refresh that finds
     * no matching organization unit. The MP1 paths never set it.
     */
    private boolean mIsTokenValidationComplete = false;
    /**
     * True only when a usable session was kept: refreshed with a matching unit, or still unexpired
     * while offline. It makes startFirstActivityIfReady open home instead of login.
     */
    private boolean mSkipLogin = false;
    /**
     * A java.util.Timer, so the scheduled task runs on the timer's own background thread rather
     * than the main thread.
     */
    private Timer mSplashTimer = new Timer();
    /**
     * Background token refresh, kept so onPause and a repeat validation can cancel it.
     */
    private APIAsyncTask<RefreshTokenRequestModel, RefreshTokenResponseModel> mRefreshTokenAsyncTask;

    /**
     * MP1 auto-login task. Each of its callbacks drops the reference through
     * cancelLoginIfActiveMP1.
     */
    private APIAsyncTaskMP1<LoginRequestModelMP1, LoginResponseModelMP1> mLoginAsyncTaskMP1;

    private LoginResponseModel mCachedSession;
    /**
     * Elapsed milliseconds shown on the progress bar, from 0 to SPLASH_MIN_TIME_ON_SCREEN_MS.
     */
    private int mProgress = 0;
    private LinearLayout llLoading;
    private CountDownTimer mProgressCountdownTimer;

    /**
     * Loads the persisted session on first use and reuses it afterwards. A null result is not
     * kept, so later calls query SessionDataContext again until one exists. The refresh success
     * path persists a new session but leaves this copy as it was.
     */
    private LoginResponseModel getCachedSession() {
        if (null == mCachedSession) {
            mCachedSession = SessionDataContext.getCachedSession(this);
        }
        return mCachedSession;
    }

    /**
     * Pairs a fixed client app id with the cached refresh token. Callers must already know the
     * cached session is non-null, or the getRefreshToken call throws NullPointerException.
     */
    private RefreshTokenRequestModel getRefreshTokenRequestModel() {
        return new RefreshTokenRequestModel("YOUR_CLIENT_APP_ID", getCachedSession().getRefreshToken());
    }

    // Activity Life Cycle

    // --------------------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A35Log.v(TAG, "onCreate()");

        setContentView(R.layout.activity_splash_screen);
        // Read before any permission check so both permission callbacks can branch on it. It is
        // trimmed here and again where it is compared.
        loginSelection = APSharedPreference.getRememberLoginSelection(this).trim();

        // Permission Check will determine if sessionValidation happens
        ElviMexCache.setReadyToRequestNameFixingForOfflineAlbum(false);

        // Caches the loading container and bar for showProgressOverTime, which looks them up again
        // if they are still null.
        syncUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        A35Log.v(TAG, "onResume()");
        // Runs on every resume. Returning from the settings screen or after a denied request
        // therefore re-enters the whole permission and session chain.
        checkWriteExternalStoragePermission();

    }

    @Override
    protected void onPause() {
        super.onPause();
        A35Log.v(TAG, "onPause()");
        // Stops an in-flight refresh so its callbacks cannot launch a screen after the activity
        // has paused.
        cancelValidateTokenIfActive();
    }

    // --------------------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------

    private void syncUI() {
        llLoading = findViewById(R.id.llLoadingSplash);
        pbLoading = findViewById(R.id.pbLoadingSplash);
    }

    /**
     * Starts the minimum display time. When the task fires it sets the timer flag and tries to
     * proceed. If validation finished earlier, this call is the one that leaves the splash.
     */
    private void startMinTimeSplashTimer() {
        A35Log.v(TAG, "startMinTimeSplashTimer()");
        mSplashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                A35Log.v(TAG, "SplashTimer Complete");
                mIsSplashTimerComplete = true;
                startFirstActivityIfReady();

            }
        }, SPLASH_MIN_TIME_ON_SCREEN_MS);

        // only show the progress when we are likely to jump into home/org activity
        if (getCachedSession() != null) {
            showProgressOverTime();
        }
    }


    /**
     * Shows the loading row and animates the bar from 0 to 2000 over the same 2000 ms as the
     * splash timer. It looks the views up again if syncUI had not found them.
     */
    private void showProgressOverTime() {
        A35Log.v(TAG, "showProgressOverTime()");

        if (null == llLoading) {
            llLoading = findViewById(R.id.llLoadingSplash);
        }
        if (null != llLoading) {
            llLoading.setVisibility(View.VISIBLE);
        }

        if (null == pbLoading) {
            pbLoading = findViewById(R.id.pbLoadingSplash);
        }
        if (null != pbLoading) {
            pbLoading.setMax(SPLASH_MIN_TIME_ON_SCREEN_MS);
            mProgress = 0;
            pbLoading.setProgress(mProgress);
        }

        mProgressCountdownTimer = new CountDownTimer(SPLASH_MIN_TIME_ON_SCREEN_MS, PROGRESS_COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is elapsed milliseconds. With 1500 ms left, 2000 - 1500 = 500, a
                // quarter of the bar.
                mProgress = (int) (SPLASH_MIN_TIME_ON_SCREEN_MS - millisUntilFinished);
                if(null != pbLoading) {
                    pbLoading.setProgress(mProgress);
                }
            }

            @Override
            public void onFinish() {
                // The last onTick need not land on zero remaining, so the bar is set full at the
                // end.
                mProgress = SPLASH_MIN_TIME_ON_SCREEN_MS;
                if(null != pbLoading) {
                    pbLoading.setProgress(mProgress);
                }
            }
        }.start();

    }

    /**
     * Goes to login without a network call on first launch or when there is no cached access
     * token; otherwise it validates the cached session. mSkipLogin stays false unless the
     * validation sets it.
     */
    private void checkForCachedSession() {
        A35Log.v(TAG, "checkForCachedSession()");
        // if this is first launch, skip to login
        if (isFirstLaunch() || getCachedSession() == null || getCachedSession().getAccessToken() == null) {
            // Validation counts as done; with mSkipLogin still false, the next screen will be
            // login.
            mIsTokenValidationComplete = true;
            startFirstActivityIfReady();
        } else {
            attemptToValidateSession();
        }
    }

    /**
     * The stored flag defaults to true and is written false on the first true read. Only the first
     * call per install returns true; every later call, even in the same run, returns false.
     */
    private boolean isFirstLaunch() {
        boolean isFirstTimeLaunch = APSharedPreference.getIsFirstTimeLaunch(this, true);
        A35Log.v(TAG, "isFirstLaunch() = " + String.valueOf(isFirstTimeLaunch));

        if (isFirstTimeLaunch) {
            APSharedPreference.setIsFirstTimeLaunch(this, false);
        }

        return isFirstTimeLaunch;
    }

    /**
     * Keeps the cached session if its refresh token has not expired. Online, it refreshes the
     * tokens and lets the callbacks decide. Offline, it uses the cached session and heads for
     * home. An expired token, or any exception such as an unreadable expiry date, leads to login.
     */
    private void attemptToValidateSession() {
        A35Log.v(TAG, "attemptToValidateSession()");
        // Cancels a refresh left from an earlier pass, so only one task's callbacks can act.
        cancelValidateTokenIfActive();
        try {
            Date refreshTokenExpiresDate = DateHelper.getDateFromString(getCachedSession().getRefreshTokenExpires());
            Date now = Calendar.getInstance().getTime();
            // The test is strictly after now, so a token expiring at this very millisecond counts
            // as expired.
            if (refreshTokenExpiresDate.after(now)) {
                // Set before the refresh, so the offline branch and the pending refresh both start
                // from the cached session.
                ElviMexCache.setActiveUserSession(getCachedSession());
                if(ElviMexCache.getIsOnline()) {
                    // update the cached session in the background
                    mRefreshTokenAsyncTask = new APIAsyncTask<>(
                            getRefreshTokenRequestModel(),
                            RefreshTokenResponseModel.class,
                            this,
                            new IAsyncTaskListener<RefreshTokenResponseModel>() {
                                @Override
                                public void onSuccess(RefreshTokenResponseModel successModel) {
                                    A35Log.d(TAG, "onLoginSuccess for username: " + successModel.getUsername());
                                    // Looks in the refreshed unit list for the unit stored with
                                    // the cached session.
                                    OrganizationUnits orgUnit = getOrgUnitMatchingSelectedOrgUnit(successModel);
                                    // With no matching unit, the org selection screen opens right
                                    // away with the refreshed session's units, and the two flags
                                    // are never set, so the pending splash timer later finds
                                    // validation incomplete and starts nothing.
                                    if (orgUnit == null) {
                                        ElviMexCache.setActiveUserSession(successModel);
                                        startOrgAndDeptMasterActivity();
                                        finish();
                                        return;
                                    }
                                    // Carries the earlier organization choice into the new session
                                    // before it replaces the stored one.
                                    successModel.setSelectedOrganizationUnit(orgUnit);
                                    SessionDataContext.insertCachedSession(successModel, SplashScreenActivity.this);
                                    ElviMexCache.setActiveUserSession(successModel);
                                    // Both flags are set: home opens now if the timer has fired,
                                    // or else when it fires.
                                    mSkipLogin = true;
                                    mIsTokenValidationComplete = true;
                                    startFirstActivityIfReady();
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    A35Log.v(TAG, "onRefreshTokenFailed: " + errorMessage);
                                    // the token could not be refreshed: drop the active session and go on to login
                                    ElviMexCache.setActiveUserSession(null);
                                    mIsTokenValidationComplete = true;
                                    startFirstActivityIfReady();
                                }

                            }
                    );
                    // Runs asynchronously; nothing further in this method waits for it.
                    mRefreshTokenAsyncTask.execute();
                } else {
                    // Offline with an unexpired refresh token: the cached session is used as it
                    // is, and home opens once the timer has fired.
                    mSkipLogin = true;
                    mIsTokenValidationComplete = true;
                    startFirstActivityIfReady();
                }
            } else {
                // Refresh token expired: mSkipLogin stays false, so this leads to login.
                mIsTokenValidationComplete = true;
                startFirstActivityIfReady();
            }
        } catch (Exception ex) {
            A35Log.e(TAG, ex.getMessage());
            // the cached expiry date could not be read; go on to login
            mIsTokenValidationComplete = true;
            startFirstActivityIfReady();
        }

    }

    /**
     * Cancels the refresh unless it is already cancelled, then forgets it. A repeat call or a call
     * with no task only logs.
     */
    private void cancelValidateTokenIfActive() {
        A35Log.v(TAG, "cancelValidateTokenIfActive()");
        if (null != mRefreshTokenAsyncTask) {
            if (!mRefreshTokenAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling validateTokenAsyncTask");
                mRefreshTokenAsyncTask.cancel(true);
            } else {
                A35Log.v(TAG, "validateTokenAsyncTask was not running");
            }

            A35Log.v(TAG, "Setting validateTokenAsyncTask to null");
            mRefreshTokenAsyncTask = null;
        } else {
            A35Log.v(TAG, "validateTokenAsyncTask was null already");
        }
    }

    /**
     * Meeting point of the two parallel paths. Whichever of the timer and the session check
     * finishes second passes both tests and launches the screen; the first returns without effect.
     * finish() takes the splash off the back stack.
     */
    private void startFirstActivityIfReady() {
        A35Log.v(TAG, "startFirstActivityIfReady");
        if (mIsSplashTimerComplete && mIsTokenValidationComplete) {
            if (mSkipLogin) {
                startHomeActivity();
            } else {
                startLoginActivity();
            }
            finish();
        }
    }

    /**
     * Matches by cache key first. It matches by name only when the response carries no selected
     * unit of its own. Example: if cached key K1 is absent from the new list but the cached name
     * is present, this returns the unit with that name when the response has no selected unit, and
     * null when it has one. It requires the cached session to have a selected unit.
     */
    private OrganizationUnits getOrgUnitMatchingSelectedOrgUnit(LoginResponseModel loginResponseModel) {
        String cachedOrgCacheKey = getCachedSession().getSelectedOrganizationUnit().getOrganizationUnitCacheKey();
        String cachedOrgName = getCachedSession().getSelectedOrganizationUnit().getOrganizationUnitName();
        A35Log.v(TAG, "getOrgUnitMatchingSelectedOrgUnit: name = " + cachedOrgName + " cache key = " + cachedOrgCacheKey);

        // first look for org and dept match by cache key (should be unique)
        for (OrganizationUnits orgUnit : loginResponseModel.getOrganizationUnits()) {
            // equals is called on each listed unit's key, so every listed unit needs a non-null
            // key; a null cached key simply matches nothing.
            if (orgUnit.getOrganizationUnitCacheKey().equals(cachedOrgCacheKey)) {
                return orgUnit;
            }
        }

        // second, look for a match on name
        if (loginResponseModel.getSelectedOrganizationUnit() == null) {
            for (OrganizationUnits orgUnit : loginResponseModel.getOrganizationUnits()) {
                if (orgUnit.getOrganizationUnitName().equals(cachedOrgName)) {
                    return orgUnit;
                }
            }
        }

        return null;
    }

    // PERMISSIONS STUFF

    /**
     * Checks the WRITE_EXTERNAL_STORAGE permission, requesting it or explaining why it is needed,
     * and continues with the internet permission check once it is granted.
     */
    private void checkWriteExternalStoragePermission() {

        try {
            boolean hasWriteExternalStoragePermission = A35PermissionsHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isWriteExternalDeniedForever = A35PermissionsHelper.hasDeniedPermissionWithNeverAskAgain(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The application's setup runs here and in onGranted, so it runs again on every resume
            // while the permission is held.
            if (hasWriteExternalStoragePermission) {
                // setup database
                ((ElviMexApplication) getApplication()).setup();
                checkInternetPermission();
            } else {
                // we do NOT have access to external storage
                if (isWriteExternalDeniedForever) {
                    // denied permission with "never ask again" - initiate a settings change (external storage is NECESSARY)
                    showPermissionJustificationDialog(getString(R.string.dialog_title_permission_warning),
                            getString(R.string.dialog_message_external_storage_is_necessary),
                            getString(R.string.dialog_positive_go_to_settings),
                            getString(R.string.dialog_negative_close_the_app),
                            new IPermissionJustificationListener() {
                                @Override
                                public void onClickPositive() {
                                    // we *really* need the WRITE_EXTERNAL_STORAGE permission for this app to function properly
                                    SettingsHelper.startInstalledAppDetailsActivity(SplashScreenActivity.this);
                                }

                                @Override
                                public void onClickNegative() {
                                    // if the user won't let us have this permission, close the app
                                    finish();
                                }
                            });
                } else {
                    // Asks the system for the permission; the answer arrives later through the
                    // listener.
                    A35PermissionsHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new IA35PermissionListener() {
                        @Override
                        public void onGranted(String permission) {
                            A35Log.v(TAG, "onGranted()");
                            // setup database
                            ((ElviMexApplication) getApplication()).setup();
                            checkInternetPermission();
                        }

                        @Override
                        public void onDenied(String permission) {
                            A35Log.v(TAG, "onDenied()");
                            // since we denied this, let's *save* this to shared preferences
                            final A35PermissionSharedPreferencesHelper a35PermissionSharedPreferencesHelper =
                                    A35PermissionSharedPreferencesHelper.getInstance(SplashScreenActivity.this);
                            // A denial only records the request. The chain stops here until the
                            // next onResume checks again.
                            a35PermissionSharedPreferencesHelper.saveUserRequestedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Any exception here ends the chain with just a log entry; no screen is launched.
            A35Log.e(TAG, "Error getting Permission: " + ex.getMessage());
        }
    }

    /**
     * Runs only after storage is granted. With internet held, it starts the splash timer (or marks
     * it done on first launch) and then picks the MP1 or cached-session path. Otherwise it shows
     * the settings dialog or requests the permission.
     */
    private void checkInternetPermission() {

        try {
            boolean hasInternetPermission = A35PermissionsHelper.hasPermission(this, Manifest.permission.INTERNET);
            boolean isInternetDeniedForever = A35PermissionsHelper.hasDeniedPermissionWithNeverAskAgain(this, Manifest.permission.INTERNET);

            if (hasInternetPermission) {

                // First launch skips the minimum splash time entirely and shows no progress bar.
                if (isFirstLaunch()) {
                    mIsSplashTimerComplete = true;
                } else {
                    startMinTimeSplashTimer();
                }

                // The MP1 paths never set mIsTokenValidationComplete, so the splash timer's later
                // call starts nothing. The MP1 callbacks or startLoginIntoMP1 do all the
                // navigation.
                if (loginSelection.trim().equalsIgnoreCase("MP1")) {
                    // A remembered password triggers auto-login; an empty one opens the login
                    // screen straight away.
                    if (APSharedPreference.getRememberPassword(this).trim().length() > 0) {
                        callLoginMP1();
                    } else {
                        startLoginIntoMP1();
                    }

                } else {
                    checkForCachedSession();
                }

            } else {

                if (isInternetDeniedForever) {
                    // denied permission with "never ask again" - initiate a settings change (Internet is NECESSARY)
                    showPermissionJustificationDialog(getString(R.string.dialog_title_permission_warning),
                            getString(R.string.dialog_message_internet_is_necessary_for_app_to_upload_files_and_validate_creds),
                            getString(R.string.dialog_positive_go_to_settings),
                            getString(R.string.dialog_negative_close_the_app),
                            new IPermissionJustificationListener() {
                                @Override
                                public void onClickPositive() {
                                    // we *really* need the INTERNET permission for this app to function properly
                                    SettingsHelper.startInstalledAppDetailsActivity(SplashScreenActivity.this);
                                }

                                @Override
                                public void onClickNegative() {
                                    // if the user won't let us have this permission, close the app
                                    finish();
                                }
                            });
                } else {
                    A35PermissionsHelper.requestPermission(this, Manifest.permission.INTERNET, new IA35PermissionListener() {
                        @Override
                        public void onGranted(String permission) {
                            A35Log.v(TAG, "onGranted()");

                            if (isFirstLaunch()) {
                                mIsSplashTimerComplete = true;
                            } else {
                                startMinTimeSplashTimer();
                            }

                            // After a fresh grant, MP1 mode goes to the login screen without
                            // checking for a remembered password, unlike the branch where internet
                            // was already held.
                            if (loginSelection.trim().equalsIgnoreCase("MP1")) {
                                startLoginIntoMP1();
                            } else {
                                checkForCachedSession();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            A35Log.v(TAG, "onDenied()");

                            // since we denied this, let's *save* this to shared preferences
                            final A35PermissionSharedPreferencesHelper a35PermissionSharedPreferencesHelper =
                                    A35PermissionSharedPreferencesHelper.getInstance(SplashScreenActivity.this);
                            // As with the storage denial, the chain stops until the next resume.
                            a35PermissionSharedPreferencesHelper.saveUserRequestedPermission(Manifest.permission.INTERNET);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            A35Log.e(TAG, "Error getting internet permission: " + ex.getMessage());
        }
    }

    private void startHomeActivity() {
        A35Log.v(TAG, "startHomeActivity()");
        Intent homeActivityIntent = new Intent(this, HomeActivity.class);
        startActivity(homeActivityIntent);
    }

    private void startLoginActivity() {
        A35Log.v(TAG, "startLoginActivity()");
        Intent loginActivityIntent = new Intent(this, LoginActivity.class);
        startActivity(loginActivityIntent);
    }

    /**
     * Opens the organization and department picker. Only the refresh path with no matching unit
     * uses this method; the MP1 login builds its own intent for the same screen.
     */
    private void startOrgAndDeptMasterActivity() {
        A35Log.v(TAG, "startOrgAndDeptMasterActivity()");
        Intent masterActivityIntent = new Intent(this, OrgAndDeptMasterActivity.class);
        startActivity(masterActivityIntent);
    }

    /**
     * Login screen plus finish, used for every MP1 outcome that does not reach home or the shop
     * picker.
     */
    private void startLoginIntoMP1() {
        startLoginActivity();
        finish();
    }

    /**
     * Rebuilds the MP1 credentials from the remembered username, password and dealer ID.
     */
    private LoginRequestModelMP1 getLoginRequestModelMP1() {
        String userName = APSharedPreference.getRememberUsername(this);
        String password = APSharedPreference.getRememberPassword(this);
        String dealerID = APSharedPreference.getRememberDealerId(this);
        return new LoginRequestModelMP1(dealerID, userName, password);
    }

    /**
     * Logs in to MP1 in the background with remembered credentials and routes on the result.
     * Failure or an unauthenticated reply ends on the login screen.
     */
    private void callLoginMP1() {
        A35Log.v(TAG, "attemptLoginMP1()");

        // remember MP1 as the login selection
        APSharedPreference.setRememberLoginSelection(this, "MP1");

        mLoginAsyncTaskMP1 = new APIAsyncTaskMP1<>(
                getLoginRequestModelMP1(),
                LoginResponseModelMP1.class,
                this,
                new IAsyncTaskListener<LoginResponseModelMP1>() {
                    @Override
                    public void onSuccess(LoginResponseModelMP1 successModel) {
                        A35Log.d(TAG, "onLoginSuccess for username: " + successModel.getUserName());
                        if(successModel.isIsAuthenticated()) {
                            // With exactly one shop, it is chosen automatically and its id
                            // remembered. The size is read again below to pick the next screen.
                            if (successModel.getShopListMP1().size() == 1) {
                                successModel.setSelectedShopMP1(successModel.getShopListMP1().get(0));
                                APSharedPreference.setRememberShopId(SplashScreenActivity.this, successModel.getShopListMP1().get(0).getShopId());
                            }
                            APSharedPreference.setRememberClientId(SplashScreenActivity.this, successModel.getClientID());
                            //store shoplist and redirect to selection page if multiple shop
                            cancelLoginIfActiveMP1();
                            // With more than one shop, the list is handed over through a static
                            // field before the picker starts; zero or one shop goes to home.
                            if(successModel.getShopListMP1().size() > 1) {
                                OrgAndDeptMasterActivity.shopListMP1 = successModel.getShopListMP1();
                                startActivity(new Intent(SplashScreenActivity.this, OrgAndDeptMasterActivity.class));
                            } else {
                                startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                            }
                            finish();
                        }
                        else{
                            // Not authenticated: drop the task and return to the login screen.
                            cancelLoginIfActiveMP1();
                            startLoginIntoMP1();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        A35Log.v(TAG, "onLoginFailed: " + errorMessage);
                        cancelLoginIfActiveMP1();
                        startLoginIntoMP1();
                    }

                }
        );
        mLoginAsyncTaskMP1.execute();
    }

    /**
     * Same cancel-and-forget pattern as cancelValidateTokenIfActive. It is called from the task's
     * own callbacks, where it mainly drops the reference.
     */
    private void cancelLoginIfActiveMP1() {
        A35Log.v(TAG, "cancelLoginIfActiveMP1()");
        if (null != mLoginAsyncTaskMP1) {
            if (!mLoginAsyncTaskMP1.isCancelled()) {
                A35Log.v(TAG, "Canceling LoginAsyncTaskMP1");
                mLoginAsyncTaskMP1.cancel(true);
            } else {
                A35Log.v(TAG, "LoginAsyncTaskMP1 was not running");
            }

            A35Log.v(TAG, "Setting LoginAsyncTaskMP1 to null");
            mLoginAsyncTaskMP1 = null;
        } else {
            A35Log.v(TAG, "LoginAsyncTaskMP1 was null already");
        }
    }

}
