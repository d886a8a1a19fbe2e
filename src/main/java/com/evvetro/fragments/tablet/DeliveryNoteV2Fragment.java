/*
 * Runs the tablet screen that creates, shows, edits and deletes a delivery note: a header with
 * customer, destination, code, accounting date and total sits above a three-page ViewPager whose
 * pages are a DocumentListV2Fragment, a DocumentApebV2Fragment and a
 * DocumentDeliveryNoteDetailsFragment. The factory methods wrap a delivery note, contact or
 * estimate into arguments, and onCreate picks the working contact from them. onViewCreated fills
 * the header and, for a new note, may fetch the next code. The inner adapter creates the pages and
 * stores them in fields that validateValues, buildParameters and the totals callbacks read later.
 * Saving validates, merges every sub-form's JSON into one body and sends it through
 * ApiDeliverynotesServices; product or fiscal-regime changes ask the server to recompute
 * mCurrentTotals.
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
import com.evvetro.fragments.list.DeliverynotesFragment;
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
import com.evvetro.models.platform.MFDeliverynote;
import com.evvetro.models.platform.MFEstimate;
import com.evvetro.models.platform.MFFiscalRegime;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFTotals;
import com.evvetro.services.ApiDeliverynotesServices;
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

public class DeliveryNoteV2Fragment extends MFBaseDetailV2Fragment implements DocumentHeadingFragment.DocumentHeadingListener,
        DocumentListV2Fragment.DocumentListListener, DocumentApebV2Fragment.DocumentApebListener, DocumentDeliveryNoteDetailsFragment.DocumentDetailsListener, DateEditText.DateEditTextListener {

    /**
     * Tag for the log calls that print request bodies and server error bodies.
     */
    private static final String TAG = DeliveryNoteV2Fragment.class.getName();

    /**
     * Bundle keys for the wrapped models; the operation type is stored under the literal key
     * "operation" instead of a constant.
     */
    private static final String ARG_DELIVERYNOTE = "deliverynote";
    private static final String ARG_CONTACT = "contact";
    private static final String ARG_ESTIMATE = "estimate";

    private ViewGroup mMainContainer;
    private ViewPager mPager;
    private ViewGroup mPagerContainer;
    private PagerAdapter mPagerAdapter;
    /**
     * Delivery note being viewed or edited. When present it takes priority over the estimate and
     * contact for the header and page contents, and its id is used by update and delete, so those
     * paths need it non-null.
     */
    private MFDeliverynote mCurrentDeliveryNote;
    /**
     * Working buyer. The customer dialog result can replace it, and a destination result writes
     * its work name and address into this same object.
     */
    private MFContact mCurrentContact;
    /**
     * Customer dialog, built once per view creation from mCurrentContact; validateValues calls its
     * isValid and buildParameters merges its JSON.
     */
    private DocumentCustomerFragment mDocumentCustomerFragment;
    /**
     * Destination dialog; its JSON "Buyer" object is merged into the "Buyer" object the customer
     * dialog produced.
     */
    private DocumentDestinationFragment mDocumentDestinationFragment;
    /**
     * Page fragments, null until the adapter creates or restores each page. validateValues
     * dereferences fragmentList and fragmentDetails without checking them.
     */
    private DocumentListV2Fragment fragmentList;
    private DocumentApebV2Fragment fragmentApeb;
    private DocumentDeliveryNoteDetailsFragment fragmentDetails;

    private MFPaymentsData mfPaymentsData;

    private TextView mTextViewCliente;
    private TextView mTextViewDestinatario;
    private TextView mTextViewCode;
    private DateEditText mTextViewAccountingDate;
    private TextView mtextViewDelete;
    private TextView mtextViewSave;
    private TextView mtextViewCancel;
    private Button mButtonNext;
    private Button mButtonPrev;
    private CirclePageIndicator mIndicator;
    private LinearLayout mLlCustomer;
    private LinearLayout mLlDestination;
    private LinearLayout mLlAccounting;

    private Button mButtonChangeCustomer;
    private Button mButtonChangeDestination;
    private Button mButtonChangeAccDate;
    private TextView mTextViewTotals;

    /**
     * Formats dates for display as two-digit day, two-digit month and four-digit year separated by
     * slashes, using the default locale.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Estimate the note is created from, if any; its id goes into ReferenceDocumentID and its
     * items and totals seed the pages.
     */
    private MFEstimate mReferencedEstimate;
    /**
     * Totals sent on save and shown in the header. They come from the note or estimate, are
     * replaced by each successful computeAmounts response and are set to null on a compute error,
     * which makes validateValues refuse to save.
     */
    private MFTotals mCurrentTotals;

    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 3;
    /**
     * Equals 2 with three pages.
     */
    private static final int NUM_PAGES_OFFSET = NUM_PAGES - 1;

    /**
     * Request codes given to the dialogs as target request codes; onActivityResult dispatches on
     * them.
     */
    private static final int CLIENT_CODE = 1;
    private static final int DESTINATION_CODE = 2;


    /**
     * Builds the fragment for an existing note, or for a blank one when deliveryNote is null.
     */
    public static DeliveryNoteV2Fragment newInstance(MFDeliverynote deliveryNote, final MFOperationType operationType) {

        DeliveryNoteV2Fragment fragment = new DeliveryNoteV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(DeliveryNoteV2Fragment.ARG_DELIVERYNOTE, Parcels.wrap(deliveryNote));
        args.putSerializable("operation", operationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The contact argument only takes effect when no delivery note is given, because onCreate
     * replaces it with the note's buyer.
     */
    public static DeliveryNoteV2Fragment newInstance(MFDeliverynote deliveryNote, final MFOperationType operationType, MFContact contact) {

        DeliveryNoteV2Fragment fragment = new DeliveryNoteV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(DeliveryNoteV2Fragment.ARG_DELIVERYNOTE, Parcels.wrap(deliveryNote));
        args.putSerializable("operation", operationType);
        args.putParcelable(DeliveryNoteV2Fragment.ARG_CONTACT, Parcels.wrap(contact));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Estimate variant; onCreate lets the estimate's buyer override any contact taken from the
     * note.
     */
    public static DeliveryNoteV2Fragment newInstance(MFDeliverynote deliveryNote, final MFOperationType operationType, MFEstimate estimate) {

        DeliveryNoteV2Fragment fragment = new DeliveryNoteV2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(DeliveryNoteV2Fragment.ARG_DELIVERYNOTE, Parcels.wrap(deliveryNote));
        args.putSerializable("operation", operationType);
        args.putParcelable(DeliveryNoteV2Fragment.ARG_ESTIMATE, Parcels.wrap(estimate));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created before any view exists so that the adapter can be attached in onViewCreated.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        if (getArguments() != null) {
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
            mCurrentDeliveryNote = Parcels.unwrap(getArguments().getParcelable(ARG_DELIVERYNOTE));
            if (mCurrentDeliveryNote != null)
                mCurrentContact = mCurrentDeliveryNote.getBuyer();
            mReferencedEstimate = Parcels.unwrap(getArguments().getParcelable(ARG_ESTIMATE));
            if (mReferencedEstimate != null) {
                mCurrentContact = mReferencedEstimate.getBuyer();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_deliverynote_v2, container, false);

        // Set up the ViewPager.
        mMainContainer = (RelativeLayout)rootView.findViewById(R.id.mainContainer);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The limit is NUM_PAGES - 1, which is 2 here. From the first page this keeps all three
        // pages alive. fragmentList, fragmentApeb and fragmentDetails are only assigned when the
        // adapter creates or restores each page. validateValues and buildParameters read these fields, so
        // lowering the limit could leave them stale or unset.
        mPager.setOffscreenPageLimit(NUM_PAGES_OFFSET);
        mPagerContainer = (ViewGroup) rootView.findViewById(R.id.pagerContainer);

        mTextViewCliente = (TextView)rootView.findViewById(R.id.textViewCliente);
        mTextViewDestinatario = (TextView) rootView.findViewById(R.id.textViewDestination);
        mTextViewCode = (TextView)rootView.findViewById(R.id.textViewCode);
        mTextViewAccountingDate = (DateEditText)rootView.findViewById(R.id.editTextAccountingDate);

        mtextViewDelete = (TextView) rootView.findViewById(R.id.textViewDelete);
        mtextViewSave = (TextView) rootView.findViewById(R.id.textViewSave);
        mtextViewCancel = (TextView) rootView.findViewById(R.id.textViewCancel);
        mtextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Yes/No selection
                clickOnActionDelete();
            }
        });

        // Save creates when the base-class operation type is New and updates in every other mode.
        mtextViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperationType == MFOperationType.MFOperationTypeNew)
                    clickOnActionCreate();
                else
                    clickOnActionUpdate();
            }
        });

        mtextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnActionCancel();
            }
        });

        mTextViewTotals = (TextView)rootView.findViewById(R.id.textViewTotals);

        mButtonNext = (Button) rootView.findViewById(R.id.nextButton);
        mButtonPrev = (Button) rootView.findViewById(R.id.prevButton);

        mButtonChangeCustomer = (Button)rootView.findViewById(R.id.buttonChangeClient);
        // Passing the contact both to newInstance and setContact preloads the dialog with the
        // resolved buyer.
        mDocumentCustomerFragment = DocumentCustomerFragment.newInstance(mCurrentContact, true);
        mDocumentCustomerFragment.setContact(mCurrentContact);
        mButtonChangeCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the target with CLIENT_CODE means a result sent to the target fragment
                // arrives in onActivityResult with request code 1.
                mDocumentCustomerFragment.setTargetFragment(DeliveryNoteV2Fragment.this, CLIENT_CODE);
                mDocumentCustomerFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeDestination = (Button)rootView.findViewById(R.id.buttonChangeDestination);
        mDocumentDestinationFragment = DocumentDestinationFragment.newInstance(mCurrentContact, true);
        mDocumentDestinationFragment.setContact(mCurrentContact);
        mButtonChangeDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern with DESTINATION_CODE, so onActivityResult can tell the two dialogs
                // apart.
                mDocumentDestinationFragment.setTargetFragment(DeliveryNoteV2Fragment.this, DESTINATION_CODE);
                mDocumentDestinationFragment.show(getFragmentManager(), null);
            }
        });

        mButtonChangeAccDate = (Button)rootView.findViewById(R.id.buttonChangeAccDate);
        mButtonChangeAccDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has no date logic of its own; it reuses the DateEditText's own click
                // handling.
                mTextViewAccountingDate.performClick();
            }
        });


        mIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);

        //Header
        mLlCustomer = (LinearLayout)rootView.findViewById(R.id.llCustomer);
        mLlDestination = (LinearLayout)rootView.findViewById(R.id.llDestination);
        mLlAccounting = (LinearLayout)rootView.findViewById(R.id.llAccounting);
        // Tapping anywhere on a header row behaves like its change button, so each dialog is
        // opened from one place.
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

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==CLIENT_CODE){
            MFContact theContact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (theContact != null) {
                mCurrentContact = theContact;
                mTextViewCliente.setText(theContact.getCompanyName());
            }else
                mTextViewCliente.setText(data.getStringExtra("contact_name"));
        }
        if (requestCode == DESTINATION_CODE) {
            MFContact theContact = Parcels.unwrap(data.getParcelableExtra("contact"));
            if (theContact != null) {
                mTextViewDestinatario.setText(theContact.getWorkCompanyName());
                if (mCurrentContact != null) {
                    // This mutates the shared contact object in place, which may be the same
                    // instance as the note's or estimate's buyer.
                    mCurrentContact.setWorkCompanyName(theContact.getWorkCompanyName());
                    mCurrentContact.setWorkAddress(theContact.getWorkAddress());
                }
            }else
                mTextViewDestinatario.setText(data.getStringExtra("contact_work_name"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //buttons from footer
        Drawable d1 = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_delete_small));
        DrawableCompat.setTint(d1, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(d1, PorterDuff.Mode.SRC_IN);
        mtextViewDelete.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);

        Drawable d2 = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_confirm_small));
        DrawableCompat.setTint(d2, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(d2, PorterDuff.Mode.SRC_IN);
        mtextViewSave.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null);

        Drawable d3 = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_reload_small));
        DrawableCompat.setTint(d3, getResources().getColor(R.color.blue));
        DrawableCompat.setTintMode(d3, PorterDuff.Mode.SRC_IN);
        mtextViewCancel.setCompoundDrawablesWithIntrinsicBounds(d3, null, null, null);

        // The page listener is added after setCurrentItem(0), so the explicit
        // updateButtonsForPage(0) below sets the button state for the first page.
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
        updateButtonsForPage(0);
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
        // The indicator reads the pager's page count, so it must be bound after setAdapter.
        mIndicator.setViewPager(mPager);

        // A new note defaults to today's accounting date. setDate stores the value that
        // buildParameters reads through getDate, while setText only updates what is shown.
        if (mOperationType==MFOperationType.MFOperationTypeNew) {
            Date dt = new Date();
            mTextViewAccountingDate.setDate(dt);
            mTextViewAccountingDate.setText(dateformat.format(dt));
        }

        // Header source precedence: the note first, then the estimate, then only the contact. The
        // note and estimate branches also seed mCurrentTotals so a save can pass validateValues
        // without a recompute.
        if (mCurrentDeliveryNote != null){

            mCurrentTotals = mCurrentDeliveryNote.getTotals();

            String code = mCurrentDeliveryNote.getCode();
            mTextViewCode.setText(code);
            mTextViewCliente.setText(mCurrentDeliveryNote.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mCurrentDeliveryNote.getBuyer().getWorkCompanyName());
            if (mCurrentDeliveryNote.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mCurrentDeliveryNote.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mCurrentDeliveryNote.getAccountingDate()));
            }else
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));

            if (mCurrentDeliveryNote.getTotals() != null) {
                // The amount is formatted with the default locale's currency layout but the
                // document's own currency; for example, 12.5 with code USD in a US locale shows as
                // "$12.50".
                Currency currency = Currency.getInstance(mCurrentDeliveryNote.getCurrency().getCode());
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setCurrency(currency);
                mTextViewTotals.setText(formatter.format(mCurrentDeliveryNote.getTotals().getAmountToPay()));
            }else
                mTextViewTotals.setText(getString(R.string.lbl_nd));

        }else if (mReferencedEstimate != null){
            mCurrentTotals = mReferencedEstimate.getTotals();

            mTextViewCliente.setText(mReferencedEstimate.getBuyer().getCompanyName());
            mTextViewDestinatario.setText(mReferencedEstimate.getBuyer().getWorkCompanyName());
            if (mReferencedEstimate.getAccountingDate() != null) {
                mTextViewAccountingDate.setDate(mReferencedEstimate.getAccountingDate());
                mTextViewAccountingDate.setText(dateformat.format(mReferencedEstimate.getAccountingDate()));
            }else
                mTextViewAccountingDate.setText(getString(R.string.lbl_nd));

            if (mReferencedEstimate.getTotals() != null) {
                Currency currency = Currency.getInstance(mReferencedEstimate.getCurrency().getCode());
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setCurrency(currency);
                mTextViewTotals.setText(formatter.format(mReferencedEstimate.getTotals().getAmountToPay()));
            }else
                mTextViewTotals.setText(getString(R.string.lbl_nd));

        }else if (mCurrentContact!= null){
            mTextViewCliente.setText(mCurrentContact.getCompanyName());
            mTextViewDestinatario.setText(mCurrentContact.getWorkCompanyName());
        }


        // Next and previous clamp the page to the range 0 to NUM_PAGES-1. setCurrentItem fires
        // onPageSelected, which recomputes both buttons' visibility, so the visibility calls here
        // are a fallback.
        if (mButtonNext != null) {
            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager.getCurrentItem()<NUM_PAGES-1)
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    mButtonPrev.setVisibility(View.VISIBLE);
                }
            });
        }

        if (mButtonPrev != null) {
            mButtonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager.getCurrentItem()>0)
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                    mButtonNext.setVisibility(View.VISIBLE);
                }
            });
        }

        // A new note has nothing to delete, so delete is hidden. The code is fetched unless the
        // user's numbering mode equals "Manual" ignoring case; in manual mode the code label is
        // left for the user to fill.
        if (mOperationType==MFOperationType.MFOperationTypeNew) {
            mtextViewDelete.setVisibility(View.GONE);
            if (UserHelper.getInstance().getCurrentUser().getUserInvoiceNumberingMode().compareToIgnoreCase("Manual")!= 0) {
                // The request is scoped to the current fiscal year, and the response's
                // "ResultData" object carries the suggested code in "Code".
                ApiDeliverynotesServices.getInstance().nextDeliverynoteCode(UserHelper.getInstance().currentFiscalYear(),
                        new VolleyJSONObjectResponseListener() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                if (response != null) {
                                    JSONObject resultDataObj = response.optJSONObject("ResultData");
                                    if (resultDataObj != null) {

                                        String code = resultDataObj.optString("Code");
                                        if (code != null)
                                            mTextViewCode.setText(code);
                                    }
                                }
                            }

                            // A failed code request leaves the label unchanged and shows nothing.
                            @Override
                            public void onError(VolleyError error) {

                            }
                        });
            }
        }

        enableDisable();

    }

    /**
     * Page 0 hides previous, page 2 hides next, and each page gets its own labels. The literal 0
     * and 2 match NUM_PAGES being 3 and would have to change with it.
     */
    private void updateButtonsForPage(int pageNumber){

        if (pageNumber==0){
            mButtonPrev.setVisibility(View.GONE);
        }else
            mButtonPrev.setVisibility(View.VISIBLE);

        if (pageNumber==2){
            mButtonNext.setVisibility(View.GONE);
        }else
            mButtonNext.setVisibility(View.VISIBLE);

        if (pageNumber==0){
            mButtonNext.setText(getString(R.string.page_0_next));
            // On page 0 the previous button is hidden, so its text is cleared.
            mButtonPrev.setText("");
        }else if (pageNumber==1){
            mButtonNext.setText(getString(R.string.page_1_next));
            mButtonPrev.setText(getString(R.string.page_1_prev));
        }else if (pageNumber==2){
            mButtonNext.setText("");
            mButtonPrev.setText(getString(R.string.page_2_prev));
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
            JSONObject params = buildParameters();
            if (params != null) {
                Log.e(TAG, params.toString());
                showProgress();
                ApiDeliverynotesServices.getInstance().updateDeliverynote(mCurrentDeliveryNote.getId(), params,
                        new VolleyJSONObjectResponseListener() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                // The response can arrive after the fragment is detached, when
                                // getActivity is null and getResources would fail, so the callback
                                // stops there.
                                if (getActivity() == null) return;

                                hideProgress(getResources().getString(R.string.update_success));
                                setOperationType(MFOperationType.MFOperationTypeView);
                                getActivity().invalidateOptionsMenu();

                                DeliverynotesFragment deliverynotesFragment = (DeliverynotesFragment) getFragmentManager().findFragmentByTag(DeliverynotesFragment.class.getName());
                                if (deliverynotesFragment != null) {
                                    deliverynotesFragment.reloadData();
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (getActivity() == null) return;

                                String errorMsg = getResources().getString(R.string.update_error);
                                try {
                                    if (error.networkResponse != null && error.networkResponse.data != null) {
                                        // The error body is read as ASCII text. If it contains the
                                        // marker "GreaterVersionRequired", a message about needing
                                        // a newer API replaces the generic update error.
                                        String errorBody = new String(error.networkResponse.data, "ASCII");
                                        Log.println(Log.DEBUG, TAG, errorBody);
                                        if (errorBody.contains("GreaterVersionRequired")) {
                                            errorMsg = getResources().getString(R.string.greater_api_required_active);
                                        }
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Placed in finally so the progress indicator is closed with a
                                    // message even if decoding throws.
                                    hideProgress(errorMsg);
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

        if (validateValues())
        {
            JSONObject options = buildParameters();
            if (options != null) {

                Log.e(TAG, options.toString());
                showProgress();
                ApiDeliverynotesServices.getInstance().create(options,
                        new VolleyJSONObjectResponseListener() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                if (getActivity() == null) return;

                                if (response != null){

                                    hideProgress(getResources().getString(R.string.create_success));

                                    DeliverynotesFragment deliveryFragment =(DeliverynotesFragment )getFragmentManager().findFragmentByTag(DeliverynotesFragment.class.getName());
                                    if (deliveryFragment != null) {
                                        Log.d(TAG, "Fragment found for reload");
                                        deliveryFragment.reloadData();
                                    }

                                    // popBackStack with a null name and flags 0 pops only the
                                    // topmost back-stack entry.
                                    getFragmentManager().popBackStack(null,0);

                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (getActivity() == null) return;
                                String msg = getResources().getString(R.string.create_error);
                                // The error body is only logged, decoded with the platform default
                                // charset; the user always sees the generic create error.
                                if (error != null && error.networkResponse != null){
                                    byte[] bodyData = error.networkResponse.data;
                                    if (bodyData != null && bodyData.length > 0) {
                                        String body = new String(bodyData);
                                        Log.e(TAG, body);
                                    }
                                }
                                hideProgress(msg);
                            }
                        });
            }
        }

    }

    @Override
    protected void clickOnConfirmActionDelete() {
        showProgress();

        ApiDeliverynotesServices.getInstance().deleteDeliverynote(mCurrentDeliveryNote.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_success));
                DeliverynotesFragment deliverynotesFragment = (DeliverynotesFragment) getFragmentManager().findFragmentByTag(DeliverynotesFragment.class.getName());
                if (deliverynotesFragment != null)
                    deliverynotesFragment.reloadData();
                getFragmentManager().popBackStack(null,0);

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

        if (mCurrentTotals == null) {
            Toast.makeText(getActivity(), "Non sono disponibili totali per il documento, riprovare più tardi", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!mDocumentCustomerFragment.isValid())
            return false;

        if (!fragmentList.validateValues())
            return false;

        if (!fragmentDetails.validateValues())
            return false;

        return true;
    }

    @Override
    protected JSONObject buildParameters() {

        JSONObject caller = new JSONObject();

        try {

            if (mReferencedEstimate != null)
                caller.put("ReferenceDocumentID", mReferencedEstimate.getId());

            caller.put("IsRecurringDocument", false);
            // On Android, JSONObject.put with a null value removes the key, so ExportTemplateID
            // does not appear in the output.
            caller.put("ExportTemplateID",null);

            caller.put("Code",mTextViewCode.getText());

            // The sub-forms are merged in a fixed order: details, then apeb, then customer. The
            // destination step reads the "Buyer" object with getJSONObject, so the customer part
            // must already have added "Buyer". Otherwise a JSONException is thrown and caught
            // below, and null is returned.
            if (fragmentDetails != null) {
                JSONObject fragObject = fragmentDetails.buildParameters();
                if (fragObject != null)
                    mergeJSON(fragObject, caller);
            }

            if (fragmentApeb != null) {
                JSONObject fragObject = fragmentApeb.buildParameters();
                if (fragObject != null)
                    mergeJSON(fragObject, caller);
            }

            if (mDocumentCustomerFragment != null)
            {
                JSONObject customerObject = mDocumentCustomerFragment.buildParameters();
                if (customerObject != null)
                    mergeJSON(customerObject, caller);
            }

            if (mDocumentDestinationFragment != null){
                JSONObject destinationObject = mDocumentDestinationFragment.buildParameters();
                if (destinationObject != null)
                    mergeJSON(destinationObject.getJSONObject("Buyer"), caller.getJSONObject("Buyer"));
            }

            if (fragmentList != null) {
                JSONArray fragArray = fragmentList.buildParameters();
                // The list page's array becomes "Items" as a whole, replacing any "Items" key
                // merged earlier.
                if (fragArray != null)
                    caller.put("Items", fragArray);
            }

            if (mCurrentTotals != null)
                caller.put("Totals", mCurrentTotals.toJsonObject());

            if (mTextViewAccountingDate.getDate()!= null)
                caller.put("AccountingDate", CommonHelper.getInstance().formatToISO8601Date(mTextViewAccountingDate.getDate()));


            // Currency is always the user's home currency code, whatever currency the loaded
            // document had.
            caller.put("Currency", UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
            // IssueDate is set to the current moment on every build, so an update also sends a new
            // issue date.
            caller.put("IssueDate", CommonHelper.getInstance().formatToISO8601Date(new Date()));


        }
        catch(JSONException e){
            Log.e(TAG, "Error creating invoice params: " + e.getLocalizedMessage());
            e.printStackTrace();
            // Callers treat null as "do not send", so a JSON failure only shows in the log.
            return null;
        }

        return caller;
    }

    @Override
    protected ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    public void onChangeDateExpire(Date date) {

    }

    @Override
    public void onChangeDateIssue(Date date) {

    }

    @Override
    protected void operationTypeIsChanged(MFOperationType operationType) {

        if (fragmentApeb != null)
            fragmentApeb.setOperationType(operationType);
        if (fragmentList != null)
            fragmentList.setOperationType(operationType);
        if (fragmentDetails != null){
            fragmentDetails.setOperationType(operationType);
        }
    }


    @Override
    public void onChangeDateEditText(DateEditText v, Date date) {
        if (v == mTextViewAccountingDate)
            onChangeDateAccount(date);
    }

    /**
     * Returns the lead text in upper case plus a space, in gray and bold, followed by the second
     * text in blue and bold. For example, "code" and "12" give "CODE 12", with gray over positions
     * 0 to 5 and blue over 5 to 7.
     */
    public SpannableStringBuilder getColoredString(String leadString,String coloredString){
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();

        spanTxt.append(leadString.toUpperCase() + " ");
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_add)), 0, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), 0, spanTxt.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start = spanTxt.length();
        spanTxt.append(coloredString);
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), start, spanTxt.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanTxt;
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

        if (fragmentList != null)
            fragmentList.setCurrencyCode(currencyCode);

    }

    @Override
    public void onProductsChanged(List<MFProduct> products) {

        if (products == null || products.isEmpty())
            return;

        JSONArray jsonarr = new JSONArray();
        for (MFProduct prod : products)
        {
            jsonarr.put(prod.toJsonObject());
        }
        if (fragmentApeb != null) {
            if (fragmentApeb.getFiscalRegime() != -1) {
                ApiDeliverynotesServices.getInstance().computeAmounts(jsonarr,
                        UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(),
                        fragmentApeb.getFiscalRegime(), new VolleyJSONObjectResponseListener() {

                            @Override
                            public void onSuccess(JSONObject response) {

                                if (response != null) {
                                    JSONObject resultJson = response.optJSONObject("ResultData");
                                    // The totals come from the response's "ResultData" object; a
                                    // response MFTotals cannot parse leaves the current totals
                                    // unchanged.
                                    MFTotals totals = MFTotals.createFromJsonObject(resultJson);
                                    if (totals != null) {

                                        mCurrentTotals = totals;

                                        if (mCurrentTotals != null && fragmentApeb != null)
                                            fragmentApeb.buildTotalBox(mCurrentTotals);

                                        Currency currency = Currency.getInstance(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
                                        NumberFormat formatter = NumberFormat.getCurrencyInstance();
                                        formatter.setCurrency(currency);
                                        // The header total uses the home currency, matching the
                                        // currency sent for the computation.
                                        mTextViewTotals.setText(formatter.format(mCurrentTotals.getAmountToPay()));

                                    }
                                }

                            }

                            @Override
                            public void onError(VolleyError error) {
                                // Clearing the totals on error makes validateValues refuse to save
                                // until a later computation succeeds.
                                mCurrentTotals = null;
                                mTextViewTotals.setText(R.string.lbl_nd);
                            }
                        });
            }
        }
    }

    @Override
    public void onChangeFiscalRegime(final MFFiscalRegime fiscalRegime) {

        if (fragmentList != null && fragmentList.getAdapter() != null) {

            List<MFProduct> products = fragmentList.getAdapter().getAll();

            if (products == null || products.isEmpty())
                return;

            JSONArray jsonarr = new JSONArray();
            for (MFProduct prod : products) {
                jsonarr.put(prod.toJsonObject());
            }

            ApiDeliverynotesServices.getInstance().computeAmounts(jsonarr,
                    UserHelper.getInstance().getCurrentUser().getUserHomeCurrency(),
                    fiscalRegime.getCode(), new VolleyJSONObjectResponseListener() {

                        @Override
                        public void onSuccess(JSONObject response) {

                            if (response != null) {
                                JSONObject resultJson = response.optJSONObject("ResultData");
                                MFTotals totals = MFTotals.createFromJsonObject(resultJson);
                                if (totals != null) {

                                    mCurrentTotals = totals;

                                    // Unlike onProductsChanged, this success path does not check
                                    // fragmentApeb for null before redrawing the total box.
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
                            // Same rule as for product changes: failed totals block saving.
                            mCurrentTotals = null;
                            mTextViewTotals.setText(R.string.lbl_nd);
                        }
                    });
        }
    }

    /**
     * FragmentStatePagerAdapter calls getItem only when a page's fragment must be created, and
     * instantiateItem also for a page restored from saved state. Each call replaces the matching
     * field, so the fields always point at the newest instance of each page.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Only the list page is recorded here, by position.
         */
        HashMap<Integer,Fragment> hashMap;
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            hashMap = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {

            Fragment myFragment = null;

            if (position == 0) {

                if (mCurrentDeliveryNote != null)
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType,mCurrentDeliveryNote.getItems());
                else if (mReferencedEstimate != null)
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType,mReferencedEstimate.getItems());
                else
                    fragmentList = DocumentListV2Fragment.newInstance(mOperationType,null);

                fragmentList.setListener(DeliveryNoteV2Fragment.this);
                fragmentList.setOperationType(mOperationType);
                hashMap.put(position,fragmentList);
                myFragment = fragmentList;

            }else if (position == 1) {
                // -1 stands for no known regime; the page's regime is only set when the source
                // document provides one.
                int currentFiscalRegime = -1;
                if (mCurrentDeliveryNote != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType,
                            mCurrentDeliveryNote.getTotals(),
                            mCurrentDeliveryNote.getExchangeCurrency(),
                            mCurrentDeliveryNote.getExchangeRate());
                    currentFiscalRegime = mCurrentDeliveryNote.getFiscalAccountRegimeID();
                }
                else if (mReferencedEstimate != null) {
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType,
                            mReferencedEstimate.getTotals(),
                            mReferencedEstimate.getExchangeCurrency(),
                            mReferencedEstimate.getExchangeRate());
                    currentFiscalRegime = mReferencedEstimate.getFiscalAccountRegimeID();
                }
                else
                    fragmentApeb = DocumentApebV2Fragment.newInstance(mOperationType,null,null,null,0.0,null);

                fragmentApeb.setListener(DeliveryNoteV2Fragment.this);
                fragmentApeb.setOperationType(mOperationType);
                // The bank section is hidden for delivery notes.
                fragmentApeb.hideBank();

                if (currentFiscalRegime != -1)
                    fragmentApeb.setCurrentFiscalRegime(currentFiscalRegime);

                // Shows totals already known from the note or estimate, so the total box is filled
                // before any recompute.
                if (mCurrentTotals != null)
                    fragmentApeb.buildTotalBox(mCurrentTotals);

                myFragment = fragmentApeb;
            }else {

                // For a new note mCurrentDeliveryNote is null here.
                fragmentDetails = DocumentDeliveryNoteDetailsFragment.newInstance(mCurrentDeliveryNote);
                fragmentDetails.setOperationType(mOperationType);
                fragmentDetails.setListener(DeliveryNoteV2Fragment.this);
                myFragment = fragmentDetails;
            }

            return myFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof DocumentListV2Fragment) {
                fragmentList = (DocumentListV2Fragment) item;
                fragmentList.setListener(DeliveryNoteV2Fragment.this);
            } else if (item instanceof DocumentApebV2Fragment) {
                fragmentApeb = (DocumentApebV2Fragment) item;
                fragmentApeb.setListener(DeliveryNoteV2Fragment.this);
            } else if (item instanceof DocumentDeliveryNoteDetailsFragment) {
                fragmentDetails = (DocumentDeliveryNoteDetailsFragment) item;
                fragmentDetails.setListener(DeliveryNoteV2Fragment.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public String getTitle(){
        return getResources().getString(R.string.deliverynote);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void enableDisable(){
        super.enableDisable();
    }
}
