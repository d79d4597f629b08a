/*
 * Runs a login screen with two modes, chosen by a switch: MP2 mode sends a username and password,
 * and MP1 mode also sends a dealer id. Text watchers, the switch and resume all recompute whether
 * the login button is enabled. The button, or the keyboard Go action, validates the fields and
 * then starts an async task for the chosen mode. On success the response is stored in ElviMexCache
 * and shared preferences, and the screen opens either OrgAndDeptMasterActivity (more than one org
 * unit or shop) or HomeActivity, then finishes. The isSwitchSelectedMP2 flag is shared by every
 * listener, and pending tasks are cancelled on pause and before each new attempt.
 */
package com.elvimex.mpi.elvimex.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTask;
import com.elvimex.mpi.elvimex.apis.asynctasks.APIAsyncTaskMP1;
import com.elvimex.mpi.elvimex.apis.requests.LoginRequestModel;
import com.elvimex.mpi.elvimex.apis.requests.mp1.LoginRequestModelMP1;
import com.elvimex.mpi.elvimex.apis.responses.LoginResponseModel;
import com.elvimex.mpi.elvimex.apis.responses.mp1.LoginResponseModelMP1;
import com.elvimex.mpi.elvimex.data.cache.ElviMexCache;
import com.elvimex.mpi.elvimex.data.datacontext.SessionDataContext;
import com.elvimex.mpi.elvimex.database.UploadMediaDBMP1;
import com.elvimex.mpi.elvimex.interfaces.IAsyncTaskListener;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;
import com.elvimex.mpi.elvimex.utils.ScreenHelper;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View fields are looked up once in syncUI; the getters and setters further down look a view up
 * again only when its field is still null.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * TAG - Used in the A35Log output
     **/
    private static final String TAG = "ap_" + LoginActivity.class.getSimpleName();

    //region UI Variables
    private EditText txtUsername;
    /**
     * Wraps the username field; its hint switches between an email hint (MP2) and a user name hint
     * (MP1) in switchVisibility.
     */
    private TextInputLayout tilUsername;
    private EditText txtPassword;
    private CheckBox cbRememberMe;
    private Button btnLogin;
    private ProgressBar pbLogin;

    /**
     * Read only by the MP1 path; switchVisibility clears it when MP2 mode is chosen.
     */
    private EditText txtDealerId;
    /**
     * Container of the dealer id field; it is GONE in MP2 mode and VISIBLE in MP1 mode.
     */
    private LinearLayout llLoginFormDealer;
    /**
     * Mode labels whose visibility is swapped in switchVisibility; txtMp1 is shown while the
     * switch is in MP2 mode, and txtMp2 is shown in MP1 mode.
     */
    private TextView txtMp1;
    private TextView txtMp2;
    //Switch variables
    private SwitchCompat switchSelection;
    /**
     * Mode flag: false means MP1, which is the starting mode. Only the switch listener writes it,
     * while the button, the password Go action, the text watchers and switchVisibility all read
     * it.
     */
    private boolean isSwitchSelectedMP2 = false;
    //endregion

    //region Async Tasks
    private APIAsyncTask<LoginRequestModel, LoginResponseModel> mLoginAsyncTask = null;
    /**
     * At most one task per mode is held here; the cancel methods set each back to null.
     */
    private APIAsyncTaskMP1<LoginRequestModelMP1, LoginResponseModelMP1> mLoginAsyncTaskMP1 = null;
    //endregion


    //region Database

    private UploadMediaDBMP1 uploadMediaDBMP1;

    //endregion

    //region Lifecycle Events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        A35Log.v(TAG, "onCreate()");
        setContentView(R.layout.activity_login);

        // Resets this cache flag to false each time the login screen is created.
        ElviMexCache.setReadyToRequestNameFixingForOfflineAlbum(false);
        // Created before any login can run, because MP1 success may delete stored upload records
        // through it.
        uploadMediaDBMP1 = new UploadMediaDBMP1(LoginActivity.this);
        syncUI();
    }

    @Override
    protected void onResume() {
        A35Log.v(TAG, "onResume()");
        super.onResume();
        // Runs on every resume, so a remembered username is filled back in and the button state is
        // recomputed.
        updateValues();
    }

    @Override
    protected void onPause() {
        A35Log.v(TAG, "onPause()");
        super.onPause();
        // Cancels only the MP2 task, mLoginAsyncTask, and through showBusyIndicator(false) unlocks
        // the form.
        cancelLoginIfActive();
    }
    //endregion

    //region Event Functions

    //region Wire Up Ui Functions
    private void btnLogin_onClick() {
        A35Log.v(TAG, "btnLogin_onClick wireup");
        if (btnLogin == null) {
            A35Log.e(TAG, "btnLogin = null");
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                A35Log.v(TAG, "btnLogin_onClick occurred");

                // In MP2 mode a session already in ElviMexCache lets login run without a
                // connectivity check; otherwise checkForInternet must pass, and it shows a popup
                // when offline. In MP1 mode internet is always required.
                if (isSwitchSelectedMP2) {
                    if (ElviMexCache.getActiveUserSession() != null) {
                        attemptLogin();
                    } else if (checkForInternet()) {
                        attemptLogin();
                    }
                } else {
                    if (checkForInternet()) {
                        // Upper-cases the dealer id before the request is built, so "ab12" is sent
                        // as "AB12"; this setText also fires the dealer id watcher.
                        txtDealerId.setText(getDealerId().toUpperCase());
                        attemptLoginMP1();
                    }
                }
            }
        });
    }


    private void txtPassword_onEditorAction() {
        if (txtPassword == null) {
            A35Log.e(TAG, "txtPassword = null");
            return;
        }

        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                A35Log.v(TAG, "txtPassword_onEditorAction occurred");
                // Go on the password field logs in only in MP2 mode. Returning false in MP1 mode
                // leaves the action to the system's default handling.
                if (isSwitchSelectedMP2 && i == EditorInfo.IME_ACTION_GO) {
                    ScreenHelper.hideKeyboard(LoginActivity.this, txtPassword);
                    attemptLogin();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void txtDealerId_onEditorAction() {
        if (txtDealerId == null) {
            A35Log.e(TAG, "txtDealerId = null");
            return;
        }

        txtDealerId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                A35Log.v(TAG, "txtDealerId_onEditorAction occurred");
                // Go on the dealer id field calls attemptLoginMP1 directly; this path does not
                // call checkForInternet the way the button does.
                if (i == EditorInfo.IME_ACTION_GO) {
                    ScreenHelper.hideKeyboard(LoginActivity.this, txtDealerId);
                    attemptLoginMP1();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void txtUsername_onFocusChange() {
        if (txtUsername == null) {
            A35Log.e(TAG, "txtUsername = null");
            return;
        }
        txtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is true when the field gains focus; only the background drawable changes.
                if (b) {
                    txtUsername.setBackgroundResource(R.drawable.bg_edittext_focused);
                } else {
                    txtUsername.setBackgroundResource(R.drawable.bg_edittext_default);
                }
            }
        });
    }

    private void txtPassword_onFocusChange() {
        if (txtPassword == null) {
            A35Log.e(TAG, "txtPassword = null");
            return;
        }
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    txtPassword.setBackgroundResource(R.drawable.bg_edittext_focused);
                } else {
                    txtPassword.setBackgroundResource(R.drawable.bg_edittext_default);
                }
            }
        });
    }

    private void txtDealerId_onFocusChange() {
        if (txtDealerId == null) {
            A35Log.e(TAG, "txtDealerId = null");
            return;
        }
        txtDealerId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    txtDealerId.setBackgroundResource(R.drawable.bg_edittext_focused);
                } else {
                    txtDealerId.setBackgroundResource(R.drawable.bg_edittext_default);
                    // When the field loses focus, the dealer id is normalised to upper case; the
                    // setText fires the text watcher again.
                    txtDealerId.setText(getDealerId().toUpperCase());

                }
            }
        });
    }

    private void txtUsername_onTextChanged() {
        if (txtUsername == null) {
            A35Log.e(TAG, "txtUsername = null");
            return;
        }
        txtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled when username and password are non-empty and, in MP1 mode,
                // the dealer id is too. For example, user "a", password "b" and an empty dealer id
                // give a disabled button in MP1 but an enabled one in MP2. The same rule is
                // repeated in the other two watchers and in switchVisibility.
                if (!getUsername().isEmpty() && !getPassword().isEmpty() && (isSwitchSelectedMP2 || !getDealerId().isEmpty())) {
                    enableLoginButton(true);
                } else {
                    enableLoginButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void txtPassword_onTextChanged() {
        if (txtPassword == null) {
            A35Log.e(TAG, "txtPassword = null");
            return;
        }
        txtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same enable rule as the username watcher, so editing any of the three fields
                // gives the same button state.
                if (!getUsername().isEmpty() && !getPassword().isEmpty() && (isSwitchSelectedMP2 || !getDealerId().isEmpty())) {
                    enableLoginButton(true);
                } else {
                    enableLoginButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void txtDealerId_onTextChanged() {
        if (txtDealerId == null) {
            A35Log.e(TAG, "txtDealerId = null");
            return;
        }
        txtDealerId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same enable rule again; in MP1 mode this watcher is what enables the button once
                // a dealer id is typed.
                if (!getUsername().isEmpty() && !getPassword().isEmpty() && (isSwitchSelectedMP2 || !getDealerId().isEmpty())) {
                    enableLoginButton(true);
                } else {
                    enableLoginButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void switchSelection_onSelection() {
        if (switchSelection == null) {
            A35Log.e(TAG, "switchSelection = null");
            return;
        }

        switchSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag must be set before switchVisibility, because its enable check reads
                // isSwitchSelectedMP2.
                isSwitchSelectedMP2 = isChecked;
                switchVisibility(isChecked);
            }
        });

    }

    //endregion

    //endregion

    //region Private Functions
    private void syncUI() {
        // Order matters here: views are looked up first, then listeners are wired, then the switch
        // and form are put into MP1 mode.
        A35Log.v(TAG, "syncUI()");
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        tilUsername = (TextInputLayout) findViewById(R.id.tilUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtDealerId = (EditText) findViewById(R.id.txtDealerId);
        cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
        llLoginFormDealer = (LinearLayout) findViewById(R.id.llLoginFormDealer);
        switchSelection = (SwitchCompat) findViewById(R.id.switchSelection);
        txtMp1 = (TextView) findViewById(R.id.txtMp1);
        txtMp2 = (TextView) findViewById(R.id.txtMp2);

        txtUsername_onFocusChange();
        txtUsername_onTextChanged();
        txtPassword_onEditorAction();
        txtPassword_onFocusChange();
        txtPassword_onTextChanged();
        txtDealerId_onEditorAction();
        txtDealerId_onFocusChange();
        txtDealerId_onTextChanged();
        switchSelection_onSelection();

        // setChecked(false) may not fire the listener if the switch is already unchecked, so
        // switchVisibility(false) is called directly to apply the MP1 layout either way.
        switchSelection.setChecked(false);
        switchVisibility(false);
        btnLogin_onClick();

    }

    private void updateValues() {
        // Both modes write this preference on success, so the name shown can come from either
        // mode.
        String username = APSharedPreference.getRememberUsername(this);
        if (username != null) {
            setUsername(username);
        }
        // On resume the button state is based on username and password only.
        if (!getUsername().isEmpty() && !getPassword().isEmpty()) {
            enableLoginButton(true);
        } else {
            enableLoginButton(false);
        }
    }

    /**
     * setUsernameError also requests focus, so clearing errors moves focus to the username field.
     */
    private void clearErrors() {
        A35Log.v(TAG, "Clear Errors");
        setUsernameError(null);
        setPasswordError(null);
    }

    private boolean areFieldsValid() {
        A35Log.v(TAG, "areFieldsValid()");
        boolean isValid = true;

        // MP2 rules: the username needs at least 8 characters and the password at least 4. Both
        // are checked, so "abc" with "12" shows two errors and returns false.
        if (getUsername().length() < 8) {
            setUsernameError(getString(R.string.error_must_be_eight_characters));
            A35Log.v(TAG, "Min username requirements not met - Must be at least 8 characters");
            isValid = false;
        }
        if (getPassword().length() < 4) {
            setPasswordError(getString(R.string.error_must_be_four_characters));
            A35Log.v(TAG, "Min password requirements not met - must be at least 4 characters long");
            isValid = false;
        }

        return isValid;
    }


    private boolean areFieldsValidMP1() {
        A35Log.v(TAG, "areFieldsValid()");
        boolean isValid = true;

        // MP1 rules: each of the three fields needs at least one character. All three are checked,
        // so every empty field gets its own error.
        if (getUsername().length() < 1) {
            setUsernameError(getString(R.string.error_must_be_one_character));
            A35Log.v(TAG, "Min username requirements not met - Must be at least 1 character");
            isValid = false;
        }
        if (getPassword().length() < 1) {
            setPasswordError(getString(R.string.error_must_be_one_character));
            A35Log.v(TAG, "Min password requirements not met - must be at least 1 character");
            isValid = false;
        }
        if (getDealerId().length() < 1) {
            setDealerIdError(getString(R.string.error_must_be_one_character));
            A35Log.v(TAG, "Min dealer id requirements not met - must be at least 1 character");
            isValid = false;
        }
        return isValid;
    }

    /**
     * A null active network counts as offline. The popup is a side effect, so callers only need to
     * check the returned boolean.
     */
    private boolean checkForInternet() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isConnected) {
            showNoInternetPopup();
        }
        return isConnected;
    }

    private void showNoInternetPopup() {
        A35Log.v(TAG,"showNoInternetPopup");
        // A single neutral Close button dismisses the dialog; nothing else happens on close.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.alert_dialog_title_no_internet_connection);
        builder.setMessage(R.string.alert_dialog_message_please_connect_to_internet_to_sign_in);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Used after a failed login: focuses the username field, asks for the soft keyboard and puts
     * the cursor at the end of the existing text.
     */
    private void focusUsernameWithKeyboard() {
        if (txtUsername == null) {
            txtUsername = (EditText) findViewById(R.id.txtUsername);
        }
        if (txtUsername != null) {
            txtUsername.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txtUsername, InputMethodManager.SHOW_IMPLICIT);
            txtUsername.setSelection(txtUsername.getText().length());
        }
    }

    /**
     * true gives the MP2 layout, which hides the dealer form, clears the dealer id and shows the
     * email hint. false gives the MP1 layout, with the dealer form visible and the user name hint.
     */
    private void switchVisibility(boolean isMp2) {
        if (isMp2) {
            txtMp1.setVisibility(View.VISIBLE);
            txtMp2.setVisibility(View.INVISIBLE);
            llLoginFormDealer.setVisibility(View.GONE);
            // Clearing the text fires the dealer id watcher, which leaves no stale dealer id
            // behind for a later switch back to MP1.
            txtDealerId.setText("");
            tilUsername.setHint(getResources().getString(R.string.hint_email_address));
        } else {
            txtMp1.setVisibility(View.INVISIBLE);
            txtMp2.setVisibility(View.VISIBLE);
            llLoginFormDealer.setVisibility(View.VISIBLE);
            tilUsername.setHint(getResources().getString(R.string.hint_user_name_address));
        }

        // Recomputes the button, because showing or hiding the dealer field changes whether it is
        // required.
        if (!getUsername().isEmpty() && !getPassword().isEmpty() && (isSwitchSelectedMP2 || !getDealerId().isEmpty())) {
            enableLoginButton(true);
        } else {
            enableLoginButton(false);
        }
    }

    //endregion

    //region Async Tasks
    private void attemptLogin() {
        // MP2 flow: cancel any earlier task, clear errors, validate, record the mode, lock the
        // form and start the request; the listener decides where to go next.
        A35Log.v(TAG, "attemptLogin()");
        // Ensures only one MP2 request is in flight; this also hides the busy indicator until it
        // is shown again below.
        cancelLoginIfActive();
        clearErrors();

        // On failure, areFieldsValid has already set the field errors, and nothing is written to
        // preferences.
        if (!areFieldsValid()) {
            return;
        }
        // Records "MP2" as the last chosen login mode before the request starts, so it is saved
        // even if login then fails.
        APSharedPreference.setRememberLoginSelection(LoginActivity.this, "MP2");
        showBusyIndicator(true);
        mLoginAsyncTask = new APIAsyncTask<>(getLoginRequestModel(), LoginResponseModel.class, LoginActivity.this,
                new IAsyncTaskListener<LoginResponseModel>() {
                    @Override
                    public void onSuccess(LoginResponseModel loginResponseModel) {
                        A35Log.d(TAG, "onLoginSuccess for username: " + loginResponseModel.getUsername());
                        showBusyIndicator(false);
                        // A single org unit is selected automatically, so the picker screen is
                        // skipped.
                        if (loginResponseModel.getOrganizationUnits().size() == 1) {
                            loginResponseModel.setSelectedOrganizationUnit(loginResponseModel.getOrganizationUnits().get(0));
                        }
                        // The session is kept both in memory (ElviMexCache) and through
                        // SessionDataContext.
                        ElviMexCache.setActiveUserSession(loginResponseModel);
                        cacheUserSession(loginResponseModel);
                        // The username is remembered only when Remember me is checked.
                        if (getRememberMeState()) {
                            APSharedPreference.setRememberUsername(LoginActivity.this, loginResponseModel.getUsername());
                        }
                        cancelLoginIfActive();
                        // More than one org unit opens the picker; zero or one opens HomeActivity.
                        // finish() removes the login screen from the back stack.
                        if (ElviMexCache.getActiveUserSession().getOrganizationUnits().size() > 1) {
                            startActivity(new Intent(LoginActivity.this, OrgAndDeptMasterActivity.class));
                        } else {
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        A35Log.v(TAG, "onLoginFailed: " + errorMessage);
                        showBusyIndicator(false);
                        // Clears any cached session, so a later MP2 click has to pass the
                        // connectivity check again.
                        ElviMexCache.setActiveUserSession(null);
                        setPasswordError(getString(R.string.error_username_or_password_invalid));
                        setUsernameError(getString(R.string.error_username_or_password_invalid));
                        focusUsernameWithKeyboard();
                        cancelLoginIfActive();
                    }
                });
        mLoginAsyncTask.execute();
    }

    //for MP1
    private void attemptLoginMP1() {
        // MP1 flow, which mirrors attemptLogin but uses the MP1 task, the three-field validation
        // and the "MP1" mode marker.
        A35Log.v(TAG, "attemptLoginMP1()");
        cancelLoginIfActiveMP1();
        clearErrors();

        if (!areFieldsValidMP1()) {
            return;
        }
        APSharedPreference.setRememberLoginSelection(LoginActivity.this, "MP1");
        showBusyIndicator(true);
        mLoginAsyncTaskMP1 = new APIAsyncTaskMP1<>(getLoginRequestModelMP1(), LoginResponseModelMP1.class, LoginActivity.this,
                new IAsyncTaskListener<LoginResponseModelMP1>() {
                    @Override
                    public void onSuccess(LoginResponseModelMP1 loginResponseModelMP1) {
                        A35Log.d(TAG, "onLoginSuccess for username: " + loginResponseModelMP1.getUserName());
                        showBusyIndicator(false);
                        // onSuccess only means a response arrived; an unauthenticated response is
                        // handled like an error.
                        if (loginResponseModelMP1.isIsAuthenticated()) {
                            if (loginResponseModelMP1.getShopListMP1().size() == 1) {
                                loginResponseModelMP1.setSelectedShopMP1(loginResponseModelMP1.getShopListMP1().get(0));
                                // With exactly one shop, it is selected and its id is remembered,
                                // so HomeActivity is opened.
                                APSharedPreference.setRememberShopId(LoginActivity.this, loginResponseModelMP1.getShopListMP1().get(0).getShopId());
                            }

                            // A different user logged in: drop the previous user's uploaded media records
                            if (!getUsername().equalsIgnoreCase(APSharedPreference.getRememberUsername(LoginActivity.this))) {
                                // This comparison must run before setRememberUsername below
                                // overwrites the stored name. It ignores case, so "User1" and
                                // "user1" count as the same user.
                                uploadMediaDBMP1.deleteUploadedMediaData();
                            }

                            // Username, password and dealer id are stored whatever the checkbox
                            // state; only the remember flag itself follows the checkbox.
                            APSharedPreference.setRememberUserDetails(LoginActivity.this, getRememberMeState());
                            APSharedPreference.setRememberUsername(LoginActivity.this, getUsername().trim());
                            APSharedPreference.setRememberPassword(LoginActivity.this, getPassword());
                            APSharedPreference.setRememberDealerId(LoginActivity.this, getDealerId().trim());

                            APSharedPreference.setRememberClientId(LoginActivity.this,loginResponseModelMP1.getClientID());

                            cancelLoginIfActiveMP1();

                            if (loginResponseModelMP1.getShopListMP1().size() > 1) {
                                // The shop list reaches OrgAndDeptMasterActivity through its
                                // static field, which must be set before the activity starts.
                                OrgAndDeptMasterActivity.shopListMP1 = loginResponseModelMP1.getShopListMP1();
                                startActivity(new Intent(LoginActivity.this, OrgAndDeptMasterActivity.class));
                            } else {
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            }
                            finish();
                        } else {
                            errorResponceMP1();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        A35Log.v(TAG, "onLoginFailed: " + errorMessage);
                        // Transport errors and rejected credentials share one handler, so the user
                        // sees the same message for both.
                        errorResponceMP1();
                    }
                });
        mLoginAsyncTaskMP1.execute();
    }

    /**
     * Unlocks the form, puts the same error on all three fields, refocuses the username with the
     * keyboard and drops the task reference.
     */
    private void errorResponceMP1() {
        showBusyIndicator(false);
        setPasswordError(getString(R.string.error_username_or_password_or_dealerid_invalid));
        setUsernameError(getString(R.string.error_username_or_password_or_dealerid_invalid));
        setDealerIdError(getString(R.string.error_username_or_password_or_dealerid_invalid));
        focusUsernameWithKeyboard();
        cancelLoginIfActiveMP1();
    }

    /**
     * Always hides the busy indicator, even when there is no task. cancel(true) allows the running
     * work to be interrupted, and the reference is cleared in both branches so the next attempt
     * builds a new task.
     */
    private void cancelLoginIfActive() {
        A35Log.v(TAG, "cancelLoginIfActive()");
        showBusyIndicator(false);
        if (mLoginAsyncTask != null) {
            if (!mLoginAsyncTask.isCancelled()) {
                A35Log.v(TAG, "Canceling loginAysncTask");
                mLoginAsyncTask.cancel(true);
            } else {
                A35Log.v(TAG, "loginAsyncTask was not running");
            }
            A35Log.v(TAG, "Setting loginAsyncTask to null");
            mLoginAsyncTask = null;
        } else {
            A35Log.v(TAG, "loginAsyncTask was null already");
        }
    }

    //for MP1
    private void cancelLoginIfActiveMP1() {
        // Same as cancelLoginIfActive, but for the MP1 task field.
        A35Log.v(TAG, "cancelLoginIfActiveMP1()");
        showBusyIndicator(false);
        if (mLoginAsyncTaskMP1 != null) {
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

    private void cacheUserSession(LoginResponseModel response) {
        A35Log.d(TAG, "cacheUserSession for Username: " + response.getUsername());
        // Hands the whole response to SessionDataContext, using this activity as the context.
        SessionDataContext.insertCachedSession(response, LoginActivity.this);
    }
    //endregion

    //region Get/Set Data
    private String getUsername() {
        // Returns "" when the view cannot be found, so callers can call isEmpty() or length()
        // without a null check.
        if (txtUsername == null) {
            txtUsername = (EditText) findViewById(R.id.txtUsername);
        }
        return (txtUsername != null ? txtUsername.getText().toString() : "");
    }

    /**
     * Fills the field only when the view exists; the text watcher fires from setText.
     */
    private void setUsername(String username) {
        if (txtUsername == null) {
            txtUsername = (EditText) findViewById(R.id.txtUsername);
        }
        if (txtUsername != null) {
            txtUsername.setText(username);
        }
    }

    private String getPassword() {
        if (txtPassword == null) {
            txtPassword = (EditText) findViewById(R.id.txtPassword);
        }
        return (txtPassword != null ? txtPassword.getText().toString() : "");
    }

    /**
     * Returns raw text; trimming is done only by callers that build or store MP1 data.
     */
    private String getDealerId() {
        if (txtDealerId == null) {
            txtDealerId = (EditText) findViewById(R.id.txtDealerId);
        }
        return (txtDealerId != null ? txtDealerId.getText().toString() : "");
    }

    private void setUsernameError(String error) {
        A35Log.v(TAG, "setUsernameError( " + error + " )");
        if (txtUsername == null) {
            txtUsername = (EditText) findViewById(R.id.txtUsername);
        }
        if (txtUsername != null) {
            // A null error clears the field's error icon; either way focus moves to this field.
            txtUsername.setError(error);
            txtUsername.requestFocus();
        }
    }

    private void setPasswordError(String error) {
        A35Log.v(TAG, "setPasswordError( " + error + " )");
        if (txtPassword == null) {
            txtPassword = (EditText) findViewById(R.id.txtPassword);
        }
        if (txtPassword != null) {
            txtPassword.setError(error);
        }
    }

    private void setDealerIdError(String error) {
        A35Log.v(TAG, "setDealerIdError( " + error + " )");
        if (txtDealerId == null) {
            txtDealerId = (EditText) findViewById(R.id.txtDealerId);
        }
        if (txtDealerId != null) {
            txtDealerId.setError(error);
        }
    }

    private boolean getRememberMeState() {
        A35Log.v(TAG, "getRememberMeState()");
        if (cbRememberMe == null) {
            cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
        }
        // Treated as unchecked when the checkbox cannot be found.
        return (cbRememberMe != null ? cbRememberMe.isChecked() : false);
    }

    private LoginRequestModel getLoginRequestModel() {
        // Username and password are sent untrimmed, with a constant third argument.
        return new LoginRequestModel(getUsername(), getPassword(), "APP_ID_PLACEHOLDER");
    }

    private LoginRequestModelMP1 getLoginRequestModelMP1() {
        // Dealer id and username are trimmed, while the password is sent exactly as typed.
        return new LoginRequestModelMP1(getDealerId().trim(), getUsername().trim(), getPassword());
    }

    /**
     * Shows or hides the progress bar and, in step, disables or enables every input and the
     * button, so no edits or second clicks happen mid-request.
     */
    private void showBusyIndicator(boolean isBusy) {
        A35Log.v(TAG, "showBusyIndicator ( " + String.valueOf(isBusy) + " )");
        if (pbLogin == null) {
            pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
        }
        if (pbLogin != null) {
            pbLogin.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
            // These fields are assumed to have been set by syncUI; the disable and enable runs
            // only when pbLogin was found.
            txtUsername.setEnabled(!isBusy);
            txtPassword.setEnabled(!isBusy);
            txtDealerId.setEnabled(!isBusy);
            cbRememberMe.setEnabled(!isBusy);
            btnLogin.setEnabled(!isBusy);
        }
    }

    /**
     * Besides setEnabled, swaps the background and text colour, so the disabled look matches the
     * state.
     */
    private void enableLoginButton(boolean isLogin) {
        if (isLogin) {
            if (btnLogin == null) {
                btnLogin = (Button) findViewById(R.id.btnLogin);
            }
            if (btnLogin != null) {
                btnLogin.setBackgroundResource(R.drawable.bg_button_orange_enabled);
                // Context.getColor(int) exists only from API 23 (M); older devices go through
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnLogin.setTextColor(getColor(R.color.white));
                } else {
                    btnLogin.setTextColor(getResources().getColor(R.color.white));
                }
                btnLogin.setEnabled(true);
            }
        } else {
            if (btnLogin == null) {
                btnLogin = (Button) findViewById(R.id.btnLogin);
            }
            if (btnLogin != null) {
                btnLogin.setBackgroundResource(R.drawable.bg_button_orange_disabled);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    btnLogin.setTextColor(getColor(R.color.text_color_light_gray));
                } else {
                    btnLogin.setTextColor(getResources().getColor(R.color.text_color_light_gray));
                }
                btnLogin.setEnabled(false);
            }
        }
    }

    //endregion
    //endregion
}
