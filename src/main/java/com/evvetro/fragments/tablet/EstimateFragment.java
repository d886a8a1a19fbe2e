/*
 * Shows one estimate on a tablet screen and lets the user create, edit or delete it through the
 * estimates API. The top of the screen holds customer, destination, code, accounting date, expiry
 * and instalments, a confirmed switch and a totals label. A two-page pager holds the item list and
 * the payments, bank and totals page. Arguments are unwrapped in onCreate, views and dialog
 * fragments are built in onCreateView, and the header is filled and network lookups are started in
 * onViewCreated. Dialog results come back through onActivityResult, and page callbacks recompute
 * mCurrentTotals. Saving runs validateValues, then buildParameters, which merges JSON from every
 * child fragment before the create or update call.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseDetailV2Fragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.list.EstimatesFragment;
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
import com.evvetro.models.platform.MFInvoice;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFProforma;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiBanksServices;
import com.evvetro.services.ApiEstimatesServices;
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
 * Implements the heading, list, payments-page and date-field listener interfaces, so the child
 * pages and date widgets report their changes back here, where totals and header labels are kept
 * in step.
 */
public class EstimateFragment extends MFBaseDetailV2Fragment
        implements DocumentHeadingFragment.DocumentHeadingListener,
        DocumentListV2Fragment.DocumentListListener,
        DocumentApebV2Fragment.DocumentApebListener,
        DateEditText.DateEditTextListener {
    private static final String TAG = EstimateFragment.class.getName();

    /**
     * Bundle keys for the factory arguments. ARG_ESTIMATE may hold either an estimate or an
     * invoice, depending on which factory was used.
     */
    private static final String ARG_ESTIMATE = "estimate";
    private static final String ARG_CONTACT = "contact";

    /**
     * With two pages and an offset of one, the last page index is 2 - 1 = 1. The offscreen limit
     * is also 1, so both pages stay created once the pager has laid out.
     */
    private static final int NUM_PAGES = 2;
    private static final int NUM_PAGES_OFFSET = 1;

    /**
     * Request codes handed to the dialogs with setTargetFragment; onActivityResult tells the three
     * kinds of result apart by these values.
     */
    private static final int CLIENT_CODE = 1;
    private static final int DESTINATION_CODE = 2;
    private static final int PAYMENTS_CODE = 3;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private CirclePageIndicator mIndicator;

    private ViewGroup mMainContainer;
    private ViewGroup mPagerContainer;

    private TextView mtextViewCancel;
    private TextView mtextViewDelete;
    private TextView mtextViewSave;

    private TextView mTextViewCliente;
    private TextView mTextViewDestinatario;
    private TextView mTextViewCode;
    private DateEditText mTextViewAccountingDate;
    private DateEditText mTextViewExpirationDate;
    private Switch mSwitchConfirmed;
    private TextView mTextViewTotals;

    private Button mButtonNext;
    private Button mButtonPrev;

    private Button mButtonChangeCustomer;
    private Button mButtonChangeDestination;
    private Button mButtonChangeExpDate;
    private Button mButtonChangeAccDate;

    /**
     * The document being edited, or null for a new estimate; onCreate takes the buyer from it to
     * replace any contact argument.
     */
    private MFEstimate mCurrentEstimate;
    private MFProforma mReferencedDocument;
    private MFContact mCurrentContact;
    /**
     * Totals of the document as last known: copied from the estimate in onViewCreated, replaced by
     * computeAmounts results, and cleared to null on a compute error; validateValues refuses to
     * save while it is null.
     */
    private MFTotals mCurrentTotals;

    /**
     * Payments and instalments data that the expiry dialog edits; each PAYMENTS_CODE result
     * replaces it wholesale.
     */
    private MFPaymentsData mfPaymentsData;

    private DocumentCustomerFragment mDocumentCustomerFragment;
    private DocumentDestinationFragment mDocumentDestinationFragment;
    private DocumentInstalmentsFragment mDocumentInstalments;

    /**
     * References to the two pager pages, set by the adapter in getItem and instantiateItem; they
     * stay null until the pager has created each page, so most users check them first.
     */
    private DocumentApebV2Fragment fragmentApeb;
    private DocumentListV2Fragment fragmentList;
    /**
     * Single pattern (two-digit day, two-digit month, four-digit year, separated by slashes) used
     * for every date label on the screen.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");

    private LinearLayout mLlCustomer;
    private LinearLayout mLlDestination;
    private LinearLayout mLlAccounting;
    private LinearLayout mLlExpiring;

    /**
     * Wraps the estimate with Parceler and stores the operation mode under "operation", a key this
     * class does not read itself.
     */
    public static EstimateFragment newInstance(MFEstimate estimate, MFOperationType mode) {
        EstimateFragment fragment = new EstimateFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ESTIMATE, Parcels.wrap(estimate));
        args.putSerializable("operation", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the invoice under the estimate key together with a contact. onCreate keeps the
     * wrapped document only if it is an MFEstimate, so on this path mCurrentEstimate is null and
     * the header is filled from the contact.
     */
    public static EstimateFragment newInstance(MFInvoice mfInvoice, MFOperationType operationType, MFContact mfContact) {
        EstimateFragment fragment = new EstimateFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ESTIMATE, Parcels.wrap(mfInvoice));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_CONTACT, Parcels.wrap(mfContact));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pager adapter is created here, before any view exists, so it survives view recreation
     * and onViewCreated can attach it directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        if (getArguments() != null) {
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            Object document = Parcels.unwrap(getArguments().getParcelable(ARG_ESTIMATE));
            // The instanceof check means any non-estimate document, such as the invoice from the
            // second factory, leaves mCurrentEstimate null instead of failing with a cast error.
            mCurrentEstimate = document instanceof MFEstimate ? (MFEstimate) document : null;
            if (mCurrentEstimate != null) {
                // For an existing estimate, its buyer takes precedence over any contact argument.
                mCurrentContact = mCurrentEstimate.getBuyer();
            }
        }
    }

    /**
     * Inflates the layout, binds the header views, wires the action texts and row clicks, and
     * builds the customer, destination and instalments dialogs. Each dialog is built once per view
     * creation and reused on every opening, so it keeps its state between openings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_estimate, container, false);

        mMainContainer = (RelativeLayout) rootView.findViewById(R.id.mainContainer);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Evaluates to 1: with two pages, both list and payments page stay alive. validateValues
        // relies on this because it calls both pages without null checks.
        mPager.setOffscreenPageLimit(NUM_PAGES - NUM_PAGES_OFFSET);
        mPagerContainer = (ViewGroup) rootView.findViewById(R.id.pagerContainer);
        mTextViewCliente = (TextView) rootView.findViewById(R.id.textViewCliente);
        mTextViewDestinatario = (TextView) rootView.findViewById(R.id.textViewDestination);
        mTextViewCode = (TextView) rootView.findViewById(R.id.textViewCode);
        mTextViewAccountingDate = (DateEditText) rootView.findViewById(R.id.editTextAccountingDate);
        mTextViewExpirationDate = (DateEditText) rootView.findViewById(R.id.editTextExpirationDate);
        mSwitchConfirmed = (Switch) rootView.findViewById(R.id.switchConfirmed);
        mSwitchConfirmed.setTextOn(getString(R.string.lbl_yes));
        mSwitchConfirmed.setTextOff(getString(R.string.lbl_no));
        mtextViewDelete = (TextView) rootView.findViewById(R.id.textViewDelete);
        mtextViewSave = (TextView) rootView.findViewById(R.id.textViewSave);
        mtextViewCancel = (TextView) rootView.findViewById(R.id.textViewCancel);

        mtextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnActionDelete();
            }
        });
        // The same save control either creates or updates, depending on the current operation
        // mode.
        mtextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperationType == MFOperationType.MFOperationTypeNew) {
                    clickOnActionCreate();
                } else {
                    clickOnActionUpdate();
                }
            }
        });
        mtextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnActionCancel();
            }
        });

        mTextViewTotals = (TextView) rootView.findViewById(R.id.textViewTotals);

        mButtonNext = (Button) rootView.findViewById(R.id.nextButton);
        mButtonPrev = (Button) rootView.findViewById(R.id.prevButton);

        mButtonChangeCustomer = (Button) rootView.findViewById(R.id.buttonChangeClient);
        // Built from mCurrentContact, which onCreate has already set from the arguments or the
        // estimate's buyer; the contact is passed to the factory and set again with setContact.
        mDocumentCustomerFragment = DocumentCustomerFragment
                .newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);
        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target and request code are set just before showing, so the dialog's result
                // comes back to onActivityResult under CLIENT_CODE.
                mDocumentCustomerFragment.setTargetFragment(EstimateFragment.this, CLIENT_CODE);
                mDocumentCustomerFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeDestination = (Button) rootView.findViewById(R.id.buttonChangeDestination);
        mDocumentDestinationFragment = DocumentDestinationFragment
                .newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);
        mButtonChangeDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDocumentDestinationFragment.setTargetFragment(EstimateFragment.this, DESTINATION_CODE);
                mDocumentDestinationFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeExpDate = (Button) rootView.findViewById(R.id.buttonChangeExpDate);
        mButtonChangeAccDate = (Button) rootView.findViewById(R.id.buttonChangeAccDate);

        // Starting payments data: due date from the expiry field, and instalments taken from the
        // estimate when it has payments data, otherwise an empty list.
        mfPaymentsData = new MFPaymentsData();
        mfPaymentsData.setDueDate(mTextViewExpirationDate.getDate());

        if (mCurrentEstimate != null && mCurrentEstimate.getPaymentsData() != null) {
            mfPaymentsData.setInstalments(mCurrentEstimate.getPaymentsData().getInstalments());
        } else {
            mfPaymentsData.setInstalments(new ArrayList<MFInstalment>());
        }
        // Seeded with the estimate's own payments data when editing, otherwise with the fresh
        // mfPaymentsData. mCurrentTotals is only assigned later, in onViewCreated, so the click
        // handler below passes the current values again before each show.
        mDocumentInstalments = DocumentInstalmentsFragment.newInstance(mCurrentEstimate != null ? mCurrentEstimate.getPaymentsData() : mfPaymentsData, mCurrentTotals );
        mButtonChangeExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes the dialog with the latest payments data and totals, because both may
                // have changed since the dialog was built (dialog result, recomputed amounts).
                mDocumentInstalments.setPaymentsDataAndTotals(mfPaymentsData, mCurrentTotals, false);
                mDocumentInstalments.setTargetFragment(EstimateFragment.this, PAYMENTS_CODE);
                mDocumentInstalments.show(getFragmentManager(), null);
            }
        });
        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The accounting-date button hands off to the date field's own click handling
                // instead of opening a dialog of its own.
                mTextViewAccountingDate.performClick();
            }
        });

        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        mLlCustomer = (LinearLayout) rootView.findViewById(R.id.llCustomer);
        mLlDestination = (LinearLayout) rootView.findViewById(R.id.llDestination);
        mLlAccounting = (LinearLayout) rootView.findViewById(R.id.llAccounting);
        mLlExpiring = (LinearLayout) rootView.findViewById(R.id.llExpiring);

        // Each header row forwards its click to the matching button, so a tap anywhere on the row
        // acts like the button.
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
     * Receives the customer, destination and payments dialog results by request code. data is read
     * without a null check, so each of these dialogs must return an Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CLIENT_CODE) {
            // A returned contact replaces mCurrentContact and shows its company name. Without a
            // contact, only the label changes, taken from the "contact_name" extra.
            MFContact contact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (contact != null) {
                mCurrentContact = contact;
                mTextViewCliente.setText(contact.getCompanyName());
            } else {
                mTextViewCliente.setText(data.getStringExtra("contact_name"));
            }
        }
        // A destination result does not replace the contact: only its work company name and work
        // address are copied into mCurrentContact. When there is no current contact, only the
        // label is updated.
        if (requestCode == DESTINATION_CODE) {
            MFContact contact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (contact != null) {
                mTextViewDestinatario.setText(contact.getWorkCompanyName());

                if (mCurrentContact != null) {
                    mCurrentContact.setWorkCompanyName(contact.getWorkCompanyName());
                    mCurrentContact.setWorkAddress(contact.getWorkAddress());
                }

            } else {
                mTextViewDestinatario.setText(data.getStringExtra("contact_work_name"));
            }
        }
        // The label rule for the payments result: one instalment shows its due date, two or more
        // show the multiple-payments text, and null or empty data shows n/d. With a single
        // instalment that has no due date, the label keeps its previous text.
        if (requestCode == PAYMENTS_CODE) {
            mfPaymentsData = Parcels.unwrap(data.getParcelableExtra("instalmentdata"));
            if (mfPaymentsData != null && mfPaymentsData.getInstalments()!=null && !mfPaymentsData.getInstalments().isEmpty()) {
                if (mfPaymentsData.getInstalments().size() == 1) {
                    MFInstalment instalment = mfPaymentsData.getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate()!=null) {
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                    }
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }
        }
    }

    /**
     * Tints the action icons, sets up the pager and its buttons, and fills the header from the
     * estimate, the referenced document or the contact. In new mode it also stamps today's
     * accounting date and may fetch the next code, then applies the enable/disable state last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Drawable d;

        // The drawable is wrapped before tinting so the tint applies on older platforms; SRC_IN
        // keeps the icon's shape and paints it blue.
        d = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_delete_small));
        DrawableCompat.setTint(d, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
        mtextViewDelete.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        d = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_confirm_small));
        DrawableCompat.setTint(d, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
        mtextViewSave.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        d = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_reload_small));
        DrawableCompat.setTint(d, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
        mtextViewCancel.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        // The page-change listener is added after setCurrentItem(0), so the buttons for the first
        // page are set by the direct call below.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateButtonsForPage(position);
            }
        });
        updateButtonsForPage(0);
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
        mIndicator.setViewPager(mPager);

        // A new estimate starts with today as accounting date; both the stored date and the shown
        // text are set, because buildParameters reads the stored date.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            Date d2 = new Date();
            mTextViewAccountingDate.setDate(d2);
            mTextViewAccountingDate.setText(dateformat.format(d2));
        }

        // Exactly one of three branches fills the header: an existing estimate, a referenced
        // document, or neither, in which case only the contact names are shown and the default
        // bank is fetched.
        if (mCurrentEstimate != null) {
            // Taking the stored totals here lets an existing estimate pass validateValues without
            // first recomputing amounts.
            mCurrentTotals = mCurrentEstimate.getTotals();
            String docNumber = mCurrentEstimate.getCode();

            mTextViewCode.setText(docNumber);

            mTextViewCliente.setText(mCurrentEstimate.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mCurrentEstimate.getBuyer().getWorkCompanyName());
            if (mCurrentEstimate.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentEstimate.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentEstimate.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }
            if (mCurrentEstimate.getPaymentsData() != null && mCurrentEstimate.getPaymentsData().getInstalments()!=null && !mCurrentEstimate.getPaymentsData().getInstalments().isEmpty()) {
                if (mCurrentEstimate.getPaymentsData().getInstalments().size() == 1) {
                    MFInstalment instalment = mCurrentEstimate.getPaymentsData().getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate()!=null) {
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                    }
                } else {
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
                }
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }
            mSwitchConfirmed.setChecked(mCurrentEstimate.getConfirmed());
            if (mCurrentEstimate.getTotals() != null) {
                // The currency symbol comes from the document's currency code, while grouping and
                // decimal style come from the device's default locale through getCurrencyInstance.
                Currency currency = Currency.getInstance(mCurrentEstimate.getCurrency().getCode());
                final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
                currencyFormatter.setCurrency(currency);
                mTextViewTotals.setText(currencyFormatter.format(mCurrentEstimate.getTotals().getAmountToPay()));
            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        } else if (mReferencedDocument != null) {
            // Same filling as for an estimate but from the referenced document, without code,
            // expiry or confirmed state.
            mCurrentTotals = mReferencedDocument.getTotals();
            mTextViewCliente.setText(mReferencedDocument.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mReferencedDocument.getBuyer().getWorkCompanyName());
            if (mReferencedDocument.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mReferencedDocument.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mReferencedDocument.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }
            if (mReferencedDocument.getTotals() != null) {
                Currency currency = Currency.getInstance(mReferencedDocument.getCurrency().getCode());
                final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
                currencyFormatter.setCurrency(currency);
                mTextViewTotals.setText(currencyFormatter.format(mReferencedDocument.getTotals().getAmountToPay()));
            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        } else {
            // New document with no source: only the contact's names are shown, and the seller bank
            // is preloaded from the account's default bank.
            if (mCurrentContact != null) {
                mTextViewCliente.setText(mCurrentContact.getCompanyName());
                mTextViewDestinatario.setText(mCurrentContact.getWorkCompanyName());
            }
            ApiBanksServices.getInstance()
                    .getDefaultBank(new VolleyJSONObjectResponseListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                JSONObject resultData = jsonObject.optJSONObject("ResultData");
                                // The default bank is the first entry of ResultData.ResultSet. The
                                // fill is posted to the main looper so the page is updated on the
                                // UI thread whatever thread delivers the response.
                                JSONArray resultSet = resultData.optJSONArray("ResultSet");
                                // Create the default bank from the first result
                                final MFBank bank = MFBank.createFromJsonObject(resultSet.optJSONObject(0));
                                // If the payments page has not been created yet when the response
                                // arrives, the bank is not applied. An error response is ignored,
                                // leaving the bank unset.
                                if (bank != null && fragmentApeb != null) {
                                    Handler mainThread = new Handler(Looper.getMainLooper());
                                    mainThread.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            fragmentApeb.fillBank(bank);
                                        }
                                    });

                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                        }
                    });
        }

        // Next moves forward only while below the last index (1), then makes Prev visible; Prev
        // does the reverse. Final visibility is also reset by updateButtonsForPage through the
        // page listener.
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
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });
        }

        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            // New estimates have nothing to delete. The code is fetched for the current fiscal
            // year unless the user's numbering mode equals "Manual", ignoring case, in which case
            // the code field is left for the user.
            mtextViewDelete.setVisibility(View.GONE);
            // Let's get an estimate ID for the new estimate
            if (UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().compareToIgnoreCase("Manual") != 0) {
                // Ask for an Automatic progressive number
                ApiEstimatesServices.getInstance().nextEstimateCode(
                        UserHelper.getInstance().currentFiscalYear(), new VolleyJSONObjectResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // We have the progressive number now
                                if (jsonObject != null) {
                                    JSONObject resultData = jsonObject.optJSONObject("ResultData");
                                    // optString returns an empty string rather than null when Code
                                    // is missing, so in that case the field is set to empty text.
                                    final String estimateCode = resultData.optString("Code");

                                    if (estimateCode != null) {
                                        mTextViewCode.setText(estimateCode);
                                    }
                                }
                            }

                            @Override
                            public void onError(VolleyError volleyError) {

                            }
                        }
                );
            }
        }
        // Runs after every field is filled, so the base class's enable/disable pass sees the final
        // state of the views.
        enableDisable();
    }

    /**
     * Sets Prev and Next for a page index. Page 0 hides Prev and labels Next with the page_0_next
     * text; page 1 hides Next and labels Prev with the page_1_prev text, clearing the other
     * button's text.
     */
    private void updateButtonsForPage(final int currentPage) {
        if (currentPage == 0) {
            mButtonPrev.setVisibility(View.GONE);
        } else {
            mButtonPrev.setVisibility(View.VISIBLE);
        }
        // Evaluates to 1, the last page index for two pages.
        if (currentPage == NUM_PAGES - NUM_PAGES_OFFSET) {
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }
        if (currentPage == 0) {
            mButtonNext.setText(getString(R.string.page_0_next));
            mButtonPrev.setText("");
        } else if (currentPage == 1) {
            mButtonNext.setText("");
            mButtonPrev.setText(getString(R.string.page_1_prev));
        }
    }

    /**
     * Title shown for this screen, taken from the estimate string resource.
     */
    @Override
    public String getTitle() {
        return (getResources().getString(R.string.estimate));
    }

    /**
     * No extra work on cancel; the base class handles it.
     */
    @Override
    protected void clickOnActionCancel() {
        super.clickOnActionCancel();
    }

    /**
     * Validates, builds and sends the update. On success the screen returns to view mode, the
     * options menu is rebuilt, and the estimate list reloads if it is in the fragment manager under
     * its class name.
     */
    @Override
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();
        // Nothing is sent when validation fails; validateValues has already shown any message of
        // its own.
        if (validateValues()) {
            JSONObject parameters = buildParameters();
            // buildParameters returns null when a JSONException occurs while assembling, so
            // nothing is sent in that case either.
            if (parameters != null) {
                Log.e(TAG, parameters.toString());
                showProgress();
                // Update needs the id of the loaded estimate, so this path requires
                // mCurrentEstimate to be non-null.
                ApiEstimatesServices.getInstance().updateEstimate(
                        mCurrentEstimate.getId(),
                        parameters,
                        new VolleyJSONObjectResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // A null activity means the fragment is no longer attached; the
                                // callback stops here because getResources and getFragmentManager
                                // would not work.
                                if (getActivity() == null) return;
                                hideProgress(getResources().getString(R.string.update_success));
                                // Set the resulting operation as view and reload data
                                setOperationType(MFOperationType.MFOperationTypeView);

                                getActivity().invalidateOptionsMenu();

                                // The list screen is found by a tag equal to its class name, and
                                // is reloaded only if it was added under that tag.
                                EstimatesFragment estimatesFragment = (EstimatesFragment) getFragmentManager()
                                        .findFragmentByTag(EstimatesFragment.class.getName());
                                if (estimatesFragment != null) {
                                    estimatesFragment.reloadData();
                                }

                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                if (getActivity() == null) return;
                                String msg = getResources().getString(R.string.update_error);
                                // Starts from the generic update error. If the response body,
                                // decoded as ASCII, contains "GreaterVersionRequired", the
                                // API-version message is shown instead.
                                try {
                                    if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                        String responseBody = new String(volleyError.networkResponse.data, "ASCII");
                                        Log.println(Log.DEBUG, TAG, responseBody);
                                        if (responseBody.contains("GreaterVersionRequired")) {
                                            msg = getResources().getString(R.string.greater_api_required_active);
                                        }
                                    }
                                } catch (UnsupportedEncodingException uee) {
                                    uee.printStackTrace();
                                } finally {
                                    // In finally, so the progress indicator is hidden and a
                                    // message shown even when decoding the body throws.
                                    hideProgress(msg);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * No extra work when switching to modify mode; the base class handles it.
     */
    @Override
    protected void clickOnActionModify() {
        super.clickOnActionModify();
    }

    /**
     * Validates, builds and sends the new estimate. After a non-null response the estimate list
     * reloads and the top back-stack entry is popped.
     */
    @Override
    protected void clickOnActionCreate() {
        super.clickOnActionCreate();
        // Same validate-then-build gate as update; a failure at either step sends nothing.
        if (validateValues()) {
            JSONObject parameters = buildParameters();
            if (parameters != null) {
                Log.e(TAG, parameters.toString());
                showProgress();
                ApiEstimatesServices.getInstance().createEstimate(parameters,
                        new VolleyJSONObjectResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (getActivity() == null) return;
                                // Success work happens only for a non-null response: message, list
                                // reload and back-stack pop.
                                if (jsonObject != null) {
                                    hideProgress(getResources().getString(R.string.create_success));
                                    EstimatesFragment estimatesFragment = (EstimatesFragment) getFragmentManager()
                                            .findFragmentByTag(EstimatesFragment.class.getName());
                                    if (estimatesFragment != null) {
                                        Log.d(TAG, "Fragment found for reload");
                                        estimatesFragment.reloadData();
                                    }

                                    // popBackStack(null, 0) pops only the topmost back-stack
                                    // entry.
                                    getFragmentManager().popBackStack(null, 0);

                                }
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                if (getActivity() == null) return;
                                // The error body, when present and non-empty, is only logged; the
                                // user always sees the generic create error.
                                if (volleyError != null && volleyError.networkResponse != null) {
                                    if (volleyError.networkResponse.data != null &&
                                            volleyError.networkResponse.data.length > 0) {
                                        String errorStr = new String(volleyError.networkResponse.data);
                                        Log.e(TAG, errorStr);
                                    }
                                }
                                hideProgress(getResources().getString(R.string.create_error));
                            }
                        }
                );
            }
        }
    }

    /**
     * Sends the delete for the loaded estimate's id, so this needs mCurrentEstimate. On success
     * the list is reloaded and the top back-stack entry popped; on failure only an error message
     * is shown.
     */
    @Override
    protected void clickOnConfirmActionDelete() {
        showProgress();
        ApiEstimatesServices.getInstance().deleteEstimate(
                mCurrentEstimate.getId(),
                new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.delete_success));
                        EstimatesFragment estimatesFragment = (EstimatesFragment) getFragmentManager()
                                .findFragmentByTag(EstimatesFragment.class.getName());
                        if (estimatesFragment != null) {
                            estimatesFragment.reloadData();
                        }
                        getFragmentManager().popBackStack(null, 0);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.delete_error));
                    }
                });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: totals present, then the customer
     * dialog, then the item list page, then the payments page. Both pages are used without null
     * checks, so they must already have been created by the pager.
     */
    @Override
    protected boolean validateValues() {
        // Totals come from the loaded estimate or a successful computeAmounts. After a compute
        // error they are null, and saving stays blocked until a later recompute succeeds.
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
     * Builds the request body by merging pieces in a fixed order. mergeJSON, inherited from the
     * base class, takes each piece first and the accumulated params second. Any JSONException,
     * including a missing "Seller" or "Buyer" object, makes the whole method return null.
     */
    @Override
    protected JSONObject buildParameters() {
        JSONObject params = new JSONObject();
        try {

            if (mReferencedDocument != null) {
                params.put("ReferenceDocumentID", mReferencedDocument.getId());
            }
            params.put("IsRecurringDocument", false);
            params.put("ExportTemplateID", null);
            params.put("Code", mTextViewCode.getText());

            // Payments-page fields go in first, so later pieces such as the buyer and the seller's
            // bank can be put into the same params object.
            if (fragmentApeb != null) {
                JSONObject apebParams = fragmentApeb.buildParameters();
                if (apebParams != null) {
                    mergeJSON(apebParams, params);
                }
            }

            if (mDocumentCustomerFragment != null) {
                JSONObject buyer = mDocumentCustomerFragment.buildParameters();
                if (buyer != null) {
                    mergeJSON(buyer, params);
                }
                // Add the seller's bank info
                if (fragmentApeb != null) {
                    JSONObject bankParams = fragmentApeb.buildBankParameters();
                    if (bankParams != null && bankParams.length() > 0) {
                        // The bank is put into the "Seller" object that the earlier merges are
                        // expected to have added; getJSONObject throws when it is absent, which
                        // ends the build with null.
                        params.getJSONObject("Seller").put("Bank", bankParams);
                    }
                }
            }
            if (mDocumentDestinationFragment != null) {
                JSONObject buyer = mDocumentDestinationFragment.buildParameters();
                if (buyer != null) {
                    // Only the destination piece's "Buyer" object is merged, and it goes into the
                    // existing "Buyer" in params, so destination fields join the buyer built by
                    // the customer dialog.
                    mergeJSON(buyer.getJSONObject("Buyer"), params.getJSONObject("Buyer"));
                }
            }

            // onCreateView always creates the instalments dialog, so the fallback to the loaded
            // estimate's PaymentsData is used only when no view has been created.
            if (mDocumentInstalments != null) {
                JSONObject payment = mDocumentInstalments.buildParameters(mCurrentTotals);
                if (payment != null) {
                    mergeJSON(payment, params);
                }
            } else {
                if (mCurrentEstimate != null) {
                    params.put("PaymentsData", mCurrentEstimate.getPaymentsData().toJsonObject());
                }
            }

            if (fragmentList != null) {
                JSONArray products = fragmentList.buildParameters();
                if (products != null) {
                    params.put("Items", products);
                }
            }
            // Totals are sent as held in mCurrentTotals, which validateValues has already checked
            // is non-null on the save paths.
            if (mCurrentTotals != null) {
                params.put("Totals", mCurrentTotals.toJsonObject());
            }
            // AccountingDate is sent only when the date field holds a Date; an n/d label alone
            // adds no key.
            if (mTextViewAccountingDate.getDate() != null) {
                params.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextViewAccountingDate.getDate()));
            }
            // Currency is always the user's home currency, not the currency of the loaded
            // estimate.
            params.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());

            // IssueDate is always set to now, on update as well as on create; onChangeDateIssue
            // does not feed it.
            params.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));

            params.put("Confirmed", mSwitchConfirmed.isChecked());


        } catch (JSONException e) {
            // Any JSON failure is logged and reported to callers as a null result.
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return params;
    }

    /**
     * Creates the two pages and keeps fragmentList and fragmentApeb pointing at the live
     * instances. Page 0 is the item list, and every other position builds the payments page.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        HashMap<Integer, Fragment> hashMap = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            hashMap = new HashMap<>();
        }

        /**
         * Builds a page from whichever source document exists, in the order estimate, then
         * referenced document, then none. The new page is stored in the outer field and gets this
         * fragment as its listener.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // List of the document items
                if (mCurrentEstimate != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(
                            mOperationType,
                            mCurrentEstimate.getItems());
                } else if (mReferencedDocument != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(
                            mOperationType,
                            mReferencedDocument.getItems());
                } else {
                    // With no source document, the list page starts without items.
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, null);
                }
                fragmentList.setListener(EstimateFragment.this);
                fragmentList.setOperationType(mOperationType);
                hashMap.put(position, fragmentList);
                return fragmentList;
            } else {
                // ApebFragment
                // Check if we have an estimate to pass as parameter

                // We need to extract fiscalAccountRegimeID from the current estimate (if existing)
                int fiscalAccountRegimeID = -1;
                // -1 marks that no source document supplied a fiscal regime. Only a real value is
                // forced onto the page; otherwise the page keeps its own default.
                if (mCurrentEstimate != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(
                            mOperationType,
                            mCurrentEstimate.getTotals(),
                            mCurrentEstimate.getPaymentsData(),
                            mCurrentEstimate.getExchangeCurrency(),
                            mCurrentEstimate.getExchangeRate(),
                            mCurrentEstimate.getSeller().getBank());
                    fiscalAccountRegimeID = mCurrentEstimate.getFiscalAccountRegimeID();
                } else if (mReferencedDocument != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(
                            mOperationType,
                            mReferencedDocument.getTotals(),
                            mReferencedDocument.getPaymentsData(),
                            mReferencedDocument.getExchangeCurrency(),
                            mReferencedDocument.getExchangeRate(),
                            mReferencedDocument.getSeller().getBank());
                    fiscalAccountRegimeID = mReferencedDocument.getFiscalAccountRegimeID();
                } else {
                    // New document: no totals, payments data, exchange currency or bank, and an
                    // exchange rate of 0.0.
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, null, null, null, 0.0, null);
                }
                fragmentApeb.setListener(EstimateFragment.this);
                fragmentApeb.setOperationType(mOperationType);
                if (fiscalAccountRegimeID != -1) {
                    // Force an existing fiscalregime
                    fragmentApeb.setCurrentFiscalRegime(fiscalAccountRegimeID);
                }
                // Draws the totals box right away when totals are already known, for example from
                // the loaded estimate.
                if (mCurrentTotals != null) {
                    fragmentApeb.buildTotalBox(mCurrentTotals);
                }

                return fragmentApeb;
            }
        }

        /**
         * Always two pages, matching NUM_PAGES.
         */
        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        /**
         * A state pager can restore pages from saved state without calling getItem, so the live
         * fragment is captured here too. This keeps the outer fields and their listeners attached
         * to the fragments actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof DocumentListV2Fragment) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(EstimateFragment.this);
            } else if (item instanceof DocumentApebV2Fragment) {
                fragmentApeb = (DocumentApebV2Fragment) item;
                fragmentApeb.setListener(EstimateFragment.this);
            }
            return item;
        }
    }

    /**
     * Gives the base class the root container of this layout.
     */
    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    /**
     * Forwards a new operation mode to whichever pages already exist, so their editability follows
     * the screen's mode.
     */
    @Override
    protected void operationTypeIsChanged(MFOperationType type) {
        if (fragmentApeb != null) {
            fragmentApeb.setOperationType(type);
        }
        if (fragmentList != null) {
            fragmentList.setOperationType(type);
        }
    }

    /**
     * No extra work beyond the base class.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Only the accounting field is acted on; changes to the expiration field are shown by
     * onChangeDateExpire instead.
     */
    @Override
    public void onChangeDateEditText(DateEditText dateEditText, Date date) {
        if (dateEditText == mTextViewAccountingDate) {
            onChangeDateAccount(date);
        }
    }

    /**
     * Returns s1 uppercased with a trailing space in bold gray, followed by s2 in bold blue. For
     * ("total", "12") the result is "TOTAL 12", with spans over 0–6 and 6–8. Exclusive-exclusive
     * spans keep text appended later from inheriting either style.
     */
    public SpannableStringBuilder getColoredString(String s1, String s2) {
        SpannableStringBuilder objectSpannableStringBuilder = new SpannableStringBuilder();
        objectSpannableStringBuilder.append(s1.toUpperCase() + " ");
        objectSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0, objectSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        objectSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, objectSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int sostitution_start = objectSpannableStringBuilder.length();
        objectSpannableStringBuilder.append(s2);
        objectSpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), sostitution_start, objectSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        objectSpannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), sostitution_start, objectSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return objectSpannableStringBuilder;
    }

    /**
     * Updates both the stored date, which buildParameters sends, and the shown text.
     */
    @Override
    public void onChangeDateAccount(Date date) {
        if (mTextViewAccountingDate != null) {
            mTextViewAccountingDate.setDate(date);

            mTextViewAccountingDate.setText(dateformat.format(date));
        }
    }

    /**
     * Passes the currency code to the list page so its items use the same currency.
     */
    @Override
    public void onChangeCurrencyCode(String code) {
        if (fragmentList != null) {
            fragmentList.setCurrencyCode(code);
        }
    }

    /**
     * Intentionally inert: the issue date sent to the API is always the current time, set in
     * buildParameters.
     */
    @Override
    public void onChangeDateIssue(Date date) {

    }

    /**
     * Recomputes totals whenever the item list changes. An empty or null list does nothing,
     * leaving the previous totals in place.
     */
    @Override
    public void onProductsChanged(List<MFProduct> products) {
        if (products != null && !products.isEmpty()) {
            JSONArray itemsArr = new JSONArray();
            for (MFProduct product : products) {
                itemsArr.put(product.toJsonObject());
            }
            if (fragmentApeb != null) {
                int fiscalRegime = fragmentApeb.getFiscalRegime();
                // A fiscal regime of -1 means none is chosen yet, so no computation is requested
                // and the totals stay as they were.
                if (fiscalRegime == -1) {
                    return;
                }
                // The server computes totals from every item, the home currency and the payments
                // page's regime. On success the totals box and header label are redrawn.
                ApiEstimatesServices.getInstance().computeAmounts(itemsArr,
                        UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(),
                        fragmentApeb.getFiscalRegime(),
                        new VolleyJSONObjectResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    final MFTotals totals = MFTotals.createFromJsonObject(jsonObject.optJSONObject("ResultData"));
                                    if (totals != null) {
                                        mCurrentTotals = totals;
                                        if (mCurrentTotals != null && fragmentApeb != null) {
                                            fragmentApeb.buildTotalBox(mCurrentTotals);
                                        }
                                        // The header here is formatted in the user's home
                                        // currency, matching the currency sent in the computation.
                                        Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                        final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
                                        currencyFormatter.setCurrency(currency);
                                        mTextViewTotals.setText(currencyFormatter.format(mCurrentTotals.getAmountToPay()));
                                    }
                                }
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                // A failed computation clears the totals, which makes
                                // validateValues refuse to save until a later computation
                                // succeeds.
                                mCurrentTotals = null;
                                mTextViewTotals.setText(R.string.lbl_nd);
                            }
                        });


            }
        }


    }

    /**
     * Only the label changes; mfPaymentsData and the stored due date are not updated here.
     */
    @Override
    public void onChangeDateExpire(Date date) {
        mTextViewExpirationDate.setText(dateformat.format(date));
    }

    /**
     * Same recomputation as onProductsChanged, but driven by a new fiscal regime: it uses that
     * regime's code and reads the items from the list page's adapter. Nothing happens if the list
     * page or its adapter does not exist or holds no items.
     */
    @Override
    public void onChangeFiscalRegime(MFFiscalRegime mfFiscalRegime) {
        if (fragmentList != null && fragmentList.getAdapter() != null) {
            List<MFProduct> products = fragmentList.getAdapter().getAll();
            if (products != null && !products.isEmpty()) {
                JSONArray itemsArr = new JSONArray();
                for (MFProduct product : products) {
                    itemsArr.put(product.toJsonObject());
                }
                ApiEstimatesServices.getInstance().computeAmounts(itemsArr,
                        UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(),
                        mfFiscalRegime.getCode(),
                        new VolleyJSONObjectResponseListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    MFTotals totals = MFTotals.createFromJsonObject(jsonObject.optJSONObject("ResultData"));
                                    if (totals != null) {
                                        mCurrentTotals = totals;
                                        if (mCurrentTotals != null) {
                                            // On success the payments page is used without a null
                                            // check, so it must still exist when the response
                                            // arrives.
                                            fragmentApeb.buildTotalBox(mCurrentTotals);
                                        }
                                        Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                        final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
                                        currencyFormatter.setCurrency(currency);
                                        mTextViewTotals.setText(currencyFormatter.format(mCurrentTotals.getAmountToPay()));

                                    }
                                }
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                // Same error handling as for item changes: totals are cleared and
                                // the label shows n/d.
                                mCurrentTotals = null;
                                mTextViewTotals.setText(R.string.lbl_nd);
                            }
                        });

            }
        }
    }

    /**
     * No extra work; the enable/disable state comes from the base class.
     */
    @Override
    public void enableDisable() {
        super.enableDisable();
    }
}
