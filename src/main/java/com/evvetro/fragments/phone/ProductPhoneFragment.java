/*
 * Shows one product on a phone screen as an expandable list with a data group and a notes group.
 * newInstance stores the product in the arguments through Parceler, and onCreate restores it.
 * onCreateView inflates the layout and caches the list view, then onViewCreated builds the groups
 * with prepareListData and hands them to DocumentPhoneAdapter. Each header string is the map key
 * for its group's rows.
 */
package com.evvetro.fragments.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.countrypicker.CountryPicker;
import com.evvetro.R;
import com.evvetro.adapters.DocumentPhoneAdapter;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.ItemValue;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFVatRate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class ProductPhoneFragment extends Fragment {

    // Log tag
    private static final String TAG = ProductPhoneFragment.class.getName();
    // the fragment initialization parameter
    private static final String ARG_PROD   = "prod";

    // elements
    private DocumentPhoneAdapter mAdapter;
    private ExpandableListView mExpandibleListView;

    /**
     * Restored in onCreate and stays null without arguments. prepareListData dereferences it, so
     * the fragment must be created through newInstance with a non-null product.
     */
    private MFProduct mCurrentProduct;
    private CountryPicker picker;

    private HashMap<String, List<ItemValue>> listDataChild;;
    private List<String> listDataHeader;

    /**
     * Wraps the product with Parceler under ARG_PROD so that it survives fragment recreation.
     */
    public static ProductPhoneFragment newInstance(MFProduct product) {

        ProductPhoneFragment fragment = new ProductPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROD, Parcels.wrap(product));
        fragment.setArguments(args);
        return fragment;
    }

    public ProductPhoneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        picker = CountryPicker.newInstance(getActivity(), getActivity().getString(R.string.lbl_select_country));
        if (getArguments() != null) {

            mCurrentProduct = Parcels.unwrap(getArguments().getParcelable(ARG_PROD));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_phone_product, container, false);
        // Cached for onViewCreated, which attaches the adapter once the data is built.
        mExpandibleListView = (ExpandableListView) view.findViewById(R.id.lvExpProduct);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Builds the groups before the adapter is created, because the adapter is given the
        // collections that prepareListData allocates.
        prepareListData();

        mAdapter = new DocumentPhoneAdapter(getActivity(), listDataHeader, listDataChild);
        mExpandibleListView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds two groups, product data and notes, in fresh collections that replace any earlier
     * ones.
     */
    private void prepareListData() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add(getString(R.string.lbl_dati_prod));
        listDataHeader.add(getString(R.string.lbl_note));

        // Adding child data
        List<ItemValue> top250 = new ArrayList<>();
        // Seven fixed rows in display order. The price is formatted with the product's own
        // currency value, which also appears as a separate row.
        top250.add(new ItemValue(getString(R.string.lbl_code), mCurrentProduct.getCode()));
        top250.add(new ItemValue(getString(R.string.lbl_desc), mCurrentProduct.getDescription()));
        top250.add(new ItemValue(getString(R.string.lbl_price), CommonHelper.getInstance().formatPrice(mCurrentProduct.getPricePerUnit(), mCurrentProduct.getCurrency())));
        top250.add(new ItemValue(getString(R.string.lbl_rebate), String.valueOf(mCurrentProduct.getDefaultDiscountRate())));
        top250.add(new ItemValue(getString(R.string.lbl_unity), mCurrentProduct.getUnits()));
        top250.add(new ItemValue(getString(R.string.lbl_currency), mCurrentProduct.getCurrency()));
        top250.add(new ItemValue(getString(R.string.lbl_qta_min), String.valueOf(mCurrentProduct.getDefaultQuantity())));
        // An eighth row for VAT is appended only when the product has a VAT code that matches one
        // of the current user's rates.
        if (mCurrentProduct != null && mCurrentProduct.getVatRateCode() != null) {
            MFVatRate rate = UserHelper.getInstance().getCurrentUser().findVatRate(mCurrentProduct.getVatRateCode());
            if (rate != null)
                top250.add(new ItemValue(getString(R.string.vat), String.valueOf(rate.getRate())));
        }

        List<ItemValue> notes = new ArrayList<>();
        // The notes group holds a single row with the product notes.
        notes.add(new ItemValue(getString(R.string.lbl_note), mCurrentProduct.getNotes()));

        // The keys are the header strings, so the two titles must differ, or the notes would
        // replace the data rows.
        listDataChild.put(listDataHeader.get(0), top250);
        listDataChild.put(listDataHeader.get(1), notes);// Header, Child data
    }
}
