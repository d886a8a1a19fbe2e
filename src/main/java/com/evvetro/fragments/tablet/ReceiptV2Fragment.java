/*
 * Shows one receipt and lets the user create, edit or delete it, taking its data from a receipt
 * argument, else from a referenced estimate, else from a contact or blank defaults. A two-page
 * ViewPager holds the item list page and the DocumentApebV2Fragment page, while header fields and
 * three dialogs (customer, destination, instalments) report back through onActivityResult by
 * request code. Totals are recomputed by the receipts API whenever products or the fiscal regime
 * change, and are kept in mCurrentTotals, which validateValues requires. On save, buildParameters
 * merges the JSON pieces from the pages and dialogs into one body for create or update, and
 * success reloads the receipts list fragment.
 */
package com.evvetro.fragments.tablet;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBaseDetailV2Fragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.list.ReceiptsFragment;
import com.evvetro.fragments.pages.DocumentApebV2Fragment;
import com.evvetro.fragments.pages.DocumentHeadingFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.fragments.pages.dialogs.DocumentInstalmentsFragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFBank;
import com.evvetro.models.platform.MFContact;
import com.evvetro.models.platform.MFEstimate;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFInstalment;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFReceipt;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiBanksServices;
import com.evvetro.services.ApiReceiptsServices;
import com.evvetro.widgets.DateEditText;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Ricevute
 */
public class ReceiptV2Fragment extends MFBaseDetailV2Fragment implements DocumentHeadingFragment.DocumentHeadingListener, DocumentListV2Fragment.DocumentListListener, DocumentApebV2Fragment.DocumentApebListener, DateEditText.DateEditTextListener {

    /**
     * Log tag, used for the request bodies and server error bodies logged during save.
     */
    private static final String TAG = ReceiptV2Fragment.class.getName();

    /**
     * Keys for the Parceler-wrapped arguments that onCreate reads back. The operation type is
     * stored by every factory under a literal key instead of a constant here.
     */
    private static final String ARG_CONTACT = "contact";
    private static final String ARG_ESTIMATE = "estimate";
    private static final String ARG_RECEIPT = "receipt";

    /**
     * Request codes given to setTargetFragment for the three dialogs. onActivityResult tests each
     * one in a separate if, so the values must stay distinct or two branches would read the same
     * Intent.
     */
    private static final int CLIENT_CODE = 1;
    private static final int DESTINATION_CODE = 2;
    private static final int PAYMENTS_CODE = 3;

    /**
     * Root RelativeLayout of the layout, handed to the base class through getMainContainer.
     */
    private ViewGroup mMainContainer;
    private ViewGroup mPagerContainer;

    private TextView mTextViewCliente;
    private TextView mTextViewDestinatario;

    /**
     * Numero del documento
     */
    private TextView mTextViewCode;

    /**
     * Paid state for the whole document. Whenever it is set from code, its change listener is
     * detached first so that loading values does not rewrite instalments or show the toast.
     */
    private Switch mSwitchPaid;
    private TextView mtextViewDelete;
    private TextView mtextViewSave;
    private TextView mtextViewCancel;
    /**
     * Button to change customer
     */
    private Button mButtonChangeCustomer;
    /**
     * Button to change destination
     */
    private Button mButtonChangeDestination;
    /**
     * Edittext for accounting date
     */
    private DateEditText mTextViewAccountingDate;
    /**
     * Edittext for expiration date
     */
    private DateEditText mTextViewExpirationDate;
    /**
     * Display format only, day/month/year. Dates sent to the server go through CommonHelper's ISO
     * 8601 formatting instead.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Button to change expiration date
     */
    private Button mButtonChangeExpDate;
    /**
     * Button to change accounting date
     */
    private Button mButtonChangeAccDate;

    /**
     * Linear layouts to fake Edittext clicking
     */
    private LinearLayout mLlCustomer;
    private LinearLayout mLlDestination;
    private LinearLayout mLlAccounting;
    private LinearLayout mLlExpiring;

    /**
     * Totals element
     */
    private TextView mTextViewTotals;

    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 2;

    /**
     * Select page offset
     */
    private static final int NUM_PAGES_OFFSET = 1;
    /**
     * Indicator
     */
    private CirclePageIndicator mIndicator;
    /**
     * Navigation buttons
     */
    private Button mButtonNext;
    private Button mButtonPrev;
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Document data
     */
    private MFContact mCurrentContact;
    /**
     * Non-null when an existing receipt was passed in. Its id is used by update and delete, and it
     * takes priority over the estimate as the data source in onViewCreated and getItem.
     */
    private MFReceipt mCurrentReceipt;
    /**
     * Set from the receipt or estimate in onViewCreated, or from a computeAmounts response. It is
     * set to null when that call fails, and validateValues refuses to save while it is null.
     */
    private MFTotals mCurrentTotals;
    /**
     * Estimate this receipt is generated from. When present, its id goes out as
     * ReferenceDocumentID and it supplies buyer, items, totals and bank.
     */
    private MFEstimate mReferencedEstimate;
    /**
     * Working copy of the due date and instalments. The switch listener edits it, the instalments
     * dialog result replaces it, and it is handed back to the dialog on each opening.
     */
    private MFPaymentsData mfPaymentsData;

