/*
 * Edits a single instalment shown as a page inside a parent DocumentInstalmentsFragment. The page
 * covers the amount, the payment terms (or a payment type for some document types), the due date,
 * the paid switch and a delete area. newInstance stores the instalment and document type in the
 * arguments, onCreate reads them back, and onCreateView binds the views and fills them from the
 * instalment. getInstalment builds a new instalment from whatever the views currently hold. The
 * delete area's visibility follows the deletable flag, which can be changed before or after the
 * view exists.
 */
package com.evvetro.fragments.pages.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.evvetro.R;
import com.evvetro.currencyedittext.CurrencyEditText;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFInstalment;
import com.evvetro.widgets.DateEditText;
import com.evvetro.widgets.PaymentTypeSpinner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.parceler.Parcels;

public class DocumentInstalmentInfoFragment extends Fragment {
    public static final String INSTALMENT_DATA = "instalment_data";
    public static final String DOCUMENT_TYPE = "document_type";
    CurrencyEditText mAmount;
    EditText mTerms;
    DateEditText mDueDate;
    PaymentTypeSpinner mPaymentSpinner;
    Button mButtonAddAmount;
    Button mButtonAddMode;
    Button mButtonAddExpire;
    Button mCancel;
    RelativeLayout rlDelete;
    Switch mWasPaid;
    /**
     * Formats the due date as day/month/year for display, using the device locale.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    boolean allPaid;
    /**
     * Read in onCreateView, so a call to setNotDetetable before the view exists still hides the
     * delete area once the view is built.
     */
    boolean deletable=true;
    String documentType;
    MFInstalment instalmentdata;
    public static DocumentInstalmentInfoFragment newInstance(MFInstalment instalment, String documentType) {
        DocumentInstalmentInfoFragment frag = new DocumentInstalmentInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(INSTALMENT_DATA, Parcels.wrap(instalment) );
        args.putString(DOCUMENT_TYPE,documentType);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && getArguments().containsKey(INSTALMENT_DATA)) {
            instalmentdata = Parcels.unwrap(getArguments().getParcelable(INSTALMENT_DATA));
        }

        if(getArguments() != null && getArguments().containsKey(DOCUMENT_TYPE)) {
            documentType =  getArguments().getString(DOCUMENT_TYPE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_document_dialog_instalment_info, null);
        mAmount = (CurrencyEditText) (fragmentView.findViewById(R.id.editTextDiagAmount));
        mTerms = (EditText) (fragmentView.findViewById(R.id.editTextDiagTerms));
        mPaymentSpinner = (PaymentTypeSpinner) (fragmentView.findViewById(R.id.spinnerPaymentType));
        mDueDate = (DateEditText) (fragmentView.findViewById(R.id.editTextDiagDueDate));
        mWasPaid = (Switch) (fragmentView.findViewById(R.id.switchWasPaid));
        rlDelete = (RelativeLayout) (fragmentView.findViewById(R.id.rlDelete));
        mCancel = (Button) (fragmentView.findViewById(R.id.buttonCancel));

        mButtonAddAmount = (Button) fragmentView.findViewById(R.id.buttonAmount);
        mButtonAddMode = (Button) fragmentView.findViewById(R.id.buttonMode);
        mButtonAddExpire = (Button) fragmentView.findViewById(R.id.buttonDueDate);

        // For document types IT_FPR and IT_FPA, compared case-insensitively, a payment type
        // spinner replaces the free-text terms field; a null type keeps the text field.
        if (documentType!=null && (documentType.compareToIgnoreCase("IT_FPR") == 0 || documentType.compareToIgnoreCase("IT_FPA") == 0)) {
            mTerms.setVisibility(View.GONE);
            mPaymentSpinner.setVisibility(View.VISIBLE);
        } else {
            mTerms.setVisibility(View.VISIBLE);
            mPaymentSpinner.setVisibility(View.GONE);
        }
        if (deletable) {
            rlDelete.setVisibility(View.VISIBLE);
        } else {
            rlDelete.setVisibility(View.GONE);
        }
        // The cast requires this fragment to be hosted as a child of DocumentInstalmentsFragment;
        // any other parent fails with ClassCastException.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ( (DocumentInstalmentsFragment) getParentFragment()).removeCurrent();
            }
        });
        mButtonAddAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAmount.requestFocus();
            }
        });
        mButtonAddMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTerms.requestFocus();
            }
        });
        mButtonAddExpire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers the date field's own click handling, as if the user had tapped it.
                mDueDate.performClick();
            }
        });
        // instalmentdata must be present in the arguments. The amount is rounded half up to two
        // decimals, so for example 10.5 is shown as "10.50".
        BigDecimal amount = new BigDecimal(instalmentdata.getAmount()).setScale(2, BigDecimal.ROUND_HALF_UP);
        mAmount.setCurrencySymbol(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
        mAmount.setText(amount.toString());
        mTerms.setText((instalmentdata.getPaymentterms() != null) ? instalmentdata.getPaymentterms() : "");

        // The date is both stored on the widget, which getInstalment later reads back through
        // getDate, and shown formatted; with no date the field is left empty.
        if (instalmentdata.getDueDate() != null) {
            mDueDate.setDate(instalmentdata.getDueDate());
            mDueDate.setText(dateformat.format(instalmentdata.getDueDate()));
        } else mDueDate.setText("");
        mWasPaid.setChecked(instalmentdata.getWasPaid());
     return fragmentView;
    }
    /**
     * Returns a new instalment rather than updating instalmentdata, and it needs the views created
     * in onCreateView.
     */
    public MFInstalment getInstalment() {
        MFInstalment instalment = new MFInstalment();
        try {
            // The raw value is treated as hundredths, so 1250 becomes 1250.00, which divided by
            // 100 is 12.50 and is stored as 12.5. Any failure is caught, and the amount is then
            // simply not set.
            long v = mAmount.getRawValue();
            BigDecimal amount = new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100));
            instalment.setAmount(amount.floatValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            instalment.setDueDate(mDueDate.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        instalment.setWasPaid(mWasPaid.isChecked());
        // Uses the same document-type rule as onCreateView, so the terms come from the spinner's
        // payment code for IT_FPR and IT_FPA and from the text field otherwise.
        if (documentType!=null && (documentType.compareToIgnoreCase("IT_FPR") == 0 || documentType.compareToIgnoreCase("IT_FPA") == 0)) {
            instalment.setPaymentTerms(mPaymentSpinner.getPaymentCode());
        } else
            instalment.setPaymentTerms(mTerms.getText().toString());
        return instalment;
    }

    /**
     * Updates the view immediately if it exists; otherwise the flag is applied when onCreateView
     * runs.
     */
    public void setNotDetetable() {
        deletable=false;
        if (rlDelete!=null)
          rlDelete.setVisibility(View.GONE);
    }
    public void setDeletable() {
        deletable=true;
        if (rlDelete!=null)
           rlDelete.setVisibility(View.VISIBLE);
    }
}
