/*
 * Creates, edits or shows one invoice using a header of customer, destination, dates, sectional,
 * format, PEC, code and paid fields, plus a two-page pager. Page 0 is a product list child
 * fragment. Page 1 is a child fragment that holds totals, fiscal regime and bank. onCreate
 * resolves which source document the screen starts from: an existing invoice, a referenced
 * proforma, estimate or delivery note, or just a contact. onViewCreated then fills the header from
 * that source and fires remote requests for sectionals, buyer details, the default bank and the
 * next invoice code. Dialog fragments for customer, destination and instalments hand their results
 * back through onActivityResult. Product and fiscal regime changes from the child pages trigger a
 * remote totals computation kept in mCurrentTotals, and saving runs validateValues, then
 * buildParameters, then the create or update request.
 */
package com.evvetro.fragments.tablet;

import android.content.Intent;
import android.graphics.PorterDuff;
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.evvetro.fragments.list.InvoicesFragment;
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
import com.evvetro.models.platform.MFDeliverynote;
import com.evvetro.models.platform.MFDocumentContact;
import com.evvetro.models.platform.MFEstimate;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFInstalment;
import com.evvetro.models.platform.MFInvoice;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFProforma;
import com.evvetro.models.platform.MFSectional;
import com.evvetro.models.platform.MFSectionals;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiBanksServices;
import com.evvetro.services.ApiContactsServices;
import com.evvetro.services.ApiInvoicesServices;
import com.evvetro.services.ApiSettingsServices;
import com.evvetro.widgets.DateEditText;
import com.evvetro.widgets.DocumentFormatSpinner;
import com.evvetro.widgets.SectionalSpinner;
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
 * Invoice v2
 */
