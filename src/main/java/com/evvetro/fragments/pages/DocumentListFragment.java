/*
 * Edits the product rows of a document through a form placed as the list's header, above the saved
 * rows. The user picks a product from code or description suggestions, edits price, quantity,
 * discount and VAT, sees the computed totals, and saves the row into the list adapter. The Android
 * lifecycle sets things up in order: onCreate loads rows from the arguments or the saved state,
 * onCreateView finds the form widgets, onViewCreated attaches the adapters, and onStart wires the
 * listeners. mUniqueId and mReferencedProduct link the form to a row: fillProduct sets them,
 * cancel resets them, and save uses mUniqueId to decide between replacing a row and appending one.
 * Recomputes and keyboard hiding are posted to mainHandler, which is created in onAttach and
 * emptied in onDetach.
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

import org.json.JSONArray;
import org.parceler.Parcels;

/**
 * The fragment is also the adapter's listener, so edit and remove taps on a row come back through
 * onEditProduct and onRemoveProduct.
 */
public class DocumentListFragment extends MFBasePageListFragment implements DocumentProductsAdapter.DocumentProductsAdapterListener {

    private static final String TAG = DocumentListFragment.class.getName();
    /**
     * Bundle key for the starting rows in the arguments and for the rows saved across re-creation.
     */
    public static final String ARG_PRODUCTS = "products";

    private ViewGroup mMainContainer;
    private ViewGroup headerView;
    private ListView mListView;
    /**
     * Unique id of the row being edited. A value of 0 means the form holds a new row, and save
     * then gives that row the current time in milliseconds.
     */
    private long mUniqueId;

    /**
     * Backing list handed to the adapter in onCreate; onSaveInstanceState writes this list out.
     */
    private List<MFProduct> mProducts = new ArrayList<>();

    private DocumentProductsAdapter mAdapter;
    private AutocompleteModelAdapter mAutocompleteAdapter;
    private AutocompleteModelAdapter mAutocompleteCodeAdapter;
    private AutocompleteStringAdapter mAutocompleteStringAdapter;

    /**
     * Null until setCurrencyCode is called. While it is null, totals are formatted with the
     * default locale's currency format and the price is parsed without a chosen currency.
     */
    private String mCurrentCurrencyCode;
    /**
     * Product last loaded by fillProduct. On save its id becomes the new row's referenced product
     * id, and cancel clears it.
     */
    private MFProduct mReferencedProduct;

    private Switch mSwitchType;
    private AutoCompleteLoading mDesc;
    private AutoCompleteLoading mCode;
    private AutoCompleteLoading mUnity;
    private EditText mPrice;
    private EditText mQta;
    private EditText mReb;
    private TextView mAmount;
    private TextView mAmountVat;
    private VatSpinner mVat;

    private Button mCancel;
    private Button mSave;
    /**
     * Built in onAttach on the activity's main looper. Every delayed task in this class is posted
     * here and dropped in onDetach.
     */
    private Handler mainHandler;

    private ProgressBar mProgresProdCode;
    private ProgressBar mProgressProdDesc;
    private ProgressBar mProgressProdUnity;


    private DocumentListListener mListener;

    /**
     * Callback for a host that needs the whole row list after a row is saved or the currency
     * changes.
     */
    public interface DocumentListListener {
         void onProductsChanged(List<MFProduct> products);
    }

    /**
     * Stores the operation type under the key "operation" and the rows, wrapped with Parceler,
     * under ARG_PRODUCTS.
     */
    public static DocumentListFragment newInstance(MFOperationType type, List<MFProduct> products) {
        DocumentListFragment fragment = new DocumentListFragment();
        Bundle args = new Bundle();
        args.putSerializable("operation", type);
        args.putParcelable(ARG_PRODUCTS, Parcels.wrap(products));
        fragment.setArguments(args);
        return fragment;
    }

