/*
 * Shows and edits a received credit note on a tablet: a header with the seller name, code,
 * protocol code, accounting date and total, above a two-page ViewPager that holds an item list
 * page and a totals and fiscal page. The factory arguments carry the credit note and an optional
 * contact. onCreate unwraps them and onViewCreated copies them into the views. The pager adapter
 * stores the live page fragments in fragmentList and fragmentApeb, which the listener callbacks,
 * validateValues and buildParameters all read. Changes to items or fiscal parameters send a remote
 * computeAmounts request, and its result replaces mCurrentTotals and refreshes the totals box and
 * header. Save validates the form, builds a JSON body from this fragment and its children, then
 * creates or updates depending on mOperationType.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseDetailV2Fragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.list.ReceivedCreditnotesFragment;
import com.evvetro.fragments.pages.DocumentApebIncomingV2Fragment;
import com.evvetro.fragments.pages.DocumentDeliveryNoteDetailsFragment;
import com.evvetro.fragments.pages.DocumentHeadingFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFContact;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFReceivedCreditnote;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiReceivedCreditnotesServices;
import com.evvetro.widgets.DateEditText;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Detail screen for one received credit note. It also listens to its two pager pages (items, and
 * totals with fiscal data) and to the accounting date field, so changes made on those pages flow
 * back into the shared totals and into the JSON body that is saved.
 */
