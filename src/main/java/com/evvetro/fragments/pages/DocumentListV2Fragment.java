/*
 * Edits the product rows of a document: a form placed as the list header builds or edits one row,
 * and the list below shows the rows held by DocumentProductsAdapter. A row reaches the form from a
 * code or description suggestion, or from the list's edit callback, through fillProduct. Editor
 * actions, focus loss and VAT changes post processRow on mainHandler, which fills the totals from
 * price, quantity and discount, or works price back from the gross total. Save parses the fields
 * into a new MFProduct, replaces the row with the same unique id or appends it, clears the form
 * and tells the DocumentListListener. mUniqueId and mReferencedProduct carry the edit state from
 * fillProduct to save, and the rows survive recreation through Parceler in the arguments and the
 * saved state.
 */
package com.evvetro.fragments.pages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.evvetro.R;
import com.evvetro.activities.MainActivity;
import com.evvetro.adapters.AutocompleteModelAdapter;
import com.evvetro.adapters.AutocompleteStringAdapter;
import com.evvetro.adapters.DocumentProductsAdapter;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.basecomponents.MFBasePageListFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFVatRate;
import com.evvetro.widgets.AutoCompleteLoading;
import com.evvetro.widgets.VatSpinner;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.parceler.Parcels;

/**
 * Implements the adapter's listener so that the edit and remove actions on a list row call back
 * into this fragment.
 */
public class DocumentListV2Fragment extends MFBasePageListFragment implements DocumentProductsAdapter.DocumentProductsAdapterListener {
    private static final String TAG = DocumentListV2Fragment.class.getName();

    /**
     * One key serves both the creation arguments and the saved-state bundle; onCreate reads it
     * from whichever applies.
     */
    public static final String ARG_PRODUCTS = "products";

    private ViewGroup mMainContainer;
    private ViewGroup headerView;

    private ListView mListView;

    private DocumentProductsAdapter mAdapter;

    private EditText mPrice;
    private EditText mQta;
    private EditText mReb;

    private AutoCompleteLoading mDesc;
    private AutoCompleteLoading mCode;
    private AutoCompleteLoading mUnity;
    private TextView mAmount;
    private EditText mAmountVat;

    private VatSpinner mVat;
    private Switch mSwitchImponibile;

    private AutocompleteModelAdapter mAutocompleteAdapterCode;
    private AutocompleteModelAdapter mAutocompleteAdapter;
    private AutocompleteStringAdapter mAutocompleteStringAdapter;

    private ImageButton mSave;
    private Button mCancel;

    private Button mIsProd;
    private Button mIsExp;

    private ProgressBar mProgressProdCode;
    private ProgressBar mProgressProdDesc;
    private ProgressBar mProgressProdUnity;

    /**
     * Zero means the form holds a new row. fillProduct sets it to the loaded product's id so that
     * save replaces that row, and save resets it to zero.
     */
    private long mUniqueId;

    /**
     * When null, prices and totals fall back to the default locale's currency format instead of
     * CommonHelper.formatPrice.
     */
    private String mCurrentCurrencyCode;

    /**
     * Passed to the adapter in onCreate and written to the saved state in onSaveInstanceState.
     */
    private List<MFProduct> mProducts = new ArrayList<MFProduct>();

    /**
     * The product last loaded into the form. Save records its id as the new row's referenced
     * product id, then sets this back to null.
     */
    private MFProduct mReferencedProduct;

    private DocumentListListener mListener;

    /**
     * Built in onAttach on the activity's main looper. Every delayed recompute and keyboard hide
     * is posted here, and onDetach drops whatever is still pending.
     */
    private Handler mainHandler;


    /**
     * The operation goes in as a Serializable under "operation" and the rows as a Parceler
     * wrapper. onCreate reads back only the rows.
     */
    public static DocumentListV2Fragment newInstance(MFOperationType operation, List<MFProduct> products){
        DocumentListV2Fragment fragment = new DocumentListV2Fragment();

        Bundle args = new Bundle();
        args.putSerializable("operation", operation);
        args.putParcelable(ARG_PRODUCTS, Parcels.wrap(products));
        fragment.setArguments(args);

        return fragment;

    }

    public DocumentListV2Fragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three autocomplete adapters are built before any view exists, so onCreateView can
        // already push the currency into the description adapter.
        mAutocompleteAdapterCode = new AutocompleteModelAdapter(getActivity(), "products_code");
        mAutocompleteAdapter = new AutocompleteModelAdapter(getActivity(), "products");
        mAutocompleteStringAdapter = new AutocompleteStringAdapter(getActivity(), "units");

