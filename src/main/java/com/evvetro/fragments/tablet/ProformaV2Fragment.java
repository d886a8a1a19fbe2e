/*
 * Shows a proforma document on a tablet and lets the user create, view, edit or delete it: a
 * header holds customer, destination, code, dates, paid switch and total, above a two-page pager
 * of product lines and fiscal/payment details. onCreate unpacks the arguments, onCreateView wires
 * the views and the customer, destination and instalment dialogs, and onViewCreated fills them
 * from a proforma, a source estimate or defaults. The dialogs answer through onActivityResult,
 * keyed by request code. Product or fiscal regime changes ask the server for totals, kept in
 * mCurrentTotals, which saving requires. Saving merges the child fragments' JSON in
 * buildParameters and sends a create or update request.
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
import com.evvetro.fragments.list.ProformasFragment;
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
import com.evvetro.models.platform.MFProforma;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiBanksServices;
import com.evvetro.services.ApiProformaServices;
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
 * Listens to the product list page (product changes), the APE-B page (fiscal regime, currency and
 * date changes) and the date editors, so edits made inside child pages come back here, where
 * totals and header fields are recomputed.
 */
public class ProformaV2Fragment extends MFBaseDetailV2Fragment implements DocumentHeadingFragment.DocumentHeadingListener, DocumentListV2Fragment.DocumentListListener, DocumentApebV2Fragment.DocumentApebListener, DateEditText.DateEditTextListener {

    private static final String TAG = ProformaV2Fragment.class.getName();
    /**
     * Bundle keys shared by the newInstance factories and onCreate; the operation type is stored
     * separately under the literal key "operation".
     */
    private static final String ARG_PROFORMA = "proforma";
    private static final String ARG_CONTACT = "contact";
    private static final String ARG_ESTIMATE = "estimate";
    /**
     * Number of pager pages: index 0 is the product list and index 1 is the APE-B page. getCount,
     * the next/previous bounds, the offscreen limit and updateButtonsForPage all rely on this
     * being two.
     */
    private static final int NUM_PAGES = 2;
    /**
     * Subtracted from NUM_PAGES to get the pager's offscreen limit.
     */
    private static final int NUM_PAGES_OFFSET = 1;

    /**
     * Request codes passed with setTargetFragment to the three dialogs; onActivityResult compares
     * requestCode against them to tell which dialog answered, so they must stay distinct.
     */
    private static final int CLIENT_CODE = 1;
    private static final int DESTINATION_CODE = 2;
    private static final int PAYMENTS_CODE = 3;

    /**
     * The three dialogs are created once per view in onCreateView, and the same instances are
     * shown on each button press. buildParameters and validateValues later read the customer and
     * other dialogs directly.
     */
    private DocumentCustomerFragment mDocumentCustomerFragment;
    private DocumentDestinationFragment mDocumentDestinationFragment;
    private DocumentInstalmentsFragment mDocumentInstalments;

    private ViewPager                   mPager;
    private PagerAdapter                mPagerAdapter;

    private TextView                    mTextViewCliente,
                                        mTextViewDestinatario,
                                        mTextViewCode,
                                        mTextViewTotals,
                                        mtextViewDelete,
                                        mtextViewSave,
                                        mtextViewCancel;

    private Switch                      mSwitchPaid;
    private DateEditText                mTextViewExpirationDate,
                                        mTextViewAccountingDate;

    private Button                      mButtonNext,
                                        mButtonPrev,
                                        mButtonChangeCustomer,
                                        mButtonChangeDestination,
                                        mButtonChangeExpDate,
                                        mButtonChangeAccDate;

    private LinearLayout                mLlCustomer,
                                        mLlDestination,
                                        mLlAccounting,
                                        mLlExpiring;

    private CirclePageIndicator         mIndicator;

    private ViewGroup                   mMainContainer;
    private ViewGroup                   mPagerContainer;

    /**
     * References to the two pager pages, assigned in getItem and reassigned in instantiateItem;
     * they are null until the pager has created the matching page.
     */
    private DocumentListV2Fragment fragmentList;
    private DocumentApebV2Fragment fragmentApeb;

    /**
     * Customer being edited: taken from the arguments, replaced by a customer picked in the
     * customer dialog, and patched with work company name and address by the destination dialog.
     */
    private MFContact                   mCurrentContact;
    /**
     * Estimate this proforma is built from, if any; its buyer, items, totals, accounting date and
     * seller bank seed the form, and its id is sent as ReferenceDocumentID.
     */
    private MFEstimate                  mReferencedEstimate;
    /**
     * Proforma being viewed or edited, or null for a new one; its id is required by the update and
     * delete requests.
     */
    private MFProforma                  mCurrentProforma;
    /**
     * Latest totals, either loaded with the proforma or estimate in onViewCreated or returned by
     * computeAmounts. They are set back to null when that call fails, and validateValues refuses
     * to save while they are null.
     */
    private MFTotals                    mCurrentTotals;

