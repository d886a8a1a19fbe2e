/*
 * Shows one editable internal-note field for a document page and turns its text into request
 * parameters. newInstance packs the operation and the initial note into the fragment arguments.
 * onCreateView inflates the layout and keeps references to the container and the field.
 * onViewCreated copies the note from the arguments into the field and then runs the inherited
 * enableDisable step. buildParameters reads whatever the field holds when it is called, so it,
 * like getMainContainer, needs onCreateView to have run first.
 */
package com.evvetro.fragments.pages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvetro.R;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentNoteFragment extends MFBasePageFragment {
    private static final String TAG = DocumentNoteFragment.class.getName();

    public static final String ARG_NOTES_INTERNAL = "notes_interal";

    private EditText mEditTextNotesInternal;
    private ViewGroup mMainContainer;


    public static DocumentNoteFragment newInstance(MFOperationType operation, String notesInternal) {
        DocumentNoteFragment fragment = new DocumentNoteFragment();
        Bundle args = new Bundle();
        // The operation goes under the literal key "operation", not a constant of this class, so
        // any code reading it must use the same string.
        args.putSerializable("operation", operation);
        args.putString(ARG_NOTES_INTERNAL, notesInternal);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_note, container, false);

        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);
        mEditTextNotesInternal = (EditText) view.findViewById(R.id.editTextNoteInt);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The field is filled before enableDisable runs; getString returns null when the argument
        // is absent.
        mEditTextNotesInternal.setText(getArguments().getString(ARG_NOTES_INTERNAL));

        enableDisable();
    }


    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }


    @Override
    public boolean validateValues() {
        return true;
    }


    @Override
    public JSONObject buildParameters() {
        JSONObject jsonParams = new JSONObject();
        try {
            // Takes the field's current text at call time and sends it under the key "Notes".
            jsonParams.put("Notes", mEditTextNotesInternal.getText());

        } catch (JSONException e) {
            Log.e(TAG, "Error creating document note params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return jsonParams;
    }

}
