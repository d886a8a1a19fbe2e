/*
 * Shows one product on a tablet screen as a form, either for creating it or for viewing, changing
 * and deleting it. newInstance packs the product and the operation type into the arguments.
 * onCreate unwraps the product, onCreateView binds the widgets, and onStart fills them from the
 * product once per view. The options menu offers cancel and create for a new product, or delete
 * and update otherwise. Create and update pass through validateValues and buildParameters before
 * calling ApiProductsServices; on success the product list fragment, when found by its class-name
 * tag, is reloaded, and create and delete then pop the back stack while update stays in view mode.
 */
package com.evvetro.fragments.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseDetailFragment;
import com.evvetro.enums.MFOperationType;
import com.evvetro.fragments.list.ProductsFragment;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.services.ApiProductsServices;
import com.evvetro.widgets.CurrencySpinner;
import com.evvetro.widgets.VatSpinner;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class ProductFragment extends MFBaseDetailFragment {

    private static final String ARG_PRODUCT = "product";
    private static final String TAG = ProductFragment.class.getName();

    /**
     * Product being shown, unwrapped from the arguments; it stays null when no arguments were
     * given, and then onStart leaves every field empty.
     */
    private MFProduct mCurrentProduct;
    /**
     * Reset to false in each onCreateView and set to true by the first onStart after it, so the
     * fields are filled once per view hierarchy.
     */
    private boolean mFieldsFilled;
    private ViewGroup mMainContainer;

    private TextView mTextViewProductTitle;
    private EditText mTextFieldCode;
    private EditText mTextFieldTesto;
    private EditText mTextFieldPrezzo;
    private CurrencySpinner mTextFieldValuta;
    private EditText mTextFieldUnita;
    private VatSpinner mTextFieldIVA;
    private EditText mTextFieldSconto;
    private EditText mTextFieldQta;
    private EditText mTextFieldNote;

    /**
     * The product goes under ARG_PRODUCT and the operation type under the literal key "operation";
     * this class reads back only the product itself.
     */
    public static ProductFragment newInstance(MFProduct product, MFOperationType operationType) {

        ProductFragment fragment = new ProductFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_PRODUCT, Parcels.wrap(product));
        arguments.putSerializable("operation", operationType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Parcels.unwrap reverses the Parcels.wrap done in newInstance, giving back an
            // MFProduct.
            mCurrentProduct = Parcels.unwrap(getArguments().getParcelable(ARG_PRODUCT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        // A fresh view hierarchy has empty widgets, so the flag is cleared to let the next onStart
        // fill them again.
        mFieldsFilled = false;
        mMainContainer = (RelativeLayout) view.findViewById(R.id.mainContainer);

        mTextViewProductTitle = (TextView) view.findViewById(R.id.textViewViewTitle);
        mTextFieldCode = (EditText) view.findViewById(R.id.editTextDatiProdCode);
        mTextFieldTesto = (EditText) view.findViewById(R.id.editTextDatiProdTesto);
        mTextFieldPrezzo = (EditText) view.findViewById(R.id.editTextDatiProdPrezzo);
        mTextFieldValuta = (CurrencySpinner) view.findViewById(R.id.spinnerCurrency);
        mTextFieldUnita = (EditText) view.findViewById(R.id.editTextDatiProdUnita);
        mTextFieldIVA = (VatSpinner) view.findViewById(R.id.spinnerVat);
        mTextFieldSconto = (EditText) view.findViewById(R.id.editTextDatiProdSconto);
        mTextFieldQta = (EditText) view.findViewById(R.id.editTextDatiProdQta);
        mTextFieldNote = (EditText) view.findViewById(R.id.editTextDatiProdNote);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFieldsFilled) {
            return;
        }
        mFieldsFilled = true;

        // The currency spinner is set up here, before any setCurrencyCode call below selects a
        // code in it.
        mTextFieldValuta.setup(true);


        // Runs on the first start after each view creation only, so the title, the menu-dependent
        // labels and all fields are filled from mCurrentProduct once and later edits are kept.
        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            mTextViewProductTitle.setText(R.string.lbl_product_new);
            // For a new operation the user's home currency is the default, but when a product was
            // also passed, the setCurrencyCode call in the product block runs later and its
            // currency wins.
            mTextFieldValuta.setCurrencyCode(UserHelper.getInstance().getCurrentUser().getUserHomeCurrency());
        } else {
            mTextViewProductTitle.setText(R.string.lbl_product_view);
        }

        if (mCurrentProduct != null) {
            mTextFieldCode.setText(mCurrentProduct.getCode());
            mTextFieldTesto.setText(mCurrentProduct.getDescription());
            // Numbers are shown through Float.toString, so a price of 10 appears as "10.0" and 2.5
            // as "2.5"; the same holds for discount and quantity below.
            mTextFieldPrezzo.setText(Float.toString(mCurrentProduct.getPricePerUnit()));
            mTextFieldValuta.setCurrencyCode(mCurrentProduct.getCurrency());
            mTextFieldUnita.setText(mCurrentProduct.getUnits());
            // The product's VAT code is selected only when the current user knows that rate; an
            // unknown or missing code falls back to the first spinner entry.
            if (UserHelper.getInstance().getCurrentUser().findVatRate(mCurrentProduct.getVatRateCode()) != null) {
                mTextFieldIVA.setVatRate(mCurrentProduct.getVatRateCode());
            } else {
                mTextFieldIVA.setSelection(0);
            }
            mTextFieldSconto.setText(Float.toString(mCurrentProduct.getDefaultDiscountRate()));
            mTextFieldQta.setText(Float.toString(mCurrentProduct.getDefaultQuantity()));
            mTextFieldNote.setText(mCurrentProduct.getNotes());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // All four actions come from one menu resource and are then shown in pairs: cancel and
        // create for a new product, delete and update for any other operation type.
        inflater.inflate(R.menu.operations_tablet_contact, menu);
        MenuItem menuItem1 = menu.findItem(R.id.action_cancel);
        MenuItem menuItem2 = menu.findItem(R.id.action_delete);
        MenuItem menuItem3 = menu.findItem(R.id.action_create);
        MenuItem menuItem4 = menu.findItem(R.id.action_update);

        if (mOperationType == MFOperationType.MFOperationTypeNew) {
            menuItem1.setVisible(true);
            menuItem2.setVisible(false);
            menuItem3.setVisible(true);
            menuItem4.setVisible(false);
        } else {
            menuItem1.setVisible(false);
            menuItem2.setVisible(true);
            menuItem3.setVisible(false);
            menuItem4.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the four action ids is handled here and reported as consumed; any other item
        // goes to the superclass.
        if (item.getItemId() == R.id.action_cancel) {
            clickOnActionCancel();
            return true;
        } else if (item.getItemId() == R.id.action_create) {
            clickOnActionCreate();
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            clickOnConfirmActionDelete();
            return true;
        } else if (item.getItemId() == R.id.action_update) {
            clickOnActionUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void clickOnActionCancel() {
        super.clickOnActionCancel();
        // With a null name and flags 0, popBackStack removes only the top back stack entry,
        // returning to the previous screen.
        getFragmentManager().popBackStack(null, 0);
    }

    @Override
    protected void clickOnConfirmActionDelete() {
        Log.e(TAG, "clickOnConfirmActionDelete");
        showProgress();
        ApiProductsServices.getInstance().deleteProduct(mCurrentProduct.getId(), new VolleyJSONObjectResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response may arrive after the fragment has left its activity; returning
                // early avoids calling getResources and getFragmentManager without one.
                if (getActivity() == null) return;
                hideProgress(getResources().getString(R.string.delete_success));
                // The list fragment is looked up by its class name as tag; when it is not in the
                // manager, no reload happens but the screen still closes.
                ProductsFragment fragment = (ProductsFragment) getFragmentManager().findFragmentByTag(ProductsFragment.class.getName());
                if (fragment != null) fragment.reloadData();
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
    protected void clickOnActionUpdate() {
        super.clickOnActionUpdate();
        Log.e(TAG, "clickOnActionUpdate");
        // When validation fails, validateValues has already shown a toast, and no progress or
        // request is started.
        if (validateValues()) {
            showProgress();
            try {
                // buildParameters can throw JSONException; the catch below then removes the
                // progress that was just shown.
                JSONObject params = buildParameters();

                ApiProductsServices.getInstance().updateProduct(mCurrentProduct.getId(), params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_success));

                        ProductsFragment fragment = (ProductsFragment) getFragmentManager().findFragmentByTag(ProductsFragment.class.getName());
                        if (fragment != null) {
                            Log.d(TAG, "Fragment found for reload");
                            fragment.reloadData();
                        }
                        // After a successful update the fragment stays open, switches to view mode
                        // and rebuilds its options menu through invalidateOptionsMenu.
                        setOperationType(MFOperationType.MFOperationTypeView);
                        getActivity().invalidateOptionsMenu();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.update_error));

                        // The list is reloaded even after a failed update, the same as after
                        // success.
                        ProductsFragment fragment = (ProductsFragment) getFragmentManager().findFragmentByTag(ProductsFragment.class.getName());
                        if (fragment != null) {
                            Log.d(TAG, "Fragment found for reload");
                            fragment.reloadData();
                        }
                    }
                });
            } catch (JSONException ex) {
                Log.e(TAG, "Error on building JSONObject: " + ex.getLocalizedMessage());
                ex.printStackTrace();
                // The progress is dismissed without a message because no request was sent.
                hideProgress();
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
        Log.e(TAG, "clickOnActionCreate");
        if (validateValues()) {
            showProgress();
            try {
                JSONObject params = buildParameters();

                // A create sends no product id, only the parameters built from the form.
                ApiProductsServices.getInstance().create(params, new VolleyJSONObjectResponseListener() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.create_success));
                        ProductsFragment fragment = (ProductsFragment) getFragmentManager().findFragmentByTag(ProductsFragment.class.getName());
                        if (fragment != null) {
                            Log.d(TAG, "Fragment found for reload");
                            fragment.reloadData();
                        }

                        // Unlike update, a successful create closes this screen by popping the top
                        // back stack entry.
                        getFragmentManager().popBackStack(null, 0);
                    }

                    @Override
                    public void onError(VolleyError e) {
                        if (getActivity() == null) return;
                        hideProgress(getResources().getString(R.string.create_error));
                        // no network response on timeouts or connection failures
                        if (e.networkResponse != null && e.networkResponse.data != null) {
                            Log.d(TAG, new String(e.networkResponse.data));
                        }
                    }
                });
            } catch (JSONException ex) {
                Log.e(TAG, "Error on building JSONObject: " + ex.getLocalizedMessage());
                ex.printStackTrace();
                hideProgress();
            }
        }
    }

    @Override
    protected boolean validateValues() {
        // Checks run in order and stop at the first failure, so at most one toast is shown:
        // description, quantity present, quantity nonzero, price present, currency chosen.
        boolean validated = true;
        if (TextUtils.isEmpty(mTextFieldTesto.getText())) {
            validated = false;
            Toast.makeText(getActivity(), R.string.validate_missing_product_description, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mTextFieldQta.getText())) {
            validated = false;
            Toast.makeText(getActivity(), R.string.validate_missing_product_quantity, Toast.LENGTH_LONG).show();
        } else if (parseQuantity(mTextFieldQta.getText().toString()) == 0) {
            validated = false;
            Toast.makeText(getActivity(), R.string.validate_wrong_product_quantity, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mTextFieldPrezzo.getText())) {
            validated = false;
            Toast.makeText(getActivity(), R.string.validate_missing_product_price, Toast.LENGTH_LONG).show();
        } else if (mTextFieldValuta.getCurrencyCode().compareToIgnoreCase(getResources().getString(R.string.lbl_select_currency)) == 0) {
            validated = false;
            Toast.makeText(getActivity(), R.string.validate_missing_product_currency, Toast.LENGTH_LONG).show();
        }
        return validated;
    }

    /** Text that is no number, such as a lone ".", counts as a zero quantity. */
    private static float parseQuantity(String text) {
        try {
            // Leading and trailing whitespace is accepted by Float.parseFloat, so " 3 " gives 3.
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected JSONObject buildParameters() throws JSONException {
        // Quantity, discount and price are sent as the typed text, not as parsed numbers, so
        // "1.50" reaches the server exactly as "1.50".
        JSONObject params = new JSONObject();
        params.put("Code", mTextFieldCode.getText());
        params.put("Description", mTextFieldTesto.getText());
        params.put("DefaultQuantity", mTextFieldQta.getText().toString());
        params.put("Units", mTextFieldUnita.getText());
        params.put("DefaultDiscountRate", mTextFieldSconto.getText().toString());
        // The VatRateCode key is left out entirely when the spinner has no VAT rate selected.
        if (mTextFieldIVA.getVatRate() != null) {
            params.put("VatRateCode", mTextFieldIVA.getVatRate().getCode());
        }
        params.put("Currency", mTextFieldValuta.getCurrencyCode());
        params.put("PricePerUnit", mTextFieldPrezzo.getText().toString());
        params.put("Notes", mTextFieldNote.getText());
        return params;
    }

    @Override
    protected ViewGroup getMainContainer() {
        // Returns the container bound in onCreateView, so it is null before the view exists.
        return mMainContainer;
    }

    @Override
    public String getTitle() {
        // The title is read from resources each time, so it needs the fragment to be attached.
        return getResources().getString(R.string.product_service_expense);
    }
}
