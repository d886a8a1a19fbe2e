/*
 * Drives a tablet screen for viewing, creating, editing and deleting a credit note: a header with
 * customer, destination, code, accounting date and total, above a two-page ViewPager that holds an
 * item list page and a totals page. Arguments may carry a credit note, a referenced invoice or a
 * bare contact, and the header is filled from the first of these that is present. The page
 * fragments report item, currency and fiscal regime changes back through listener callbacks; item
 * and regime changes trigger a server amount computation whose result replaces mCurrentTotals and
 * refreshes both the header total and the totals page. Saving runs validateValues, then
 * buildParameters, which gathers JSON from the customer and destination dialogs and both pages,
 * then calls create or update depending on the operation type. Every server callback checks
 * getActivity() first, so a reply that arrives after the fragment has left its activity does
 * nothing.
 */
package com.evvetro.fragments.tablet;

import android.content.Intent;
import android.graphics.PorterDuff;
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
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseDetailV2Fragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.list.CreditnotesFragment;
import com.evvetro.fragments.pages.DocumentApebV2Fragment;
import com.evvetro.fragments.pages.DocumentDeliveryNoteDetailsFragment;
import com.evvetro.fragments.pages.DocumentHeadingFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFContact;
import com.evvetro.models.platform.MFCreditnote;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFInvoice;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiCreditnotesServices;
import com.evvetro.widgets.DateEditText;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class CreditNoteV2Fragment extends MFBaseDetailV2Fragment implements
        DocumentHeadingFragment.DocumentHeadingListener, DocumentListV2Fragment.DocumentListListener,
        DocumentApebV2Fragment.DocumentApebListener,
        DocumentDeliveryNoteDetailsFragment.DocumentDetailsListener,
        DateEditText.DateEditTextListener {
    /**
     * Tag used for every Log call in this class, including the request payload dumps before create
     * and update.
     */
    private static final String TAG = CreditNoteV2Fragment.class.getName();


    /**
     * Argument key for the credit note; it is written by all three newInstance overloads and read
     * in onCreate.
     */
    private final static String ARG_CREDITNOTE = "creditnote";
    /**
     * Argument key for the referenced invoice; only the third newInstance overload writes it, and
     * when it is present its id is sent as ReferenceDocumentID.
     */
    private final static String ARG_INVOICE = "proforma";
    /**
     * Argument key for an optional contact; only the second newInstance overload writes it.
     */
    private static final String ARG_CONTACT = "contact";

   /**
    * Request code set as the target request code of the customer dialog; onActivityResult uses it
    * to tell the two dialog results apart, so it must differ from DESTINATION_CODE.
    */
   private static final int CLIENT_CODE = 1;
    /**
     * Request code for the destination dialog, matched in onActivityResult.
     */
    private static final int DESTINATION_CODE = 2;

    /**
     * Day/month/year format applied to every date written into mTextViewAccountingDate; the Date
     * itself is kept separately in the widget and is what gets sent.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Totals sent with a save. They are seeded from the loaded credit note or referenced invoice
     * in onViewCreated, replaced after each successful computeAmounts call and cleared to null on
     * a failed one; validateValues refuses to save while this is null.
     */
    private MFTotals mCurrentTotals;
    /**
     * Credit note being shown or edited; null when a new note is created without a source
     * document.
     */
    private MFCreditnote mCurrentCreditNote;
    /**
     * Invoice the credit note refers to; it supplies buyer, items, totals and fiscal regime when
     * no credit note was passed.
     */
    private MFInvoice mReferencedDocument;
    /**
     * Buyer used to seed the customer and destination dialogs; see onCreate for which source wins.
     */
    private MFContact mCurrentContact;

    private PagerAdapter mPagerAdapter;
    private ViewGroup mPagerContainer;
    private ViewGroup mMainContainer;
    private ViewPager mPager;

    private TextView mTextViewCliente;
    private TextView mTextViewDestinatario;
    private TextView mTextViewCode;
    private DateEditText mTextViewAccountingDate;
    private TextView mTextViewTotals;
    private TextView mtextViewDelete;
    private TextView mtextViewSave;
    private TextView mtextViewCancel;

    private DocumentCustomerFragment mDocumentCustomerFragment;
    private Button mButtonChangeCustomer;

    private DocumentDestinationFragment mDocumentDestinationFragment;
    private Button mButtonChangeDestination;

    private Button mButtonNext;
    private Button mButtonPrev;

    private Button mButtonChangeAccDate;

    private CirclePageIndicator mIndicator;

    /**
     * Item list page; assigned by the pager adapter and null until the pager has created or
     * restored page 0.
     */
    private DocumentListV2Fragment fragmentList;
    /**
     * Totals page; assigned by the pager adapter and null until page 1 exists, so every use is
     * guarded.
     */
    private DocumentApebV2Fragment fragmentApeb;

    private MFPaymentsData mfPaymentsData;

    private LinearLayout mLlCustomer;
    private LinearLayout mLlDestination;
    private LinearLayout mLlAccounting;

    /**
     * Offscreen limit of one. With only two pages, both pages stay alive once the pager lays out,
     * so fragmentList and fragmentApeb are normally both set before a save.
     */
    private static final int NUM_PAGES_OFFSET = 1;
    /**
     * Page count used by the adapter, the next/prev buttons and updateButtonsForPage; the button
     * labels only cover positions 0 and 1.
     */
    private static final int NUM_PAGES = 2;


    /**
     * Plain factory: wraps the credit note with Parceler and stores the operation type under the
     * "operation" key.
     */
    public static CreditNoteV2Fragment newInstance(MFCreditnote mfCreditnote, MFOperationType mfOperation) {
        CreditNoteV2Fragment fragment = new CreditNoteV2Fragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_CREDITNOTE, Parcels.wrap(mfCreditnote));
        args.putSerializable("operation", mfOperation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores a contact. onCreate replaces that contact with the credit note's buyer whenever
     * the credit note is non-null, so the contact only takes effect when mfCreditnote is null.
     */
    public static CreditNoteV2Fragment newInstance(MFCreditnote mfCreditnote, MFOperationType mfOperation, MFContact mfContact) {
        CreditNoteV2Fragment fragment = new CreditNoteV2Fragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_CREDITNOTE, Parcels.wrap(mfCreditnote));
        args.putSerializable("operation", mfOperation);
        args.putParcelable(ARG_CONTACT, Parcels.wrap(mfContact));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Also stores the referenced invoice; its buyer takes priority over every other contact source
     * in onCreate.
     */
    public static CreditNoteV2Fragment newInstance(MFCreditnote mfCreditnote, MFOperationType mfOperation, MFInvoice mfProforma) {
        CreditNoteV2Fragment fragment = new CreditNoteV2Fragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_CREDITNOTE, Parcels.wrap(mfCreditnote));
        args.putSerializable("operation", mfOperation);
        args.putParcelable(ARG_INVOICE, Parcels.wrap(mfProforma));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        if (getArguments() != null) {
            // Each argument is optional; a missing key leaves the matching field null.
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            mCurrentCreditNote = Parcels.unwrap(getArguments().getParcelable(ARG_CREDITNOTE));

            if (mCurrentCreditNote != null) {
                mCurrentContact = mCurrentCreditNote.getBuyer();
            }

            mReferencedDocument = Parcels.unwrap(getArguments().getParcelable(ARG_INVOICE));
            if (mReferencedDocument != null) {
                mCurrentContact = mReferencedDocument.getBuyer();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //  Inflate the layout.
        View rootView = inflater.inflate(R.layout.fragment_creditnote_v2, container, false);
        mMainContainer = (RelativeLayout) rootView.findViewById(R.id.mainContainer);

        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Keeps the neighbouring page alive; see NUM_PAGES_OFFSET.
        mPager.setOffscreenPageLimit(NUM_PAGES_OFFSET);

        mPagerContainer = (ViewGroup) rootView.findViewById(R.id.pagerContainer);

        mTextViewCliente = (TextView) rootView.findViewById(R.id.textViewCliente);
        mTextViewDestinatario = (TextView) rootView.findViewById(R.id.textViewDestination);

        mTextViewCode = (TextView) rootView.findViewById(R.id.textViewCode);
        mTextViewAccountingDate = (DateEditText) rootView.findViewById(R.id.editTextAccountingDate);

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
                // One save button serves both flows: new documents go to create, every other
                // operation type goes to update.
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
        // A single dialog instance is created per view and reused on every click. Its
        // buildParameters later supplies the Buyer block of the request, and validateValues asks
        // it whether its data is valid.
        mDocumentCustomerFragment = DocumentCustomerFragment.newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);

        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the target fragment with CLIENT_CODE is how the dialog's result comes
                // back to onActivityResult.
                mDocumentCustomerFragment.setTargetFragment(CreditNoteV2Fragment.this, CLIENT_CODE);
                mDocumentCustomerFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeDestination = (Button) rootView.findViewById(R.id.buttonChangeDestination);
        // Seeded with the same contact as the customer dialog. In buildParameters only its Buyer
        // sub-object is used, merged into the customer's Buyer.
        mDocumentDestinationFragment = DocumentDestinationFragment.newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);

        mButtonChangeDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDocumentDestinationFragment.setTargetFragment(CreditNoteV2Fragment.this, DESTINATION_CODE);
                mDocumentDestinationFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeAccDate = (Button) rootView.findViewById(R.id.buttonChangeAccDate);
        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the date field's own click handling, so the button and the field
                // behave identically.
                mTextViewAccountingDate.performClick();
            }
        });


        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);

        mLlCustomer = (LinearLayout) rootView.findViewById(R.id.llCustomer);
        mLlDestination = (LinearLayout) rootView.findViewById(R.id.llDestination);
        mLlAccounting = (LinearLayout) rootView.findViewById(R.id.llAccounting);

        /**
         * Set clicklistener foreach containers
         */
        mLlCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row forwards to its button with performClick, so the behaviour for a row
                // lives in a single listener.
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


        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CLIENT_CODE) {
            // Result from DocumentCustomerFragment
            MFContact newContact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (newContact != null) {
                mCurrentContact = newContact;
                mTextViewCliente.setText(newContact.getCompanyName());
            } else {
                mTextViewCliente.setText(data.getStringExtra("contact_name"));
            }
        }

        if (requestCode == DESTINATION_CODE) {
            // Result from DocumentDestinationFragment
            MFContact newContact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (newContact != null) {
                // The destination label shows the work company name, in contrast to the customer
                // label, which shows the company name.
                mTextViewDestinatario.setText(newContact.getWorkCompanyName());
            } else {
                mTextViewDestinatario.setText(data.getStringExtra("contact_work_name"));
            }
        }

    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.creditnote);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wrapping lets the tint apply on older platforms as well; SRC_IN keeps the icon's shape
        // and paints it entirely blue.
        Drawable dwDelete = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_delete_small));
        DrawableCompat.setTint(dwDelete, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(dwDelete, PorterDuff.Mode.SRC_IN);
        mtextViewDelete.setCompoundDrawablesWithIntrinsicBounds(dwDelete, null, null, null);

        Drawable dwSave = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_confirm_small));
        DrawableCompat.setTint(dwSave, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(dwSave, PorterDuff.Mode.SRC_IN);
        mtextViewSave.setCompoundDrawablesWithIntrinsicBounds(dwSave, null, null, null);

        Drawable dwReload = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_reload_small));
        DrawableCompat.setTint(dwReload, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(dwReload, PorterDuff.Mode.SRC_IN);
        mtextViewCancel.setCompoundDrawablesWithIntrinsicBounds(dwReload, null, null, null);

        // The adapter has to be set before mIndicator.setViewPager, because the indicator requires
        // a pager that already has an adapter.
        mPager.setAdapter(mPagerAdapter);

        mPager.setCurrentItem(0);

        // Keeps the next/prev buttons in step with swipes as well as button taps.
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

        // The listener is added after setCurrentItem(0), so it never sees the initial page; this
        // call sets the buttons for page 0 directly.
        updateButtonsForPage(0);

        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));

        mIndicator.setViewPager(mPager);

        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            // New documents default to today's accounting date; the branches below overwrite it
            // when the source document has its own date.
            Date accDate = new Date();
            mTextViewAccountingDate.setDate(accDate);
            mTextViewAccountingDate.setText(dateformat.format(accDate));
        }

        // Header priority is credit note, then referenced invoice, then bare contact. Only the
        // first two supply totals, so in the contact-only case mCurrentTotals stays null until a
        // computation succeeds.
        if (mCurrentCreditNote != null) {
            mCurrentTotals = mCurrentCreditNote.getTotals();

            String code = mCurrentCreditNote.getCode();
            mTextViewCode.setText(code);
            mTextViewCliente.setText(mCurrentCreditNote.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mCurrentCreditNote.getBuyer().getWorkCompanyName());

            if (mCurrentCreditNote.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentCreditNote.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentCreditNote.getAccountingDate()));
            } else {
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));
            }

            if (mCurrentCreditNote.getTotals() != null) {
                // The amount is formatted with the document's currency: the currency's symbol and
                // fraction digits combined with the default locale's number layout.
                Currency currency = Currency.getInstance(mCurrentCreditNote.getCurrency().getCode());
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setCurrency(currency);
                mTextViewTotals.setText(formatter.format(mCurrentCreditNote.getTotals().getAmountToPay()));
            } else
                mTextViewTotals.setText(getString(R.string.lbl_nd));

        } else if (mReferencedDocument != null) {
            // Taking the invoice's totals lets a credit note built from an invoice be saved
            // without a recomputation.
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
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setCurrency(currency);
                mTextViewTotals.setText(formatter.format(mReferencedDocument.getTotals().getAmountToPay()));
            } else
                mTextViewTotals.setText(getString(R.string.lbl_nd));

        } else if (mCurrentContact != null)
        {
            mTextViewCliente.setText(mCurrentContact.getCompanyName());
            mTextViewDestinatario.setText(mCurrentContact.getWorkCompanyName());
        }

        if (mButtonNext != null)
            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moves forward only while a later page exists; onPageSelected then recomputes
                    // both buttons, so setting prev to visible here is only immediate feedback.
                    if (mPager.getCurrentItem() < NUM_PAGES - 1) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }

                    mButtonPrev.setVisibility(View.VISIBLE);

                }
            });

        if (mButtonPrev != null)
            mButtonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Mirror of the next button: it steps back only above page 0, and
                    // onPageSelected then settles the visibility.
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    }

                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });


        // In creation mode no delete button is enabled
        if (mOperationType == MFOperationType.MFOperationTypeNew) {

            mtextViewDelete.setVisibility(View.GONE);

            // Unless the user's numbering mode is "Manual" (compared ignoring case), the next code
            // for the current fiscal year is fetched and shown. The label's text is later sent as
            // "Code", so in manual mode the code stays whatever the label already holds. A failed
            // request leaves the label unchanged.
            if (UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().compareToIgnoreCase("Manual") != 0) {
                ApiCreditnotesServices.getInstance().nextCreditnoteCode(UserHelper.getInstance().currentFiscalYear(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject jsonObjectResultData = response.optJSONObject("ResultData");

                            String jsonStringCode = jsonObjectResultData.optString("Code");
                            if (jsonStringCode != null) {
                                mTextViewCode.setText(jsonStringCode);
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }

            // In new mode the contact argument is applied again, overriding a buyer chosen in
            // onCreate. This happens after the header labels and dialogs have already been filled.
            if (getArguments().getParcelable(ARG_CONTACT) != null) {
                mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            }
        }

        // Applies the enabled or disabled state for the current operation type; the behaviour
        // comes from the base class.
        enableDisable();
    }


    /**
     * Sets button visibility and labels for a page. Position 0 hides prev and shows next labelled
     * page_0_next; position 1 (NUM_PAGES - 1) hides next and shows prev labelled page_1_prev. Text
     * is set only for 0 and 1.
     */
    private void updateButtonsForPage(int position) {
        if (position == 0) {
            mButtonPrev.setVisibility(View.GONE);
        } else {
            mButtonPrev.setVisibility(View.VISIBLE);
        }

        if (position == NUM_PAGES - 1) {
            mButtonNext.setVisibility(View.GONE);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
        }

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
        super.clickOnActionCancel();
    }

    @Override
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();

        if (validateValues()) {
            JSONObject paramsJSONObject = buildParameters();
            if (paramsJSONObject != null) {
                Log.e(TAG, paramsJSONObject.toString());
                showProgress();
                ApiCreditnotesServices.getInstance().updateCreditnote(mCurrentCreditNote.getId(), paramsJSONObject, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity; resources
                        // and the fragment manager are only used while it is still attached.
                        if (getActivity() == null) return;
                        hideProgress(CreditNoteV2Fragment.this.getResources().getString(R.string.update_success));
                        setOperationType(MFOperationType.MFOperationTypeView);
                        getActivity().invalidateOptionsMenu();

                        CreditnotesFragment creditnotesFragment = (CreditnotesFragment) getFragmentManager().findFragmentByTag(CreditnotesFragment.class.getName());
                        if (creditnotesFragment != null) {
                            creditnotesFragment.reloadData();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        String message = CreditNoteV2Fragment.this.getResources().getString(R.string.update_error);
                        try {
                            // The error body is read as ASCII and checked for the
                            // "GreaterVersionRequired" marker, which selects a more specific
                            // message. The finally block hides the progress even if decoding
                            // throws.
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                String overrideMessage = null;
                                String responseBody = new String(error.networkResponse.data, "ASCII");
                                Log.println(Log.DEBUG, TAG, responseBody);
                                if (responseBody.contains("GreaterVersionRequired"))
                                    overrideMessage = CreditNoteV2Fragment.this.getResources().getString(R.string.greater_api_required_active);
                                if (overrideMessage != null)
                                    message = overrideMessage;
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
            JSONObject paramsJSONObject = buildParameters();
            if (paramsJSONObject != null) {
                Log.e(TAG, paramsJSONObject.toString());
                showProgress();
                ApiCreditnotesServices.getInstance().create(paramsJSONObject, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (getActivity() == null) return;
                        if (response != null) {
                            CreditNoteV2Fragment.this.hideProgress(CreditNoteV2Fragment.this.getResources().getString(R.string.create_success));
                            CreditnotesFragment creditnotesFragment = (CreditnotesFragment) getFragmentManager().findFragmentByTag(CreditnotesFragment.class.getName());
                            if (creditnotesFragment != null) {
                                Log.d(TAG, "Fragment found for reload");
                                creditnotesFragment.reloadData();
                            }
                            getFragmentManager().popBackStack(null, 0);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) return;
                        String message = CreditNoteV2Fragment.this.getResources().getString(R.string.create_error);

                        // A non-empty error body is only logged; the user always sees the generic
                        // create_error message.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                            byte[] errorData = error.networkResponse.data;

                            String errorMessage = new String(errorData);
                            Log.e(TAG, errorMessage);
                        }

                        CreditNoteV2Fragment.this.hideProgress(message);
                    }
                });
            }
        }
    }

    @Override
    protected void clickOnConfirmActionDelete() {
        showProgress();
        ApiCreditnotesServices.getInstance().deleteCreditnote(mCurrentCreditNote.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null) return;
                CreditNoteV2Fragment.this.hideProgress(CreditNoteV2Fragment.this.getResources().getString(R.string.delete_success));
                CreditnotesFragment creditnotesFragment = (CreditnotesFragment) getFragmentManager().findFragmentByTag(CreditnotesFragment.class.getName());
                if (creditnotesFragment != null) creditnotesFragment.reloadData();
                getFragmentManager().popBackStack(null, 0);

            }

            @Override
            public void onError(VolleyError error) {
                if (getActivity() == null) return;
                CreditNoteV2Fragment.this.hideProgress(CreditNoteV2Fragment.this.getResources().getString(R.string.delete_error));
            }
        });
    }

    @Override
    protected boolean validateValues() {
        if (mCurrentTotals == null) {
            Toast.makeText(getActivity(), "Non sono disponibili totali per il documento, riprovare pi\u00f9 tardi", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!mDocumentCustomerFragment.isValid()) return false;
        if (!fragmentList.validateValues()) return false;
        return true;
    }

    @Override
    protected JSONObject buildParameters() {

        JSONObject paramsJSONObject = new JSONObject();

        try {

            if (mReferencedDocument != null) {
                // Sent only when the note was started from an invoice.
                paramsJSONObject.put("ReferenceDocumentID", mReferencedDocument.getId());
            }

            paramsJSONObject.put("IsRecurringDocument", false);
            paramsJSONObject.put("ExportTemplateID", null);
            // Sends whatever the code label shows, whether it was fetched automatically or loaded
            // from the credit note.
            paramsJSONObject.put("Code", mTextViewCode.getText());

            if (fragmentApeb != null) {
                JSONObject jsonFragmentAPEBParameters = fragmentApeb.buildParameters();

                if (jsonFragmentAPEBParameters != null) {
                    mergeJSON(jsonFragmentAPEBParameters, paramsJSONObject);
                }
            }

            if (mDocumentCustomerFragment != null) {
                JSONObject jsonFragmentCustomerParameters = mDocumentCustomerFragment.buildParameters();

                if (jsonFragmentCustomerParameters != null) {
                    mergeJSON(jsonFragmentCustomerParameters, paramsJSONObject);
                }
            }

            if (mDocumentDestinationFragment != null) {
                JSONObject jsonFragmentDestinationParameters = mDocumentDestinationFragment.buildParameters();

                if (jsonFragmentDestinationParameters != null) {
                    // Both objects must already hold a "Buyer" object, because getJSONObject
                    // throws otherwise. The customer merge above has to run first and supply it.
                    // Any JSONException skips every later key (Items, Totals, AccountingDate,
                    // Currency, IssueDate), and null is returned.
                    mergeJSON(jsonFragmentDestinationParameters.getJSONObject("Buyer"), paramsJSONObject.getJSONObject("Buyer"));
                }
            }


            if (fragmentList != null) {
                JSONArray itemsArray = fragmentList.buildParameters();
                if (itemsArray != null)
                    paramsJSONObject.put("Items", itemsArray);
            }

            // Sends the most recent totals; validateValues has already made sure they exist on
            // both save paths.
            if (mCurrentTotals != null)
                paramsJSONObject.put("Totals", mCurrentTotals.toJsonObject());

            // Taken from the widget's stored Date rather than its text, so a label showing lbl_nd
            // with no date set simply omits the key.
            if (mTextViewAccountingDate.getDate() != null) {
                paramsJSONObject.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextViewAccountingDate.getDate()));
            }

            // The payload currency is always the user's home currency, the same one used for
            // computeAmounts and for the header total after a recomputation.
            paramsJSONObject.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());

            // The issue date is stamped with the current time on every save, so an update also
            // sends today's date.
            paramsJSONObject.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));

        } catch (JSONException e) {
            // Callers treat the null return as "do not send".
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return paramsJSONObject;
    }

    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    protected void operationTypeIsChanged(MFOperationType operationType) {
        if (fragmentApeb != null)
            fragmentApeb.setOperationType(operationType);

        if (fragmentList != null)
            fragmentList.setOperationType(operationType);
    }

    @Override
    public void onChangeDateEditText(DateEditText dateEditText, Date date) {
        if (dateEditText == mTextViewAccountingDate) {
            onChangeDateAccount(date);
        }
    }

    /**
     * Builds "TITLE content" with the upper-cased title in bold gray and the content in bold blue.
     * For example ("total", "10"): "TOTAL " fills 0..6, so s is 6 and the blue span covers 6..8.
     * Upper-casing uses the default locale.
     */
    public SpannableStringBuilder getColoredString(String title, String content) {
        SpannableStringBuilder titleContent = new SpannableStringBuilder();
        titleContent.append(title.toUpperCase() + " ");
        titleContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0, titleContent.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleContent.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int s = titleContent.length();
        titleContent.append(content);
        titleContent.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), s, titleContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleContent.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s, titleContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleContent;
    }

    @Override
    public void onChangeDateIssue(Date date) {

    }

    @Override
    public void onChangeDateExpire(Date date) {

    }

    @Override
    public void onChangeDateAccount(Date date) {
        if (mTextViewAccountingDate != null) {
            mTextViewAccountingDate.setDate(date);
            mTextViewAccountingDate.setText(dateformat.format(date));
        }
    }
    @Override
    public void onChangeCurrencyCode(String currencyCode) {
        if (fragmentList != null) {
            fragmentList.setCurrencyCode(currencyCode);
        }
    }

    @Override
    public void onProductsChanged(List<MFProduct> products) {

        if (products != null && !products.isEmpty()) {
            JSONArray productsArray = new JSONArray();

            for (MFProduct mfProduct : products) {
                productsArray.put(mfProduct.toJsonObject());
            }

            if (fragmentApeb != null && fragmentApeb.getFiscalRegime() != -1) {
                ApiCreditnotesServices.getInstance().computeAmounts(productsArray, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), fragmentApeb.getFiscalRegime(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject jsonObjectResultData = response.optJSONObject("ResultData");
                            MFTotals mfTotalsComputed = MFTotals.createFromJsonObject(jsonObjectResultData);

                            if (mfTotalsComputed != null) {
                                mCurrentTotals = mfTotalsComputed;

                                if (mCurrentTotals != null && fragmentApeb != null)
                                    fragmentApeb.buildTotalBox(mCurrentTotals);

                                // The header total switches to the user's home currency here, even
                                // if it was first shown in the document's currency.
                                Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                formatter.setCurrency(currency);

                                mTextViewTotals.setText(formatter.format(mCurrentTotals.getAmountToPay()));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Clearing the totals makes validateValues reject a save with stale
                        // amounts.
                        mCurrentTotals = null;
                        mTextViewTotals.setText(R.string.lbl_nd);
                    }
                });
            }
        }
    }

    @Override
    public void onChangeFiscalRegime(MFFiscalRegime mfFiscalRegime) {
        if (fragmentList != null && fragmentList.getAdapter() != null) {
            List<MFProduct> products = fragmentList.getAdapter().getAll();

            if (products != null && !products.isEmpty()) {
                JSONArray productsArray = new JSONArray();

                for (MFProduct mfProduct : products) {
                    productsArray.put(mfProduct.toJsonObject());
                }

                ApiCreditnotesServices.getInstance().computeAmounts(productsArray, UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(), mfFiscalRegime.getCode(), new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            JSONObject jsonObjectResultData = response.optJSONObject("ResultData");
                            MFTotals mfTotalsComputed = MFTotals.createFromJsonObject(jsonObjectResultData);

                            if (mfTotalsComputed != null) {
                                mCurrentTotals = mfTotalsComputed;

                                if (mCurrentTotals != null)
                                    fragmentApeb.buildTotalBox(mCurrentTotals);

                                Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                formatter.setCurrency(currency);

                                mTextViewTotals.setText(formatter.format(mCurrentTotals.getAmountToPay()));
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

    @Override
    public void enableDisable() {
        super.enableDisable();
    }


    /**
     * Supplies the two pages: position 0 is the item list, and any other position is the totals
     * page. Each page is seeded from the credit note, else the referenced invoice, else empty, and
     * this fragment is set as the listener of each.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        HashMap<Integer, Fragment> hashMap = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            hashMap = new HashMap<>();
        }

        /**
         * FragmentStatePagerAdapter calls getItem each time a page is created; a page restored from
         * saved state comes through instantiateItem instead. fragmentList and fragmentApeb are
         * reassigned in both, so they always point at the newest instance. hashMap only ever
         * records page 0.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Page number 1


                if (mCurrentCreditNote != null) {
                    // Items come from the same source priority as the header.
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mCurrentCreditNote.getItems());
                } else if (mReferencedDocument != null) {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, mReferencedDocument.getItems());
                } else {
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType, null);
                }

                fragmentList.setListener(CreditNoteV2Fragment.this);
                fragmentList.setOperationType(mOperationType);

                hashMap.put(position, fragmentList);

                return fragmentList;
            } else {
                // -1 marks "no known regime"; the empty-document branch keeps it, so
                // setCurrentFiscalRegime is skipped.
                int fiscalRegime = -1;
                if (mCurrentCreditNote != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, mCurrentCreditNote.getTotals(), mCurrentCreditNote.getExchangeCurrency(), mCurrentCreditNote.getExchangeRate());
                    fiscalRegime = mCurrentCreditNote.getFiscalAccountRegimeID();
                } else if (mReferencedDocument != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, mReferencedDocument.getTotals(), mReferencedDocument.getExchangeCurrency(), mReferencedDocument.getExchangeRate());
                    fiscalRegime = mReferencedDocument.getFiscalAccountRegimeID();
                } else {
                    // Empty totals page for a document with no source; it uses the six-argument
                    // factory.
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType, null, null, null, 0.0, null);
                }

                fragmentApeb.setListener(CreditNoteV2Fragment.this);
                fragmentApeb.setOperationType(mOperationType);
                // The bank section of the totals page is always hidden on this screen.
                fragmentApeb.hideBank();

                if (fiscalRegime != -1)
                    fragmentApeb.setCurrentFiscalRegime(fiscalRegime);

                // Reactivate total box
                if (mCurrentTotals != null)
                    fragmentApeb.buildTotalBox(mCurrentTotals);

                return fragmentApeb;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof DocumentListV2Fragment) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(CreditNoteV2Fragment.this);
            } else if (item instanceof DocumentApebV2Fragment) {
                fragmentApeb = (DocumentApebV2Fragment) item;
                fragmentApeb.setListener(CreditNoteV2Fragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

}