    /**
     * Payment data the instalments dialog works on: built in onCreateView, replaced by the
     * dialog's result in onActivityResult, and changed in place by the paid switch when there is
     * exactly one instalment.
     */
    private MFPaymentsData              mfPaymentsData;

    /**
     * Formats each date written into the header fields as day/month/four-digit year in the device
     * locale.
     */
    private SimpleDateFormat            dateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Factory for an existing proforma or a blank one. The proforma is wrapped with Parceler so it
     * can travel in the Bundle, and onCreate unwraps it.
     */
    public static ProformaV2Fragment newInstance(MFProforma proforma, MFOperationType operationType) {
        ProformaV2Fragment fragment = new ProformaV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFORMA, Parcels.wrap(proforma));
        args.putSerializable("operation", operationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant that also passes a contact to prefill the customer. onCreate lets a non-null
     * proforma's buyer replace this contact.
     */
    public static ProformaV2Fragment newInstance(MFProforma proforma, MFOperationType operationType, MFContact contact) {
        ProformaV2Fragment fragment = new ProformaV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFORMA, Parcels.wrap(proforma));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_CONTACT, Parcels.wrap(contact));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant that passes an estimate to convert. Its buyer replaces any contact, its items and
     * totals seed the pages, and buildParameters links the new proforma to it.
     */
    public static ProformaV2Fragment newInstance(MFProforma proforma, MFOperationType operationType, MFEstimate estimate) {
        ProformaV2Fragment fragment = new ProformaV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFORMA, Parcels.wrap(proforma));
        args.putSerializable("operation", operationType);
        args.putParcelable(ARG_ESTIMATE, Parcels.wrap(estimate));
        fragment.setArguments(args);
        return fragment;
    }

    public ProformaV2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created before the view exists so onViewCreated can attach it. It uses
        // the child fragment manager so the pages belong to this fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        if (getArguments() != null) {
            // Contact precedence: the contact argument is read first, then overwritten by the
            // proforma's buyer, then by the estimate's buyer. So when both a proforma and an
            // estimate are passed, the estimate's buyer wins.
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            mCurrentProforma = Parcels.unwrap(getArguments().getParcelable(ARG_PROFORMA));
            if (mCurrentProforma != null)
                mCurrentContact = mCurrentProforma.getBuyer();

            mReferencedEstimate = Parcels.unwrap(getArguments().getParcelable(ARG_ESTIMATE));
            if (mReferencedEstimate != null)
                mCurrentContact = mReferencedEstimate.getBuyer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_proforma_v2, container, false);

        mMainContainer = (RelativeLayout) rootView.findViewById(R.id.mainContainer);

        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // 2 − 1 = 1 page kept on each side of the current one, so with two pages both the list and
        // the APE-B page stay created while the other one is shown.
        mPager.setOffscreenPageLimit(NUM_PAGES - NUM_PAGES_OFFSET);

        mPagerContainer = (ViewGroup) rootView.findViewById(R.id.pagerContainer);

        mTextViewCliente = (TextView) rootView.findViewById(R.id.textViewCliente);
        mTextViewDestinatario = (TextView) rootView.findViewById(R.id.textViewDestination);

        mTextViewCode = (TextView) rootView.findViewById(R.id.textViewCode);
        mTextViewAccountingDate = (DateEditText) rootView.findViewById(R.id.editTextAccountingDate);
        mTextViewExpirationDate = (DateEditText) rootView.findViewById(R.id.editTextExpirationDate);
        mSwitchPaid = (Switch) rootView.findViewById(R.id.switchPaid);
        mSwitchPaid.setTextOn(getString(R.string.lbl_yes));
        mSwitchPaid.setTextOff(getString(R.string.lbl_no));

        mtextViewDelete = (TextView) rootView.findViewById(R.id.textViewDelete);
        mtextViewSave = (TextView) rootView.findViewById(R.id.textViewSave);
        mtextViewCancel = (TextView) rootView.findViewById(R.id.textViewCancel);

        mtextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnActionDelete();
            }
        });
        mtextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One save action serves both modes: a new document is created, and any other mode
                // sends an update for mCurrentProforma's id.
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
        // The customer dialog is built with the contact known when the view is created, and
        // setContact hands it the same contact again.
        mDocumentCustomerFragment = DocumentCustomerFragment.newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);
        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch fragment
                mDocumentCustomerFragment.setTargetFragment(ProformaV2Fragment.this, CLIENT_CODE);
                // Setting this fragment as target with CLIENT_CODE lets the dialog report back
                // through onActivityResult. show uses this fragment's own manager, not the child
                // manager used by the pager.
                mDocumentCustomerFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeDestination = (Button) rootView.findViewById(R.id.buttonChangeDestination);
        mDocumentDestinationFragment = DocumentDestinationFragment.newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);
        mButtonChangeDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch fragment
                mDocumentDestinationFragment.setTargetFragment(ProformaV2Fragment.this, DESTINATION_CODE);
                mDocumentDestinationFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeExpDate = (Button) rootView.findViewById(R.id.buttonChangeExpDate);
        mButtonChangeAccDate = (Button) rootView.findViewById(R.id.buttonChangeAccDate);

        // Bind paymentData structure to dueDate
        mfPaymentsData = new MFPaymentsData();
        mfPaymentsData.setDueDate(mTextViewExpirationDate.getDate());

        // An existing proforma's instalment list is reused. A new document starts with an empty
        // list, so until the dialog returns instalments the paid switch toggles freely without
        // editing any instalment.
        if (mCurrentProforma != null)
            mfPaymentsData.setInstalments(mCurrentProforma.getPaymentsData().getInstalments());
        else
            mfPaymentsData.setInstalments(new ArrayList<MFInstalment>());

        // The dialog starts from the proforma's own payment data when editing. mCurrentTotals is
        // only assigned later, in onViewCreated, so the dialog gets the totals again on each click
        // below.
        mDocumentInstalments = DocumentInstalmentsFragment.newInstance(mCurrentProforma != null ? mCurrentProforma.getPaymentsData() : mfPaymentsData, this.mCurrentTotals);
        mButtonChangeExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before each opening the dialog gets the current mfPaymentsData, the latest
                // totals and the switch state, so it reflects recomputed amounts and the result of
                // any previous opening.
                mDocumentInstalments.setPaymentsDataAndTotals(mfPaymentsData, ProformaV2Fragment.this.mCurrentTotals, mSwitchPaid.isChecked());
                mDocumentInstalments.setTargetFragment(ProformaV2Fragment.this, PAYMENTS_CODE);
                mDocumentInstalments.show(getFragmentManager(), null);
            }
        });
        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accounting date has no dialog of its own; the button hands the click to the
                // date editor, whose change comes back through onChangeDateEditText.
                mTextViewAccountingDate.performClick();
            }
        });

        mIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);

        // Bind actions
        mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mLlCustomer = (LinearLayout) rootView.findViewById(R.id.llCustomer);
        mLlDestination = (LinearLayout) rootView.findViewById(R.id.llDestination);
        mLlAccounting = (LinearLayout) rootView.findViewById(R.id.llAccounting);
        mLlExpiring = (LinearLayout) rootView.findViewById(R.id.llExpiring);

        // Each header row forwards its click to the matching button, so tapping anywhere on the
        // row opens the same dialog or picker.
        mLlCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonChangeCustomer.performClick();
            }
        });
        mLlDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonChangeDestination.performClick();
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

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MFContact newContact;

        // A customer picked from the list replaces mCurrentContact and the label. A name typed by
        // hand only changes the label and leaves mCurrentContact as it was.
        if (requestCode == CLIENT_CODE) {
            newContact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (newContact != null) {
                mCurrentContact = newContact;
                mTextViewCliente.setText(newContact.getCompanyName());
            } else {
                // Manually
                mTextViewCliente.setText(data.getStringExtra("contact_name"));
            }
        }

        // For a destination, only the work company name and work address are copied onto the
        // current customer, so the buyer stays the same while the destination changes. With no
        // current customer only the label changes.
        if (requestCode == DESTINATION_CODE) {
            newContact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (newContact != null) {
                mTextViewDestinatario.setText(newContact.getWorkCompanyName());
                // Update also current contact
                if (mCurrentContact != null) {
                    mCurrentContact.setWorkCompanyName(newContact.getWorkCompanyName());
                    mCurrentContact.setWorkAddress(newContact.getWorkAddress());
                }
            } else {
                mTextViewDestinatario.setText(data.getStringExtra("contact_work_name"));
            }
        }

        if (requestCode == PAYMENTS_CODE) {
            // The dialog's payment data replaces mfPaymentsData as a whole, so the switch listener
            // and the next opening of the dialog both work on this new object.
            mfPaymentsData = Parcels.unwrap(data.getParcelableExtra("instalmentdata"));
            if (mfPaymentsData != null &&
                    mfPaymentsData.getInstalments() != null &&
                    !mfPaymentsData.getInstalments().isEmpty()) {

                // One instalment shows its due date, and several show the multiple-payments label.
                // For example, two instalments give that label even when both have the same due
                // date.
                if (mfPaymentsData.getInstalments().size() == 1) {
                    MFInstalment instalment = mfPaymentsData.getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null)
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                }
                else
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));

                // Update paid status
                boolean paidStatus = true;
                // The switch is on only if every instalment was paid: [paid, paid] gives true and
                // [paid, unpaid] gives false. An empty list never reaches this loop, because it
                // takes the else branch.
                for (MFInstalment instalment : mfPaymentsData.getInstalments()) {
                    paidStatus &= instalment.getWasPaid();
                }
                // The listener is removed while the switch is set. With several instalments it
                // would flip the switch back and show a toast, and it would also push the value to
                // the dialog through setAllPaid.
                mSwitchPaid.setOnCheckedChangeListener(null);
                mSwitchPaid.setChecked(paidStatus);
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            } else {
                // Reset fields
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }
        }
    }

    /**
     * Handles user toggles of the paid switch. With exactly one instalment the switch edits that
     * instalment in place. With several, the switch is flipped back and a toast points the user to
     * the instalments dialog. With an empty list nothing is edited and the new state stands. In
     * every case the dialog is told the switch's final state.
     */
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // If we own a single instalment we can update it directly, otherwise no
            if (mfPaymentsData.getInstalments() != null) {
                if (mfPaymentsData.getInstalments().size() == 1)
                    mfPaymentsData.getInstalments().get(0).setWasPaid(isChecked);
                else if (mfPaymentsData.getInstalments().size() > 1) {
                    // Prevent check status along all rows, but if there is only one
                    // instalment is the only case to allow check
                    mSwitchPaid.setChecked(!isChecked);
                    // Alert the user of the limit of the status setting
                    Toast.makeText(EvvetroApplication.getInstance(), "Apri il pannello di gestione rate per selezionare lo stato di pagamento di ciascuna rata", Toast.LENGTH_LONG).show();
                }
            }
            // Pass the paymentsData object
            mDocumentInstalments.setAllPaid(mSwitchPaid.isChecked());
        }
    };

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each action icon is wrapped with DrawableCompat so tinting works across API levels, then
        // tinted blue with SRC_IN so only the icon's own shape takes the colour.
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

        // The adapter is attached only now that the view exists, and page 0, the product list, is
        // shown first.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the next/previous buttons in step with swipes as well as with button taps.
                updateButtonsForPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });

        // The page listener was added after setCurrentItem(0), so it has not run for page 0; the
        // buttons are set for it by hand here.
        updateButtonsForPage(0);

        // White fill and stroke for the page dots; setViewPager binds the dots to the pager's
        // position.
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
        mIndicator.setViewPager(mPager);

        // Populate data
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            // We need to set the default accounting date
            Date dt = new Date();
            // A new document defaults its accounting date to today, both as the editor's stored
            // date, which buildParameters sends, and as its visible text.
            mTextViewAccountingDate.setDate(dt);
            mTextViewAccountingDate.setText(dateformat.format(dt));
        }

        // The header is filled from one of three sources, in this order: an existing proforma,
        // otherwise an estimate being converted, otherwise just the contact for a blank document.
        if (mCurrentProforma != null) {
            // The loaded totals become mCurrentTotals, so an unchanged document can be saved
            // without computing amounts again.
            mCurrentTotals = mCurrentProforma.getTotals();
            String code = mCurrentProforma.getCode();

            mTextViewCode.setText(code);
            mTextViewCliente.setText(mCurrentProforma.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mCurrentProforma.getBuyer().getWorkCompanyName());

            // Check for accounting date
            if (mCurrentProforma.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentProforma.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentProforma.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            // Same display rule as for a dialog result: one instalment shows its due date, several
            // show the multiple-payments label, and none shows the not-available label.
            if (mCurrentProforma.getPaymentsData() != null &&
                    mCurrentProforma.getPaymentsData().getInstalments() != null &&
                    !mCurrentProforma.getPaymentsData().getInstalments().isEmpty()) {

                if (mCurrentProforma.getPaymentsData().getInstalments().size() == 1) {
                    MFInstalment instalment = mCurrentProforma.getPaymentsData().getInstalments().get(0);
                    if (instalment != null && instalment.getDueDate() != null)
                        mTextViewExpirationDate.setText(dateformat.format(instalment.getDueDate()));
                }
                else
                    mTextViewExpirationDate.setText(getString(R.string.lbl_multiple_payments));
            } else {
                mTextViewExpirationDate.setText(getString(R.string.lbl_nd));
            }

            if (mCurrentProforma.getPaymentsData() != null) {
                // Check for amount paid
                mSwitchPaid.setOnCheckedChangeListener(null);
                // The switch shows the stored paid flag. The listener is detached so that loading
                // does not rewrite instalments or the dialog's paid state.
                mSwitchPaid.setChecked(mCurrentProforma.getPaymentsData().getPaid());
                mSwitchPaid.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }

            if (mCurrentProforma.getTotals() != null) {
                // Amount to pay
                Currency currency = Currency.getInstance(mCurrentProforma.getCurrency().getCode());
                // NumberFormat takes symbol placement and separators from the device locale, and
                // setCurrency switches it to the document's currency code. For example, an amount
                // with code EUR is shown with the euro symbol.
                NumberFormat nf = NumberFormat.getCurrencyInstance();
                nf.setCurrency(currency);
                mTextViewTotals.setText(nf.format(mCurrentProforma.getTotals().getAmountToPay()));
            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        } else if (mReferencedEstimate != null) {
            // When converting an estimate, its totals, customer and accounting date are reused,
            // but no code is copied from it.
            mCurrentTotals = mReferencedEstimate.getTotals();

            mTextViewCliente.setText(mReferencedEstimate.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mReferencedEstimate.getBuyer().getWorkCompanyName());

            // Check for accounting date
            if (mReferencedEstimate.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mReferencedEstimate.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mReferencedEstimate.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            if (mReferencedEstimate.getTotals() != null) {
                // Amount to pay
                Currency currency = Currency.getInstance(mReferencedEstimate.getCurrency().getCode());
                NumberFormat nf = NumberFormat.getCurrencyInstance();
                nf.setCurrency(currency);
                mTextViewTotals.setText(nf.format(mReferencedEstimate.getTotals().getAmountToPay()));
            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        } else {
            // A blank document shows only the customer passed in, if there is one.
            if (mCurrentContact != null) {
                mTextViewCliente.setText(mCurrentContact.getCompanyName());
                mTextViewDestinatario.setText(mCurrentContact.getWorkCompanyName());
            }

            // This is a new proforma, let's try to get the default bank before
            ApiBanksServices.getInstance().getDefaultBank(new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Get Default bank
                    if (response != null) {
                        // The first entry of ResultData.ResultSet is taken as the default bank.
                        JSONObject resultData = response.optJSONObject("ResultData");
                        JSONArray resultSet = resultData.optJSONArray("ResultSet");
                        final MFBank bank = MFBank.createFromJsonObject(resultSet.optJSONObject(0));
                        if(bank != null && fragmentApeb != null) {
                            // fillBank is posted to the main looper so the page's views are
                            // touched on the UI thread. It only runs if the APE-B page already
                            // exists when the answer arrives.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    fragmentApeb.fillBank(bank);
                                }
                            });
                        }
                    }
                }

                // A failed lookup leaves the bank fields as they are.
                @Override
                public void onError(VolleyError error) {

                }
            });
        }

        if (mButtonNext != null) {
            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bounds check keeps the index between 0 and NUM_PAGES − 1; the page
                    // listener then adjusts both buttons for the new page.
                    if (mPager.getCurrentItem() < NUM_PAGES - 1) {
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
                    // Mirrors the next button and never moves below page 0.
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });
        }

        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            // A new document has nothing to delete yet, and clickOnConfirmActionDelete needs
            // mCurrentProforma's id.
            mtextViewDelete.setVisibility(View.GONE);

            /*
            * Need to get the next proforma code number
            * In the order to perform this operation the manual numbering must be disabled
            * and so we need to check for it
             */
            if (UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().compareToIgnoreCase("Manual") != 0) {

                // Asks the server for the next code in the current fiscal year; only the code
                // label is updated, and a failure leaves the label unchanged.
                ApiProformaServices.getInstance().nextProformaCode(UserHelper.getInstance().currentFiscalYear(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject resultData = response.optJSONObject("ResultData");
                            String nextCode = resultData.optString("Code");
                            if (nextCode != null)
                                mTextViewCode.setText(nextCode);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });

            }

        }

        // Runs the base class's enableDisable once all fields have been filled.
        enableDisable();
    }

    /**
     * Hard-wired for two pages: page 0 hides "previous" and labels "next", and page 1 hides "next"
     * and labels "previous". Any other index would show both buttons with their old labels.
     */
    private void updateButtonsForPage(int pageIndex) {
        if (pageIndex == 0) {
            mButtonPrev.setVisibility(View.GONE);
        } else {
            mButtonPrev.setVisibility(View.VISIBLE);
        }

        if (pageIndex == 1) {
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }

        if (pageIndex == 0) {
            mButtonNext.setText(getString(R.string.page_0_next));
            mButtonPrev.setText("");
        } else if (pageIndex == 1) {
            mButtonNext.setText("");
            mButtonPrev.setText(getString(R.string.page_1_prev));
        }
    }

    @Override
    protected void clickOnActionCancel() {
        super.clickOnActionCancel();
    }

    /**
     * Update flow: base class hook, then validation, then the request body. Nothing is sent if
     * validation fails or buildParameters returns null.
     */
    @Override
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();

        if (validateValues()) {
            JSONObject params = buildParameters();
            if (params != null) {
                Log.e(TAG, params.toString());
                // The progress indicator opened here is closed by hideProgress in both callbacks,
                // each with its own message.
                showProgress();
                ApiProformaServices.getInstance().updateProforma(mCurrentProforma.getId(), params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The response can arrive after the fragment is detached; this guard
                        // returns before getResources and getFragmentManager are called without an
                        // activity.
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_success));
                        // After a successful update the screen goes back to view mode, and the
                        // options menu is rebuilt to match.
                        setOperationType(MFOperationType.MFOperationTypeView);
                        getActivity().invalidateOptionsMenu();
                        // The list fragment is looked up by its class name used as tag; if it is
                        // still in the manager it reloads so the change shows there.
                        ProformasFragment proformasFragment = (ProformasFragment) getFragmentManager().findFragmentByTag(ProformasFragment.class.getName());
                        if (proformasFragment != null)
                            proformasFragment.reloadData();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        String errorMessage = getResources().getString(R.string.update_error);
                        try {
                            if (error != null && error.networkResponse != null) {
                                // The error body is decoded as ASCII and searched for
                                // GreaterVersionRequired, which switches the message to the one
                                // asking for a newer API; any other error keeps the generic update
                                // message.
                                String errorString = new String(error.networkResponse.data, "ASCII");
                                Log.println(Log.DEBUG, TAG, errorString);
                                if (errorString.contains("GreaterVersionRequired")) {
                                    errorMessage = getResources().getString(R.string.greater_api_required_active);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            // finally closes the progress even when decoding throws.
                            hideProgress(errorMessage);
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
        // Same validation and request body as update, but the request carries no id, and success
        // closes the screen.
        super.clickOnActionCreate();
        if (validateValues()) {
            JSONObject params = buildParameters();
            if (params != null) {
                Log.e(TAG, params.toString());
                showProgress();

                ApiProformaServices.getInstance().create(params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) return;
                        if (response != null) {
                            hideProgress(getResources().getString(R.string.create_success));
                            ProformasFragment proformasFragment = (ProformasFragment) getFragmentManager().findFragmentByTag(ProformasFragment.class.getName());
                            if (proformasFragment != null) {
                                Log.d(TAG, "Fragment found for reload");
                                proformasFragment.reloadData();
                            }
                            // popBackStack(null, 0) pops only the top back-stack entry, closing
                            // this screen after the list has been asked to reload.
                            getFragmentManager().popBackStack(null, 0);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        // The error body is logged only when there is one; after the detach guard,
                        // the user always sees the generic create error.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                            String responseString = new String(error.networkResponse.data);
                            Log.e(TAG, responseString);
                        }
                        hideProgress(getResources().getString(R.string.create_error));
                    }
                });

            }
        }
    }

    @Override
    protected void clickOnConfirmActionDelete() {
        // Runs after the base class's delete confirmation. It needs mCurrentProforma, which exists
        // only for saved documents; the delete action is hidden for new ones.
        showProgress();
        ApiProformaServices.getInstance().deleteProforma(mCurrentProforma.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_success));
                ProformasFragment proformasFragment = (ProformasFragment) getFragmentManager().findFragmentByTag(ProformasFragment.class.getName());
                // On success the list reloads, and this screen is popped off the back stack.
                if (proformasFragment != null) proformasFragment.reloadData();
                // Remove fragment from back-stack
                getFragmentManager().popBackStack(null, 0);
            }

            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_error));
            }
        });
    }

    @Override
    protected boolean validateValues() {
        // Checks run in order and stop at the first failure: totals must be present, either loaded
        // or computed by computeAmounts, and then the customer dialog, the product list and the
        // APE-B page each check their own data.
        if (mCurrentTotals == null) {
            Toast.makeText(getActivity(), "Non sono disponibili totali per il documento, riprovare più tardi", Toast.LENGTH_LONG).show();
            return false;
        }
        // The customer dialog is checked even if the user never opened it, since it was created in
        // onCreateView with the initial contact.
        if (!mDocumentCustomerFragment.isValid())
            return false;
        if (!fragmentList.validateValues())
            return false;
        if (!fragmentApeb.validateValues())
            return false;

        return true;
    }

    @Override
    protected JSONObject buildParameters() {
        // Builds the request body for both create and update, so order matters. The customer part
        // must put "Seller" and "Buyer" into ret before the bank is added under Seller and the
        // destination is merged into Buyer, because getJSONObject throws when the key is missing.
        // Any JSONException stops the filling, and null is returned, so the callers' null check
        // keeps a partly filled object from being sent.
        JSONObject ret = new JSONObject();
        try {
            // A proforma converted from an estimate names that estimate under ReferenceDocumentID.
            if (mReferencedEstimate != null)
                ret.put("ReferenceDocumentID", mReferencedEstimate.getId());

            // A proforma built here is never marked as recurring.
            ret.put("IsRecurringDocument", false);
            ret.put("ExportTemplateID", null);

            // The code is taken from the label, which holds either the loaded code, the code
            // fetched from the server, or whatever the label was left with.
            ret.put("Code", mTextViewCode.getText());

            // The APE-B page contributes its payment fields only once the pager has created it.
            if (fragmentApeb != null) {
                JSONObject paramsPayments = fragmentApeb.buildParameters();
                if (paramsPayments != null) {
                    mergeJSON(paramsPayments, ret);
                }
            }
            if (mDocumentCustomerFragment != null) {
                JSONObject paramsCustomer = mDocumentCustomerFragment.buildParameters();
                if (paramsCustomer != null) {
                    mergeJSON(paramsCustomer, ret);
                }

                // Merge also bank information from document ape
                if (fragmentApeb != null) {
                    // Bank details from the APE-B page go under Seller.Bank only when the built
                    // object has at least one key.
                    JSONObject bankParams = fragmentApeb.buildBankParameters();
                    if (bankParams != null && bankParams.length() > 0) {
                        ret.getJSONObject("Seller").put("Bank", bankParams);
                    }
                }
            }
            if (mDocumentDestinationFragment != null) {
                JSONObject paramsDestination = mDocumentDestinationFragment.buildParameters();
                if (paramsDestination != null) {
                    mergeJSON(paramsDestination.getJSONObject("Buyer"), ret.getJSONObject("Buyer"));
                }
            }

            // Payment data
            if (mDocumentInstalments != null) {
                // Instalments are built against the current totals. mDocumentInstalments is
                // assigned in onCreateView, so the fallback to the stored proforma payment data
                // applies only while it is still null.
                JSONObject paramsInstalments = mDocumentInstalments.buildParameters(mCurrentTotals);
                if (paramsInstalments != null)
                    mergeJSON(paramsInstalments, ret);
            } else {
                if (mCurrentProforma != null) {
                    ret.put("PaymentsData", mCurrentProforma.getPaymentsData().toJsonObject());
                }
            }

            if (fragmentList != null) {
                // Items come from the list page as a JSON array; without the page, no Items key is
                // sent.
                JSONArray itemsArray = fragmentList.buildParameters();
                if (itemsArray != null)
                    ret.put("Items", itemsArray);
            }

            if (mCurrentTotals != null)
                ret.put("Totals", mCurrentTotals.toJsonObject());

            // AccountingDate is sent in ISO 8601 form only when the editor holds a date; a
            // not-available label alone sends nothing.
            if (mTextViewAccountingDate.getDate() != null)
                ret.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextViewAccountingDate.getDate()));

            // Currency is always the user's home currency, and IssueDate is the moment of saving,
            // for updates as well as creates.
            ret.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
            ret.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));

        } catch (JSONException e) {
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    protected void operationTypeIsChanged(MFOperationType mOperationType) {
        // Mode changes reach the two pager pages only if they exist; pages created later get the
        // mode in getItem.
        if (fragmentApeb != null) {
            fragmentApeb.setOperationType(mOperationType);
        }
        if (fragmentList != null) {
            fragmentList.setOperationType(mOperationType);
        }
    }

    @Override
    public void onChangeDateEditText(DateEditText editText, Date date) {
        // Only the accounting editor is routed; changes from other date editors are ignored here.
        if (editText == mTextViewAccountingDate)
            onChangeDateAccount(date);
    }

    /**
     * Builds "LABEL value": the label is upper-cased in the default locale and followed by a
     * space, both gray and bold, and the value is blue and bold. For label "total" and value "10"
     * the text is "TOTAL 10", with label spans over 0–6 and value spans over 6–8.
     */
    public SpannableStringBuilder getColoredString(String label, String value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(label.toUpperCase() + " ");
        // When setting the Span, we pass as start index the end of the current span
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // len marks where the value starts, so the value's spans do not cover the label.
        int len = ssb.length();
        ssb.append(value);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), len, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), len, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    @Override
    public void onChangeDateAccount(Date newDate) {
        // Update text field from accounting
        if (mTextViewAccountingDate != null) {
            // Both the stored date and the visible text are updated, because buildParameters reads
            // the stored date, not the text.
            mTextViewAccountingDate.setDate(newDate);
            mTextViewAccountingDate.setText(dateformat.format(newDate));
        }
    }

    @Override
    public void onChangeCurrencyCode(String newCurrencyCode) {
        // A currency change on the APE-B page is passed on to the product list.
        if (fragmentList != null)
            fragmentList.setCurrencyCode(newCurrencyCode);
    }

    @Override
    public void onProductsChanged(List<MFProduct> products) {
        // A null or empty product list sends no request, so the previous totals stay in place.
        if (products != null && !products.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (MFProduct product : products)
                jsonArray.put(product.toJsonObject());

            // -1 means no fiscal regime is set; the request needs one, so nothing is sent and the
            // totals are left as they were.
            if (fragmentApeb == null || fragmentApeb.getFiscalRegime() == -1) // Nothing we can do
                return;

            // Totals are computed on the server from the products, the user's home currency and
            // the APE-B page's regime. Success replaces mCurrentTotals and refreshes both the
            // summary box and the header total.
            ApiProformaServices.getInstance().computeAmounts(jsonArray, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), fragmentApeb.getFiscalRegime(), new VolleyJSONObjectResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        JSONObject obj = response.optJSONObject("ResultData");
                        MFTotals totals = MFTotals.createFromJsonObject(obj);
                        if (totals != null) {
                            mCurrentTotals = totals;
                            // Calculate fields from summary
                            if (mCurrentTotals != null && fragmentApeb != null)
                                fragmentApeb.buildTotalBox(mCurrentTotals);


                            // The header total is formatted in the home currency, the same one the
                            // request used.
                            Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                            NumberFormat nf = NumberFormat.getCurrencyInstance();
                            nf.setCurrency(currency);
                            mTextViewTotals.setText(nf.format(mCurrentTotals.getAmountToPay()));
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (getActivity() == null) return;
                    // On failure the totals are cleared so validateValues blocks saving, and the
                    // header shows the not-available label.
                    mCurrentTotals = null;
                    mTextViewTotals.setText(getString(R.string.lbl_nd));
                    Toast.makeText(EvvetroApplication.getInstance(), "Non sono disponibili totali per il documento, riprovare più tardi", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onChangeDateExpire(Date newDate) {
         // Only the label changes here; mfPaymentsData keeps its own dates.
         mTextViewExpirationDate.setText(dateformat.format(newDate));
    }

    // APE-B fragment notify to update the pricings details
    @Override
    public void onChangeFiscalRegime(MFFiscalRegime fiscalRegime) {
        // Same computation as onProductsChanged, but the products come from the list page's
        // adapter and the regime from the newly chosen one.
        if (fragmentList != null && fragmentList.getAdapter() != null) {
            List<MFProduct> products = fragmentList.getAdapter().getAll();
            if (products != null && !products.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (MFProduct product : products)
                    jsonArray.put(product.toJsonObject());

                ApiProformaServices.getInstance().computeAmounts(jsonArray, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), fiscalRegime.getCode(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject obj = response.optJSONObject("ResultData");
                            MFTotals totals = MFTotals.createFromJsonObject(obj);
                            if (totals != null) {
                                mCurrentTotals = totals;
                                // Calculate fields from summary
                                if (mCurrentTotals != null)
                                    fragmentApeb.buildTotalBox(mCurrentTotals);

                                Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat nf = NumberFormat.getCurrencyInstance();
                                nf.setCurrency(currency);
                                mTextViewTotals.setText(nf.format(mCurrentTotals.getAmountToPay()));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        mCurrentTotals = null;
                        mTextViewTotals.setText(getString(R.string.lbl_nd));
                        Toast.makeText(EvvetroApplication.getInstance(), "Non sono disponibili totali per il documento, riprovare più tardi", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Issue date changes are not kept; buildParameters sends the moment of saving as IssueDate.
     */
    @Override
    public void onChangeDateIssue(Date newDate) {

    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.proforma);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the two pages: index 0 is the product list, and every other index is the APE-B page.
     * getItem stores each new page in fragmentList or fragmentApeb so the outer fragment can reach
     * it.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        HashMap<Integer,Fragment> hashMap=null;
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            hashMap = new HashMap<Integer, Fragment>();
        }

        @Override
        public Fragment getItem(int position) {
            // -1 means no regime; only a proforma or an estimate can supply one.
            int fiscalRegimeID = -1;
            if (position == 0) {
                // Items come from the proforma, otherwise from the estimate, otherwise none for a
                // blank list.
                if (mCurrentProforma != null)
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mCurrentProforma.getItems());
                else if (mReferencedEstimate != null)
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mReferencedEstimate.getItems());
                else
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, null);

                fragmentList.setListener(ProformaV2Fragment.this);
                // Interested in edit event for deleting or modifying product

                fragmentList.setOperationType(mOperationType);
                hashMap.put(position, fragmentList);
                return fragmentList;
            } else {
                if (mCurrentProforma != null) {
                    // The APE-B page is seeded with the totals, payment data, exchange currency,
                    // exchange rate and seller bank of the proforma or estimate; a blank document
                    // passes nulls and a rate of 0.
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType,
                            mCurrentProforma.getTotals(),
                            mCurrentProforma.getPaymentsData(),
                            mCurrentProforma.getExchangeCurrency(),
                            mCurrentProforma.getExchangeRate(),
                            mCurrentProforma.getSeller().getBank());
                    fiscalRegimeID = mCurrentProforma.getFiscalAccountRegimeID();
                } else if (mReferencedEstimate != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType,
                            mReferencedEstimate.getTotals(),
                            mReferencedEstimate.getPaymentsData(),
                            mReferencedEstimate.getExchangeCurrency(),
                            mReferencedEstimate.getExchangeRate(),
                            mReferencedEstimate.getSeller().getBank());
                    fiscalRegimeID = mReferencedEstimate.getFiscalAccountRegimeID();
                } else {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, null, null, null, 0, null);
                }
                fragmentApeb.setListener(ProformaV2Fragment.this);
                fragmentApeb.setOperationType(mOperationType);
                // The stored regime is applied only when known, so a blank document starts with
                // none set.
                if (fiscalRegimeID != -1)
                    fragmentApeb.setCurrentFiscalRegime(fiscalRegimeID);

                // If totals already exist when the page is created, for example after
                // computeAmounts has answered, the summary box is filled at once.
                if (mCurrentTotals != null)
                    fragmentApeb.buildTotalBox(mCurrentTotals);

                return fragmentApeb;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can hand back restored pages without calling getItem, so
            // the references and listeners are taken again here from whichever instance the pager
            // returns.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DocumentListV2Fragment) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(ProformaV2Fragment.this);
            } else if (item instanceof DocumentApebV2Fragment) {
                fragmentApeb = (DocumentApebV2Fragment) item;
                fragmentApeb.setListener(ProformaV2Fragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            // Must match the indices getItem builds and updateButtonsForPage expects.
            return NUM_PAGES;
        }
    }

    @Override
    public void enableDisable() {
        super.enableDisable();
    }
}