        // Rows passed to newInstance are loaded on first creation, and rows from a saved state
        // take their place afterwards.
        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(ARG_PRODUCTS)) {
            List<MFProduct> products = Parcels.unwrap(getArguments().getParcelable(ARG_PRODUCTS));
            if (products != null) mProducts.addAll(products);

        }

        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_PRODUCTS)) {
            List<MFProduct> products = Parcels.unwrap(savedInstanceState.getParcelable(ARG_PRODUCTS));
            if (products != null) mProducts.addAll(products);
        }

        // Built in onCreate rather than onCreateView so that it exists when onCreateView sets its
        // currency. The fragment itself is passed as the row-action listener.
        mAdapter = new DocumentProductsAdapter(getActivity(), mProducts, this);

}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_document_list, container, false);

        mMainContainer = (ViewGroup) myView.findViewById(R.id.mainContainer);

        mListView = (ListView) myView.findViewById(android.R.id.list);

        // The form lives in its own inflated layout and is added to the list as a header in
        // onViewCreated, so it scrolls together with the rows.
        headerView = (ViewGroup) inflater.inflate(R.layout.list_document_products_header_v2, null);
        mSwitchImponibile = (Switch) headerView.findViewById(R.id.switchImponibile);

        mCode = (AutoCompleteLoading) headerView.findViewById(R.id.editTextDatiProdCode);
        mProgressProdCode = (ProgressBar) headerView.findViewById(R.id.progressBarProdCode);

        mIsProd = (Button) headerView.findViewById(R.id.btnProd);
        mIsExp = (Button) headerView.findViewById(R.id.btnExp);

        mProgressProdDesc = (ProgressBar) headerView.findViewById(R.id.progressBarProdDesc);
        mDesc = (AutoCompleteLoading) headerView.findViewById(R.id.editTextDesc);
        mPrice = (EditText) headerView.findViewById(R.id.editTextDatiProdPrezzo);
        mQta = (EditText) headerView.findViewById(R.id.editTextDatiProdQta);
        mReb = (EditText) headerView.findViewById(R.id.editTextDatiRebPerc);

        mProgressProdUnity = (ProgressBar) headerView.findViewById(R.id.progressBarProdUnity);
        mUnity = (AutoCompleteLoading) headerView.findViewById(R.id.editTextDatiProdUnita);

        mAmount = (TextView) headerView.findViewById(R.id.editTextDatiProdTotale);
        mVat = (VatSpinner) headerView.findViewById(R.id.spinnerVat);
        mAmountVat = (EditText) headerView.findViewById(R.id.editTextDatiProdTotIvato);

        mCancel = (Button) headerView.findViewById(R.id.buttonCancel);

        mSave = (ImageButton) headerView.findViewById(R.id.buttonConfirm);

        // The user's home currency replaces any code set earlier through setCurrencyCode. When it
        // is null, the earlier value stays.
        String currencyCode = UserHelper.getInstance().getCurrentUser().getUserHomeCurrency();
        if (currencyCode != null) {
            mCurrentCurrencyCode = currencyCode;
            if (mAdapter != null) mAdapter.setCurrency(currencyCode);
            if (mAutocompleteAdapter != null) mAutocompleteAdapter.setCurrency(currencyCode);
        }

        return myView;
    }

    /**
     * Export locks the switch off. Otherwise a zero VAT rate unchecks it but lets the user change
     * it, and any other rate, for example 22, checks it and locks it.
     */
    private void ToggleImponibile() {

        if (mIsExp.isSelected()) { // se è attiva "esportazione" allora l'imponibile è sempre disattivato
            mSwitchImponibile.setChecked(false);
            mSwitchImponibile.setClickable(false);
        } else { // sennò dipende dalla componente di IVA
            double rate = mVat.getVatRate().getRate();
            if (rate == 0) {
                mSwitchImponibile.setChecked(false);
                mSwitchImponibile.setClickable(true);
            } else {
                mSwitchImponibile.setChecked(true);
                mSwitchImponibile.setClickable(false);
            }

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh view starts with the product type selected rather than expense.
        mIsProd.setSelected(true);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);

        // The two buttons act as a radio pair. Each click selects one, clears the other and
        // re-applies the switch rules for the new type.
        mIsExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsExp.setSelected(true);
                mIsProd.setSelected(false);
                ToggleImponibile();
            }
        });

        mIsProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsProd.setSelected(true);
                mIsExp.setSelected(false);
                ToggleImponibile();
            }
        });

        mUnity.setAdapter(mAutocompleteStringAdapter);
        mDesc.setAdapter(mAutocompleteAdapter);
        mCode.setAdapter(mAutocompleteAdapterCode);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are set on every start; each setter replaces the previous listener, so
        // repeated starts do not stack handlers.
        mUnity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String unity = (String) parent.getItemAtPosition(position);
                mUnity.setText(unity);
            }
        });
        mUnity.setLoadingIndicator(mProgressProdUnity);

        mDesc.setAdapter(mAutocompleteAdapter);

        mDesc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The suggestion's quantity is reset to its default quantity before the form is
                // filled. The keyboard is hidden 250 ms later on the main handler, only if the
                // fragment still has an activity.
                MFBaseModel baseModel = (MFBaseModel) parent.getItemAtPosition(position);
                if (baseModel instanceof MFProduct) {
                    MFProduct product = (MFProduct) baseModel;
                    product.setQuantity(product.getDefaultQuantity());
                    fillProduct(product);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideKeyboard();
                            }
                        }
                    }, 250L);
                }
            }
        });

        mDesc.setLoadingIndicator(mProgressProdDesc);


        mCode.setAdapter(mAutocompleteAdapterCode);
        // Code suggestions follow the same path as description suggestions. Picking one loads the
        // product, including its unique id, into the form.
        mCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MFBaseModel baseModel = (MFBaseModel) parent.getItemAtPosition(position);
                if (baseModel instanceof MFProduct) {
                    MFProduct product = (MFProduct) baseModel;
                    product.setQuantity(product.getDefaultQuantity());
                    fillProduct(product);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideKeyboard();
                            }
                        }
                    }, 250L);
                }
            }
        });

        mCode.setLoadingIndicator(mProgressProdCode);

        if (mVat != null) {
            // The switch is updated at once, and the totals are recomputed 100 ms later on the
            // main handler, after the selection event has finished.
            mVat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ToggleImponibile();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            processRow();
                        }
                    }, 100L);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        if (mPrice != null) {
            // Enter, Done or Next recompute the totals. Returning false leaves the keyboard's
            // default action, such as moving focus on Next, to run as well.
            mPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                    return false;
                }
            });
            // Losing focus also recomputes, so leaving the field with Next can queue two
            // recomputes; both read the same fields and write the same result.
            mPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                }
            });
        }

        // Quantity uses the same editor-action and focus-loss triggers as price.
        if (mQta != null) {
            mQta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                    return false;
                }
            });
            mQta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                }
            });
        }

        // Discount uses the same triggers; an empty discount counts as zero in processRow.
        if (mReb != null) {
            mReb.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                    return false;
                }
            });
            mReb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                }
            });
        }

        // Editing the gross total matters when quantity or price is empty: processRow then derives
        // the price from this value instead of the other way round.
        if (mAmountVat != null) {
            mAmountVat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                    return false;
                }
            });
            mAmountVat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100L);
                    }

                }
            });
        }


        // Only the text fields are cleared; the VAT spinner and the product or expense selection
        // keep their current values. Save reuses this handler through performClick.
        if (mCancel != null) {
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCode.getText().clear();
                    mDesc.getText().clear();
                    mQta.getText().clear();
                    mPrice.getText().clear();
                    mReb.getText().clear();
                    mUnity.getText().clear();
                    mAmount.setText("");
                    mAmountVat.setText("");

                }
            });
        }

        if (mSave != null) {
            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The spinner position is used as an index into the user's VAT rate list,
                        // so the spinner's items must be in the same order as that list.
                        MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().getUserVatRates().get(mVat.getSelectedItemPosition());
                        // An empty or unparseable quantity makes parse throw a ParseException. The
                        // outer catch then aborts the save and only logs.
                        Number qty = NumberFormat.getNumberInstance().parse(mQta.getText().toString());

                        if (qty == null) {
                            qty = NumberFormat.getNumberInstance(Locale.getDefault()).parse(mQta.getText().toString());
                        }

                        // An empty discount field is treated as a discount of zero.
                        Number reb;
                        if (!TextUtils.isEmpty(mReb.getText())) {
                            reb = NumberFormat.getNumberInstance().parse(mReb.getText().toString());
                        } else {
                            reb = NumberFormat.getNumberInstance().parse("0");
                        }

                        // Price is tried first with the default locale's currency format set to
                        // the current currency, then the default number format, then US format.
                        // For example, "12,50" in an Italian locale has no currency symbol, so the
                        // currency parse fails and the number format yields 12.5.
                        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
                        if (mCurrentCurrencyCode != null) {
                            currencyFormat.setCurrency(Currency.getInstance(mCurrentCurrencyCode));
                        }

                        Number price = null;
                        try {
                            price = currencyFormat.parse(mPrice.getText().toString());
                        } catch (ParseException e) {
                            try {
                                price = NumberFormat.getNumberInstance().parse(mPrice.getText().toString());
                            } catch (ParseException e2) {
                                price = NumberFormat.getNumberInstance(Locale.US).parse(mPrice.getText().toString());
                            }
                        }

                        if (price == null) {
                            return;
                        }

                        Log.d(TAG, "Parsed price: " + price.toString());

                        // A new row takes the current time in milliseconds as its unique id; a row
                        // being edited keeps its own id, so the list lookup below finds and
                        // replaces it.
                        MFProduct product = new MFProduct();
                        if (mUniqueId == 0) {
                            product.setUniqueId(new Date().getTime());
                        } else {
                            product.setUniqueId(mUniqueId);
                        }
                        product.setCode(mCode.getText().toString());
                        product.setDescription(mDesc.getText().toString());
                        product.setUnits(mUnity.getText().toString());
                        product.setVatRateCode(vatRate.getCode());
                        product.setPricePerUnit(price.floatValue());
                        product.setQuantity(qty.floatValue());
                        product.setDiscountRate(reb.floatValue());

                        // Each row saved here is stored with inverse calculation set to false.
                        boolean imponibile = false;
                        product.setInverseCalculation(imponibile);
                        product.setIsExpense(mIsExp.isSelected());

                        // The stored amount is the net after discount and has no VAT. For example,
                        // discount 10, price 20 and quantity 3 give 0.9 × 20 × 3 = 54.
                        float amount = (((100f - reb.floatValue()) / 100f) * price.floatValue() * qty.floatValue());
                        product.setAmount(amount);
                        if (mReferencedProduct != null) {
                            product.setReferencedProductID(mReferencedProduct.getId());
                        }

                        // All rows are scanned and the last row with the same unique id wins; with
                        // no match, the row is appended.
                        MFProduct replacedProduct = null;
                        List<MFProduct> existingProducts = mAdapter.getAll();
                        for (MFProduct existingProduct : existingProducts) {
                            if (existingProduct.getUniqueId() == product.getUniqueId()) {
                                replacedProduct = existingProduct;
                            }
                        }
                        if (replacedProduct != null) {
                            mAdapter.replace(replacedProduct, product);
                        } else {
                            mAdapter.add(product);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The edit state is reset before the form is cleared, so the next save
                        // starts a new row unless another product is loaded first.
                        mUniqueId = 0;
                        mReferencedProduct = null;

                        mCancel.performClick();

                        // The listener receives the adapter's full row list after each save.
                        if (mListener != null) {
                            mListener.onProductsChanged(mAdapter.getAll());
                        }

                        ((MainActivity) getActivity()).hideKeyboard();
                    } catch (ParseException e) {
                        // On a parse failure nothing is added and the form keeps what the user
                        // typed.
                        Log.e(TAG, "Error on parsing values: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        return;
                    }

                }
            });
        }
    }

    /**
     * Loads a product into the form and makes it the row being edited: its unique id decides
     * whether a later save replaces a listed row. This holds for suggestions as well, since they
     * go through here with their own id.
     */
    private void fillProduct(MFProduct product) {

        mReferencedProduct = product;

        mUniqueId = product.getUniqueId();
        mCode.setText(product.getCode());
        mDesc.setText(product.getDescription());

        if (mCurrentCurrencyCode != null) {
            // With no currency code, the raw float is written as is, for example "12.5", rather
            // than formatted.
            mPrice.setText(CommonHelper.getInstance().formatPrice(product.getPricePerUnit(), mCurrentCurrencyCode));
        } else {
            mPrice.setText(String.valueOf(product.getPricePerUnit()));
        }

        // Quantity and discount are written with the default locale's number format, the same
        // format processRow and save use to read them back.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        String discountRate = nf.format(product.getDiscountRate());
        mReb.setText(nf.format(product.getDiscountRate()));

        mQta.setText(nf.format(product.getQuantity()));
        mReb.setText(discountRate);
        mUnity.setText(product.getUnits());

        // The type buttons are set to match the product's expense flag. ToggleImponibile is not
        // run from here.
        if (product.getIsExpense()) {
            mIsExp.setSelected(true);
            mIsProd.setSelected(false);
        } else {
            mIsExp.setSelected(false);
            mIsProd.setSelected(true);
        }

        // Net after discount. The gross total below stays 0 when the product has no VAT code or
        // the user has no matching rate. For example, price 10, quantity 2, no discount and rate
        // 22 give net 20 and gross 24.4.
        float raw = (((100f - product.getDiscountRate()) / 100f) * product.getPricePerUnit() * product.getQuantity());
        float amount = 0;

        if (product.getVatRateCode() != null) {
            mVat.setVatRate(product.getVatRateCode());
            MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().findVatRate(product.getVatRateCode());
            if (vatRate != null) {
                amount = (float) (raw * ((100d + vatRate.getRate()) / 100d));
            }
        }

        if (mCurrentCurrencyCode != null) {
            mAmount.setText(CommonHelper.getInstance().formatPrice(raw, mCurrentCurrencyCode));
            mAmountVat.setText(CommonHelper.getInstance().formatPrice(amount, mCurrentCurrencyCode));
        } else {
            mAmount.setText(NumberFormat.getCurrencyInstance().format(raw));
            mAmountVat.setText(NumberFormat.getCurrencyInstance().format(amount));
        }

    }

    /**
     * Requires at least one row before the document can proceed; otherwise it shows a long toast
     * and returns false.
     */
    @Override
    public boolean validateValues() {
        if (mAdapter.getCount() == 0) {
            Toast.makeText(getActivity(), "E' necessario inserire almeno una riga nel documento", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Fills the totals in one of two ways. When quantity or price is empty, it works backward from
     * the gross total to the net and the unit price. Otherwise it works forward from price,
     * quantity and discount to the net and the gross. On a parse error it only logs and leaves the
     * fields as they were.
     */
    private void processRow() {
        try {

            if (
                    TextUtils.isEmpty(mQta.getText()) ||
                            TextUtils.isEmpty(mPrice.getText())
            ) { // inverse reports

                // An empty gross total, or one still at zero in either decimal style, leaves every
                // field untouched.
                if (!TextUtils.isEmpty(mAmountVat.getText())){
                    if (mAmountVat.getText().toString().startsWith("0,00") || mAmountVat.getText().toString().startsWith("0.00")) {
                        // amount is not yet valid, no need to process
                        return;
                    }
                } else { // no amount in any way
                    return;
                }

                MFVatRate vatRate;
                // With no spinner selection, the user's default VAT rate is used instead of a list
                // lookup.
                if (mVat.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                    vatRate = UserHelper.getInstance().getCurrentUser().getUserVatRates().get(mVat.getSelectedItemPosition());
                } else {
                    vatRate = UserHelper.getInstance().getCurrentUser().getDefaultVatRate();
                }

                // An empty quantity is written back as 1, so the user sees the quantity the price
                // was derived from.
                if (TextUtils.isEmpty(mQta.getText())) mQta.setText(String.valueOf(1));
                Number qty = NumberFormat.getNumberInstance().parse(mQta.getText().toString());
                Number amountVat = NumberFormat.getNumberInstance().parse(mAmountVat.getText().toString());
                // Net is the gross divided by one plus the rate. For example, gross 122 at rate 22
                // gives net 100, and with quantity 2 the unit price is 50.
                float net = (float) (amountVat.doubleValue() / ((100d + vatRate.getRate()) / 100d));
                float price = net / qty.floatValue();

                if (mCurrentCurrencyCode != null) {
                    mPrice.setText(CommonHelper.getInstance().formatPrice(price, mCurrentCurrencyCode));
                    // The net amount shown is the gross amount without VAT. Discount is not
                    // applied in this branch.
                    mAmount.setText(CommonHelper.getInstance().formatPrice(net, mCurrentCurrencyCode));
                    mAmountVat.setText(CommonHelper.getInstance().formatPrice(amountVat.floatValue(), mCurrentCurrencyCode));
                } else {
                    mPrice.setText(NumberFormat.getCurrencyInstance().format(price));
                    mAmount.setText(NumberFormat.getCurrencyInstance().format(net));
                    mAmountVat.setText(NumberFormat.getCurrencyInstance().format(amountVat));
                }

            } else {

                MFVatRate vatRate;
                if (mVat.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                    vatRate = UserHelper.getInstance().getCurrentUser().getUserVatRates().get(mVat.getSelectedItemPosition());
                } else {
                    vatRate = UserHelper.getInstance().getCurrentUser().getDefaultVatRate();
                }

                // The forward branch runs only when both quantity and price have text.
                Number qty = NumberFormat.getNumberInstance().parse(mQta.getText().toString());

                Number price;
                // If the default-locale parse throws, the price is parsed again in US format. A
                // second failure goes to the outer catch.
                try {
                    price = NumberFormat.getNumberInstance().parse(mPrice.getText().toString());
                } catch (ParseException e) {
                    price = NumberFormat.getNumberInstance(Locale.US).parse(mPrice.getText().toString());
                }

                Number reb;
                if (!TextUtils.isEmpty(mReb.getText())) {
                    reb = NumberFormat.getNumberInstance().parse(mReb.getText().toString());
                } else {
                    reb = NumberFormat.getNumberInstance().parse("0");
                }

                // Same net formula as save: discount percent off price times quantity.
                float raw = (((100f - reb.floatValue()) / 100f) * price.floatValue() * qty.floatValue());
                float amountVat = 0;
                // A null VAT rate, possible when the default rate is used, shows a gross total of
                // 0.
                if (vatRate != null) {
                    amountVat = (float) (raw * ((100d + vatRate.getRate()) / 100d));
                }

                if (mCurrentCurrencyCode != null) {
                    mAmount.setText(CommonHelper.getInstance().formatPrice(raw, mCurrentCurrencyCode));
                    mAmountVat.setText(CommonHelper.getInstance().formatPrice(amountVat, mCurrentCurrencyCode));
                } else {
                    mAmount.setText(NumberFormat.getCurrencyInstance().format(raw));
                    mAmountVat.setText(NumberFormat.getCurrencyInstance().format(amountVat));
                }

            }
        } catch (ParseException e) {
            Log.e(TAG, "Error on parsing values: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Gives the base list fragment the root container from the inflated layout.
     */
    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    /**
     * Gives the base list fragment the form header added to the list.
     */
    @Override
    public ViewGroup getHeaderContainer() {
        return headerView;
    }

    @Override
    public JSONArray buildParameters() {
        JSONArray parameters = new JSONArray();

        List<MFProduct> products = mAdapter.getAll();
        for (MFProduct product : products) {
            parameters.put(product.toJsonObject());
        }

        return parameters;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created at attach time so that the listeners registered later in onStart can post to it.
        mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A null token removes every pending callback and message, so no recompute or keyboard
        // hide runs after detach.
        mainHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onEditProduct(MFProduct product) {
        Log.e(TAG, "onEditProduct");
        fillProduct(product);
    }

    @Override
    public void onRemoveProduct(MFProduct product) {
        Log.e(TAG, "onRemoveProduct");

        mAdapter.remove(product);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The rows are stored under the same key as the arguments; onCreate reads this bundle back
        // on recreation.
        outState.putParcelable(ARG_PRODUCTS, Parcels.wrap(mProducts));
    }

    /**
     * The listener set here is notified after each save and each currency change.
     */
    public void setListener(DocumentListListener listener) {
        mListener = listener;
    }

    /**
     * Checks description, quantity and price in that order. The first empty field shows its
     * message and returns false; there is no check that the values parse.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(mDesc.getText())) {
            Toast.makeText(getActivity(), getString(R.string.validate_missing_description), Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(mQta.getText())) {
            Toast.makeText(getActivity(), getString(R.string.validate_missing_quantity), Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(mPrice.getText())) {
            Toast.makeText(getActivity(), getString(R.string.validate_missing_price), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Exposes the adapter that holds the rows shown in the list.
     */
    public DocumentProductsAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Pushes the code into the list adapter and the description suggestions, then reports the rows
     * so that their totals can be shown again. A code set before onCreateView is replaced there if
     * the user has a home currency.
     */
    public void setCurrencyCode(String currencyCode) {
        mCurrentCurrencyCode = currencyCode;
        if (mAdapter != null) mAdapter.setCurrency(mCurrentCurrencyCode);
        if (mAutocompleteAdapter != null) mAutocompleteAdapter.setCurrency(mCurrentCurrencyCode);

        if (mListener != null && mAdapter != null) {
            mListener.onProductsChanged(mAdapter.getAll());
        }

    }

    /**
     * Receives the full row list after a row is saved and after the currency changes.
     */
    public interface DocumentListListener {
        void onProductsChanged(List<MFProduct> products);
    }

}