public class InvoiceV2Fragment extends MFBaseDetailV2Fragment
        implements DocumentHeadingFragment.DocumentHeadingListener, DocumentListV2Fragment.DocumentListListener,
        DocumentApebV2Fragment.DocumentApebListener, DateEditText.DateEditTextListener {

    private static final String TAG = InvoiceV2Fragment.class.getCanonicalName();
    /**
     * Bundle keys used by the newInstance overloads and read back in onCreate; each overload adds
     * at most one referenced-document key next to the invoice.
     */
    private static final String ARG_INVOICE = "invoice";
    private static final String ARG_CONTACT = "contact";
    private static final String ARG_PROFORMA = "proforma";
    private static final String ARG_ESTIMATE = "estimate";
    private static final String ARG_DELIVERY = "delivery";
    /**
     * Request codes handed to the dialog fragments through setTargetFragment; onActivityResult
     * matches on them to tell customer, destination and instalment results apart.
     */
    private final static int CLIENT_CODE = 1;
    private final static int DESTINATION_CODE = 2;
    private final static int PAYMENTS_CODE = 3;
    /**
     * NUM_PAGES - NUM_PAGES_OFFSET is 2 - 1 = 1, which is the index of the last pager page and
     * also the offscreen page limit. With that limit both pages stay alive, so fragmentList and
     * fragmentApeb normally both exist once the pager has laid out.
     */
    private static final int NUM_PAGES = 2;
    private static final int NUM_PAGES_OFFSET = 1;
    /**
     * Shared formatter for every date shown in the header text fields, giving day/month/year with
     * the device's default locale.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * A non-null value means an existing invoice is shown. In onViewCreated and in the pager
     * adapter it takes precedence over any referenced document.
     */
    private MFInvoice mCurrentInvoice;
    /**
     * Both child pages are assigned by ScreenSlidePagerAdapter in getItem or instantiateItem. They
     * stay null until the pager builds the pages, which is why most callers check them first.
     */
    private DocumentApebV2Fragment fragmentApeb;
    private DocumentListV2Fragment fragmentList;
    private ViewPager mPager;
    private ViewGroup mMainContainer;
    private ViewGroup mPagerContainer;
    private PagerAdapter mPagerAdapter;
    /**
     * Resolved in onCreate and replaced by a customer dialog result. The destination dialog result
     * writes its work name and address into this same object.
     */
    private MFContact mCurrentContact;
    /**
     * Starts from the source document's totals and is replaced by each successful computeAmounts
     * response. It is set to null when that request fails, and validateValues refuses to save
     * while it is null.
     */
    private MFTotals mCurrentTotals;
    private TextView mTextViewCliente;
    private TextView mTextViewDestinatario;
    private TextView mTextViewTotals;
    private Button mButtonNext;
    private Button mButtonPrev;
    private DateEditText mTextViewExpirationDate;
    private DateEditText mTextViewAccountingDate;
    private TextView mTextViewCode;
    private TextView mtextViewDelete;
    private TextView mtextViewSave;
    private TextView mtextViewCancel;
    private CirclePageIndicator mIndicator;
    private EditText mEditTextCodUniv;
    private EditText mEditTextPec;
    private Button mButtonChangeCustomer;
    private Button mButtonChangeDestination;
    private Button mButtonChangeExpDate;
    private Button mButtonChangeAccDate;
    private DocumentCustomerFragment mDocumentCustomerFragment;
    private DocumentDestinationFragment mDocumentDestinationFragment;
    private DocumentInstalmentsFragment mDocumentInstalments;
    /**
     * Source documents a new invoice can be built from. The newInstance overloads fill at most one
     * of them, and it supplies the buyer, items, totals and dates.
     */
    private MFProforma mReferencedProforma;
    private MFEstimate mReferencedEstimate;
    private MFDeliverynote mReferencedDelivery;
    private SectionalSpinner mSpinnerSectionals;
    private DocumentFormatSpinner mSpinnerFormat;
    private Switch mSwitchPaid;
    /**
     * Instalment data edited through the instalments dialog. A PAYMENTS_CODE result replaces the
     * whole object, and the paid switch listener writes each instalment's paid flag into it.
     */
    private MFPaymentsData mfPaymentsData;
    private LinearLayout mLlCustomer;
    private LinearLayout mLlDestination;
    private LinearLayout mLlAccounting;
    private LinearLayout mLlExpiring;


    /**
     * Clears the code field, then shows the next code of the chosen sectional. It is attached only
     * by the delayed runnable posted after the sectionals load.
     */
    private AdapterView.OnItemSelectedListener mSectionalOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            mTextViewCode.setText("");
            // Because the field is cleared first, it stays empty when the callback comes from
            // anything other than a SectionalSpinner.
            if (adapterView instanceof SectionalSpinner) {
                MFSectional mfSectional = ((SectionalSpinner) adapterView).getSectional();
                mTextViewCode.setText(mfSectional.getNextCode());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Every overload wraps the invoice with Parceler and stores the operation type under the
     * literal key "operation", which this class never reads itself. The invoice may be null when a
     * new invoice is being created.
     */
    public static InvoiceV2Fragment newInstance(MFInvoice param1, MFOperationType operationType) {
        InvoiceV2Fragment fragment = new InvoiceV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(param1));
        args.putSerializable("operation", operationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a contact as the starting buyer; onCreate uses it only when no invoice or referenced
     * document supplies one.
     */
    public static InvoiceV2Fragment newInstance(MFInvoice param1, MFOperationType operationType, MFContact param2) {
        InvoiceV2Fragment fragment = new InvoiceV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(param1));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_CONTACT, Parcels.wrap(param2));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a proforma as the source. It is the only source whose id is sent as ReferenceDocumentID
     * in buildParameters.
     */
    public static InvoiceV2Fragment newInstance(MFInvoice param1, MFOperationType operationType, MFProforma proforma) {
        InvoiceV2Fragment fragment = new InvoiceV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(param1));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_PROFORMA, Parcels.wrap((proforma)));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds an estimate as the source; onCreate gives its buyer the highest precedence.
     */
    public static Fragment newInstance(MFInvoice param1, MFOperationType operationType, MFEstimate param2) {
        InvoiceV2Fragment fragment = new InvoiceV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(param1));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_ESTIMATE, Parcels.wrap(param2));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a delivery note as the source; getItem passes no payments data from it to the second
     * page.
     */
    public static InvoiceV2Fragment newInstance(MFInvoice param1, MFOperationType operationType, MFDeliverynote param2) {
        InvoiceV2Fragment fragment = new InvoiceV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(param1));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_DELIVERY, Parcels.wrap(param2));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before the arguments are read. This order works because getItem
        // reads the document fields only when the pager asks for a page, which happens after
        // onViewCreated sets the adapter.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        if (getArguments() != null) {
            // Each later non-null source overwrites the contact, so the buyer comes from the first
            // non-null of estimate, delivery note, proforma, invoice and contact argument. For
            // example, an invoice with a contact argument ends up with the invoice's buyer.
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            mCurrentInvoice = Parcels.unwrap(getArguments().getParcelable(ARG_INVOICE));
            if (mCurrentInvoice != null) {
                mCurrentContact = mCurrentInvoice.getBuyer();
            }
            mReferencedProforma = Parcels.unwrap(getArguments().getParcelable(ARG_PROFORMA));
            if (mReferencedProforma != null) {
                mCurrentContact = mReferencedProforma.getBuyer();
            }
            mReferencedDelivery = Parcels.unwrap(getArguments().getParcelable(ARG_DELIVERY));
            if (mReferencedDelivery != null) {
                mCurrentContact = mReferencedDelivery.getBuyer();
            }
            mReferencedEstimate = Parcels.unwrap(getArguments().getParcelable(ARG_ESTIMATE));
            if (mReferencedEstimate != null) {
                mCurrentContact = mReferencedEstimate.getBuyer();
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice_v2, container, false);
        // Root container of the layout, returned to the base class through getMainContainer.
        mMainContainer = (RelativeLayout) view.findViewById(R.id.mainContainer);

        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The limit is 1, so with two pages the page not on screen is never destroyed while the
        // view exists.
        mPager.setOffscreenPageLimit(NUM_PAGES-NUM_PAGES_OFFSET);
        mPagerContainer = (ViewGroup) view.findViewById(R.id.pagerContainer);
        mTextViewCliente = (TextView) view.findViewById(R.id.textViewCliente);
        mTextViewDestinatario = (TextView) view.findViewById(R.id.textViewDestination);
        mTextViewCode = (TextView) view.findViewById(R.id.textViewCode);
        mEditTextCodUniv = (EditText) view.findViewById(R.id.editTextCodUniv);
        mEditTextPec = (EditText) view.findViewById(R.id.editTextPEC);
        mTextViewAccountingDate = (DateEditText) view.findViewById(R.id.editTextAccountingDate);
        mTextViewExpirationDate = (DateEditText) view.findViewById(R.id.editTextExpirationDate);
        mSwitchPaid = (Switch) view.findViewById(R.id.switchPaid);
        // The switch labels come from the localized yes/no strings.
        mSwitchPaid.setTextOn(getString(R.string.lbl_yes));
        mSwitchPaid.setTextOff(getString(R.string.lbl_no));

        mtextViewDelete = (TextView) view.findViewById(R.id.textViewDelete);
        mtextViewSave = (TextView) view.findViewById(R.id.textViewSave);
        mtextViewCancel = (TextView) view.findViewById(R.id.textViewCancel);

        mSpinnerSectionals = (SectionalSpinner) view.findViewById(R.id.spinnerDocumentSectional);
        mSpinnerFormat = (DocumentFormatSpinner) view.findViewById(R.id.spinnerDocumentFormat);

        mtextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnActionDelete();
            }
        });

        mtextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same save control creates the invoice in new mode and updates it in every
                // other mode.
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

        mTextViewTotals = (TextView) view.findViewById(R.id.textViewTotals);
        mButtonNext = (Button) view.findViewById(R.id.nextButton);
        mButtonPrev = (Button) view.findViewById(R.id.prevButton);

        mButtonChangeCustomer = (Button) view.findViewById(R.id.buttonChangeClient);
        // The customer dialog is built once per view creation with the contact resolved in
        // onCreate, and the same instance is reused for every click. The base of buildParameters
        // and validateValues also read from this instance.
        mDocumentCustomerFragment = DocumentCustomerFragment.newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);

        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target fragment and request code are set right before showing, so the
                // dialog's result reaches onActivityResult with CLIENT_CODE.
                mDocumentCustomerFragment.setTargetFragment(InvoiceV2Fragment.this, CLIENT_CODE);
                mDocumentCustomerFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeDestination = (Button) view.findViewById(R.id.buttonChangeDestination);
        // Built the same way as the customer dialog; its buildParameters output supplies the Buyer
        // fields merged in buildParameters.
        mDocumentDestinationFragment = DocumentDestinationFragment.newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);

        mButtonChangeDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDocumentDestinationFragment.setTargetFragment(InvoiceV2Fragment.this, DESTINATION_CODE);
                mDocumentDestinationFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeExpDate = (Button) view.findViewById(R.id.buttonChangeExpDate);
        mButtonChangeAccDate = (Button) view.findViewById(R.id.buttonChangeAccDate);

        // The due date is read from the expiration field before onViewCreated has filled it.
        // Instalments come from the invoice's payments data when there is any, otherwise from an
        // empty list.
        mfPaymentsData = new MFPaymentsData();
        mfPaymentsData.setDueDate(mTextViewExpirationDate.getDate());
        if (mCurrentInvoice != null && mCurrentInvoice.getPaymentsData() != null) {
            mfPaymentsData.setInstalments(mCurrentInvoice.getPaymentsData().getInstalments());
        } else {
            mfPaymentsData.setInstalments(new ArrayList<MFInstalment>());
        }
        // Holds the invoice's own payments data when editing, otherwise the new object.
        // mCurrentTotals is still null at this point, because onViewCreated sets it later, so the
        // click handler below passes the current data, totals and paid state on every open.
        mDocumentInstalments = DocumentInstalmentsFragment.newInstance(mCurrentInvoice != null ? mCurrentInvoice.getPaymentsData() : mfPaymentsData, mCurrentTotals, mSpinnerFormat.getDocumentFormatCode());

        mButtonChangeExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDocumentInstalments.setPaymentsDataAndTotals(mfPaymentsData, mCurrentTotals, mSwitchPaid.isChecked());
                mDocumentInstalments.setTargetFragment(InvoiceV2Fragment.this, PAYMENTS_CODE);
                mDocumentInstalments.show(getFragmentManager(), null);

            }
        });

        // Delegates to the DateEditText's own click handling, which opens its date selection; the
        // change comes back through onChangeDateEditText.
        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTextViewAccountingDate.performClick();
            }
        });

        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mLlCustomer = (LinearLayout) view.findViewById(R.id.llCustomer);
        mLlDestination = (LinearLayout) view.findViewById(R.id.llDestination);
        mLlAccounting = (LinearLayout) view.findViewById(R.id.llAccounting);
        mLlExpiring = (LinearLayout) view.findViewById(R.id.llExpiring);

        // Each header row forwards taps to its button, so tapping anywhere in the row opens the
        // same dialog or date picker.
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

        return view;
    }

    /**
     * With exactly one instalment, the switch sets that instalment's paid flag. With more than
     * one, the toggle is reverted and a toast points the user to the instalment panel, because a
     * single switch cannot set each instalment's state. With no instalments only the dialog is
     * told. The nested setChecked does not call this listener again, because CompoundButton does
     * not notify listeners while it is already notifying.
     */
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (mfPaymentsData.getInstalments() != null) {
                if (mfPaymentsData.getInstalments().size() == 1) {
                    mfPaymentsData.getInstalments().get(0).setWasPaid(b);
                } else if (mfPaymentsData.getInstalments().size() > 1) {
                    mSwitchPaid.setChecked(!b);
                    Toast.makeText(EvvetroApplication.getInstance(), "Apri il pannello di gestione rate per selezionare lo stato di pagamento di ciascuna rata", Toast.LENGTH_LONG).show();
                }
            }
            // Reads the switch after any revert. For example, with three instalments a user
            // switching to on leaves the switch off, and the dialog receives false.
            mDocumentInstalments.setAllPaid(mSwitchPaid.isChecked());

        }
    };

    /**
     * Each request code handles its own dialog result. The data intent is read without a null
     * check, so callers must always deliver one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CLIENT_CODE) {
            // A returned contact replaces the buyer and also fills the bureau code field. When no
            // contact is returned, only the name string extra is shown.
            MFContact mfContact = Parcels.<MFContact>unwrap(data.getParcelableExtra("contact"));
            if (mfContact != null) {
                mCurrentContact = mfContact;
                mTextViewCliente.setText(mfContact.getCompanyName());
                mEditTextCodUniv.setText(mfContact.getFatturaPABureauCode());
            } else {
                mTextViewCliente.setText(data.getStringExtra("contact_name"));
            }
        }

        if (requestCode == DESTINATION_CODE) {
            // Only the work company name and work address are taken from the returned contact, and
            // they are written into the current buyer. A null buyer therefore leaves only the
            // label changed.
            MFContact mfContact = Parcels.<MFContact>unwrap(data.getParcelableExtra("contact"));
            if (mfContact != null) {
                mTextViewDestinatario.setText(mfContact.getWorkCompanyName());
                if (mCurrentContact != null) {
                    mCurrentContact.setWorkCompanyName(mfContact.getWorkCompanyName());
                    mCurrentContact.setWorkAddress(mfContact.getWorkAddress());
                }
            } else {
                mTextViewDestinatario.setText(data.getStringExtra("contact_work_name"));
            }
        }

        if (requestCode == PAYMENTS_CODE) {
            // The whole payments object is replaced by the dialog's result and is later passed
            // back to the dialog on its next open.
            mfPaymentsData = Parcels.<MFPaymentsData>unwrap(data.getParcelableExtra("instalmentdata"));
            if (mfPaymentsData != null && mfPaymentsData.getInstalments() != null && !mfPaymentsData.getInstalments().isEmpty()) {
                // One instalment shows its due date, several show the multiple-payments label, and
                // none shows the not-available label.
                if (mfPaymentsData.getInstalments().size() == 1) {
                    MFInstalment instalment = mfPaymentsData.getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null)
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }
                // The AND over every instalment's flag is true only when all are paid. For
                // example, paid, unpaid and paid gives false, so the switch shows off.
                boolean isAllPaid = true;
                for (MFInstalment instalment : mfPaymentsData.getInstalments()) {
                    isAllPaid &= instalment.getWasPaid();
                }
                // The listener is detached around setChecked so this programmatic change does not
                // rerun the per-instalment logic, the revert or the toast.
                mSwitchPaid.setOnCheckedChangeListener(null);
                mSwitchPaid.setChecked(isAllPaid);
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The delete, save and cancel icons are wrapped and tinted blue with SRC_IN, which keeps
        // each icon's shape and replaces its colour.
        int deleteColor = getResources().getColor(R.color.blue);
        Drawable tmpDelete = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_delete_small));
        DrawableCompat.setTint(tmpDelete, deleteColor);
        DrawableCompat.setTintMode(tmpDelete, PorterDuff.Mode.SRC_IN);
        mtextViewDelete.setCompoundDrawablesWithIntrinsicBounds(tmpDelete, null, null, null);


        int saveColor = getResources().getColor(R.color.blue);
        Drawable tmpSave = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_confirm_small));
        DrawableCompat.setTint(tmpSave, saveColor);
        DrawableCompat.setTintMode(tmpSave, PorterDuff.Mode.SRC_IN);
        mtextViewSave.setCompoundDrawablesWithIntrinsicBounds(tmpSave, null, null, null);

        int cancelColor = getResources().getColor(R.color.blue);
        Drawable tmpCancel = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_reload_small));
        DrawableCompat.setTint(tmpCancel, cancelColor);
        DrawableCompat.setTintMode(tmpCancel, PorterDuff.Mode.SRC_IN);
        mtextViewCancel.setCompoundDrawablesWithIntrinsicBounds(tmpCancel, null, null, null);
        // The adapter is attached here rather than in onCreateView, so the header views already
        // exist before getItem builds the pages.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtonsForPage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Called directly for the first page, because setting the current item to 0 on a new pager
        // does not go through onPageSelected.
        updateButtonsForPage(0);

        // Loads the sectionals of the current fiscal year for the "InvoiceOut" document type into
        // the sectional spinner.
        ApiSettingsServices.getInstance().getSectionals(UserHelper.getInstance().currentFiscalYear(), "InvoiceOut", new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    MFSectionals sectionals = MFSectionals.createFromJsonObject(response.optJSONObject("ResultData"));
                    // Setting a new list on a spinner can fire a selection callback. With the
                    // listener detached, that callback cannot overwrite the code shown in the
                    // field.
                    mSpinnerSectionals.setOnItemSelectedListener(null);
                    mSpinnerSectionals.setSectionals(sectionals.getSectionals());
                    // re-attach the selection listener after a delay
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSpinnerSectionals.setOnItemSelectedListener(mSectionalOnItemSelected);
                        }
                    }, 5000);

                    // For a new invoice the code field shows the first sectional's next code. The
                    // nextInvoiceCode request further down also writes this field, so whichever
                    // response arrives last is what remains.
                    if (mOperationType == MFOperationType.MFOperationTypeNew) {
                        if (sectionals.getSectionals() != null && sectionals.getSectionals().size() != 0) {
                            MFSectional mfSectional = sectionals.getSectionals().get(0);
                            mTextViewCode.setText(mfSectional.getNextCode());
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

        // Keeps the instalments dialog's document type in step with the selected format.
        mSpinnerFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView instanceof DocumentFormatSpinner) {
                    DocumentFormatSpinner formatSpinner = (DocumentFormatSpinner) adapterView;
                    mDocumentInstalments.setDocumentType(formatSpinner.getDocumentFormatCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
        mIndicator.setViewPager(mPager);

        // A new invoice starts with today as its accounting date, stored both as the
        // DateEditText's date and as formatted text.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            Date now = new Date();
            mTextViewAccountingDate.setDate(now);
            mTextViewAccountingDate.setText(dateformat.format(now));
        }

        // Exactly one branch fills the header: the existing invoice, then a referenced proforma,
        // estimate or delivery note, and finally a bare contact.
        if (mCurrentInvoice != null) {
            mCurrentTotals = mCurrentInvoice.getTotals();
            String code = mCurrentInvoice.getCode();
            mTextViewCode.setText(code);
            mTextViewCliente.setText(mCurrentInvoice.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mCurrentInvoice.getBuyer().getWorkCompanyName());
            // PEC and recipient code are copied from the FatturaPA transmission data only when
            // non-empty, so a field already filled is not cleared with an empty value.
            if (mCurrentInvoice.getFatturaPA() != null &&
                    mCurrentInvoice.getFatturaPA().getDatiTrasmissione() != null) {
                if (!TextUtils.isEmpty(mCurrentInvoice.getFatturaPA().getDatiTrasmissione().getPecDestinatario())) {
                    mEditTextPec.setText(mCurrentInvoice.getFatturaPA().getDatiTrasmissione().getPecDestinatario());
                }
                if (!TextUtils.isEmpty(mCurrentInvoice.getFatturaPA().getDatiTrasmissione().getCodiceDestinatario())) {
                    mEditTextCodUniv.setText(mCurrentInvoice.getFatturaPA().getDatiTrasmissione().getCodiceDestinatario());
                }
            }
            mSpinnerFormat.setDocumentFormatCode(mCurrentInvoice.getDocumentFormat());

            if (mCurrentInvoice.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentInvoice.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentInvoice.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            if (mCurrentInvoice.getPaymentsData() != null && mCurrentInvoice.getPaymentsData().getInstalments() != null && !mCurrentInvoice.getPaymentsData().getInstalments().isEmpty()) {
                if (mCurrentInvoice.getPaymentsData().getInstalments().size() == 1) {
                    MFInstalment instalment = mCurrentInvoice.getPaymentsData().getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null)
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }

            // The switch follows the payments data's overall paid flag, with the listener detached
            // so that per-instalment flags are not rewritten.
            if (mCurrentInvoice.getPaymentsData() != null) {
                mSwitchPaid.setOnCheckedChangeListener(null);
                mSwitchPaid.setChecked(mCurrentInvoice.getPaymentsData().getPaid());
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }

            // The amount to pay is formatted with the document's currency and the default locale's
            // currency pattern. For example, 122.0 with code EUR in an Italian locale shows as
            // 122,00 €. Currency.getInstance requires a valid ISO 4217 code.
            if (mCurrentInvoice.getTotals() != null) {
                Currency currency = Currency.getInstance(mCurrentInvoice.getCurrency().getCode());
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);
                mTextViewTotals.setText(format.format(mCurrentInvoice.getTotals().getAmountToPay()));

            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }

        } else if (mReferencedProforma != null) {
            // Refetches the proforma's buyer from the contacts service. On success the buyer is
            // replaced and PEC and bureau code are filled, and both callbacks redraw the names
            // from whatever buyer the proforma holds afterwards.
            ApiContactsServices.getInstance().getContact(mReferencedProforma.getBuyer().getId(), new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null && response.optJSONObject("ResultData") != null) {
                        MFDocumentContact documentContact = MFDocumentContact.createDocumentContactFromJsonObject(response.optJSONObject("ResultData"));
                        if (documentContact != null) {
                            mReferencedProforma.setBuyer(documentContact);
                            mEditTextPec.setText(documentContact.getPec());
                            mEditTextCodUniv.setText(documentContact.getFatturaPABureauCode());
                        }
                    }
                    mTextViewCliente.setText(mReferencedProforma.getBuyer().getCompanyName());
                    mTextViewDestinatario.setText(mReferencedProforma.getBuyer().getWorkCompanyName());
                }

                @Override
                public void onError(VolleyError error) {
                    mTextViewCliente.setText(mReferencedProforma.getBuyer().getCompanyName());
                    mTextViewDestinatario.setText(mReferencedProforma.getBuyer().getWorkCompanyName());
                }
            });
            // These lines run right away, before the contact response arrives, so names, totals
            // and date are shown from the proforma's stored buyer in the meantime.
            mCurrentTotals = mReferencedProforma.getTotals();
            mTextViewCliente.setText(mReferencedProforma.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mReferencedProforma.getBuyer().getWorkCompanyName());
            if (mReferencedProforma.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mReferencedProforma.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mReferencedProforma.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }
            if (mReferencedProforma.getTotals() != null) {
                Currency currency = Currency.getInstance(mReferencedProforma.getCurrency().getCode());
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);
                mTextViewTotals.setText(format.format(mReferencedProforma.getTotals().getAmountToPay()));

            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        } else if (mReferencedEstimate != null) {
            // Same buyer refresh as for the proforma. Here the names are set only by the
            // callbacks, so they stay empty until the response or error comes back.
            ApiContactsServices.getInstance().getContact(mReferencedEstimate.getBuyer().getId(), new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null && response.optJSONObject("ResultData") != null) {
                        MFDocumentContact documentContact = MFDocumentContact.createDocumentContactFromJsonObject(response.optJSONObject("ResultData"));
                        if (documentContact != null) {
                            mReferencedEstimate.setBuyer(documentContact);
                            mEditTextPec.setText(documentContact.getPec());
                            mEditTextCodUniv.setText(documentContact.getFatturaPABureauCode());
                        }
                    }
                    mTextViewCliente.setText(mReferencedEstimate.getBuyer().getCompanyName());
                    mTextViewDestinatario.setText(mReferencedEstimate.getBuyer().getWorkCompanyName());
                }

                @Override
                public void onError(VolleyError error) {
                    mTextViewCliente.setText(mReferencedEstimate.getBuyer().getCompanyName());
                    mTextViewDestinatario.setText(mReferencedEstimate.getBuyer().getWorkCompanyName());
                }
            });
            mCurrentTotals = mReferencedEstimate.getTotals();
            if (mReferencedEstimate.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mReferencedEstimate.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mReferencedEstimate.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            if (mReferencedEstimate.getTotals() != null) {
                Currency currency = Currency.getInstance(mReferencedEstimate.getCurrency().getCode());
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);
                mTextViewTotals.setText(format.format(mReferencedEstimate.getTotals().getAmountToPay()));

            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        } else {
            if (mReferencedDelivery != null) {
                // Same buyer refresh for a delivery note; its totals and accounting date are then
                // shown like the other sources.
                ApiContactsServices.getInstance().getContact(mReferencedDelivery.getBuyer().getId(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null && response.optJSONObject("ResultData") != null) {
                            MFDocumentContact documentContact = MFDocumentContact.createDocumentContactFromJsonObject(response.optJSONObject("ResultData"));
                            if (documentContact != null) {
                                mReferencedDelivery.setBuyer(documentContact);
                                mEditTextPec.setText(documentContact.getPec());
                                mEditTextCodUniv.setText(documentContact.getFatturaPABureauCode());
                            }
                        }
                        mTextViewCliente.setText(mReferencedDelivery.getBuyer().getCompanyName());
                        mTextViewDestinatario.setText(mReferencedDelivery.getBuyer().getWorkCompanyName());
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mTextViewCliente.setText(mReferencedDelivery.getBuyer().getCompanyName());
                        mTextViewDestinatario.setText(mReferencedDelivery.getBuyer().getWorkCompanyName());
                    }
                });
                mCurrentTotals = mReferencedDelivery.getTotals();
                if (mReferencedDelivery.getAccountingDate() != null) {
                    mTextViewAccountingDate.setDate(mReferencedDelivery.getAccountingDate());
                    mTextViewAccountingDate.setText(dateformat.format(mReferencedDelivery.getAccountingDate()));
                } else {
                    mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
                }
                if (mReferencedDelivery.getTotals() != null) {
                    Currency currency = Currency.getInstance(mReferencedDelivery.getCurrency().getCode());
                    NumberFormat format = NumberFormat.getCurrencyInstance();
                    format.setCurrency(currency);
                    mTextViewTotals.setText(format.format(mReferencedDelivery.getTotals().getAmountToPay()));

                } else {
                    mTextViewTotals.setText(getString(R.string.lbl_nd));
                }
            } else if (mCurrentContact != null) {
                // With only a contact, the names come straight from it, and PEC and bureau code
                // are filled only when non-empty.
                mTextViewCliente.setText(mCurrentContact.getCompanyName());
                mTextViewDestinatario.setText(mCurrentContact.getWorkCompanyName());
                if (!TextUtils.isEmpty(mCurrentContact.getPec())) {
                    mEditTextPec.setText(mCurrentContact.getPec());
                }
                if (!TextUtils.isEmpty(mCurrentContact.getFatturaPABureauCode())) {
                    mEditTextCodUniv.setText(mCurrentContact.getFatturaPABureauCode());
                }
            }

            // The default bank is fetched only in this last branch, that is for a delivery note, a
            // contact or a blank invoice. The invoice, proforma and estimate branches get their
            // bank from the source's seller in getItem.
            ApiBanksServices.getInstance().getDefaultBank(new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {

                    if (response != null) {

                        // The bank is taken from the first element of ResultSet inside ResultData.
                        final MFBank bank = MFBank.createFromJsonObject(response.optJSONObject("ResultData").optJSONArray("ResultSet").optJSONObject(0));
                        if (bank!=null && fragmentApeb != null) {
                            // fillBank is posted to the main looper and applied only if the second
                            // page already exists when the response arrives; otherwise the bank is
                            // not filled.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    fragmentApeb.fillBank(bank);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }

        if (mButtonNext != null) {
            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Advances only while below the last index 1. The page change listener then
                    // updates the visibility and labels of both buttons.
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
                public void onClick(View view) {
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });
        }

        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            mtextViewDelete.setVisibility(View.GONE);

            // Unless the user's numbering mode equals "Manual" ignoring case, the code field is
            // filled from the server's next invoice code for the current fiscal year.
            if (!UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().equalsIgnoreCase("Manual")) {
                ApiInvoicesServices.getInstance().nextInvoiceCode(UserHelper.getInstance().currentFiscalYear(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            String code = response.optJSONObject("ResultData").optString("Code");
                            if (code != null) {
                                mTextViewCode.setText(code);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }

        }


        // Runs after every field has been filled so the base class can set each view's editable
        // state.
        enableDisable();
    }

    /**
     * Page 0 hides Prev, and the last page, index 1, hides Next. The labels are set for pages 0
     * and 1 only, which covers every page because NUM_PAGES is 2.
     */
    private void updateButtonsForPage(int page) {
        if (page == 0) {
            mButtonPrev.setVisibility(View.GONE);
        } else {
            mButtonPrev.setVisibility(View.VISIBLE);
        }
        if (page == NUM_PAGES - NUM_PAGES_OFFSET) {
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }


        if (page == 0) {
            mButtonNext.setText(getString(R.string.page_0_next));
            mButtonPrev.setText("");
        } else if (page == 1) {
            mButtonNext.setText("");
            mButtonPrev.setText(getString(R.string.page_1_prev));
        }
    }

    protected void clickOnActionCancel() {
        super.clickOnActionCancel();
    }

    /**
     * Nothing is sent when validation fails or buildParameters returns null. The base class's
     * update handling runs first in either case.
     */
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();
        if (validateValues()) {
            JSONObject params = buildParameters();
            if (params != null) {
                Log.e(TAG, params.toString());
                showProgress();
                // Uses the existing invoice's id, so this path needs mCurrentInvoice, which is
                // present whenever the screen is not in new mode.
                ApiInvoicesServices.getInstance().updateInvoice(mCurrentInvoice.getId(), params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The response can arrive after the fragment has left its activity;
                        // returning early avoids touching resources or the fragment manager then.
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_success));
                        // After a successful update the screen switches to view mode, the options
                        // menu is rebuilt, and the invoice list found by its class-name tag
                        // reloads.
                        setOperationType(MFOperationType.MFOperationTypeView);
                        getActivity().invalidateOptionsMenu();
                        InvoicesFragment invoicesFragment = (InvoicesFragment) getFragmentManager().findFragmentByTag(InvoicesFragment.class.getName());
                        if (invoicesFragment != null) {
                            invoicesFragment.reloadData();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        String message = getResources().getString(R.string.update_error);
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                // The error body is decoded as ASCII and searched for
                                // "GreaterVersionRequired", which selects a message asking for a
                                // newer API version. The finally block hides the progress with the
                                // chosen message even if decoding throws.
                                String errorMessage = new String(error.networkResponse.data, "ASCII" );
                                Log.d(TAG, errorMessage);
                                if ( errorMessage.contains("GreaterVersionRequired") ){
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

    protected void clickOnActionModify() {
        super.clickOnActionModify();
    }

    /**
     * Mirrors the update path but calls the create request. On a non-null response it reloads the
     * list and pops the top back stack entry, since popBackStack(null, 0) removes only the most
     * recent entry.
     */
    protected void clickOnActionCreate() {
        super.clickOnActionCreate();
        if (validateValues()) {
            JSONObject params = buildParameters();
            if (params != null) {
                Log.e(TAG, params.toString());
                showProgress();
                ApiInvoicesServices.getInstance().createInvoice(params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) return;
                        if (response != null) {
                            hideProgress(getResources().getString(R.string.create_success));
                            InvoicesFragment invoicesFragment = (InvoicesFragment) getFragmentManager().findFragmentByTag(InvoicesFragment.class.getName());
                            if (invoicesFragment != null) {
                                Log.d(TAG, "Fragment found for reload");
                                invoicesFragment.reloadData();
                            }
                            getFragmentManager().popBackStack(null, 0);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        // The error body is only logged; the user always sees the generic create
                        // error message.
                        if (error != null && error.networkResponse != null) {
                            byte[] errorData = error.networkResponse.data;
                            if (errorData!=null && errorData.length>0) {
                                String json = new String(errorData);
                                Log.e(TAG, json);
                            }
                        }
                        hideProgress(getResources().getString(R.string.create_error));
                    }
                });
            }
        }
    }

    /**
     * Deletes by the current invoice's id. On success it reloads the invoice list and pops the top
     * back stack entry, just like create.
     */
    protected void clickOnConfirmActionDelete() {
        showProgress();
        ApiInvoicesServices.getInstance().deleteInvoice(mCurrentInvoice.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_success));
                InvoicesFragment invoicesFragment = (InvoicesFragment) getFragmentManager().findFragmentByTag(InvoicesFragment.class.getName());
                if (invoicesFragment != null) {
                    invoicesFragment.reloadData();
                }
                getFragmentManager().popBackStack(null, 0);
            }

            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_error));
            }
        });
    }

    /**
     * Checks run in order and the first failure returns false: totals must exist; the IT_FPR and
     * IT_FPA formats need a recipient code or a PEC; then the customer dialog, the product list
     * and the second page must each report valid. For example, format IT_FPA with both fields
     * empty shows a toast and returns false.
     */
    protected boolean validateValues() {
        String code = mSpinnerFormat.getDocumentFormatCode();

        if (mCurrentTotals == null) {
            Toast.makeText(getActivity(), "Non sono disponibili totali per il documento, riprovare più tardi", Toast.LENGTH_LONG).show();
            return false;
        }

        // compareToIgnoreCase returning 0 means the strings are equal ignoring case.
        if (code.compareToIgnoreCase("IT_FPR") == 0 ||
                code.compareToIgnoreCase("IT_FPA") == 0) {
            if (TextUtils.isEmpty(mEditTextCodUniv.getText()) && TextUtils.isEmpty(mEditTextPec.getText())) {
                Toast.makeText(EvvetroApplication.getInstance(), "E' necessario impostare la PEC o il codice univoco del cliente", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        if (!mDocumentCustomerFragment.isValid()) {
            return false;
        }

        if (!fragmentList.validateValues()) {
            return false;
        }

        if (!fragmentApeb.validateValues()) {
            return false;
        }

        return true;
    }

    /**
     * Builds the full request body for create and update. Top-level values come from this
     * fragment, and objects from the child fragments and dialogs are merged in through the base
     * class's mergeJSON.
     */
    protected JSONObject buildParameters() {
        JSONObject params = new JSONObject();
        try {
            // Only a proforma source is linked through ReferenceDocumentID; estimate and delivery
            // sources are not referenced in the body.
            if (mReferencedProforma != null) {
                params.put("ReferenceDocumentID", mReferencedProforma.getId());
            }
            params.put("IsRecurringDocument", false);
            // org.json's put with a null value removes the key, so ExportTemplateID is never
            // present in the sent body.
            params.put("ExportTemplateID", null);
            params.put("Code", mTextViewCode.getText());
            // FatturaPA transmission data is added only for the IT_FPR and IT_FPA formats, filled
            // from the recipient code and PEC fields, with a fixed TipoDocumento.
            if (mSpinnerFormat.getDocumentFormatCode().compareToIgnoreCase("IT_FPR") == 0 ||
                    mSpinnerFormat.getDocumentFormatCode().compareToIgnoreCase("IT_FPA") == 0
                    ) {
                JSONObject fatturapaObject = new JSONObject();
                JSONObject datiTrasmissioneObject = new JSONObject();
                datiTrasmissioneObject.put("CodiceDestinatario", mEditTextCodUniv.getText().toString());
                datiTrasmissioneObject.put("PECDestinatario", mEditTextPec.getText().toString());
                JSONObject datiGeneraliObject = new JSONObject();
                datiGeneraliObject.put("TipoDocumento", "TD01");
                fatturapaObject.put("DatiTrasmissione", datiTrasmissioneObject);
                fatturapaObject.put("DatiGenerali", datiGeneraliObject);
                params.put("FatturaPA", fatturapaObject);
            }
            params.put("DocumentFormat", mSpinnerFormat.getDocumentFormatCode());
            // SectionalID is sent only when the spinner holds a sectional, for example not before
            // the sectionals request has completed.
            if (mSpinnerSectionals.getSectional() != null) {
                params.put("SectionalID", mSpinnerSectionals.getSectional().getId());
            }

            // The second page's parameters are merged before the customer's. The bank is then
            // written into the Seller object that the customer merge produced.
            if (fragmentApeb != null) {
                JSONObject apebParams = fragmentApeb.buildParameters();
                if (apebParams != null) {
                    mergeJSON(apebParams, params);
                }
            }

            if (mDocumentCustomerFragment != null) {
                JSONObject contactParams = mDocumentCustomerFragment.buildParameters();
                if (contactParams != null) {
                    mergeJSON(contactParams, params);
                }
                if (fragmentApeb != null) {
                    JSONObject bankParams = fragmentApeb.buildBankParameters();
                    if (bankParams != null && bankParams.length() != 0) {
                        // This needs the customer merge above to have put a "Seller" object into
                        // params. org.json's getJSONObject throws JSONException when the key is
                        // missing; the catch below logs it and returns null.
                        params.getJSONObject("Seller").put("Bank", bankParams);
                    }
                }
            }

            if (mDocumentDestinationFragment != null) {
                JSONObject contactParams = mDocumentDestinationFragment.buildParameters();
                if (contactParams != null) {
                    // The destination fields are merged into the Buyer object the customer merge
                    // produced. getJSONObject throws JSONException if either side has no Buyer,
                    // and the method then returns null.
                    mergeJSON(contactParams.getJSONObject("Buyer"), params.getJSONObject("Buyer"));
                }
            }

            // The instalments dialog is created in onCreateView, so the invoice's stored payments
            // data is used only when that dialog does not exist.
            if (mDocumentInstalments != null) {
                JSONObject paymentParams = mDocumentInstalments.buildParameters(mCurrentTotals);
                if (paymentParams != null) {
                    mergeJSON(paymentParams, params);
                }
            } else if (mCurrentInvoice != null) {
                params.put("PaymentsData", mCurrentInvoice.getPaymentsData().toJsonObject());
            }

            if (fragmentList != null) {
                JSONArray listParams = fragmentList.buildParameters();
                if (listParams != null) {
                    params.put("Items", listParams);
                }
            }

            // Sends the totals last computed or loaded, which validateValues has already required
            // to be non-null.
            if (mCurrentTotals != null) {
                params.put("Totals", mCurrentTotals.toJsonObject());
            }

            // The accounting date is sent in ISO 8601 only when the date field holds a date; text
            // such as the not-available label alone does not count. IssueDate is always the
            // current date.
            if (mTextViewAccountingDate.getDate()!=null) {
                params.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextViewAccountingDate.getDate()));
            }
            params.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
            params.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));

        } catch (JSONException e) {
            // On a JSONException null is returned, so the callers' null check keeps a partly
            // filled object from being sent.
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return params;
    }

    /**
     * Gives the base class the root layout found in onCreateView.
     */
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    /**
     * Passes a mode change on to both child pages that exist, so their editable state follows this
     * screen's.
     */
    protected void operationTypeIsChanged(MFOperationType operationType) {
        if (fragmentApeb != null) {
            fragmentApeb.setOperationType(operationType);
        }
        if (fragmentList != null) {
            fragmentList.setOperationType(operationType);
        }
    }

    /**
     * Only the accounting date field reacts; other DateEditText changes reported here are ignored.
     */
    @Override
    public void onChangeDateEditText(DateEditText view, Date date) {
        if (view == mTextViewAccountingDate) {
            onChangeDateAccount(date);
        }
    }

    /**
     * Returns the prefix in upper case followed by a space, in gray bold, and then the suffix in
     * blue bold. For example, prefix "tot" and suffix "10" give "TOT 10", with the first spans
     * over 0 to 4 and the second over 4 to 6.
     */
    public SpannableStringBuilder getColoredString(String prefix, String suffix) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        out.append(prefix.toUpperCase() + " ");
        out.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int j = out.length();
        out.append(suffix);
        out.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), j, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        out.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), j, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }

    /**
     * Stores the date in the field and also shows it formatted, so the field's date and its text
     * stay in step.
     */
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

    /**
     * Forwards the currency code to the product list page when it exists.
     */
    @Override
    public void onChangeCurrencyCode(String code) {
        if (fragmentList != null) {
            fragmentList.setCurrencyCode(code);
        }
    }

    /**
     * Recomputes totals on the server whenever the product list reports a change. Nothing happens
     * for an empty list or while the second page has no fiscal regime, which -1 marks, so the
     * previous totals stay.
     */
    @Override
    public void onProductsChanged(List<MFProduct> products) {
        if (products != null && !products.isEmpty()) {
            JSONArray array = new JSONArray();
            for (MFProduct mfProduct : products) {
                array.put(mfProduct.toJsonObject());
            }
            if (fragmentApeb != null && fragmentApeb.getFiscalRegime() != -1) {
                ApiInvoicesServices.getInstance().computeAmounts(array, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), fragmentApeb.getFiscalRegime(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            // A successful response replaces mCurrentTotals, rebuilds the second
                            // page's total box and shows the amount to pay formatted in the user's
                            // home currency rather than the document's currency.
                            MFTotals mfTotals = MFTotals.createFromJsonObject(response.optJSONObject("ResultData"));
                            if (mfTotals != null) {
                                mCurrentTotals = mfTotals;
                                if (mCurrentTotals != null && fragmentApeb!=null) {
                                    fragmentApeb.buildTotalBox(mCurrentTotals);
                                }
                                Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat format = NumberFormat.getCurrencyInstance();
                                format.setCurrency(currency);
                                mTextViewTotals.setText(format.format(mCurrentTotals.getAmountToPay()));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A failed computation clears the totals, so validateValues blocks saving
                        // until a later computation succeeds.
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    /**
     * Shows the new expiration date as text only; the payments data is not changed here.
     */
    @Override
    public void onChangeDateExpire(Date date) {
        mTextViewExpirationDate.setText(dateformat.format(date));
    }

    /**
     * Recomputes totals with the newly chosen regime code over every product currently in the list
     * adapter. The result is applied on the main looper, the same way as in onProductsChanged.
     */
    @Override
    public void onChangeFiscalRegime(MFFiscalRegime mfFiscalRegime) {
        if (fragmentList != null && fragmentList.getAdapter() != null) {
            List<MFProduct> products = fragmentList.getAdapter().getAll();
            if (products != null && !products.isEmpty()) {
                JSONArray array = new JSONArray();
                for (MFProduct mfProduct : products) {
                    array.put(mfProduct.toJsonObject());
                }
                ApiInvoicesServices.getInstance().computeAmounts(array, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), mfFiscalRegime.getCode(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            MFTotals mfTotals = MFTotals.createFromJsonObject(response.optJSONObject("ResultData"));
                            if (mfTotals != null) {
                                final MFTotals totals = mfTotals;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCurrentTotals = totals;
                                        if (mCurrentTotals != null) {
                                            // fragmentApeb is used without a null check because
                                            // this callback comes from that page's regime change.
                                            fragmentApeb.buildTotalBox(mCurrentTotals);
                                        }
                                        Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                        NumberFormat format = NumberFormat.getCurrencyInstance();
                                        format.setCurrency(currency);
                                        mTextViewTotals.setText(format.format(mCurrentTotals.getAmountToPay()));
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.invoice);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void enableDisable() {
        super.enableDisable();
    }

    /**
     * FragmentStatePagerAdapter can restore its pages from saved state. getItem builds fresh
     * pages, while instantiateItem captures restored ones, so fragmentList and fragmentApeb always
     * point at the pages actually shown.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds only the list page, stored under position 0 in getItem.
         */
        HashMap<Integer, Fragment> hashMap = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            hashMap = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment page = null;

            // The items for page 0 come from the first non-null of invoice, proforma, delivery
            // note and estimate; a blank invoice starts with no items.
            if (position == 0) {
                if (mCurrentInvoice != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mCurrentInvoice.getItems());
                } else if (mReferencedProforma != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mReferencedProforma.getItems());
                } else if (mReferencedDelivery != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mReferencedDelivery.getItems());
                } else if (mReferencedEstimate != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mReferencedEstimate.getItems());
                } else {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, null);
                }

                fragmentList.setListener(InvoiceV2Fragment.this);
                fragmentList.setOperationType(mOperationType);
                hashMap.put(position, fragmentList);
                page = fragmentList;
                return page;
            }

            // Every position other than 0 builds the second page. -1 means no fiscal regime is
            // known and matches the value onProductsChanged checks before computing.
            int fiscalRegime = -1;
            if (mCurrentInvoice != null) {
                fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, mCurrentInvoice.getTotals(), mCurrentInvoice.getPaymentsData(), mCurrentInvoice.getExchangeCurrency(), mCurrentInvoice.getExchangeRate(), mCurrentInvoice.getSeller().getBank());
                fiscalRegime = mCurrentInvoice.getFiscalAccountRegimeID();
            } else if (mReferencedProforma != null) {

                fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, mReferencedProforma.getTotals(), mReferencedProforma.getPaymentsData(), mReferencedProforma.getExchangeCurrency(), mReferencedProforma.getExchangeRate(), mReferencedProforma.getSeller().getBank());
                fiscalRegime = mReferencedProforma.getFiscalAccountRegimeID();
            } else if (mReferencedDelivery != null) {

                // A delivery note supplies no payments data to the second page.
                fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, mReferencedDelivery.getTotals(), null, mReferencedDelivery.getExchangeCurrency(), mReferencedDelivery.getExchangeRate(), mReferencedDelivery.getSeller().getBank());
                fiscalRegime = mReferencedDelivery.getFiscalAccountRegimeID();
            } else if (mReferencedEstimate != null) {

                fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, mReferencedEstimate.getTotals(), mReferencedEstimate.getPaymentsData(), mReferencedEstimate.getExchangeCurrency(), mReferencedEstimate.getExchangeRate(), mReferencedEstimate.getSeller().getBank());
                fiscalRegime = mReferencedEstimate.getFiscalAccountRegimeID();
            } else {
                // A blank invoice gets no totals, payments data or bank, and an exchange rate of
                // 0.0.
                fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, null, null, null, 0.0, null);
            }

            fragmentApeb.setListener(InvoiceV2Fragment.this);
            fragmentApeb.setOperationType(mOperationType);
            if (fiscalRegime != -1) {
                fragmentApeb.setCurrentFiscalRegime(fiscalRegime);
            }
            // Totals known at page creation are shown at once; later totals arrive through
            // buildTotalBox calls from the computeAmounts callbacks.
            if (mCurrentTotals != null) {
                fragmentApeb.buildTotalBox(mCurrentTotals);
            }
            page = fragmentApeb;
            return page;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the adapter restores saved pages, it does not call getItem for them.
            // Reassigning the fields and listeners here keeps callbacks and validation aimed at
            // the live fragments.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DocumentListV2Fragment) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(InvoiceV2Fragment.this);
            } else if (item instanceof DocumentApebV2Fragment) {
                fragmentApeb = (DocumentApebV2Fragment) item;
                fragmentApeb.setListener(InvoiceV2Fragment.this);
            }
            return item;
        }

        /**
         * Fixed at two pages, which matches the last-page index used by the navigation buttons.
         */
        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }


}
