/*
 * Presents a received invoice as an editable detail screen. A header shows the seller, code,
 * protocol code, accounting date, due date, a paid switch and the total, above a two-page pager
 * holding the item list and the fiscal/totals page. onCreate reads the invoice and contact from
 * the arguments, onCreateView wires the views and dialogs, and onViewCreated fills them from the
 * invoice. The customer, destination and instalment dialogs report back through onActivityResult
 * by request code. Item or fiscal changes from the pages call the server's computeAmounts, whose
 * result becomes mCurrentTotals, which validation requires and buildParameters sends on create or
 * update.
 */
package com.evvetro.fragments.tablet;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.evvetro.fragments.list.ReceivedInvoicesFragment;
import com.evvetro.fragments.pages.DocumentApebIncomingV2Fragment;
import com.evvetro.fragments.pages.DocumentHeadingFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.fragments.pages.dialogs.DocumentInstalmentsFragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFContact;
import com.evvetro.models.platform.MFInstalment;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFReceivedInvoice;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiReceivedInvoicesServices;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Acts as the listener for both pager pages and for the date fields. It relies on the base class
 * for mOperationType, the progress helpers, the clickOnAction hooks and mergeJSON.
 */
public class ReceivedInvoiceV2Fragment extends MFBaseDetailV2Fragment
        implements DocumentHeadingFragment.DocumentHeadingListener, DocumentListV2Fragment.DocumentListListener,
        DocumentApebIncomingV2Fragment.DocumentApebListener, DateEditText.DateEditTextListener {

    /**
     * ARG_CONTACT also serves as the extra key the customer and destination dialogs use for their
     * returned contact.
     */
    private static final String ARG_INVOICE = "invoice";
    private static final String ARG_PROFORMA = "proforma";
    private static final String ARG_CONTACT = "contact";
    /**
     * Request codes handed to setTargetFragment; onActivityResult matches them to tell which
     * dialog answered.
     */
    private static final int CLIENT_CODE = 1;
    private static final int DESTINATION_CODE = 2;
    private static final int PAYMENTS_CODE = 3;
    private static final String TAG = ReceivedInvoiceV2Fragment.class.getCanonicalName();
    /**
     * Keeps the paid switch consistent with the instalments. With exactly one instalment the
     * toggle is written to it. With several, the switch is turned back and a toast points to the
     * instalment dialog, so per-instalment states are only edited there.
     */
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // isChecked is true if the switch is in the On position
            if (mfPaymentsData.getInstalments() != null) {
                if (mfPaymentsData.getInstalments().size() == 1) {
                    mfPaymentsData.getInstalments().get(0).setWasPaid(isChecked);
                } else if (mfPaymentsData.getInstalments().size() > 1) {
                    mSwitchPaid.setChecked(!isChecked);
                    Toast.makeText(EvvetroApplication.getInstance(), "Apri il pannello di gestione rate per selezionare lo stato di pagamento di ciascuna rata", Toast.LENGTH_LONG).show();
                }
            }

            // Runs after any revert, so with several instalments the dialog receives the switch's
            // restored state rather than the user's toggle. It also runs when the list is empty or
            // null.
            mDocumentInstalments.setAllPaid(mSwitchPaid.isChecked());
        }
    };
    private ViewGroup mMainContainer;
    private TextView mTextViewCliente;
    private EditText mTextViewCode;
    private TextView mTextViewProtocolCode;
    private DateEditText mTextViewAccountingDate;
    private DateEditText mTextViewExpirationDate;
    private Switch mSwitchPaid;
    private TextView mTextViewTotals;
    private Button mButtonChangeCustomer;
    private Button mButtonChangeExpDate;
    private Button mButtonChangeAccDate;
    private Button mButtonNext;
    private Button mButtonPrev;

    /**
     * fragmentList and fragmentApeb are set only by the pager adapter. They stay null until the
     * pager creates its pages, and validateValues and buildParameters read them.
     */
    private ViewGroup mPagerContainer;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private DocumentListV2Fragment fragmentList;
    private DocumentApebIncomingV2Fragment fragmentApeb;

    /**
     * Dialogs are built once per view creation and reused each time they are shown, so their state
     * persists between openings.
     */
    private DocumentCustomerFragment mDocumentCustomerFragment;
    private DocumentDestinationFragment mDocumentDestinationFragment;
    private DocumentInstalmentsFragment mDocumentInstalments;

    private TextView mtextViewDelete;
    private TextView mtextViewSave;
    private TextView mtextViewCancel;

    /**
     * mCurrentTotals comes from the invoice in onViewCreated or from a computeAmounts response. It
     * is null while totals are unknown or after a failed recompute, and validateValues then
     * refuses to save.
     */
    private MFReceivedInvoice mCurrentInvoice;
    private MFContact mCurrentContact;
    private MFTotals mCurrentTotals;

    private LinearLayout mLlCustomer;
    private LinearLayout mLlAccounting;
    private LinearLayout mLlExpiring;

    /**
     * The single dd/MM/yyyy pattern used for every date shown in the header; it formats with the
     * default locale.
     */
    private SimpleDateFormat dateformat;
    /**
     * Working copy of the payment data. The paid switch edits its instalments, and a result from
     * the instalment dialog replaces it whole.
     */
    private MFPaymentsData mfPaymentsData;

    private CirclePageIndicator mIndicator;
    /**
     * NUM_PAGES - NUM_PAGES_OFFSET is 1, the index of the last page. It is used both for button
     * visibility and as the pager's offscreen limit.
     */
    private static final int NUM_PAGES = 2;
    private static final int NUM_PAGES_OFFSET = 1;

    public ReceivedInvoiceV2Fragment() {
        super();
        dateformat = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * Packs the invoice, which is null for a new document, with Parceler, along with the operation
     * type. onCreate unwraps the invoice from these arguments.
     */
    public static ReceivedInvoiceV2Fragment newInstance(MFReceivedInvoice invoice, MFOperationType operationType) {
        ReceivedInvoiceV2Fragment fragment2 = new ReceivedInvoiceV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(invoice));
        args.putSerializable("operation", operationType);
        fragment2.setArguments(args);
        return fragment2;
    }

    /**
     * The contact is a prefilled counterparty. onCreate keeps it only when the invoice is null,
     * because an invoice's seller takes its place.
     */
    public static ReceivedInvoiceV2Fragment newInstance(MFReceivedInvoice invoice, MFOperationType operationType, MFContact clientePrecompilato) {
        ReceivedInvoiceV2Fragment fragment2 = new ReceivedInvoiceV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_INVOICE, Parcels.wrap(invoice));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_CONTACT, Parcels.wrap(clientePrecompilato));
        fragment2.setArguments(args);
        return fragment2;
    }

    /**
     * Shows Prev everywhere but page 0 and Next everywhere but the last page. Labels are set for
     * indices 0 and 1 only. For example, position 1 hides Next, shows Prev, and loads the page_1
     * strings.
     */
    private void updateButtonsForPage(int position) {
        if (position == 0) {
            mButtonPrev.setVisibility(View.GONE);
        } else {
            mButtonPrev.setVisibility(View.VISIBLE);
        }

        if (position == NUM_PAGES - NUM_PAGES_OFFSET) {
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            mButtonNext.setText(getString(R.string.page_0_next));
            // Prev is hidden on page 0, so its label is simply cleared.
            mButtonPrev.setText("");
        } else if (position == 1) {
            mButtonNext.setText(getString(R.string.page_1_next));
            mButtonPrev.setText(getString(R.string.page_1_prev));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on the child fragment manager so the pages are nested inside this fragment, and
        // created before any view exists so onViewCreated can attach it.
        mPagerAdapter = new ScreenSlidePagerAdapter(this.getChildFragmentManager());

        // When both an invoice and a contact are passed, the invoice's seller wins.
        if (getArguments() != null) {
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            mCurrentInvoice = Parcels.unwrap(getArguments().getParcelable(ARG_INVOICE));

            if (mCurrentInvoice != null) {
                mCurrentContact = mCurrentInvoice.getSeller();
            }
        }
    }

    /**
     * Looks up every view and creates the three dialogs. It also builds the starting payment data
     * and installs the click handlers. Filling values from the invoice waits for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_received_invoice_v2, container, false);

        mMainContainer = (RelativeLayout) v.findViewById(R.id.mainContainer);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        // A limit of 1 keeps both pages alive, so the list and fiscal fragments exist together
        // once the pager has laid out.
        mPager.setOffscreenPageLimit(NUM_PAGES - NUM_PAGES_OFFSET);

        mPagerContainer = (ViewGroup) v.findViewById(R.id.pagerContainer);

        mTextViewCliente = (TextView) v.findViewById(R.id.textViewCliente);
        mTextViewCode = (EditText) v.findViewById(R.id.textViewCode);
        mTextViewProtocolCode = (TextView) v.findViewById(R.id.editTextCodeProtocol);
        mTextViewAccountingDate = (DateEditText) v.findViewById(R.id.editTextAccountingDate);
        mTextViewExpirationDate = (DateEditText) v.findViewById(R.id.editTextExpirationDate);
        mSwitchPaid = (Switch) v.findViewById(R.id.switchPaid);
        mSwitchPaid.setTextOn(getString(R.string.lbl_yes));
        mSwitchPaid.setTextOff(getString(R.string.lbl_no));

        mtextViewDelete = (TextView) v.findViewById(R.id.textViewDelete);
        mtextViewSave = (TextView) v.findViewById(R.id.textViewSave);
        mtextViewCancel = (TextView) v.findViewById(R.id.textViewCancel);

        mtextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnActionDelete();
            }
        });

        mtextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save either creates or updates, depending on whether the screen was opened for a
                // new document.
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

        mTextViewTotals = (TextView) v.findViewById(R.id.textViewTotals);

        mButtonNext = (Button) v.findViewById(R.id.nextButton);
        mButtonPrev = (Button) v.findViewById(R.id.prevButton);

        mButtonChangeCustomer = (Button) v.findViewById(R.id.buttonChangeClient);
        // Seeded with the contact resolved in onCreate: the invoice's seller, or else the
        // prefilled contact.
        mDocumentCustomerFragment = DocumentCustomerFragment.newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);

        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targeting this fragment with CLIENT_CODE routes the chosen contact back into
                // onActivityResult.
                mDocumentCustomerFragment.setTargetFragment(ReceivedInvoiceV2Fragment.this, CLIENT_CODE);
                mDocumentCustomerFragment.show(getFragmentManager(), null);
            }
        });

        // Its JSON is later merged into the Buyer object in buildParameters.
        mDocumentDestinationFragment = DocumentDestinationFragment.newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);

        mButtonChangeExpDate = (Button) v.findViewById(R.id.buttonChangeExpDate);
        mfPaymentsData = new MFPaymentsData();
        mfPaymentsData.setDueDate(mTextViewExpirationDate.getDate());

        // An existing invoice starts from its stored instalments; a new one starts from an empty
        // list, so the paid switch changes nothing until instalments are added.
        if (mCurrentInvoice != null) {
            mfPaymentsData.setInstalments(mCurrentInvoice.getPaymentsData().getInstalments());
        } else {
            mfPaymentsData.setInstalments(new ArrayList<MFInstalment>());
        }

        // mCurrentTotals is not yet set at this point, since onViewCreated assigns it later. The
        // click handler below therefore passes fresh payment data, totals and paid state every
        // time the dialog opens.
        mDocumentInstalments = DocumentInstalmentsFragment.newInstance((mCurrentInvoice != null ? mCurrentInvoice.getPaymentsData() : mfPaymentsData), mCurrentTotals);

        mButtonChangeExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDocumentInstalments.setPaymentsDataAndTotals(mfPaymentsData, mCurrentTotals, mSwitchPaid.isChecked());
                mDocumentInstalments.setTargetFragment(ReceivedInvoiceV2Fragment.this, PAYMENTS_CODE);
                mDocumentInstalments.show(getFragmentManager(), null);
            }
        });

        mButtonChangeAccDate = (Button) v.findViewById(R.id.buttonChangeAccDate);
        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the date field's own click handling, so the button and the field behave
                // the same.
                mTextViewAccountingDate.performClick();
            }
        });

        mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);

        // Attached here, before onViewCreated loads stored values, which is why that code detaches
        // it around its own setChecked call.
        mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mLlCustomer = (LinearLayout) v.findViewById(R.id.llCustomer);
        mLlAccounting = (LinearLayout) v.findViewById(R.id.llAccounting);
        mLlExpiring = (LinearLayout) v.findViewById(R.id.llExpiring);

        // Each row forwards taps to its button, so the whole row acts as the control.
        mLlCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonChangeCustomer.performClick();
            }
        });

        mLlAccounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonChangeAccDate.performClick();
            }
        });

        mLlExpiring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonChangeExpDate.performClick();
            }
        });

        return v;
    }

    /**
     * Receives results from the dialogs through their target fragment. The data Intent is read
     * without a null check for the three codes, so each dialog must always supply one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CLIENT_CODE) {
            final MFContact contact = Parcels.unwrap(data.getParcelableExtra(ARG_CONTACT));
            if (contact != null) {
                mCurrentContact = contact;
                mTextViewCliente.setText(contact.getCompanyName());
            } else {
                // When no contact object comes back, only the displayed name changes and
                // mCurrentContact keeps its previous value.
                String customerName = data.getStringExtra("contact_name");
                mTextViewCliente.setText(customerName);
            }
        }

        // Only the work company name and work address are copied from the destination result, and
        // only onto an existing contact.
        if (requestCode == DESTINATION_CODE) {
            final MFContact contact = Parcels.unwrap(data.getParcelableExtra(ARG_CONTACT));
            if (contact != null) {
                if (mCurrentContact != null) {
                    mCurrentContact.setWorkCompanyName(contact.getWorkCompanyName());
                    mCurrentContact.setWorkAddress(contact.getWorkAddress());
                }
            }
        }

        if (requestCode == PAYMENTS_CODE) {
            MFPaymentsData paymentData = Parcels.unwrap(data.getParcelableExtra("instalmentdata"));

            // Assigned before the checks, so an empty or null result still replaces the working
            // payment data.
            mfPaymentsData = paymentData;
            if (paymentData != null && paymentData.getInstalments() != null && !paymentData.getInstalments().isEmpty()) {
                // One instalment with a due date shows that date, for example 05/03/2024. One
                // instalment without a due date leaves the field as it was. Two or more show the
                // multiple-payments label.
                if (paymentData.getInstalments().size() == 1) {
                    MFInstalment instalment = paymentData.getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null) {
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                    }
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }

                boolean allPaid = true;

                // AND-folds the flags. Instalments [paid, unpaid] give false, and the switch turns
                // on only when every instalment is paid.
                for (MFInstalment item : paymentData.getInstalments()) {
                    allPaid &= item.getWasPaid();
                }

                // Detached so that setting the switch from the result does not run the toggle
                // logic back onto the instalments or show its toast.
                mSwitchPaid.setOnCheckedChangeListener(null);
                mSwitchPaid.setChecked(allPaid);
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }
        }
    }

    /**
     * Styles the action icons, attaches the pager and indicator, and loads the invoice into the
     * header. It also fetches the next code for new documents.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The drawable is wrapped so DrawableCompat can tint it. SRC_IN keeps the icon's shape and
        // replaces its colour with blue. The same steps follow for save and cancel.
        Drawable drawableDelete = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_delete_small));
        DrawableCompat.setTint(drawableDelete, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(drawableDelete, PorterDuff.Mode.SRC_IN);
        mtextViewDelete.setCompoundDrawablesWithIntrinsicBounds(drawableDelete, null, null, null);

        Drawable drawableSave = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_confirm_small));
        DrawableCompat.setTint(drawableSave, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(drawableSave, PorterDuff.Mode.SRC_IN);
        mtextViewSave.setCompoundDrawablesWithIntrinsicBounds(drawableSave, null, null, null);

        Drawable drawableCancel = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_reload_small));
        DrawableCompat.setTint(drawableCancel, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(drawableCancel, PorterDuff.Mode.SRC_IN);
        mtextViewCancel.setCompoundDrawablesWithIntrinsicBounds(drawableCancel, null, null, null);

        // Setting the adapter is what makes the pager create its pages through the adapter's
        // getItem or instantiateItem.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateButtonsForPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page-change listener is added after setCurrentItem(0), so it never fires for the
        // initial page; this call sets the buttons for it.
        updateButtonsForPage(0);

        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));

        // CirclePageIndicator needs a pager that already has an adapter, so this has to follow
        // setAdapter.
        mIndicator.setViewPager(mPager);

        // A new document defaults its accounting date to today. setDate holds the value
        // buildParameters sends, and setText holds what is shown.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            Date currentDate = new Date();

            mTextViewAccountingDate.setDate(currentDate);
            mTextViewAccountingDate.setText(dateformat.format(currentDate));
        }

        if (mCurrentInvoice != null) {
            // Taking totals from the stored invoice lets an edit pass validation without first
            // recomputing amounts.
            mCurrentTotals = mCurrentInvoice.getTotals();
            String code = mCurrentInvoice.getCode();
            mTextViewCode.setText(code);

            String codeProtocol = mCurrentInvoice.getCodeDocument();
            mTextViewProtocolCode.setText(codeProtocol);

            // Assumes an existing invoice always carries a seller.
            mTextViewCliente.setText(mCurrentInvoice.getSeller().getCompanyName());

            if (mCurrentInvoice.getIssueDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentInvoice.getIssueDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentInvoice.getIssueDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            if (mCurrentInvoice.getPaymentsData() != null && mCurrentInvoice.getPaymentsData().getInstalments() != null && !mCurrentInvoice.getPaymentsData().getInstalments().isEmpty()) {
                if (mCurrentInvoice.getPaymentsData().getInstalments().size() == 1) {
                    MFInstalment instalment = mCurrentInvoice.getPaymentsData().getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null) {
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                    }
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }

            // The paid listener is already attached at this point, set in onCreateView, so it is
            // detached while loading the stored state, as a user toggle would otherwise be handled.
            if (mCurrentInvoice.getPaymentsData() != null) {
                mSwitchPaid.setOnCheckedChangeListener(null);
                mSwitchPaid.setChecked(mCurrentInvoice.getPaymentsData().getPaid());
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }

            if (mCurrentInvoice.getTotals() != null) {
                // Formats with the default locale's currency pattern but the invoice's own
                // currency. Currency.getInstance throws for a code it does not recognise.
                Currency currency = Currency.getInstance(mCurrentInvoice.getCurrency().getCode());
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(currency);

                mTextViewTotals.setText(format.format(mCurrentInvoice.getTotals().getAmountToPay()));
            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        }

        if (mButtonNext != null) {
            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Advances only while not on the last page; onPageSelected then refreshes the
                    // labels and visibility.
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
                    // Goes back only from page 1; on page 0 the click just shows Next.
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }

                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });
        }

        // For a new document, delete is hidden because there is no invoice id to delete.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            mtextViewDelete.setVisibility(View.GONE);

            // Unless numbering is manual, compared case-insensitively, the next code for the
            // current fiscal year is requested and placed in the code field.
            if (UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().compareToIgnoreCase("Manual") != 0) {
                final VolleyJSONObjectResponseListener listener = new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject resultData = response.optJSONObject("ResultData");

                            // optString returns an empty string rather than null when Code is
                            // missing, so a missing code clears the field.
                            String codeProtocol = resultData.optString("Code");
                            if (codeProtocol != null) {
                                mTextViewCode.setText(codeProtocol);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                };
                ApiReceivedInvoicesServices.getInstance().nextInvoiceCode(UserHelper.getInstance().currentFiscalYear(), listener);
            }

            // Re-applies the prefilled contact from the arguments for a new document.
            if (getArguments().getParcelable(ARG_CONTACT) != null) {
                mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            }
        }

        enableDisable();
    }

    @Override
    protected void clickOnActionCancel() {
        super.clickOnActionCancel();
    }

    /**
     * Validates, builds the request body, and sends it as an update of the current invoice id. On
     * success the screen returns to view mode and the list is refreshed.
     */
    @Override
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();

        if (validateValues()) {
            JSONObject params = buildParameters();

            if (params != null) {

                Log.e(TAG, params.toString());
                showProgress();

                final VolleyJSONObjectResponseListener listener = new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The response can arrive after the fragment has left its activity;
                        // returning early avoids touching resources or the fragment manager then.
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_success));

                        setOperationType(MFOperationType.MFOperationTypeView);
                        getActivity().invalidateOptionsMenu();

                        // The invoice list is found by its class-name tag. It is refreshed only
                        // when it is present in this fragment manager.
                        ReceivedInvoicesFragment fragment = (ReceivedInvoicesFragment) getFragmentManager().findFragmentByTag(ReceivedInvoicesFragment.class.getName());
                        if (fragment != null) {
                            fragment.reloadData();
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        // The raw server body is logged for diagnosis; the user sees only the
                        // generic update-error message.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "ASCII");
                                Log.println(Log.DEBUG, TAG, responseBody);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        hideProgress(getResources().getString(R.string.update_error));
                    }
                };
                ApiReceivedInvoicesServices.getInstance().updateInvoice(mCurrentInvoice.getId(), params, listener);
            }
        }
    }

    @Override
    protected void clickOnActionModify() {
        super.clickOnActionModify();
    }

    /**
     * Same validate-build-send path as update, but it creates the invoice. On success it refreshes
     * the list and leaves this screen.
     */
    @Override
    protected void clickOnActionCreate() {
        super.clickOnActionCreate();

        if (validateValues()) {
            JSONObject params = buildParameters();

            if (params != null) {

                Log.e(TAG, params.toString());
                showProgress();

                final VolleyJSONObjectResponseListener listener = new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) return;
                        if (response != null) {
                            hideProgress(getResources().getString(R.string.create_success));

                            ReceivedInvoicesFragment fragment = (ReceivedInvoicesFragment) getFragmentManager().findFragmentByTag(ReceivedInvoicesFragment.class.getName());

                            if (fragment != null) {
                                Log.d(TAG, "Fragment found for reload");
                                fragment.reloadData();
                            }

                            // Pops only the topmost back-stack entry, returning to the screen
                            // below.
                            getFragmentManager().popBackStack(null, 0);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;

                        // The generic message is used unless the error body names a required newer
                        // version. The finally block hides the progress even when decoding the
                        // body fails.
                        String message = getResources().getString(R.string.update_error);

                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                String responseBody = new String(error.networkResponse.data, "ASCII");
                                Log.println(Log.DEBUG, TAG, responseBody);

                                if (responseBody.contains("GreaterVersionRequired")) {
                                    message = getResources().getString(R.string.greater_api_required_passive);
                                }
                            }


                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            hideProgress(message);
                        }
                    }
                };

                ApiReceivedInvoicesServices.getInstance().createInvoice(params, listener);
            }
        }
    }

    /**
     * Runs after the base class has confirmed deletion. It uses mCurrentInvoice's id, so it
     * applies only to existing invoices; new documents hide delete.
     */
    @Override
    protected void clickOnConfirmActionDelete() {
        showProgress();

        final VolleyJSONObjectResponseListener listener = new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_success));
                Fragment list = getFragmentManager().findFragmentByTag(ReceivedInvoicesFragment.class.getName());
                if (list != null) ((ReceivedInvoicesFragment) list).reloadData();
                getFragmentManager().popBackStack(null, 0);
            }

            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_error));
            }
        };
        ApiReceivedInvoicesServices.getInstance().deleteInvoice(mCurrentInvoice.getId(), listener);
    }

    /**
     * Checks in order and stops at the first failure: a non-blank protocol code, known totals, a
     * valid customer dialog, then the list page, then the fiscal page. Both pages must already
     * exist because they are read without a null check.
     */
    @Override
    protected boolean validateValues() {
        if (TextUtils.isEmpty(mTextViewProtocolCode.getText().toString().trim())) {
            Toast.makeText(getActivity(), "E' necessario impostare il codice protocollo", Toast.LENGTH_LONG).show();
            return false;
        }

        // Totals go null after a failed computeAmounts, so saving is blocked until a recompute
        // succeeds.
        if (mCurrentTotals == null) {
            Toast.makeText(getActivity(), "Non sono disponibili totali per il documento, riprovare più tardi", Toast.LENGTH_LONG).show();
            return false;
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
     * Assembles the request by merging, in order, the fiscal page, the customer, the destination
     * into Buyer, the instalments, the items and the totals. Any JSONException makes it return
     * null, and both save paths then send nothing.
     */
    @Override
    protected JSONObject buildParameters() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("IsRecurringDocument", false);
            jsonObject.put("ExportTemplateID", null);

            jsonObject.put("Code", mTextViewCode.getText());
            jsonObject.put("DocumentCode", mTextViewProtocolCode.getText());

            JSONObject jsonApeb = null;
            if (fragmentApeb != null) {
                jsonApeb = fragmentApeb.buildParameters();
                if (jsonApeb != null) {
                    mergeJSON(jsonApeb, jsonObject);
                }
            }

            JSONObject jsonCustomer = null;
            if (mDocumentCustomerFragment != null) {
                jsonCustomer = mDocumentCustomerFragment.buildParametersReceivedDocuments();
                if (jsonCustomer != null) {
                    mergeJSON(jsonCustomer, jsonObject);
                }
            }

            JSONObject jsonDestination = null;
            if (mDocumentDestinationFragment != null) {
                jsonDestination = mDocumentDestinationFragment.buildParameters();
                if (jsonDestination != null) {
                    // Destination fields are merged into the Buyer object that the customer JSON
                    // placed on the request. If either side has no "Buyer", getJSONObject throws,
                    // and the catch below returns null.
                    mergeJSON(jsonDestination.getJSONObject("Buyer"), jsonObject.getJSONObject("Buyer"));
                }
            }

            // The instalment dialog builds PaymentsData against the current totals. The invoice's
            // stored payment data is the fallback only when there is no dialog.
            JSONObject jsonInstalments = null;
            if (mDocumentInstalments != null) {
                jsonInstalments = mDocumentInstalments.buildParameters(mCurrentTotals);
                if (jsonInstalments != null) {
                    mergeJSON(jsonInstalments, jsonObject);
                }
            } else {
                if (mCurrentInvoice != null) {
                    jsonObject.put("PaymentsData", mCurrentInvoice.getPaymentsData().toJsonObject());
                }
            }

            JSONArray jsonItems = null;
            if (fragmentList != null) {
                jsonItems = fragmentList.buildParameters();
                if (jsonItems != null) {
                    jsonObject.put("Items", jsonItems);
                }
            }

            // Sends the latest computed totals, which validateValues has already required to be
            // present.
            if (mCurrentTotals != null) {
                jsonObject.put("Totals", mCurrentTotals.toJsonObject());
            }

            // AccountingDate comes from the date field, while IssueDate below is always the moment
            // the request is built.
            if (mTextViewAccountingDate.getDate() != null) {
                jsonObject.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextViewAccountingDate.getDate()));
            }

            // Currency is always the user's home currency, the same one used when recomputing
            // totals.
            jsonObject.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
            jsonObject.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));
        } catch (JSONException e) {
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }

    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    /**
     * Pushes mode changes, such as the switch to view mode after an update, to whichever pages
     * exist.
     */
    @Override
    protected void operationTypeIsChanged(MFOperationType newValue) {
        if (fragmentApeb != null) {
            fragmentApeb.setOperationType(newValue);
        }

        if (fragmentList != null) {
            fragmentList.setOperationType(newValue);
        }
    }

    /**
     * Only the accounting date field is handled here; changes to the expiration field are ignored
     * by this callback.
     */
    @Override
    public void onChangeDateEditText(DateEditText dateEditText, Date newDate) {
        if (dateEditText == mTextViewAccountingDate) {
            onChangeDateAccount(newDate);
        }
    }

    @Override
    public void onChangeDateIssue(Date newDate) {

    }

    /**
     * Builds a two-part bold label: the title in upper case plus a space in gray, then the second
     * argument's text in blue. For ("total", "10") it spans indices 0 to 6 gray for "TOTAL " and 6
     * to 8 blue for "10".
     */
    public SpannableStringBuilder getColoredString(String title, String color) {
        SpannableStringBuilder spn = new SpannableStringBuilder();
        spn.append(title.toUpperCase() + " ");
        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0,
                spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new StyleSpan(Typeface.BOLD), 0, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start = spn.length();
        spn.append(color);
        spn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start,
                spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spn.setSpan(new StyleSpan(Typeface.BOLD), start, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spn;
    }

    /**
     * Updates both the stored Date and the shown text. The date must be non-null, since it is
     * formatted directly.
     */
    @Override
    public void onChangeDateAccount(Date newAccountDate) {
        if (mTextViewAccountingDate != null) {
            mTextViewAccountingDate.setDate(newAccountDate);
            mTextViewAccountingDate.setText(dateformat.format(newAccountDate));
        }
    }

    /**
     * Forwards the currency code so the list page can show prices in it.
     */
    @Override
    public void onChangeCurrencyCode(String newCurrencyCode) {
        if (fragmentList != null) {
            fragmentList.setCurrencyCode(newCurrencyCode);
        }
    }

    /**
     * Recomputes totals on the server whenever the item list changes. An empty or null list leaves
     * the current totals untouched, and nothing is sent until the fiscal page exists, since its
     * fiscal parameters go with the request.
     */
    @Override
    public void onProductsChanged(List<MFProduct> items) {
        if (items != null && !items.isEmpty()) {
            JSONArray jsonArray = new JSONArray();

            for (MFProduct item : items) {
                jsonArray.put(item.toJsonObject());
            }

            if (fragmentApeb != null) {
                ApiReceivedInvoicesServices.getInstance().computeAmounts(jsonArray, UserHelper.getInstance().getCurrentUser().
                        getUserHomeCurrency(), fragmentApeb.buildFiscalParameters(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject jsonObjectResultData = response.optJSONObject("ResultData");
                            MFTotals totals = MFTotals.createFromJsonObject(jsonObjectResultData);
                            if (totals != null) {
                                // A successful response replaces the totals, rebuilds the fiscal
                                // page's total box, and updates the header amount in the home
                                // currency.
                                mCurrentTotals = totals;

                                if (mCurrentTotals != null && fragmentApeb != null) {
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
                        // Clearing totals on failure makes validateValues reject saving until a
                        // later recompute succeeds.
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    @Override
    public void onChangeDateExpire(Date newExpireDate) {
        // Only the shown text changes here; the field's stored date is not updated.
        mTextViewExpirationDate.setText(dateformat.format(newExpireDate));
    }

    /**
     * Same recompute as onProductsChanged, but it reads the items from the list adapter and sends
     * the new fiscal parameters. It does nothing without items.
     */
    @Override
    public void onChangeFiscalParam(JSONObject newParam) {
        if (fragmentList != null && fragmentList.getAdapter() != null) {
            List<MFProduct> items = fragmentList.getAdapter().getAll();
            if (items != null && !items.isEmpty()) {
                JSONArray jsonArray = new JSONArray();

                for (MFProduct item : items) {
                    jsonArray.put(item.toJsonObject());
                }

                ApiReceivedInvoicesServices.getInstance().computeAmounts(jsonArray, UserHelper.getInstance().getCurrentUser().
                        getUserHomeCurrency(), newParam, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject jsonObjectResultData = response.optJSONObject("ResultData");
                            MFTotals totals = MFTotals.createFromJsonObject(jsonObjectResultData);
                            if (totals != null) {
                                mCurrentTotals = totals;

                                if (mCurrentTotals != null && fragmentApeb != null) {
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
                        // As in onProductsChanged, a failure clears the totals and blocks saving.
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.reveived_invoice);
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
     * Creates the two pages: the item list at index 0 and the fiscal page at every other index. It
     * keeps the outer fragment's page references current whether a page is newly built or
     * restored.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Records the list page by position when getItem creates it.
         */
        HashMap<Integer, Fragment> hashMap = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            hashMap = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (mCurrentInvoice != null) {
                    // The list page starts from the invoice's items, or from null for a new
                    // document.
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mCurrentInvoice.getItems());
                } else {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, null);
                }

                fragmentList.setListener(ReceivedInvoiceV2Fragment.this);
                fragmentList.setOperationType(mOperationType);
                hashMap.put(position, fragmentList);

                return fragmentList;
            } else {
                if (mCurrentInvoice != null) {
                    fragmentApeb = DocumentApebIncomingV2Fragment.newInstance(mOperationType, mCurrentInvoice.getTotals(), mCurrentInvoice.getPaymentsData(),
                            mCurrentInvoice.getExchangeCurrency(), mCurrentInvoice.getExchangeRate(), mCurrentInvoice.getFiscalParameters());
                } else {
                    // A new document's fiscal page starts with no totals, payment data, exchange
                    // currency or fiscal parameters, and an exchange rate of 0.0.
                    fragmentApeb = DocumentApebIncomingV2Fragment.newInstance(mOperationType, null, null, null, 0.0, null);
                }

                fragmentApeb.setListener(ReceivedInvoiceV2Fragment.this);
                fragmentApeb.setOperationType(mOperationType);

                // When totals are already known, as for a loaded invoice, the page shows them
                // right away instead of waiting for a recompute.
                if (mCurrentTotals != null) {
                    fragmentApeb.buildTotalBox(mCurrentTotals);
                }

                return fragmentApeb;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns an existing or restored fragment without calling getItem. The
            // references and listeners are therefore re-captured here so callbacks still reach
            // this screen after a restore.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DocumentListV2Fragment) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(ReceivedInvoiceV2Fragment.this);
            } else if (item instanceof DocumentApebIncomingV2Fragment) {
                fragmentApeb = (DocumentApebIncomingV2Fragment) item;
                fragmentApeb.setListener(ReceivedInvoiceV2Fragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Fixed at two pages; it must match the index checks in getItem and
            // updateButtonsForPage.
            return NUM_PAGES;
        }
    }

}