@SuppressWarnings("SpellCheckingInspection")
public class ReceivedCreditNoteV2Fragment extends MFBaseDetailV2Fragment
        implements DocumentHeadingFragment.DocumentHeadingListener,
        DocumentListV2Fragment.DocumentListListener,
        DocumentApebIncomingV2Fragment.DocumentApebListener,
        DocumentDeliveryNoteDetailsFragment.DocumentDetailsListener,
        DateEditText.DateEditTextListener {

    private final static String TAG = ReceivedCreditNoteV2Fragment.class.getName();

    private static final String ARG_INVOICE = "proforma";
    private static final String ARG_CONTACT = "contact";
    private static final String ARG_CREDITNOTE = "creditnote";
    /**
     * Request code passed to setTargetFragment for the customer dialog; onActivityResult compares
     * against it to tell which dialog answered.
     */
    private static final int CLIENT_CODE = 1;
    /**
     * Request code that onActivityResult handles by copying only the work company name and work
     * address onto the current contact.
     */
    private static final int DESTINATION_CODE = 2;

    /**
     * NUM_PAGES - NUM_PAGES_OFFSET is 1, which is both the index of the last page and the
     * offscreen page limit, so several checks below equal "is on the last page".
     */
    private static final int NUM_PAGES = 2;
    private static final int NUM_PAGES_OFFSET = 1;

    private ViewGroup mMainContainer;
    private Button mButtonPrev;
    private Button mButtonNext;
    private CirclePageIndicator mIndicator;
    private Button mButtonChangeCustomer;
    private Button mButtonChangeAccDate;
    private LinearLayout mLlCustomer;
    private LinearLayout mLlAccounting;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ViewGroup mPagerContainer;
    private TextView mTextViewCliente;
    private EditText mTextViewCode;
    private TextView mTextViewProtocolCode;
    private DateEditText mTextViewAccountingDate;
    private TextView mTextViewTotals;
    private DocumentListV2Fragment fragmentList;
    private DocumentApebIncomingV2Fragment fragmentApeb;

    private DocumentCustomerFragment mDocumentCustomerFragment;
    private DocumentDestinationFragment mDocumentDestinationFragment;

    private TextView mtextViewCancel;
    private TextView mtextViewSave;
    private TextView mtextViewDelete;

    /**
     * Latest totals, either from the loaded note or from the most recent successful computeAmounts
     * call. It is null after a failed computation, and validateValues then refuses to save.
     */
    private MFTotals mCurrentTotals;
    private MFReceivedCreditnote mCurrentCreditNote;
    /**
     * Contact shown in and edited through the customer dialog. For an existing note it is the
     * note's seller.
     */
    private MFContact mCurrentContact;

    /**
     * Formats dates as day/month/four-digit year for display only. The value actually sent is
     * taken from the DateEditText's own date.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Static method of initialization.
     */
    public static ReceivedCreditNoteV2Fragment newInstance(MFReceivedCreditnote value, MFOperationType operation) {
        // Wraps the note with Parceler so it can travel in the argument Bundle. The operation type
        // is stored under "operation", and the base class is expected to read it into
        // mOperationType.
        ReceivedCreditNoteV2Fragment fragment = new ReceivedCreditNoteV2Fragment();
        Bundle params = new Bundle();
        params.putParcelable(ARG_CREDITNOTE, Parcels.wrap(value));
        params.putSerializable("operation", operation);
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Method with new contact values
     */
    public static ReceivedCreditNoteV2Fragment newInstance(MFReceivedCreditnote value, MFOperationType operation, MFContact contact) {
        ReceivedCreditNoteV2Fragment fragment = new ReceivedCreditNoteV2Fragment();
        Bundle params = new Bundle();
        params.putParcelable(ARG_CREDITNOTE, Parcels.wrap(value));
        params.putSerializable("operation", operation);
        // Adds a preselected contact. onCreate replaces it with the note's seller when a note is
        // given, and onViewCreated applies it again only for new documents.
        params.putParcelable(ARG_CONTACT, Parcels.wrap(contact));
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter uses the child fragment manager, so the page fragments belong to this
        // fragment and are saved and restored with it rather than with the activity.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        if (getArguments() != null) {
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            // A credit note always overrides the contact argument here: its seller replaces any
            // contact that was passed in. The contact argument is applied again in onViewCreated
            // for new documents.
            mCurrentCreditNote = Parcels.unwrap(getArguments().getParcelable(ARG_CREDITNOTE));
            if (mCurrentCreditNote != null) {
                mCurrentContact = mCurrentCreditNote.getSeller();
            }
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.received_creditnote);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout; attachToRoot is false because the fragment framework adds the view
        // to the container itself.
        View v = inflater.inflate(R.layout.fragment_received_creditnote_v2, container, false);
        mMainContainer = (RelativeLayout) v.findViewById(R.id.mainContainer);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        // With NUM_PAGES at 2, a limit of 1 keeps both pages alive. Both pages are therefore
        // instantiated, and fragmentList and fragmentApeb get assigned before validateValues and
        // buildParameters read them.
        mPager.setOffscreenPageLimit(NUM_PAGES - NUM_PAGES_OFFSET);

        mPagerContainer = (ViewGroup) v.findViewById(R.id.pagerContainer);
        mTextViewCliente = (TextView) v.findViewById(R.id.textViewCliente);
        mTextViewCode = (EditText) v.findViewById(R.id.textViewCode);
        mTextViewProtocolCode = (TextView) v.findViewById(R.id.editTextCodeProtocol);
        mTextViewAccountingDate = (DateEditText) v.findViewById(R.id.editTextAccountingDate);
        mtextViewDelete = (TextView) v.findViewById(R.id.textViewDelete);
        mtextViewSave = (TextView) v.findViewById(R.id.textViewSave);
        mtextViewCancel = (TextView) v.findViewById(R.id.textViewCancel);
        mtextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnActionDelete();
            }
        });
        mtextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save branches on the current mode: a new document is created, any other mode
                // sends an update for the existing note's id.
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

        mTextViewTotals = (TextView) v.findViewById(R.id.textViewTotals);
        mButtonNext = (Button) v.findViewById(R.id.nextButton);
        mButtonPrev = (Button) v.findViewById(R.id.prevButton);
        mButtonChangeCustomer = (Button) v.findViewById(R.id.buttonChangeClient);

        // The customer dialog is built now, even if it is never shown, because validateValues
        // calls its isValid and buildParameters calls buildParametersReceivedDocuments.
        mDocumentCustomerFragment = DocumentCustomerFragment.newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);
        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Targeting this fragment with CLIENT_CODE makes the dialog's result arrive in
                // onActivityResult below.
                mDocumentCustomerFragment.setTargetFragment(ReceivedCreditNoteV2Fragment.this, CLIENT_CODE);
                mDocumentCustomerFragment.show(getFragmentManager(), null);

            }
        });

        // The destination dialog is never shown from this screen, but its buildParameters output
        // is still merged into the Buyer object when saving.
        mDocumentDestinationFragment = DocumentDestinationFragment.newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);

        mButtonChangeAccDate = (Button) v.findViewById(R.id.buttonChangeAccDate);
        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the tap to the date field's own click handling, so the button and the
                // field behave the same.
                mTextViewAccountingDate.performClick();
            }
        });

        mIndicator = (CirclePageIndicator) v.findViewById(R.id.indicator);

        mLlCustomer = (LinearLayout) v.findViewById(R.id.llCustomer);
        mLlAccounting = (LinearLayout) v.findViewById(R.id.llAccounting);

        mLlCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole customer row acts as a larger tap target for the change-customer
                // button.
                mButtonChangeCustomer.performClick();
            }
        });

        mLlAccounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonChangeAccDate.performClick();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A customer result that carries a contact object replaces mCurrentContact. Without one,
        // only the displayed name changes, taken from the "contact_name" extra, and the previous
        // contact object stays in place.
        if (requestCode == CLIENT_CODE) {
            MFContact contact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (contact != null) {
                mCurrentContact = contact;
                mTextViewCliente.setText(contact.getCompanyName());
            } else {
                mTextViewCliente.setText(data.getStringExtra("contact_name"));
            }

        }
        if (requestCode == DESTINATION_CODE) {
            MFContact contact = Parcels.unwrap(data.getParcelableExtra("contact"));
            // Destination results only patch the existing contact; if either contact is null
            // nothing changes.
            if (contact != null && mCurrentContact != null) {
                mCurrentContact.setWorkCompanyName(contact.getWorkCompanyName());
                mCurrentContact.setWorkAddress(contact.getWorkAddress());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Drawable icon = getResources().getDrawable(R.drawable.icon_delete_small);
        // Wrapping lets DrawableCompat apply the tint on older platform versions. SRC_IN repaints
        // the icon's visible pixels blue and keeps its transparency.
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
        mtextViewDelete.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        icon = getResources().getDrawable(R.drawable.icon_confirm_small);
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
        mtextViewSave.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        icon = getResources().getDrawable(R.drawable.icon_reload_small);
        icon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(icon, PorterDuff.Mode.SRC_IN);
        mtextViewCancel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        /* setup paging */
        mPager.setAdapter(mPagerAdapter);
        // Always opens on the item list page.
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

        // Called once by hand because onPageSelected fires only on later page changes, not for the
        // initial page.
        updateButtonsForPage(0);

        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
        // The indicator must be bound after setAdapter so it can read the page count.
        mIndicator.setViewPager(mPager);

        // New documents default the accounting date to now. setDate stores the value that
        // buildParameters reads, and setText updates what the user sees; both are needed.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            Date date = new Date();
            mTextViewAccountingDate.setDate(date);
            mTextViewAccountingDate.setText(dateformat.format(date));
        }

        if (mCurrentCreditNote != null) {
            // Seeding totals from the loaded note lets an existing note pass validateValues
            // without a new computation.
            mCurrentTotals = mCurrentCreditNote.getTotals();
            String exportedId = mCurrentCreditNote.getCode();
            mTextViewCode.setText(exportedId);

            String doc_fullNumber = mCurrentCreditNote.getCodeDocument();
            mTextViewProtocolCode.setText(doc_fullNumber);

            // For existing notes the header name is the seller's company name.
            mTextViewCliente.setText(mCurrentCreditNote.getSeller().getCompanyName());

            // The note's issue date is shown in the accounting date field. If it is missing, the
            // label shows the placeholder and no date is set on the field.
            if (mCurrentCreditNote.getIssueDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentCreditNote.getIssueDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentCreditNote.getIssueDate()));

            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            if (mCurrentCreditNote.getTotals() != null) {
                // The amount uses the default locale's currency layout but the note's own
                // currency. For example, 1234.5 in EUR under a US locale shows as €1,234.50.
                Currency currency = Currency.getInstance(mCurrentCreditNote.getCurrency().getCode());
                NumberFormat usCurrencyFormat = NumberFormat.getCurrencyInstance();
                usCurrencyFormat.setCurrency(currency);
                mTextViewTotals.setText(usCurrencyFormat.format(mCurrentCreditNote.getTotals().getAmountToPay()));

            } else {
                mTextViewTotals.setText(getString(R.string.lbl_nd));
            }
        }

        if (mButtonNext != null)
            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Next only moves forward from page 0 to page 1. setCurrentItem fires
                    // onPageSelected, which hides Next on the last page, and Prev is then forced
                    // visible.
                    if (mPager.getCurrentItem() < (NUM_PAGES - NUM_PAGES_OFFSET)) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                    mButtonPrev.setVisibility(View.VISIBLE);
                }
            });

        if (mButtonPrev != null)
            mButtonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of Next: it only moves back from page 1 to page 0 and forces Next
                    // visible afterwards.
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });

        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            mtextViewDelete.setVisibility(View.GONE);
            // Unless the user's numbering mode equals "Manual" (ignoring case), the next code for
            // the current fiscal year is fetched and written into the code field from
            // ResultData.Code. Errors are ignored and leave the field unchanged.
            if (UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().compareToIgnoreCase("Manual") != 0) {
                ApiReceivedCreditnotesServices.getInstance().nextReceivedCreditnoteCode(UserHelper.getInstance().currentFiscalYear(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        if (value != null) {
                            String code = value.optJSONObject("ResultData").optString("Code");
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

            // This runs after onCreateView, so the customer and destination dialogs keep the
            // contact they were built with, and only mCurrentContact is replaced.
            if (getArguments().getParcelable(ARG_CONTACT) != null) {
                mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            }
        }

        // Runs last so that every view is already filled before the base class applies the enabled
        // or disabled state for the current mode.
        enableDisable();

    }

    /**
     * With two pages, position 0 hides Prev and position 1 hides Next. Labels are set only for
     * positions 0 and 1, so any other position keeps the previous text.
     */
    private void updateButtonsForPage(int position) {
        /* Pager Button Hiding */
        if (position == 0) {
            mButtonPrev.setVisibility(View.GONE);
        } else {
            mButtonPrev.setVisibility(View.VISIBLE);
        }

        if (position == (NUM_PAGES - NUM_PAGES_OFFSET)) {
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            mButtonNext.setText(getString(R.string.page_0_next));
            mButtonPrev.setText("");
        } else if (position == 1) {
            mButtonNext.setText(getString(R.string.page_1_next));
            mButtonPrev.setText(getString(R.string.page_1_prev));
        }
    }

    @Override
    protected void clickOnActionCancel() {
        super.clickOnActionCancel();
    }

    @Override
    protected void clickOnActionUpdate() {
        // The base class runs first. The request is sent only when validation passes and the
        // parameters were built; a null result from a JSON error stops silently.
        super.clickOnActionUpdate();
        if (validateValues()) {
            JSONObject parameters = this.buildParameters();
            if (parameters != null) {
                Log.e(TAG, parameters.toString());
                showProgress();
                // Uses the loaded note's id; this path is reached only when the mode is not new,
                // so a note was supplied.
                ApiReceivedCreditnotesServices.getInstance().updateReceivedCreditnote(mCurrentCreditNote.getId(), parameters, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        // The response can arrive after the fragment is detached, and getResources
                        // or getActivity would then fail, so the callback exits early.
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_success));
                        // After a successful update the screen returns to view mode, and the
                        // options menu is rebuilt to match.
                        setOperationType(MFOperationType.MFOperationTypeView);
                        getActivity().invalidateOptionsMenu();
                        // The list screen is looked up by its class name tag; if it is on the back
                        // stack it reloads, otherwise nothing else happens.
                        ReceivedCreditnotesFragment fragment = (ReceivedCreditnotesFragment) getFragmentManager().findFragmentByTag(ReceivedCreditnotesFragment.class.getName());
                        if (fragment != null) {
                            fragment.reloadData();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        String message = getResources().getString(R.string.update_error);
                        try {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                // The error body is decoded as ASCII and searched for the
                                // "GreaterVersionRequired" marker to choose a more specific
                                // message. The finally block hides the progress on every path,
                                // including a decoding failure.
                                String body = new String(error.networkResponse.data, "ASCII");
                                Log.println(Log.DEBUG, TAG, body);
                                if (body.contains("GreaterVersionRequired")) {
                                    message = getResources().getString(R.string.greater_api_required_passive);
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
        super.clickOnActionCreate();

        if (validateValues()) {
            JSONObject parameters = this.buildParameters();
            if (parameters != null) {
                Log.e(TAG, parameters.toString());
                showProgress();
                ApiReceivedCreditnotesServices.getInstance().create(parameters, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        // Same detach guard as in update. On success the list reloads and the top
                        // back-stack entry is popped, which closes this screen.
                        if (getActivity() == null) return;
                        if (value != null) {
                            hideProgress(getResources().getString(R.string.create_success));
                            ReceivedCreditnotesFragment fragment = (ReceivedCreditnotesFragment) getFragmentManager().findFragmentByTag(ReceivedCreditnotesFragment.class.getName());
                            if (fragment != null) {
                                Log.d(TAG, "Fragment found for reload");
                                fragment.reloadData();
                            }

                            getFragmentManager().popBackStack(null, 0);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        if (error != null && error.networkResponse != null) {
                            if (error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                                // The body is only logged; the user always sees the generic create
                                // error message.
                                String body = new String(error.networkResponse.data);
                                Log.e(TAG, body);
                            }
                        }
                        hideProgress(getResources().getString(R.string.create_error));
                    }
                });
            }
        }
    }

    @Override
    protected void clickOnConfirmActionDelete() {
        showProgress();
        // Called by the base class after the user confirms deletion. It deletes by the loaded
        // note's id and, on success, reloads the list and closes this screen like create does.
        ApiReceivedCreditnotesServices.getInstance().deleteReceivedCreditnote(mCurrentCreditNote.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject value) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_success));
                Fragment list = getFragmentManager().findFragmentByTag(ReceivedCreditnotesFragment.class.getName());
                if (list != null) ((ReceivedCreditnotesFragment) list).reloadData();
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
        // Checks run in order and stop at the first failure: protocol code is not blank, totals
        // exist, customer data is valid, then the item page and the fiscal page validate
        // themselves.
        if (TextUtils.isEmpty(mTextViewProtocolCode.getText().toString().trim())) {
            Toast.makeText(getActivity(), "E' necessario impostare il codice protocollo", Toast.LENGTH_LONG).show();
            return false;
        }
        // Totals are null when no computation has succeeded yet or the last one failed, so saving
        // waits until amounts are available.
        if (mCurrentTotals == null) {
            Toast.makeText(getActivity(), "Non sono disponibili totali per il documento, riprovare pi\u00f9 tardi", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!mDocumentCustomerFragment.isValid()) {
            return false;
        }
        // Both page fragments are read without null checks; the offscreen limit on the pager is
        // what makes them exist by now.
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
        // Builds one flat request object. The fiscal page fields, customer data, destination data,
        // items, totals and dates are added in that order, and every step is skipped when its
        // source is absent.
        JSONObject result = new JSONObject();
        try {
            result.put("IsRecurringDocument", false);
            result.put("ExportTemplateID", null);
            result.put("Code", mTextViewCode.getText());
            result.put("DocumentCode", mTextViewProtocolCode.getText());

            if (fragmentApeb != null) {
                JSONObject fragmentApebParameters = fragmentApeb.buildParameters();
                if (fragmentApebParameters != null) {
                    // The fiscal and totals page contributes its own top-level keys into result
                    // through the base class's mergeJSON.
                    mergeJSON(fragmentApebParameters, result);
                }
            }

            /* Buyer & Delivery */
            if (mDocumentCustomerFragment != null) {
                JSONObject customerParameters = mDocumentCustomerFragment.buildParametersReceivedDocuments();
                if (customerParameters != null) {
                    mergeJSON(customerParameters, result);
                }
            }
            if (mDocumentDestinationFragment != null) {
                /* Merge into the existing Buyer object */
                JSONObject destinationParameters = mDocumentDestinationFragment.buildParameters();
                if (destinationParameters != null) {
                    // Customer parameters must be merged before this step because the destination
                    // data is merged into the "Buyer" object that the customer merge puts in
                    // result. If "Buyer" is missing, getJSONObject throws, the catch below logs
                    // it, and null is returned.
                    mergeJSON(destinationParameters.getJSONObject("Buyer"), result.getJSONObject("Buyer"));
                }
            }

            if (fragmentList != null) {
                JSONArray items = fragmentList.buildParameters();
                if (items != null) {
                    // Items are added only when the list page returns an array; otherwise the key
                    // is omitted.
                    result.put("Items", items);
                }
            }

            if (mCurrentTotals != null) {
                // Totals come from the last computation or the loaded note, not from the child
                // page.
                result.put("Totals", mCurrentTotals.toJsonObject());
            }

            if (mTextViewAccountingDate.getDate() != null) {
                // AccountingDate is sent only when the field holds a date, for example not when an
                // existing note had no issue date.
                result.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextViewAccountingDate.getDate()));
            }

            // Currency is always the user's home currency, and IssueDate is always the current
            // moment, whatever date is displayed.
            result.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
            result.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));
        } catch (JSONException e) {
            // Any JSONException, including a missing Buyer object, makes the method return null,
            // and the callers then skip the request.
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return result;

    }

    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    protected void operationTypeIsChanged(MFOperationType operationType) {
        // Pushes the new mode to both pages when they exist. Pages created later receive it from
        // getItem instead.
        if (fragmentApeb != null) {
            fragmentApeb.setOperationType(operationType);
        }
        if (fragmentList != null) {
            fragmentList.setOperationType(operationType);
        }
    }

    @Override
    public void enableDisable() {
        super.enableDisable();
    }

    @Override
    public void onChangeDateEditText(DateEditText dateEditText, Date date) {
        // Only the accounting date field is routed; other DateEditText instances are ignored.
        if (dateEditText == mTextViewAccountingDate) {
            onChangeDateAccount(date);
        }
    }

    /**
     * Supplies the two pages and keeps the fragmentList and fragmentApeb fields pointing at the
     * instances actually in the pager.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Records the list page under its position when getItem creates it.
         */
        HashMap<Integer, Fragment> hashMap = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            hashMap = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the item list, seeded with the note's items or with null for a new
            // document. Any other position is the totals and fiscal page.
            if (position == 0) {
                if (mCurrentCreditNote != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mCurrentCreditNote.getItems());
                } else {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, null);
                }
                fragmentList.setListener(ReceivedCreditNoteV2Fragment.this);
                fragmentList.setOperationType(mOperationType);
                hashMap.put(position, fragmentList);
                return fragmentList;
            } else {
                if (mCurrentCreditNote != null) {
                    // The fiscal page is seeded with the note's totals, exchange currency,
                    // exchange rate and fiscal parameters.
                    fragmentApeb = DocumentApebIncomingV2Fragment.newInstance(mOperationType, mCurrentCreditNote.getTotals(), mCurrentCreditNote.getExchangeCurrency(), mCurrentCreditNote.getExchangeRate(), mCurrentCreditNote.getFiscalParameters());
                } else {
                    fragmentApeb = DocumentApebIncomingV2Fragment.newInstance(mOperationType, null, null, null, 0.0, null);
                }
                fragmentApeb.setListener(ReceivedCreditNoteV2Fragment.this);
                fragmentApeb.setOperationType(mOperationType);
                // When totals are already known, the totals box is drawn right away instead of
                // waiting for a computation.
                if (mCurrentTotals != null) {
                    fragmentApeb.buildTotalBox(mCurrentTotals);
                }
                return fragmentApeb;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, the FragmentStatePagerAdapter can return a saved fragment without
            // calling getItem. Rebinding here keeps the fields and listeners on the live instances
            // instead of stale ones.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DocumentListV2Fragment) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(ReceivedCreditNoteV2Fragment.this);
            } else if (item instanceof DocumentApebIncomingV2Fragment) {
                fragmentApeb = (DocumentApebIncomingV2Fragment) item;
                fragmentApeb.setListener(ReceivedCreditNoteV2Fragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Returns the upper-cased prefix plus a space in bold gray, followed by the suffix in bold
     * blue. For ("total", "10") the text is "TOTAL 10", with gray on characters 0–6 and blue on
     * 6–8. Exclusive spans do not stretch over text appended later.
     */
    public SpannableStringBuilder getColoredString(String prefix, String suffix) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(prefix.toUpperCase() + " ");
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = ssb.length();
        ssb.append(suffix);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public void onChangeDateIssue(Date date) {

    }

    @Override
    public void onChangeDateAccount(Date date) {
        // The callback can arrive before the view exists; the field is updated only when it has
        // been created.
        if (mTextViewAccountingDate != null) {
            mTextViewAccountingDate.setDate(date);
            mTextViewAccountingDate.setText(dateformat.format(date));
        }
    }

    @Override
    public void onChangeDateExpire(Date date) {

    }

    @Override
    public void onChangeCurrencyCode(String code) {
        // A currency change on the fiscal page is forwarded to the item list so it can display
        // prices with the new code.
        if (fragmentList != null) {
            fragmentList.setCurrencyCode(code);
        }
    }

    @Override
    public void onProductsChanged(List<MFProduct> products) {
        // An empty or null product list changes nothing, and the old totals stay. Otherwise the
        // products are serialized and sent with the home currency and the fiscal page's current
        // parameters, and the request is skipped when that page is absent.
        if (products != null && !products.isEmpty()) {
            JSONArray array = new JSONArray();
            for (MFProduct product : products) {
                array.put(product.toJsonObject());
            }
            if (fragmentApeb != null) {
                ApiReceivedCreditnotesServices.getInstance().computeAmounts(array, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), fragmentApeb.buildFiscalParameters(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        if (value != null) {
                            JSONObject resultData = value.optJSONObject("ResultData");
                            // ResultData from the response is parsed into totals. If parsing
                            // yields null, the previous totals and header text are kept.
                            MFTotals totals = MFTotals.createFromJsonObject(resultData);
                            if (totals != null) {
                                mCurrentTotals = totals;
                                if (mCurrentTotals != null && fragmentApeb != null) {
                                    fragmentApeb.buildTotalBox(mCurrentTotals);
                                }
                                // The header total is always formatted in the user's home
                                // currency, unlike onViewCreated, which uses the note's currency.
                                Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat usCurrencyFormat = NumberFormat.getCurrencyInstance();
                                usCurrencyFormat.setCurrency(currency);
                                mTextViewTotals.setText(usCurrencyFormat.format(mCurrentTotals.getAmountToPay()));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A failed computation clears totals and shows the placeholder, so
                        // validateValues blocks saving until a later computation succeeds.
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    @Override
    public void onChangeFiscalParam(JSONObject fiscalParam) {
        // Same computation as onProductsChanged, but it takes the products currently held by the
        // list page's adapter and the fiscal parameters passed in by the fiscal page.
        if (fragmentList != null && fragmentList.getAdapter() != null) {
            List<MFProduct> products = fragmentList.getAdapter().getAll();
            if (products != null && !products.isEmpty()) {
                JSONArray array = new JSONArray();
                for (MFProduct product : products) {
                    array.put(product.toJsonObject());
                }
                // The success and error handling below matches onProductsChanged: totals are
                // replaced and shown in the home currency, or cleared to block saving.
                ApiReceivedCreditnotesServices.getInstance().computeAmounts(array, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), fiscalParam, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        if (value != null) {
                            JSONObject resultData = value.optJSONObject("ResultData");
                            MFTotals totals = MFTotals.createFromJsonObject(resultData);
                            if (totals != null) {
                                mCurrentTotals = totals;
                                if (mCurrentTotals != null && fragmentApeb != null) {
                                    fragmentApeb.buildTotalBox(mCurrentTotals);
                                }
                                Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat usCurrencyFormat = NumberFormat.getCurrencyInstance();
                                usCurrencyFormat.setCurrency(currency);
                                mTextViewTotals.setText(usCurrencyFormat.format(mCurrentTotals.getAmountToPay()));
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