    /**
     * Fragments
     */
    private DocumentDestinationFragment mDocumentDestinationFragment;
    /**
     * Dialog fragments, built once in onCreateView and reused on every click. fragmentList and
     * fragmentApeb are assigned only by the pager adapter, so they stay null until their page
     * exists.
     */
    private DocumentCustomerFragment mDocumentCustomerFragment;
    private DocumentInstalmentsFragment mDocumentInstalments;
    private DocumentListV2Fragment fragmentList;
    private DocumentApebV2Fragment fragmentApeb;

    /**
     * Factory method for this fragment class.
     */
    public static ReceiptV2Fragment newInstance(MFReceipt mfReceipt, MFOperationType mfOperationType) {
        // Factory for a receipt alone. onCreate then takes the contact from the receipt's buyer.
        ReceiptV2Fragment fragment = new ReceiptV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECEIPT, Parcels.wrap(mfReceipt));
        args.putSerializable("operation", mfOperationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory method for this fragment class.
     *
     * @param mfReceipt
     * @param mfOperationType
     * @param mfContact
     * @return
     */
    public static ReceiptV2Fragment newInstance(MFReceipt mfReceipt, MFOperationType mfOperationType, MFContact mfContact) {
        // Factory that also carries a contact, used as buyer when no receipt or estimate overrides
        // it in onCreate.
        ReceiptV2Fragment fragment = new ReceiptV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECEIPT, Parcels.wrap(mfReceipt));
        args.putSerializable("operation", mfOperationType);
        args.putParcelable(ARG_CONTACT, Parcels.wrap(mfContact));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for a receipt built from an estimate. In onCreate the estimate's buyer replaces any
     * contact, and buildParameters links the estimate by id.
     */
    public static ReceiptV2Fragment newInstance(MFReceipt mfReceipt, MFOperationType mfOperationType, MFEstimate mfEstimate) {
        ReceiptV2Fragment fragment = new ReceiptV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECEIPT, Parcels.wrap(mfReceipt));
        args.putSerializable("operation", mfOperationType);
        args.putParcelable(ARG_ESTIMATE, Parcels.wrap(mfEstimate));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all input has to
     * travel in the arguments Bundle set by the factories.
     */
    public ReceiptV2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on the child fragment manager so the page fragments belong to this fragment.
        // getItem reads the document fields only when a page is created, not here.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        if (getArguments() != null) {
            // The assignments run in a fixed order and later ones overwrite earlier ones. So the
            // estimate's buyer wins over the receipt's buyer, which wins over the contact
            // argument.
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            mCurrentReceipt = Parcels.unwrap(getArguments().getParcelable(ARG_RECEIPT));
            if (mCurrentReceipt != null) {
                mCurrentContact = mCurrentReceipt.getBuyer();
            }

            mReferencedEstimate = Parcels.unwrap(getArguments().getParcelable(ARG_ESTIMATE));
            if (mReferencedEstimate != null) {
                mCurrentContact = mReferencedEstimate.getBuyer();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater
                .inflate(R.layout.fragment_receipt_v2, container, false);

        // mMainContainer
        mMainContainer = (RelativeLayout) rootView.findViewById(R.id.mainContainer);

        // Pager and container
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // With NUM_PAGES 2 and offset 1 the limit is 1, so the page that is not on screen stays
        // alive. validateValues and buildParameters then find both fragmentList and fragmentApeb.
        mPager.setOffscreenPageLimit(NUM_PAGES - NUM_PAGES_OFFSET);

        mPagerContainer = (ViewGroup) rootView.findViewById(R.id.pagerContainer);

        // Reference for the document: Buyer & Seller
        mTextViewCliente = (TextView) rootView.findViewById(R.id.textViewCliente);
        mTextViewDestinatario = (TextView) rootView.findViewById(R.id.textViewDestination);

        mTextViewCode = (TextView) rootView.findViewById(R.id.textViewCode);

        // Date general
        mTextViewAccountingDate = (DateEditText) rootView.findViewById(R.id.editTextAccountingDate);
        mTextViewExpirationDate = (DateEditText) rootView.findViewById(R.id.editTextExpirationDate);

        // Paid switch
        mSwitchPaid = (Switch) rootView.findViewById(R.id.switchPaid);
        // Labels the two switch states with localized yes and no strings.
        mSwitchPaid.setTextOn(getString(R.string.lbl_yes));
        mSwitchPaid.setTextOff(getString(R.string.lbl_no));

        mtextViewDelete = (TextView) rootView.findViewById(R.id.textViewDelete);
        mtextViewSave = (TextView) rootView.findViewById(R.id.textViewSave);
        mtextViewCancel = (TextView) rootView.findViewById(R.id.textViewCancel);

        mtextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnActionDelete();
            }
        });

        mtextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single save control serves both modes: a new document is created, and any
                // other operation type updates the current receipt.
                if (mOperationType == MFOperationType.MFOperationTypeNew) {
                    clickOnActionCreate();
                } else {
                    clickOnActionUpdate();
                }
            }
        });

        mtextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnActionCancel();
            }
        });

        // Text view for totals
        mTextViewTotals = (TextView) rootView.findViewById(R.id.textViewTotals);

        // Navigation buttons
        mButtonNext = (Button) rootView.findViewById(R.id.nextButton);
        mButtonPrev = (Button) rootView.findViewById(R.id.prevButton);

        // Building the dialog to change the customer
        mButtonChangeCustomer = (Button) rootView.findViewById(R.id.buttonChangeClient);
        // The customer dialog gets the contact resolved in onCreate, both at construction and
        // through setContact. Its isValid and buildParameters later feed validation and the
        // request body.
        mDocumentCustomerFragment = DocumentCustomerFragment.newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);
        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the target fragment on each click makes the dialog's result come back to
                // onActivityResult with CLIENT_CODE.
                mDocumentCustomerFragment.setTargetFragment(ReceiptV2Fragment.this, CLIENT_CODE);
                mDocumentCustomerFragment.show(ReceiptV2Fragment.this.getFragmentManager(), null);
            }
        });

        // Building the dialog to change the destination
        mButtonChangeDestination = (Button) rootView.findViewById(R.id.buttonChangeDestination);
        // Same pattern for the destination dialog. Its Buyer JSON is merged over the customer's
        // Buyer section in buildParameters.
        mDocumentDestinationFragment = DocumentDestinationFragment.newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);
        mButtonChangeDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDocumentDestinationFragment.setTargetFragment(ReceiptV2Fragment.this, DESTINATION_CODE);
                mDocumentDestinationFragment.show(ReceiptV2Fragment.this.getFragmentManager(), null);
            }
        });

        // Building the dialog to change the expiration date
        // and add payment instalments if needed
        mButtonChangeExpDate = (Button) rootView.findViewById(R.id.buttonChangeExpDate);
        mButtonChangeAccDate = (Button) rootView.findViewById(R.id.buttonChangeAccDate);

        // Initializing mainPaymentsData
        mfPaymentsData = new MFPaymentsData();
        // The due date first comes from the expiration field. For an existing receipt, the
        // receipt's own due date and instalment list replace it.
        mfPaymentsData.setDueDate(mTextViewExpirationDate.getDate());
        if (mCurrentReceipt != null) {
            mfPaymentsData.setDueDate(mCurrentReceipt.getPaymentsData().getDueDate());
            mfPaymentsData.setInstalments(mCurrentReceipt.getPaymentsData().getInstalments());
        }
        else // setting instalments
        {
            // A new document starts with an empty instalment list. With size 0, the switch
            // listener skips both of its size branches and only forwards the state to the dialog.
            mfPaymentsData.setInstalments(new ArrayList<MFInstalment>());
        }

        // The dialog is seeded with the receipt's payment data when editing, otherwise with the
        // working copy. Totals are passed again on every opening because they change over time.
        mDocumentInstalments = DocumentInstalmentsFragment.newInstance(
                (mCurrentReceipt != null ? mCurrentReceipt.getPaymentsData() : mfPaymentsData),
                mCurrentTotals
        );

        mButtonChangeExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is refreshed before each showing with the current working payments,
                // the latest totals and the paid switch, since all three can change after it was
                // built.
                mDocumentInstalments.setPaymentsDataAndTotals(
                        mfPaymentsData,
                        mCurrentTotals,
                        mSwitchPaid.isChecked()
                );
                mDocumentInstalments.setTargetFragment(ReceiptV2Fragment.this, PAYMENTS_CODE);
                mDocumentInstalments.show(ReceiptV2Fragment.this.getFragmentManager(), null);
            }
        });

        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accounting button has no picker of its own. It forwards to the
                // DateEditText's click handling, and the date comes back through
                // onChangeDateEditText.
                mTextViewAccountingDate.performClick();
            }
        });

        // Get CirclePageIndicator
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        // Paid switch click listener
        mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Linearlayouts for the edittexts (simulation)
        mLlCustomer = (LinearLayout) rootView.findViewById(R.id.llCustomer);
        mLlDestination = (LinearLayout) rootView.findViewById(R.id.llDestination);
        mLlAccounting = (LinearLayout) rootView.findViewById(R.id.llAccounting);
        mLlExpiring = (LinearLayout) rootView.findViewById(R.id.llExpiring);

        // Click listeners
        mLlCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonChangeCustomer.performClick();
            }
        });

        mLlDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonChangeDestination.performClick();
            }
        });

        mLlAccounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonChangeAccDate.performClick();
            }
        });

        mLlExpiring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonChangeExpDate.performClick();
            }
        });

        return rootView;
    }

    /**
     * Keeps instalments in step with the paid switch. With exactly one instalment, that
     * instalment's paid flag follows the switch. With more than one, the change is undone and a
     * long toast asks the user to use the instalments dialog. Example: two instalments, user turns
     * the switch on, it is set back to off, and setAllPaid receives false. With a null list only
     * setAllPaid runs.
     */
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(mfPaymentsData.getInstalments() != null) {
                if (mfPaymentsData.getInstalments().size() == 1) // One instalment
                {
                    MFInstalment instalment = mfPaymentsData.getInstalments().get(0);
                    instalment.setWasPaid(b);
                } else if (mfPaymentsData.getInstalments().size() > 1) // Revert the switch: single instalments are handled in the dialog
                {
                    mSwitchPaid.setChecked(!b);
                    Toast.makeText(
                            EvvetroApplication.getInstance(),
                            "Apri il pannello di gestione rate per selezionare lo stato di pagamento di ciascuna rata",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }

            // Updating
            mDocumentInstalments.setAllPaid(mSwitchPaid.isChecked());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A parcelled contact replaces the current buyer. Without one, only the label is updated
        // from the contact_name extra and mCurrentContact keeps its old value.
        if (requestCode == CLIENT_CODE) {
            MFContact contact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (contact != null) {
                mCurrentContact = contact;
                mTextViewCliente.setText(contact.getCompanyName());
            } else {
                mTextViewCliente.setText(data.getStringExtra("contact_name"));
            }
        }

        // Only the work name and work address are copied onto the existing buyer, so the customer
        // stays the same and just the destination changes. If there is no buyer yet, only the
        // label is set.
        if (requestCode == DESTINATION_CODE) {
            MFContact contact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (contact != null) {
                mTextViewDestinatario.setText(contact.getWorkCompanyName());
                if(mCurrentContact != null) {
                    mCurrentContact.setWorkCompanyName(contact.getWorkCompanyName());
                    mCurrentContact.setWorkAddress(contact.getWorkAddress());
                }
            } else {
                mTextViewDestinatario.setText(data.getStringExtra("contact_work_name"));
            }
        }

        // The dialog result replaces the working payment data, and the expiration label is derived
        // from it. One instalment shows its due date, two or more show the multiple-payments
        // label, and a null or empty list shows the not-available label.
        if (requestCode == PAYMENTS_CODE) {
            mfPaymentsData = Parcels.unwrap(data.getParcelableExtra("instalmentdata"));
            if (mfPaymentsData != null && mfPaymentsData.getInstalments() != null && !mfPaymentsData.getInstalments().isEmpty()) {
                if (mfPaymentsData.getInstalments().size() == 1) // one instalment
                {
                    MFInstalment instalment = mfPaymentsData.getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null)
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }

                // The switch is on only if every instalment was paid. The AND starts at true, and
                // the list is non-empty here. Example: paid flags [true, false] give false, and
                // [true, true] give true.
                boolean individualPaymentSwitch = true;
                for (MFInstalment instalment : mfPaymentsData.getInstalments()) {
                    individualPaymentSwitch &= instalment.getWasPaid();
                }

                // The listener is detached so that this derived value does not write back into the
                // instalments or trigger the multiple-instalment revert.
                mSwitchPaid.setOnCheckedChangeListener(null);
                mSwitchPaid.setChecked(individualPaymentSwitch);
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting custom compoundDrawable
        Drawable img = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_delete_small));
        DrawableCompat.setTint(img, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(img, PorterDuff.Mode.SRC_IN);
        mtextViewDelete.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        img = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_confirm_small));
        DrawableCompat.setTint(img, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(img, PorterDuff.Mode.SRC_IN);
        mtextViewSave.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        img = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_reload_small));
        DrawableCompat.setTint(img, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(img, PorterDuff.Mode.SRC_IN);
        mtextViewCancel.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        // Setting the pager with the adapter
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);

        // Page change listener
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtonsForPage(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Sets the buttons for the first page directly, since the page listener does not fire for
        // the initial selection.
        updateButtonsForPage(0);

        // CirclePageIndicator setting
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));

        // Binding viewPager
        mIndicator.setViewPager(mPager);

        // Today as default date, if this is for a new element
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            Date today = new Date();
            mTextViewAccountingDate.setDate(today);
            mTextViewAccountingDate.setText(dateformat.format(today));
        }

        // Handle for receipt management
        if (mCurrentReceipt != null) {
            // Taking the stored totals means an unchanged receipt passes validateValues without a
            // new computeAmounts call.
            mCurrentTotals = mCurrentReceipt.getTotals();

            String receiptCode = mCurrentReceipt.getCode();
            mTextViewCode.setText(receiptCode);

            mTextViewCliente.setText(mCurrentReceipt.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mCurrentReceipt.getBuyer().getWorkCompanyName());

            // Date readings
            if (mCurrentReceipt.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentReceipt.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentReceipt.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            // Payment
            if (mCurrentReceipt.getPaymentsData() != null && mCurrentReceipt.getPaymentsData().getInstalments() != null && !mCurrentReceipt.getPaymentsData().getInstalments().isEmpty()) {
                if (mCurrentReceipt.getPaymentsData().getInstalments().size() == 1) // one instalment
                {
                    MFInstalment instalment = mCurrentReceipt.getPaymentsData().getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null)
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }

            // Paid
            if (mCurrentReceipt.getPaymentsData() != null) {
                // Loading the stored paid flag must not reach the listener, which could change
                // instalments or revert the switch.
                mSwitchPaid.setOnCheckedChangeListener(null);
                mSwitchPaid.setChecked(mCurrentReceipt.getPaymentsData().getPaid());
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }

            // Totals
            if (mCurrentReceipt.getTotals() != null) {
                // The amount is formatted with the default locale's currency layout but the
                // document's own ISO 4217 currency. Currency.getInstance throws
                // IllegalArgumentException for an unknown code.
                Currency userCurrency = Currency.getInstance(mCurrentReceipt.getCurrency().getCode());
                NumberFormat format = NumberFormat.getCurrencyInstance();

                format.setCurrency(userCurrency);
                mTextViewTotals.setText(format.format(mCurrentReceipt.getTotals().getAmountToPay()));
            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }

        }
        // Handle for referenced estimate
        else if (mReferencedEstimate != null) {
            mCurrentTotals = mReferencedEstimate.getTotals();

            mTextViewCliente.setText(mReferencedEstimate.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mReferencedEstimate.getBuyer().getWorkCompanyName());

            // Date readings
            if (mReferencedEstimate.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mReferencedEstimate.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mReferencedEstimate.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            // Totals
            if (mReferencedEstimate.getTotals() != null) {
                Currency userCurrency = Currency.getInstance(mReferencedEstimate.getCurrency().getCode());
                NumberFormat format = NumberFormat.getCurrencyInstance();

                format.setCurrency(userCurrency);
                mTextViewTotals.setText(format.format(mReferencedEstimate.getTotals().getAmountToPay()));
            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        } else {
            if (mCurrentContact != null) {
                mTextViewCliente.setText(mCurrentContact.getCompanyName());
                mTextViewDestinatario.setText(mCurrentContact.getWorkCompanyName());
            }

            // Default bank
            ApiBanksServices.getInstance().getDefaultBank(new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        // The default bank is read from the first entry of ResultData.ResultSet.
                        // It is applied only if the fragmentApeb page already exists when the
                        // response arrives, and is posted to the main looper because it changes
                        // views.
                        MFBank defaultBank = MFBank.createFromJsonObject(result.optJSONObject("ResultData").optJSONArray("ResultSet").optJSONObject(0));
                        if (defaultBank != null && fragmentApeb != null) {
                            // Filling the default bank on the main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    fragmentApeb.fillBank(defaultBank);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(VolleyError result) {

                }
            });
        }

        // Next moves forward only up to the last index, which is 2 - 1 = 1. The page listener then
        // sets both buttons' visibility and text for the new position.
        if (mButtonNext != null) {
            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager.getCurrentItem() < NUM_PAGES - NUM_PAGES_OFFSET) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                    mButtonPrev.setVisibility(View.VISIBLE);
                }
            });
        }

        if (mButtonPrev != null) {
            mButtonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prev never goes below page 0. Showing Next right away is correct because
                    // stepping back always leaves a later page.
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });
        }

        // If add, not possible to delete
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            // A document not yet saved has no id to delete.
            mtextViewDelete.setVisibility(View.GONE);

            // Try to read from the APi the value for the next document code
            // If the user is using default incremental code, need to compute this number. Otherwise leave
            // this blank to invite the user to write it down
            // Incremental numbering
            if (UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().compareToIgnoreCase("Manual") != 0) {
                ApiReceiptsServices.getInstance().nextReceiptCode(UserHelper.getInstance().currentFiscalYear(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            JSONObject data;
                            String code;

                            // The suggested code is read from ResultData.Code in the response.
                            data = result.optJSONObject("ResultData");
                            code = data.optString("Code");

                            if (code != null) {
                                mTextViewCode.setText(code);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError result) {
                    }
                });
            }
        }

        // Runs after all fields are filled so the base class sees the final view state.
        enableDisable();
    }

    /**
     * Given a page, setup the next/previous buttons
     *
     * @param position
     */
    private void updateButtonsForPage(int position) {
        // Setting prev button visibility
        if (position == 0) {
            // Page 0 has no previous step, and the last page (index 1) has no next step. In
            // between, both buttons show.
            mButtonPrev.setVisibility(View.GONE);
        } else {
            mButtonPrev.setVisibility(View.VISIBLE);
        }

        // Setting next button visibility
        if (position == NUM_PAGES - NUM_PAGES_OFFSET) {
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }

        // Setting button text
        if (position == 0) {
            mButtonNext.setText(getString(R.string.page_0_next));
            mButtonPrev.setText("");
        } else if (position == 1) {
            mButtonNext.setText("");
            mButtonPrev.setText(getString(R.string.page_1_prev));
        }
    }

    @Override
    protected void clickOnActionCancel() {
        // Cancel handling is left entirely to the base class.
        super.clickOnActionCancel();
    }

    @Override
    protected void clickOnActionUpdate() {
        // The base class runs first. Then the update follows validate, build body and send with
        // the receipt id, and a null body from buildParameters means nothing is sent.
        super.clickOnActionUpdate();

        if (validateValues()) {
            JSONObject params = buildParameters();

            if (params != null) {
                // The full request body is logged at error level so it shows in default log
                // filters.
                Log.e(TAG, params.toString());

                // Validation passed, update receipt
                showProgress();
                ApiReceiptsServices.getInstance().updateReceipt(mCurrentReceipt.getId(), params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The response can arrive after the fragment has left its activity, so
                        // resources and the fragment manager are not touched in that case.
                        if (getActivity() == null) return;
                        String message = getResources().getString(R.string.update_success);
                        hideProgress(message);

                        // After saving, the screen switches to view mode and the options menu is
                        // rebuilt to match.
                        setOperationType(MFOperationType.MFOperationTypeView);
                        getActivity().invalidateOptionsMenu();

                        // Load fragment for reload
                        ReceiptsFragment receiptsFragment = (ReceiptsFragment) getFragmentManager().findFragmentByTag(ReceiptsFragment.class.getName());
                        if (receiptsFragment != null) {
                            receiptsFragment.reloadData();
                        }
                    }

                    @Override
                    public void onError(VolleyError result) {
                        if (getActivity() == null) return;
                        String message = getResources().getString(R.string.update_error);
                        try {
                            // The server error body is decoded as ASCII and logged. If it contains
                            // GreaterVersionRequired, the message is replaced with the one asking
                            // for a newer app version. The finally block hides the progress
                            // whatever the decoding does.
                            if (result != null && result.networkResponse != null && result.networkResponse.data != null) {
                                // Print out the data
                                String jsonError = null;
                                jsonError = new String(result.networkResponse.data, "ASCII");
                                Log.println(Log.DEBUG, TAG, jsonError);

                                // Analyzing the error message
                                if (jsonError.contains("GreaterVersionRequired")) {
                                    message = getResources().getString(R.string.greater_api_required_active);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            hideProgress(message);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void clickOnActionModify() {
        super.clickOnActionModify();
    }

    @Override
    protected void clickOnActionCreate() {
        // The base class runs first, then validation and body building as in update. On success
        // the receipts list reloads and popBackStack with a null name and flags 0 removes only the
        // top back stack entry, leaving this screen.
        super.clickOnActionCreate();

        if (validateValues()) {
            JSONObject params = buildParameters();

            if (params != null) { // This should not happen
                Log.e(TAG, params.toString());

                // Validation passed, save item
                showProgress();
                ApiReceiptsServices.getInstance().create(params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (getActivity() == null) return;
                        if (result != null) {
                            String message = getResources().getString(R.string.create_success);
                            hideProgress(message);

                            // Load fragment for reload
                            ReceiptsFragment fragment = (ReceiptsFragment) getFragmentManager().findFragmentByTag(ReceiptsFragment.class.getName());
                            if (fragment != null) {
                                Log.d(TAG, "Fragment found for reload");
                                fragment.reloadData();
                            }

                            getFragmentManager().popBackStack(null, 0);
                        }
                    }

                    @Override
                    public void onError(VolleyError result) {
                        if (getActivity() == null) return;
                        if (result != null && result.networkResponse != null && result.networkResponse.data != null && result.networkResponse.data.length > 0) {
                            // The error body is decoded with the platform default charset, logged,
                            // and a generic create-error message is shown.
                            String jsonError = new String(result.networkResponse.data);
                            Log.e(TAG, jsonError);
                        }

                        String message = getResources().getString(R.string.create_error);
                        hideProgress(message);
                    }
                });
            }
        }
    }

    @Override
    protected void clickOnConfirmActionDelete() {
        // Runs once the base class has had the delete confirmed. On success it reloads the list
        // and leaves the screen the same way create does, and on error it only shows the
        // delete-error message.
        showProgress();
        ApiReceiptsServices.getInstance().deleteReceipt(mCurrentReceipt.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getActivity() == null) return;
                String message = getResources().getString(R.string.delete_success);
                hideProgress(message);

                ReceiptsFragment receiptsFragment = (ReceiptsFragment) getFragmentManager().findFragmentByTag(ReceiptsFragment.class.getName());
                if (receiptsFragment != null) receiptsFragment.reloadData();
                getFragmentManager().popBackStack(null, 0);
            }

            @Override
            public void onError(VolleyError result) {
                if (getActivity() == null) return;
                String message = getResources().getString(R.string.delete_error);
                hideProgress(message);
            }
        });
    }

    @Override
    protected boolean validateValues() {
        // The checks run in a fixed order and stop at the first failure: totals, customer dialog,
        // list page, fragmentApeb page. Totals failure shows its own toast, and the other checks
        // report through their fragments.
        if (mCurrentTotals == null) {
            Toast.makeText(
                    getActivity(),
                    "Non sono disponibili totali per il documento, riprovare più tardi",
                    Toast.LENGTH_LONG
            ).show();
            return false;
        }

        if (!mDocumentCustomerFragment.isValid())
            return false;

        if (!fragmentList.validateValues()) {
            return false;
        }

        if (!fragmentApeb.validateValues()) {
            return false;
        }

        return true;
    }

    @Override
    protected JSONObject buildParameters() {
        // Builds the request body for both create and update. On a JSONException, such as a
        // missing Seller or Buyer section, it returns null, so nothing partly built is sent.
        JSONObject toReturn = new JSONObject();
        try {
            if (mReferencedEstimate != null) {
                toReturn.put("ReferenceDocumentID", mReferencedEstimate.getId());
            }

            // Fixed flags first, then the code as typed. An empty field sends an empty code.
            toReturn.put("IsRecurringDocument", false);
            toReturn.put("ExportTemplateID", null);
            toReturn.put("Code", mTextViewCode.getText());

            // Merging with apeb
            if (fragmentApeb != null) {
                JSONObject params;
                params = fragmentApeb.buildParameters();

                if (params != null) {
                    mergeJSON(params, toReturn);
                }
            }

            if (mDocumentCustomerFragment != null) {
                JSONObject params;

                params = mDocumentCustomerFragment.buildParameters();
                if (params != null) {
                    mergeJSON(params, toReturn);
                }

                // Taking bank params
                if (fragmentApeb != null) {
                    // The bank is added under Seller.Bank only when fragmentApeb returned at least
                    // one key, so an empty bank does not replace anything.
                    JSONObject bankParams = fragmentApeb.buildBankParameters();

                    if (bankParams != null && bankParams.length() > 0) {
                        toReturn.getJSONObject("Seller").put("Bank", bankParams);
                    }
                }
            }

            // Merging with destinations
            if (mDocumentDestinationFragment != null) {
                JSONObject params = mDocumentDestinationFragment.buildParameters();
                if (params != null) {
                    // Only the destination's Buyer object is merged, into the existing Buyer, so
                    // the customer fields already there are kept unless the destination sets the
                    // same keys.
                    mergeJSON(params.getJSONObject("Buyer"), toReturn.getJSONObject("Buyer"));
                }
            }

            // Setting payment data
            if (mDocumentInstalments != null) {
                JSONObject params;

                // Payment data comes from the instalments dialog using the current totals. The
                // receipt's stored PaymentsData is used only when no dialog object exists.
                params = mDocumentInstalments.buildParameters(mCurrentTotals);
                if (params != null) {
                    mergeJSON(params, toReturn);
                }
            } else if (mCurrentReceipt != null) { // read from current document (default for edit)
                toReturn.put("PaymentsData", mCurrentReceipt.getPaymentsData().toJsonObject());
            }

            // Merging with list
            if (fragmentList != null) {
                // Items are set as a whole array, replacing any Items key an earlier merge may
                // have added.
                JSONArray arr = fragmentList.buildParameters();

                if (arr != null) {
                    toReturn.put("Items", arr);
                }
            }

            // Totals
            if (mCurrentTotals != null) {
                toReturn.put("Totals", mCurrentTotals.toJsonObject());
            }

            // Date
            Date accountingDate = mTextViewAccountingDate.getDate();
            if (accountingDate != null) {
                // The accounting date comes from the DateEditText's Date, not its text, in ISO
                // 8601 form. If no date is set, the key is left out.
                toReturn.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(accountingDate));
            }

            // Currency
            toReturn.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());

            // Issue date
            toReturn.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return toReturn;
    }

    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    protected void operationTypeIsChanged(MFOperationType mfOperationType) {
        // Passes the new operation type down to whichever pages exist. The customer and
        // destination dialogs are not told here.
        if (fragmentApeb != null) {
            fragmentApeb.setOperationType(mfOperationType);
        }

        if (fragmentList != null) {
            fragmentList.setOperationType(mfOperationType);
        }
    }

    /***********************
     * DateEditTextListener
     ***********************/
    @Override
    public void onChangeDateEditText(DateEditText dateEditText, Date date) {
        // Only the accounting field is routed here. The expiration date changes through the
        // instalments dialog result instead.
        if (dateEditText == mTextViewAccountingDate) {
            onChangeDateAccount(date);
        }
    }

    /************************************
     * DocumentHeadingListener interface
     ************************************/
    public SpannableStringBuilder getColoredString(String s1, String s2) {
        SpannableStringBuilder str = new SpannableStringBuilder();

        // First part - gray
        str.append(s1.toUpperCase() + " ");
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Second part - blue
        int l = str.length();
        str.append(s2);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), l, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), l, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    @Override
    public void onChangeDateAccount(Date date) {
        if (mTextViewAccountingDate != null) {
            mTextViewAccountingDate.setDate(date);
            mTextViewAccountingDate.setText(dateformat.format(date));
        }
    }

    @Override
    public void onChangeDateIssue(Date date) {

    }

    @Override
    public void onChangeCurrencyCode(String currencyCode) {
        if (fragmentList != null) {
            fragmentList.setCurrencyCode(currencyCode);
        }
    }

    @Override
    public void onProductsChanged(List<MFProduct> mfProducts) {
        if (mfProducts != null && !mfProducts.isEmpty()) {
            JSONArray items = new JSONArray();

            for (MFProduct product : mfProducts) {
                items.put(product.toJsonObject());
            }

            // Computing amounts
            if (fragmentApeb != null && fragmentApeb.getFiscalRegime() != -1) {
                ApiReceiptsServices.getInstance().computeAmounts(items, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), fragmentApeb.getFiscalRegime(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            MFTotals totals = MFTotals.createFromJsonObject(result.optJSONObject("ResultData"));
                            if (totals != null) {
                                // A successful result replaces the totals, redraws fragmentApeb's
                                // total box and shows the amount to pay in the home currency.
                                mCurrentTotals = totals;

                                if (mCurrentTotals != null && fragmentApeb != null) {
                                    fragmentApeb.buildTotalBox(mCurrentTotals);
                                }

                                Currency userCurrency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat format = NumberFormat.getCurrencyInstance();

                                format.setCurrency(userCurrency);
                                mTextViewTotals.setText(format.format(mCurrentTotals.getAmountToPay()));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError result) {
                        // On failure the totals are dropped, so validateValues blocks saving until
                        // a later computation succeeds.
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    @Override
    public void onChangeDateExpire(Date date) {
        // Only the text changes here. The expiration DateEditText's Date is not set, and
        // buildParameters takes the due date from the instalments dialog.
        mTextViewExpirationDate.setText(dateformat.format(date));
    }

    @Override
    public void onChangeFiscalRegime(MFFiscalRegime regime) {
        if (fragmentList != null && fragmentList.getAdapter() != null) {
            List<MFProduct> products = fragmentList.getAdapter().getAll();

            if (products != null && !products.isEmpty()) {
                JSONArray items = new JSONArray();

                for (MFProduct product : products) {
                    items.put(product.toJsonObject());
                }

                // Computing amounts
                ApiReceiptsServices.getInstance().computeAmounts(items, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), regime.getCode(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null) {
                            MFTotals totals = MFTotals.createFromJsonObject(result.optJSONObject("ResultData"));
                            if (totals != null) {
                                mCurrentTotals = totals;

                                if (mCurrentTotals != null) {
                                    fragmentApeb.buildTotalBox(mCurrentTotals);
                                }

                                Currency userCurrency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat format = NumberFormat.getCurrencyInstance();

                                format.setCurrency(userCurrency);
                                mTextViewTotals.setText(format.format(mCurrentTotals.getAmountToPay()));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError result) {
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    /********************************************
     * Paging: SlidePagerAdapter & BaseFragment
     ********************************************/

    @Override
    public String getTitle() {
        // Title shown for this screen, from the receipt string resource.
        return getResources().getString(R.string.receipt);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The pager adapter which provides the pages to the view pager widget.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        HashMap<Integer, Fragment> hashMap = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

            hashMap = new HashMap<Integer, Fragment>();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this only when it holds no fragment for the
            // position. fragmentList and fragmentApeb are assigned here or, for restored pages, in
            // instantiateItem, so each stays null until its page exists. The data source order is
            // receipt, then estimate, then an empty document.
            if (position == 0) // List
            {
                if (mCurrentReceipt != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mCurrentReceipt.getItems());
                } else if (mReferencedEstimate != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mReferencedEstimate.getItems());
                } else {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, null);
                }

                fragmentList.setListener(ReceiptV2Fragment.this);
                fragmentList.setOperationType(mOperationType);

                hashMap.put(position, fragmentList);
                return fragmentList;
            } else // Ape + Bollo
            {
                // -1 means no fiscal regime. It stays -1 for a blank document, so
                // setCurrentFiscalRegime is skipped then.
                int fiscalAccountRegimeId = -1;
                if (mCurrentReceipt != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(
                            mOperationType,
                            mCurrentReceipt.getTotals(),
                            mCurrentReceipt.getPaymentsData(),
                            mCurrentReceipt.getExchangeCurrency(),
                            mCurrentReceipt.getExchangeRate(),
                            mCurrentReceipt.getSeller().getBank()
                    );

                    // Fiscal regime
                    fiscalAccountRegimeId = mCurrentReceipt.getFiscalAccountRegimeID();
                } else if (mReferencedEstimate != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(
                            mOperationType,
                            mReferencedEstimate.getTotals(),
                            mReferencedEstimate.getPaymentsData(),
                            mReferencedEstimate.getExchangeCurrency(),
                            mReferencedEstimate.getExchangeRate(),
                            mReferencedEstimate.getSeller().getBank()
                    );

                    // Fiscal regime
                    fiscalAccountRegimeId = mReferencedEstimate.getFiscalAccountRegimeID();
                } else {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, null, null, null, 0.0, null);
                }

                fragmentApeb.setListener(ReceiptV2Fragment.this);
                fragmentApeb.setOperationType(mOperationType);

                // Fiscal regime
                if (fiscalAccountRegimeId != -1) {
                    fragmentApeb.setCurrentFiscalRegime(fiscalAccountRegimeId);
                }

                // Totals are shown on creation only if they are already known. Later values arrive
                // through buildTotalBox from the computeAmounts callbacks.
                if (mCurrentTotals != null) // totals
                {
                    fragmentApeb.buildTotalBox(mCurrentTotals);
                }

                return fragmentApeb;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore the fragment manager can return page fragments without calling
            // getItem. The fields and listeners are re-linked here so callbacks, validation and
            // buildParameters reach the live pages.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(ReceiptV2Fragment.this);
            } else {
                fragmentApeb = (DocumentApebV2Fragment) item;
                fragmentApeb.setListener(ReceiptV2Fragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, which matches the positions handled in getItem and
            // updateButtonsForPage.
            return NUM_PAGES;
        }
    }
    /******************************
     * END PAGING
     *****************************/


    @Override
    public void enableDisable() {
        // Enabling and disabling of the views is left to the base class.
        super.enableDisable();
    }
}
