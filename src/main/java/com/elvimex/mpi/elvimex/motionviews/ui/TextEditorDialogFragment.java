/*
 * Edits one piece of text in a dialog laid out in code: a multiline EditText above a Done button.
 * getInstance puts the starting text in the arguments, and onCreateView copies it into the editor
 * before attaching the watcher. From then on, every edit sends the whole text to the host, and
 * focus changes pass along the EditText itself. onAttach throws if the host activity does not
 * implement the callback, and onDetach clears it. Each listener checks for null, so events that
 * arrive after detach are dropped. onStart asks for the keyboard and focuses the editor.
 */
package com.elvimex.mpi.elvimex.motionviews.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits the text of the selected text entity. Every change is sent at once to the host activity,
 * which must implement OnTextLayerCallback; Done closes the dialog.
 */
public class TextEditorDialogFragment extends DialogFragment
{
    private static final String TAG = "ap_" + TextEditorDialogFragment.class.getSimpleName();

    private static final String ARG_TEXT = "editor_text_arg";

    public interface OnTextLayerCallback
    {
        void textChanged(String text);

        void textGainedFocus(EditText textEditor);

        void textLostFocus(EditText textEditor);
    }

    private OnTextLayerCallback mCallback;
    private EditText mEditText;

    /**
     * Call this instead of the constructor, so the starting text lives in the arguments and
     * survives the fragment being recreated.
     */
    public static TextEditorDialogFragment getInstance(String textValue)
    {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, textValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Fails as soon as the dialog is attached, naming the offending class, rather than on the
        // first edit.
        if (!(activity instanceof OnTextLayerCallback))
        {
            throw new IllegalStateException(activity.getClass().getName() + " must implement " + OnTextLayerCallback.class.getName());
        }
        mCallback = (OnTextLayerCallback) activity;
    }

    @Override
    public void onDetach()
    {
        // Cleared so that callbacks firing after detach do nothing instead of reaching a stale
        // activity.
        mCallback = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // 16 dp in pixels, used as the padding on all four sides of the layout.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mEditText = new EditText(getActivity());
        // Plain text that allows line breaks and capitalises the first letter of each sentence.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mEditText.setMinLines(2);
        root.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button doneButton = new Button(getActivity());
        doneButton.setText(android.R.string.ok);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = android.view.Gravity.END;
        root.addView(doneButton, buttonParams);

        Bundle args = getArguments();
        // Arguments are absent when the constructor was used directly; with no text, the editor
        // starts empty.
        String text = args != null ? args.getString(ARG_TEXT) : null;
        if (text != null)
        {
            mEditText.setText(text);
            // Puts the cursor after the last character, so typing adds to the existing text.
            mEditText.setSelection(text.length());
        }

        // Added after the initial text is set, so only the user's edits are reported.
        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mCallback != null)
                {
                    // Reports the complete current text, not just the changed range.
                    mCallback.textChanged(s.toString());
                }
            }
        });

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (mCallback == null)
                {
                    return;
                }

                if (hasFocus)
                {
                    // Passes the editor itself, so the host gets the view and not only its text.
                    mCallback.textGainedFocus(mEditText);
                }
                else
                {
                    mCallback.textLostFocus(mEditText);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only closes the dialog; every change was already reported as it was typed.
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Opens the keyboard with the editor focused.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Null when no view was created, for example if onCreateView has not run.
        if (mEditText != null)
        {
            mEditText.requestFocus();
        }
    }
}
