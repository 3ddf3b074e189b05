package com.peltelin.scorekeeper.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.peltelin.scorekeeper.R;

/**
 * Creates an AlertDialog which asks the user to confirm that the entity the calling view is
 * deleting is intended to be deleted (i.e. not a mistake). The parent view should implement
 * this class's listener so it can be notified of the user's response.
 */
public class DialogConfirmDeleteFragment extends DialogFragment {
    private static final String ARGS_ENTITY_LABEL = "entityLabel";

    /**
     * This is set only through setListener. When none is set, the null check below makes the delete
     * button just close the dialog.
     */
    private ConfirmDeleteListener mListener = null;

    /**
     * A null or empty label leaves the title as just the "deleting" text.
     */
    public static DialogConfirmDeleteFragment newInstance(String entityLabel) {
        Bundle args = new Bundle();
        DialogConfirmDeleteFragment fragment = new DialogConfirmDeleteFragment();

        args.putString(ARGS_ENTITY_LABEL, entityLabel);
        fragment.setArguments(args);
        return fragment;
    }

    /*DialogFragment methods*/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();

        // Define text
        String title = getString(R.string.general_deleting);
        // The label is appended after a space only when it is non-empty. A missing key reads as ""
        // and is skipped.
        if (args != null && args.getString(ARGS_ENTITY_LABEL, "").length() > 0) {
            title += " " + args.getString(ARGS_ENTITY_LABEL);
        }
        builder.setTitle(title)
        .setMessage(R.string.general_confirmation_msg)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            mListener.deleteConfirmed();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setListener(ConfirmDeleteListener listener) {
        mListener = listener;
    }

    /*Interfaces*/

    public interface ConfirmDeleteListener {
        void deleteConfirmed();
    }
}
