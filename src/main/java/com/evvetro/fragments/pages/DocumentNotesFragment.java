/*
 * Edits two note fields for a document, a note and an internal note, and turns them into request
 * parameters. newInstance stores the operation and both initial texts in the fragment arguments.
 * onCreateView inflates the layout and keeps the container and both fields. onViewCreated copies
 * each text from the arguments into its field before running the inherited enableDisable step.
 * buildParameters reads both fields at call time, so it and getMainContainer need onCreateView to
 * have run, because the references are set only there.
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

public class DocumentNotesFragment extends MFBasePageFragment {
    private static final String TAG = DocumentNotesFragment.class.getName();

    public static final String ARG_NOTES = "notes";
    public static final String ARG_NOTES_INTERNAL = "notes_interal";

    private EditText mEditTextNotes;
    private EditText mEditTextNotesInternal;
    private ViewGroup mMainContainer;


    public static DocumentNotesFragment newInstance(MFOperationType operation, String notes, String notesInternal) {
        DocumentNotesFragment fragment = new DocumentNotesFragment();
        Bundle args = new Bundle();
        // Stored under the literal key "operation" rather than a constant of this class.
        args.putSerializable("operation", operation);
        args.putString(ARG_NOTES, notes);
        args.putString(ARG_NOTES_INTERNAL, notesInternal);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_notes, container, false);

        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);
        mEditTextNotes = (EditText) view.findViewById(R.id.editTextNote);
        mEditTextNotesInternal = (EditText) view.findViewById(R.id.editTextNoteInt);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both fields are filled before enableDisable runs; an absent argument gives null from
        // getString.
        mEditTextNotes.setText(getArguments().getString(ARG_NOTES));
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
            // The plain-note field is sent as DocumentNotes, while the internal-note field takes
            // the Notes key, the same key the single-note page uses for its internal note.
            jsonParams.put("DocumentNotes", mEditTextNotes.getText());
            jsonParams.put("Notes", mEditTextNotesInternal.getText());

        } catch (JSONException e) {
            Log.e(TAG, "Error creating document notes params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return jsonParams;
    }

}
