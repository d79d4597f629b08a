/*
 * Shows a settings screen with a logging switch and a button that hands the current log files to
 * APLogHelper.sendCurrentLogFiles. Once the activity is created, syncUI finds both views in the
 * activity's hierarchy, sets the switch from the stored logging preference (false when none is
 * stored) and only then attaches the listeners. Toggling the switch writes the preference back
 * through APSharedPreference and adjusts APLogHelper.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.utils.APLogHelper;
import com.elvimex.mpi.elvimex.utils.APSharedPreference;

public class SettingsFragment extends BaseFragment {

    //region private fields

    private static final String TAG = "ap_" + SettingsFragment.class.getSimpleName();

    /**
     * Both views are looked up in syncUI and stay null until it has run with a non-null activity.
     */
    private SwitchCompat switchLogs;
    private Button btnWriteLogs;

    //endregion

    //region overridden methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates the fragment layout
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // syncUI searches the activity's view hierarchy rather than the view returned by
        // onCreateView, so it runs only after the activity has been created.
        syncUI();
    }

    //endregion

    //region public methods

    /**
     * Populates the settings UI and wires up its listeners.
     */
    public void syncUI() {
        // Initializes layout members
        Activity activity = getActivity();
        // Without an activity the method logs and returns, leaving the views unbound and no
        // listeners attached.
        if(activity == null){
            A35Log.e(TAG, "getActivity() = null");
            return;
        }
        switchLogs = activity.findViewById(R.id.switchLogs);
        btnWriteLogs = activity.findViewById(R.id.btnWriteLogs);

        // Reads whether logging is enabled
        boolean isLoggingEnabled = APSharedPreference.getIsLoggingEnabled(getContext(), false);
        // The switch is set before its listener is attached in the next step, so restoring the
        // stored state does not fire onCheckedChanged, write the preference or change the log
        // level.
        switchLogs.setChecked(isLoggingEnabled);

        // Handles logging events
        switchLogs_OnChecked();
        btnWriteLogs_OnClick();
    }

    public void switchLogs_OnChecked(){
        if(switchLogs == null){
            A35Log.e(TAG, "switchLogs null");
        }
        switchLogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getContext() is read when the event fires, not when the listener was created.
                APSharedPreference.setIsLoggingEnabled(getContext(), isChecked);
                APLogHelper.enableTextFileLogging(getContext(), false);

                // Only switching on changes the level, to Log.WARN; switching off leaves whatever
                // level was set before.
                if(isChecked){
                    APLogHelper.setLogLevel(Log.WARN);
                }
            }
        });
    }

    public void btnWriteLogs_OnClick(){
        if(btnWriteLogs == null){
            A35Log.e(TAG, "btnWriteLogs null");
        }
        btnWriteLogs.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                APLogHelper.sendCurrentLogFiles(getContext());
            }
        });
    }

    //endregion

    //region overridden methods

    @Override
    public String getTitle(){
        // The title is the string resource named by getTitleResourceId, so changing that id
        // changes the title as well.
        return getString(getTitleResourceId());
    }

    @Override
    public int getTitleResourceId(){
        return R.string.fragment_title_settings;
    }

    //endregion
}