    public DocumentListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutocompleteAdapter = new AutocompleteModelAdapter(getActivity(), "products");
        mAutocompleteStringAdapter = new AutocompleteStringAdapter(getActivity(), "units");
        mAutocompleteCodeAdapter = new AutocompleteModelAdapter(getActivity(), "products_code");

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PRODUCTS)) {
                List<MFProduct> builtList = Parcels.unwrap(getArguments().getParcelable(ARG_PRODUCTS));
                if (builtList != null) {
                    mProducts.addAll(builtList);
                }
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_PRODUCTS)) {
                List<MFProduct> builtList = Parcels.unwrap(savedInstanceState.getParcelable(ARG_PRODUCTS));
                if (builtList != null) {
                    // The saved state replaces the rows taken from the arguments
                    mProducts.clear();
                    mProducts.addAll(builtList);
                }
            }
        }

        // Passing this fragment as the adapter's listener is what lets row taps reach
        // onEditProduct and onRemoveProduct.
        mAdapter = new DocumentProductsAdapter(getActivity(), mProducts , this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list, container,false);
        mMainContainer = (ViewGroup) view.findViewById(R.id.mainContainer);
        mListView = (ListView) view.findViewById(android.R.id.list);

        // Inflated with a null root because ListView.addHeaderView attaches it later.
        headerView = (ViewGroup)inflater.inflate(R.layout.list_document_products_header, null);

        mSwitchType = (Switch) headerView.findViewById(R.id.switchType);
        mProgresProdCode = (ProgressBar) headerView.findViewById(R.id.progressBarProdCode);
        mCode = (AutoCompleteLoading) headerView.findViewById(R.id.editTextDatiProdCode);
        mProgressProdDesc = (ProgressBar) headerView.findViewById(R.id.progressBarProdDesc);
        mDesc = (AutoCompleteLoading) headerView.findViewById(R.id.editTextDesc);
        mPrice = (EditText) headerView.findViewById(R.id.editTextDatiProdPrezzo);
        mQta = (EditText) headerView.findViewById(R.id.editTextDatiProdQta);
        mReb = (EditText) headerView.findViewById(R.id.editTextDatiRebPerc);
        mProgressProdUnity = (ProgressBar) headerView.findViewById(R.id.progressBarProdUnity);
        mUnity = (AutoCompleteLoading) headerView.findViewById(R.id.editTextDatiProdUnita);
        mAmount = (TextView) headerView.findViewById(R.id.editTextDatiProdTotale);
        mVat = (VatSpinner) headerView.findViewById(R.id.spinnerVat);
        mAmountVat = (TextView) headerView.findViewById(R.id.editTextDatiProdTotIvato);
        mCancel = (Button) headerView.findViewById(R.id.buttonCancel);
        mSave = (Button) headerView.findViewById(R.id.buttonConfirm);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setAdapter(mAdapter);
        // As a header, the form takes list position 0, so every list position is one more than the
        // index of its adapter row.
        mListView.addHeaderView(headerView);
        mSwitchType.setTextOff("Prodotto");
        mSwitchType.setTextOn("Spesa");
        mUnity.setAdapter(mAutocompleteStringAdapter);
        mCode.setAdapter(mAutocompleteCodeAdapter);
        mDesc.setAdapter(mAutocompleteAdapter);

        enableDisable();
    }

    @Override
    public void onStart() {
        super.onStart();

        mUnity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items from the unit adapter are plain Strings, copied straight into the field.
                String selectedUnit = (String) parent.getItemAtPosition(position);
                mUnity.setText(selectedUnit);
            }
        });

        mUnity.setLoadingIndicator(mProgressProdUnity);

        mCode.setAdapter(mAutocompleteCodeAdapter);
        mCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only MFProduct suggestions are handled; any other model type is ignored.
                MFBaseModel selected = (MFBaseModel) parent.getItemAtPosition(position);
                if (selected instanceof MFProduct) {
                    MFProduct valueSelected = (MFProduct) selected;
                    // The quantity is reset to the product's default quantity before it fills the
                    // form, so the form shows that default.
                    valueSelected.setQuantity(valueSelected.getDefaultQuantity());
                    fillProduct(valueSelected);
                    // The keyboard is hidden 250 ms later instead of at once. The activity check
                    // skips the call if the fragment has lost its activity by then.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideKeyboard();
                            }
                        }
                    }, 250);
                }

            }
        });
        mCode.setLoadingIndicator(mProgresProdCode);

        mDesc.setAdapter(mAutocompleteAdapter);
        // Handled the same way as the code field, so picking by description or by code leads to
        // the same form state.
        mDesc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MFBaseModel selected = (MFBaseModel) parent.getItemAtPosition(position);
                if (selected instanceof MFProduct) {
                    MFProduct valueSelected = (MFProduct) selected;
                    valueSelected.setQuantity(valueSelected.getDefaultQuantity());
                    fillProduct(valueSelected);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideKeyboard();
                            }
                        }
                    }, 250);
                }
            }
        });
        mDesc.setLoadingIndicator(mProgressProdDesc);


        if (mVat != null) {
            // Changing the VAT rate recomputes the totals 100 ms later through processRow.
            mVat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            processRow();
                        }
                    }, 100);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        if (mPrice != null) {
            mPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // && binds tighter than ||, so this is true for an Enter key event, or for a
                    // Done or Next IME action whatever the event is.
                    if (event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100);
                    }
                    // Returning false leaves the action unconsumed, so the keyboard still moves
                    // focus or closes as usual.
                    return false;
                }
            });

            // Leaving the field also recomputes, which covers taps elsewhere that send no editor
            // action.
            mPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100);
                    }
                }
            });
        }
        // Quantity uses the same two recompute triggers as the price field.
        if (mQta != null) {
            mQta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100);
                    }
                    return false;
                }
            });
            mQta.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100);
                    }
                }
            });
        }

        // The discount field mReb uses the same triggers too, so every input that feeds the totals
        // refreshes them.
        if (mReb != null) {
            mReb.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100);
                    }
                    return false;
                }
            });
            mReb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                processRow();
                            }
                        }, 100);
                    }
                }
            });
        }

        if (mCancel != null) {
            // Clears every text input and both totals and resets the edit state, so the next save
            // adds a new row. The type switch and the VAT spinner keep their values.
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCode.getText().clear();
                    mDesc.getText().clear();
                    mQta.getText().clear();
                    mPrice.getText().clear();
                    mReb.getText().clear();
                    mUnity.getText().clear();
                    mAmount.setText("");
                    mAmountVat.setText("");
                    mUniqueId = 0;
                    mReferencedProduct = null;
                }
            });
        }

        if (mSave != null) {
            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MFProduct product;
                        // The VAT rate is chosen by the spinner's position in the current user's
                        // rate list, so the spinner must list rates in that same order.
                        MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().getUserVatRates().get(mVat.getSelectedItemPosition());
                        // An empty or non-numeric quantity throws ParseException. The catch below
                        // handles it, so nothing is saved and the form keeps its text.
                        Number numQta = NumberFormat.getNumberInstance().parse(mQta.getText().toString());
                        Number numReb;
                        if (!TextUtils.isEmpty(mReb.getText())) {
                            numReb  = NumberFormat.getNumberInstance().parse(mReb.getText().toString());
                        } else {
                            // An empty discount counts as 0.
                            numReb  = NumberFormat.getNumberInstance().parse("0");
                        }

                        Number price =  null;
                        // The currency format keeps the default locale's pattern; only the
                        // currency is swapped when a code has been set.
                        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
                        if (mCurrentCurrencyCode != null) {
                            Currency currency = Currency.getInstance(mCurrentCurrencyCode);
                            numberFormat.setCurrency(currency);
                        }
                        // Prices without a currency symbol are read as plain numbers
                        try {
                            price = numberFormat.parse(mPrice.getText().toString());
                        } catch (ParseException e) {
                            price = NumberFormat.getNumberInstance().parse(mPrice.getText().toString());
                        }

                        if (price == null) {
                            return;
                        }

                        Log.d(TAG, "Parsed price: " + price.toString());

                        product = new MFProduct();
                        // A new row gets the current time in milliseconds as its id. An edited row
                        // keeps its id so the lookup below finds it.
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
                        product.setQuantity(numQta.floatValue());
                        product.setDiscountRate(numReb.floatValue());
                        product.setInverseCalculation(false);
                        product.setIsExpense(mSwitchType.isChecked());

                        // Example: discount 10, price 5 and quantity 3 give a factor of (100 - 10)
                        // / 100 = 0.9 and an amount of 0.9 * 5 * 3 = 13.5. The VAT-inclusive total
                        // is not stored on the row.
                        float percentage = (100 - numReb.floatValue()) / 100;

                        product.setAmount(percentage * price.floatValue() * numQta.floatValue());

                        if (mReferencedProduct != null) {
                            product.setReferencedProductID(mReferencedProduct.getId());
                        }

                        MFProduct prodExst = null;
                        // The scan has no break, so if several rows shared the id, the last one
                        // found would be replaced.
                        for (MFProduct p : mAdapter.getAll()) {
                            if (p.getUniqueId() == product.getUniqueId()) {
                                prodExst = p;
                            }
                        }

                        if (prodExst != null) {
                            mAdapter.replace(prodExst, product);
                        } else {
                            mAdapter.add(product);
                        }
                        mAdapter.notifyDataSetChanged();

                        // performClick runs the cancel handler, which clears the form and the edit
                        // state for the next row.
                        mCancel.performClick();

                        // The host receives the full row list after every successful save.
                        if (mListener != null) {
                            mListener.onProductsChanged(mAdapter.getAll());
                        }
                        ((MainActivity) getActivity()).hideKeyboard();

                    } catch (java.text.ParseException e) {
                        // A parse failure is only logged; the form stays as typed so it can be
                        // corrected and saved again.
                        Log.e(TAG, "Error on parsing values: " + e.getLocalizedMessage());
                        e.printStackTrace();

                    }
                }
            });
        }
    }

    /**
     * Loads a product into the form and records it as the row being edited, taking its unique id.
     * Totals are computed from the product's own numbers, not from the text fields.
     */
    private void fillProduct(MFProduct valueSelected) {
        mReferencedProduct = valueSelected;
        mUniqueId = valueSelected.getUniqueId();
        mCode.setText(valueSelected.getCode());
        mDesc.setText(valueSelected.getDescription());


        if (mCurrentCurrencyCode != null) {
            mPrice.setText(CommonHelper.getInstance().formatPrice(valueSelected.getPricePerUnit(), mCurrentCurrencyCode));
        } else {
            mPrice.setText(String.valueOf(valueSelected.getPricePerUnit()));
        }


        mQta.setText(String.valueOf(valueSelected.getQuantity()));
        mReb.setText(String.valueOf(valueSelected.getDiscountRate()));
        mUnity.setText(valueSelected.getUnits());
        if (valueSelected.getIsExpense()) {
            mSwitchType.setChecked(true);
        } else {
            mSwitchType.setChecked(false);
        }

        // Example: discount 20, price 10 and quantity 2 give (100 - 20) / 100 = 0.8 and an amount
        // of 0.8 * 10 * 2 = 16.
        float percentage = (100 - valueSelected.getDiscountRate()) / 100;
        float amount = percentage * valueSelected.getPricePerUnit() * valueSelected.getQuantity();

        // Stays 0 when the product has no VAT code or the user has no rate with that code, so the
        // VAT total then shows zero.
        float amountVat = 0f;

        mAmount.setText(NumberFormat.getCurrencyInstance().format(amount));

        if (valueSelected.getVatRateCode() != null) {
            mVat.setVatRate(valueSelected.getVatRateCode());
            MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().findVatRate(valueSelected.getVatRateCode());
            if (vatRate != null) {
                // Example: rate 22 and amount 100 give (22 + 100) / 100 * 100 = 122.
                amountVat = (float) ((vatRate.getRate() + 100.0) / 100.0 * amount);
            }
        }

        if (mCurrentCurrencyCode != null) {
            mAmount.setText(CommonHelper.getInstance().formatPrice(amount, mCurrentCurrencyCode));
            mAmountVat.setText(CommonHelper.getInstance().formatPrice(amountVat, mCurrentCurrencyCode));
        } else {
            mAmount.setText(NumberFormat.getCurrencyInstance().format(amount));
            mAmountVat.setText(NumberFormat.getCurrencyInstance().format(amountVat));
        }
    }

    @Override
    public boolean validateValues() {
        if (mAdapter.getCount() == 0) {
            Toast.makeText(getActivity(), "E' necessario inserire almeno una riga nel documento", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Recomputes the two totals from the text fields without changing any row. It does nothing
     * unless both quantity and price hold text.
     */
    private void processRow() {
        try {
            float amount;
            float amountVat;
            if (!TextUtils.isEmpty(mQta.getText()) && !TextUtils.isEmpty(mPrice.getText())) {
                MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().getUserVatRates().get(mVat.getSelectedItemPosition());
                Number numQta = NumberFormat.getNumberInstance().parse(mQta.getText().toString());
                // The price is parsed with the plain number format only, so text that starts with
                // a currency symbol throws ParseException and the totals keep their earlier
                // values.
                Number price = NumberFormat.getNumberInstance().parse(mPrice.getText().toString());
                Number numReb;
                if (!TextUtils.isEmpty(mReb.getText())) {
                    numReb = NumberFormat.getNumberInstance().parse(mReb.getText().toString());
                } else {

                    numReb = NumberFormat.getNumberInstance().parse("0");
                }
                float percentage = (100 - numReb.floatValue()) / 100;
                amount = percentage * price.floatValue() * numQta.floatValue();
                // The rate is a percentage added on top; for example, rate 10 on an amount of 50
                // gives 1.1 * 50 = 55.
                amountVat = (float) ((vatRate.getRate() + 100.0) / 100.0 * amount);
                if (mCurrentCurrencyCode != null) {
                    mAmount.setText(CommonHelper.getInstance().formatPrice(amount, mCurrentCurrencyCode));
                    mAmountVat.setText(CommonHelper.getInstance().formatPrice(amountVat, mCurrentCurrencyCode));
                } else {
                    mAmount.setText(NumberFormat.getCurrencyInstance().format(amount));
                    mAmountVat.setText(NumberFormat.getCurrencyInstance().format(amountVat));
                }
            }
        } catch (java.text.ParseException e) {
            Log.e(TAG, "Error on parsing values: " + e.getLocalizedMessage());
            e.printStackTrace();

        }
    }

    @Override
    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    @Override
    public ViewGroup getHeaderContainer() {
        return headerView;
    }

    @Override
    public JSONArray buildParameters() {
        JSONArray ret = new JSONArray();
        for (MFProduct product : mAdapter.getAll()) {
            ret.put(product.toJsonObject());
        }
        return ret;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every listener that posts to this handler must run only while the fragment is attached.
        mainHandler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops every pending recompute and keyboard task, so none of them runs after detachment.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

    }

    @Override
    public void onEditProduct(MFProduct product) {
        Log.e(TAG, "onEditProduct");
        if (mOperationType != MFOperationType.MFOperationTypeView) {
            fillProduct(product);
        }
    }

    @Override
    public void onRemoveProduct(MFProduct product) {
        Log.e(TAG, "onRemoveProduct");
        if (mOperationType != MFOperationType.MFOperationTypeView) {
            mAdapter.remove(product);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putParcelable(ARG_PRODUCTS, Parcels.wrap(mProducts));
    }

    public void setListener(DocumentListListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Checks description, quantity and price in that order, shows a toast for the first one that
     * is empty, and returns false. Code, unit and discount may be empty.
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

    public DocumentProductsAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Stores the code and passes it to the list adapter and to both product autocomplete adapters;
     * the unit adapter takes no currency. The adapters are null before onCreate, hence the checks,
     * and the host then receives the current rows.
     */
    public void setCurrencyCode(String currencyCode) {
        mCurrentCurrencyCode = currencyCode;
        if (mAdapter != null) {
            mAdapter.setCurrency(currencyCode);
        }
        if (mAutocompleteAdapter != null) {
            mAutocompleteAdapter.setCurrency(currencyCode);
        }
        if (mAutocompleteCodeAdapter != null) {
            mAutocompleteCodeAdapter.setCurrency(currencyCode);
        }

        if (mListener != null && mAdapter != null) {
            mListener.onProductsChanged(mAdapter.getAll());
        }
    }
}
