/*
 * Shows a dialog where the user edits a media file's name and, on confirmation, posts the new name
 * on the app's event bus as a MediaFileRenamedEvent and then closes. newInstance stores the name
 * and creation time as arguments. onCreateDialog inflates the root view, and onActivityCreated
 * then binds views and listeners through syncUI before it fills the fields and records the
 * original name. A text watcher keeps isValidName true only while the field is non-empty. The OK
 * handler trims the text, turns inner line breaks into spaces, and rejects an empty name or a
 * changed name whose ".m4a" file already exists in the app's external "AUDIO" directory.
 */
package com.elvimex.mpi.elvimex.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.aldario.a35logger.logging.A35Log;
import com.elvimex.mpi.elvimex.R;
import com.elvimex.mpi.elvimex.events.APBusProvider;
import com.elvimex.mpi.elvimex.events.MediaFileRenamedEvent;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

public class MediaNameDialogFragment extends DialogFragment
{
    public static final String TAG = "ap_" + MediaNameDialogFragment.class.getSimpleName();
    public static final String EXTRA_KEY_MEDIA_NAME = "com.elvimex.mpi.elvimex.fragment.MediaNameDialogFragment.EXTRA_KEY_MEDIA_NAME";
    public static final String EXTRA_KEY_MEDIA_CREATED_TIME = "com.elvimex.mpi.elvimex.fragment.MediaNameDialogFragment.EXTRA_KEY_MEDIA_CREATED_TIME";

    /**
     * Every view lookup goes through this dialog content view rather than getView(), because the
     * layout is inflated in onCreateDialog.
     */
    private View mRootView;
    private TextView txtMediaCreatedTime;
    private TextInputLayout tilMediaName;
    private EditText edtMediaName;
    private Button btnOk;

    /**
     * Lets the OK check skip the duplicate test when the user keeps the same name, which would
     * otherwise match its own file.
     */
    private String mOriginalFileName;

    /**
     * Starts true so OK works before any typing. Only the text watcher changes it.
     */
    private boolean isValidName = true;

    /**
     * Both values travel in the arguments Bundle and are read back in onActivityCreated.
     */
    public static MediaNameDialogFragment newInstance(String mediaName, String mediaCreatedDateTime)
    {
        MediaNameDialogFragment fragment = new MediaNameDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_KEY_MEDIA_NAME, mediaName);
        arguments.putString(EXTRA_KEY_MEDIA_CREATED_TIME, mediaCreatedDateTime);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A null time leaves the label untouched. Otherwise the label shows the localized created_at
     * string, a space and the given text.
     */
    private void setMediaCreatedTime(String createdDateTime)
    {
        if (createdDateTime != null)
        {
            if (mRootView == null)
                return;

            if (txtMediaCreatedTime == null)
                txtMediaCreatedTime = (TextView)mRootView.findViewById(R.id.txtMediaCreatedTime);

            if (txtMediaCreatedTime != null)
            {
                txtMediaCreatedTime.setText(getString(R.string.created_at).concat(" ").concat(createdDateTime));
            }
        }
    }

    private void setMediaName(String mediaName)
    {
        if (mediaName != null)
        {
            if (mRootView == null)
                return;

            if (edtMediaName == null)
                edtMediaName = (EditText)mRootView.findViewById(R.id.edtMediaName);

            if (edtMediaName != null)
                edtMediaName.setText(mediaName);
        }
    }

    private void btnOk_onClick()
    {
        if (btnOk == null)
        {
            A35Log.e(TAG, "btnOk = null");
            return;
        }

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the field has been emptied, a click does nothing, because the watcher is
                // already showing the error.
                if (isValidName)
                {
                    // Trims the ends first, then turns inner newlines into spaces. For example "
                    // My clip\n2 " becomes "My clip 2".
                    String fixedAudioName = edtMediaName.getText().toString().trim().replaceAll("\n", " ");

                    // Whitespace-only input has a non-zero length, so it passes the watcher but is
                    // empty after trimming and is caught here.
                    if (fixedAudioName.isEmpty())
                    {
                        tilMediaName.setError(getString(R.string.error_invalid_file_name));
                        return;
                    }

                    // The bare name is compared with mOriginalFileName, but the disk check adds
                    // ".m4a". For example, with original "take1", typing "take2" fails if
                    // take2.m4a exists, while keeping "take1" always passes.
                    if (!fixedAudioName.equals(mOriginalFileName) && doesNameAlreadyExists(fixedAudioName.concat(".m4a")))
                    {
                        tilMediaName.setError(getString(R.string.error_file_name_already_exist));
                    }
                    else
                    {
                        // The event carries only the new name, so the receiver must already know
                        // which file is being renamed.
                        APBusProvider.post(new MediaFileRenamedEvent(fixedAudioName));
                        MediaNameDialogFragment.this.dismiss();
                    }
                }
            }
        });
    }

    private void edtMediaName_textChangedListener()
    {
        if (edtMediaName == null)
        {
            A35Log.e(TAG, "edtMediaName = null");
            return;
        }

        edtMediaName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // An empty field shows the error and blocks OK. Any text clears the error and
                // unblocks OK.
                if (charSequence.length() == 0)
                {
                    tilMediaName.setError(getString(R.string.error_invalid_file_name));
                    isValidName = false;
                }
                else
                {
                    tilMediaName.setErrorEnabled(false);
                    isValidName = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The parent is null because the dialog window does not exist yet, and the view is handed
        // to the builder instead.
        mRootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_dialog_media_name, null);

        return new AlertDialog.Builder(getActivity())
                .setView(mRootView)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before setMediaName, so setting the text goes through the
        // watcher, and a non-empty name leaves isValidName true.
        syncUI();

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            if (arguments.containsKey(EXTRA_KEY_MEDIA_NAME))
                setMediaName(mOriginalFileName = arguments.getString(EXTRA_KEY_MEDIA_NAME));

            if (arguments.containsKey(EXTRA_KEY_MEDIA_CREATED_TIME))
                setMediaCreatedTime(arguments.getString(EXTRA_KEY_MEDIA_CREATED_TIME));
        }

        // show the soft keyboard when the dialog opens
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Binds every view from mRootView and attaches the click and text listeners. It returns early
     * and logs if onCreateDialog has not run.
     */
    private void syncUI()
    {
        if (mRootView == null)
        {
            A35Log.e(TAG, "mRootView = null");
            return;
        }

        txtMediaCreatedTime = (TextView)mRootView.findViewById(R.id.txtMediaCreatedTime);

        tilMediaName = (TextInputLayout)mRootView.findViewById(R.id.tilMediaName);
        edtMediaName = (EditText)mRootView.findViewById(R.id.edtMediaName);

        btnOk = (Button)mRootView.findViewById(R.id.btnOk);
        btnOk_onClick();

        edtMediaName_textChangedListener();
    }

    /**
     * Does an exact, case-sensitive match on file names in the external "AUDIO" directory and
     * stops at the first hit. It returns false when the directory does not exist.
     */
    private boolean doesNameAlreadyExists(String audioName)
    {
        boolean isAlreadyCreated = false;

        File audioStorageDirectory  = getActivity().getExternalFilesDir("AUDIO");
        if (audioStorageDirectory.exists())
        {
            File contentFiles[] = audioStorageDirectory.listFiles();
            for (File file : contentFiles)
            {
                if (audioName.equals(file.getName()))
                    return true;
            }
        }

        return isAlreadyCreated;
    }
}
