/*
 * Shows a delivery note's transport details in six editable fields and turns the edited values
 * back into a JSON object. The note is passed to newInstance, wrapped with Parceler, and stored in
 * the fragment arguments. onCreate unwraps it and onCreateView copies it into the fields, so a
 * note given to newInstance only shows once both have run in that order. Each field has a button
 * that focuses it and opens the soft keyboard. validateValues and buildParameters read the fields
 * directly, so they must not be called before onCreateView has created the views.
 */
package com.evvetro.fragments.pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvetro.R;
import com.evvetro.adapters.AutocompleteStringAdapter;
import com.evvetro.basecomponents.MFBasePageFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.models.platform.MFDeliverynote;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentDeliveryNoteDetailsFragment extends MFBasePageFragment {

    /**
     * Used as the log tag when building the JSON parameters fails.
     */
    private static final String TAG = DocumentDeliveryNoteDetailsFragment.class.getName();

    /**
     * Bundle key under which newInstance stores the wrapped note and onCreate reads it back.
     */
    public static final String ARG_DELIVERYNOTE = "deliverynote";

    private AutoCompleteTextView mMode;
    private EditText mCause;
    private EditText mItems;
    private AutoCompleteTextView mTransporter;
    private EditText mAspect;
    private EditText mReference;

    private DocumentDetailsListener mListener;

    private MFOperationType mOperationType;
    private ViewGroup mMainContainer;
    /**
     * Stays null when the fragment is built without arguments, and onCreateView then leaves every
     * field as the layout defines it.
     */
    private MFDeliverynote mCurrentDeliberyNote;

    private Button mButtonMode;
    private Button mButtonCause;
    private Button mButtonItems;
    private Button mButtonTransporter;
    private Button mButtonAspect;
    private Button mButtonDdtReference;
    private Handler mainHandler;

    public DocumentDeliveryNoteDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DocumentDeliveryNoteDetailsFragment.
     */
    public static DocumentDeliveryNoteDetailsFragment newInstance(MFDeliverynote deliveryNote) {
        // The note travels in the arguments rather than in a field, so the framework restores it
        // when it recreates the fragment. Parcels.wrap produces the Parcelable that
        // Bundle.putParcelable needs.
        DocumentDeliveryNoteDetailsFragment fragment = new DocumentDeliveryNoteDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DELIVERYNOTE, Parcels.wrap(deliveryNote));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mCurrentDeliberyNote = Parcels.unwrap(getArguments().getParcelable(ARG_DELIVERYNOTE));
        }
    }

    @Override
    public ViewGroup getMainContainer() {
        // Returns null until onCreateView has inflated the layout.
        return mMainContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_document_deliverynote_details, container, false);
        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);
        mMode = (AutoCompleteTextView) view.findViewById(R.id.editTextMode);
        mCause = (EditText) view.findViewById(R.id.editTextCause);
        mItems = (EditText) view.findViewById(R.id.editTextNumItems);
        mTransporter = (AutoCompleteTextView) view.findViewById(R.id.editTextTransporter);
        mAspect = (EditText) view.findViewById(R.id.editTextAspect);
        mReference = (EditText) view.findViewById(R.id.editTextReference);
        // Only the mode and transporter fields get suggestion lists, each filled by
        // AutocompleteStringAdapter according to the type constant passed in.
        mMode.setAdapter(new AutocompleteStringAdapter(getActivity(), AutocompleteStringAdapter.TYPE_DELIVERY_METHODS));
        mTransporter.setAdapter(new AutocompleteStringAdapter(getActivity(), AutocompleteStringAdapter.TYPE_CARRIERS));

        mButtonMode = (Button) view.findViewById(R.id.buttonMode);
        mButtonCause = (Button) view.findViewById(R.id.buttonCause);
        mButtonItems = (Button) view.findViewById(R.id.buttonItems);
        mButtonTransporter = (Button) view.findViewById(R.id.buttonTransporter);
        mButtonAspect = (Button) view.findViewById(R.id.buttonAspect);
        mButtonDdtReference = (Button) view.findViewById(R.id.buttonDdtReference);

        mButtonMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The focus and keyboard request is posted to the field's message queue, so it
                // runs after the click has been handled. requestFocusFromTouch takes focus even in
                // touch mode, where plain requestFocus may be ignored, and showSoftInput only acts
                // on a view that has focus.
                mMode.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set focus from touch
                        mMode.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mMode, 0);
                    }
                });
            }
        });

        // Same deferred focus-and-keyboard pattern as the mode button, aimed at the cause field.
        // The next four buttons repeat it for their own fields.
        mButtonCause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCause.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set focus from touch
                        mCause.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mCause, 0);
                    }
                });
            }
        });

        mButtonItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItems.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set focus from touch
                        mItems.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mItems, 0);
                    }
                });
            }
        });

        mButtonTransporter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTransporter.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set focus from touch
                        mTransporter.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mTransporter, 0);
                    }
                });
            }
        });


        mButtonAspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAspect.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set focus from touch
                        mAspect.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mAspect, 0);
                    }
                });
            }
        });


        mButtonDdtReference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReference.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set focus from touch
                        mReference.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(mReference, 0);
                    }
                });
            }
        });

        //Fill the fragment with deliverynote's data
        if (mCurrentDeliberyNote != null) {
            // Each getter has its own try, so an exception from one leaves the remaining fields to
            // be filled. A failing text field is set to an empty string.
            try {
                mMode.setText(mCurrentDeliberyNote.getDeliveryMethod());
            } catch (Exception ex) {
                mMode.setText("");
            }
            try {
                mCause.setText(mCurrentDeliberyNote.getMotiveOfTransport());
            } catch (Exception ex) {
                mCause.setText("");
            }
            try {
                // The parcel count is turned into text with String.valueOf, so 3 shows as "3". Its
                // catch is empty, so on failure the field keeps whatever text the layout gave it.
                mItems.setText(String.valueOf(mCurrentDeliberyNote.getNumberOfParcels()));
            } catch (Exception ex) {
            }
            try {
                mTransporter.setText(mCurrentDeliberyNote.getCarrier());
            } catch (Exception ex) {
                mTransporter.setText("");
            }
            try {
                mAspect.setText(mCurrentDeliberyNote.getGoodsExteriorAppearance());
            } catch (Exception ex) {
                mAspect.setText("");
            }
            try {
                mReference.setText(mCurrentDeliberyNote.getExternalDDTReference());
            } catch (Exception ex) {
                mReference.setText("");
            }
        }

        return view;
    }

    @Override
    public boolean validateValues() {
        // The parcel count is the only required field. TextUtils.isEmpty is true only for null or
        // zero-length text, so a value of just spaces passes. On failure the user sees a long
        // toast and the method returns false.
        if (TextUtils.isEmpty(mItems.getText())) {
            Toast.makeText(getActivity(), "E' necessario inserire il numero di colli", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * The parameter shadows the field, which is why the assignment goes through this.
     */
    public void setListener(DocumentDetailsListener mListener) {
        this.mListener = mListener;
    }


    @Override
    public JSONObject buildParameters() {
        // Build params
        JSONObject params = new JSONObject();
        try {

            // Delivery note's parameters
            params.put("Carrier", mTransporter.getText().toString());
            params.put("DeliveryMethod", mMode.getText().toString());
            params.put("ExternalDDTReference", mReference.getText().toString());
            params.put("GoodsExteriorAppearance", mAspect.getText().toString());
            params.put("MotiveOfTransport", mCause.getText().toString());
            params.put("NumberOfParcels", mItems.getText().toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error creating apeb params: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Declares no methods, so a listener passed to setListener gives the fragment nothing it can
     * call.
     */
    public interface DocumentDetailsListener {

    }
}
