/*
 * Builds a one-field text prompt. newInstance packs the title, message, starting text and input
 * type into the fragment arguments, and onCreateDialog rebuilds an AlertDialog with an EditText
 * from them. The listener is kept only in a field, so the caller sets it with setListener after
 * creating the fragment. OK reports the typed text through onValueChange, and Cancel closes the
 * dialog without reporting anything.
 */
package com.peltelin.scorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for one text value in a dialog. OK hands the entered text to the listener.
 */
public class DialogEditTextFragment extends DialogFragment {
    private static final String ARGS_TITLE = "title";
    private static final String ARGS_MESSAGE = "message";
    private static final String ARGS_VALUE = "value";
    /**
     * Holds an EditText input type flag set, which onCreateDialog passes straight to setInputType.
     */
    private static final String ARGS_INPUT_TYPE = "inputType";

    private OnValueChangeListener mListener = null;

    /**
     * A null message shows no message line.
     */
    public static DialogEditTextFragment newInstance(String title, String message, String value, int inputType) {
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        args.putString(ARGS_VALUE, value);
        args.putInt(ARGS_INPUT_TYPE, inputType);

        DialogEditTextFragment fragment = new DialogEditTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The field is final so that the OK callback can read whatever text it holds when the
        // button is pressed.
        final EditText input = new EditText(getActivity());
        input.setInputType(args.getInt(ARGS_INPUT_TYPE));
        input.setText(args.getString(ARGS_VALUE));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(ARGS_TITLE))
                .setMessage(args.getString(ARGS_MESSAGE))
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With no listener set, OK only closes the dialog.
                        if (mListener != null) {
                            mListener.onValueChange(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    public void setListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * Gets the raw text as typed, which may be empty; checking or converting it is the caller's
     * job.
     */
    public interface OnValueChangeListener {
        void onValueChange(String newValue);
    }
}
