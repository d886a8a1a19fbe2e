/*
 * Shows one bank's details as a read-only expandable list with three groups: bank data, reference
 * contact and notes. newInstance packs the bank into the argument Bundle with Parceler, and
 * onCreate unpacks it and builds the country picker. onCreateView finds the list view.
 * onViewCreated then builds the groups and hands them to a DocumentPhoneAdapter. The header list
 * and the header-to-rows map are shared by prepareListData and the adapter, so both must be filled
 * before the adapter is created.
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
import com.evvetro.models.app.ItemValue;
import com.evvetro.models.platform.MFBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * A simple {@link Fragment} subclass. Use the {@link BankPhoneFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class BankPhoneFragment extends Fragment {
    /**
     * TAG used for log
     */
    private static final String TAG = BankPhoneFragment.class.getCanonicalName();
    private ExpandableListView mExpandibleListView;
    private DocumentPhoneAdapter mAdapter;

    /**
     * Group titles in display order; each one is also the key of its rows in listDataChild.
     */
    private List<String> listDataHeader;
    /**
     * Rows for each group, keyed by the exact header string; rebuilt every time onViewCreated
     * runs.
     */
    private HashMap<String, List<ItemValue>> listDataChild;


    private MFBank mCurrentBank;

    /**
     * Bundle key under which newInstance stores the wrapped bank and onCreate reads it back.
     */
    private static final String ARG_BANK = "bank";

    /**
     * Used only to turn the address's country value into a display name; it needs the activity, so
     * it is created in onCreate.
     */
    private CountryPicker picker;

    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment BankPhoneFragment.
     */
    public static BankPhoneFragment newInstance(MFBank bank) {
        BankPhoneFragment fragment = new BankPhoneFragment();
        Bundle args = new Bundle();
        // Parceler wraps the model as a Parcelable so it can go into the Bundle; onCreate reverses
        // this with Parcels.unwrap under the same key.
        args.putParcelable(ARG_BANK, Parcels.wrap(bank));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = CountryPicker.newInstance(getActivity(), getActivity().getString(R.string.lbl_select_country));
        // Arguments are null only if the fragment was built without newInstance; then mCurrentBank
        // stays null, and prepareListData reads it without a check, so creation must go through
        // newInstance.
        if (getArguments() != null) {
            mCurrentBank = Parcels.unwrap(getArguments().getParcelable(ARG_BANK));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_phone_bank, container, false);
        mExpandibleListView = (ExpandableListView) mView.findViewById(R.id.lvExpBank);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mExpandibleListView is already set, and the two collections
        // are filled before the adapter is built from them.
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
     * Produces three groups: nine bank rows, up to six contact rows and one note row. The bank and
     * its address are read without null checks; only the contact and its phone/email block are
     * checked.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        listDataHeader.add(getString(R.string.lbl_bank_data));
        listDataHeader.add(getString(R.string.lbl_cont_ref));
        listDataHeader.add(getString(R.string.lbl_note));

        List<ItemValue> bank = new ArrayList<>();
        bank.add(new ItemValue(getString(R.string.lbl_name), mCurrentBank.getName()));
        bank.add(new ItemValue(getString(R.string.lbl_agency), mCurrentBank.getAgency()));
        bank.add(new ItemValue(getString(R.string.lbl_iban), mCurrentBank.getIban()));
        bank.add(new ItemValue(getString(R.string.lbl_swift), mCurrentBank.getSwift()));
        bank.add(new ItemValue(getString(R.string.lbl_address), mCurrentBank.getAddress().getStreet()));
        bank.add(new ItemValue(getString(R.string.lbl_cap), mCurrentBank.getAddress().getZipCode()));
        bank.add(new ItemValue(getString(R.string.lbl_municipality), mCurrentBank.getAddress().getCity()));
        bank.add(new ItemValue(getString(R.string.lbl_prov), mCurrentBank.getAddress().getState()));
        bank.add(new ItemValue(getString(R.string.lbl_country), picker.getContryName(mCurrentBank.getAddress().getCountry())));

        List<ItemValue> contact = new ArrayList<>();
        // Without a contact this group stays empty but is still put in the map, so the adapter
        // always gets three keys; for example, a bank with no contact gives group sizes 9, 0, 1.
        if (mCurrentBank.getContact() != null) {
            contact.add(new ItemValue(getString(R.string.lbl_name), mCurrentBank.getContact().getName()));
            contact.add(new ItemValue(getString(R.string.lbl_lastname), mCurrentBank.getContact().getLastname()));
            // When the phone/email block is missing, each of these four rows still appears, with
            // an empty string as its value.
            contact.add(new ItemValue(getString(R.string.lbl_phone), mCurrentBank.getContact().getTelephoneAndEmail() != null ? mCurrentBank.getContact().getTelephoneAndEmail().getPhone() : ""));
            contact.add(new ItemValue(getString(R.string.lbl_mobile), mCurrentBank.getContact().getTelephoneAndEmail() != null ? mCurrentBank.getContact().getTelephoneAndEmail().getMobile() : ""));
            contact.add(new ItemValue(getString(R.string.lbl_fax), mCurrentBank.getContact().getTelephoneAndEmail() != null ? mCurrentBank.getContact().getTelephoneAndEmail().getFax() : ""));
            contact.add(new ItemValue(getString(R.string.lbl_email), mCurrentBank.getContact().getTelephoneAndEmail() != null ? mCurrentBank.getContact().getTelephoneAndEmail().getEmail() : ""));
        }

        List<ItemValue> notes = new ArrayList<>();
        notes.add(new ItemValue(getString(R.string.lbl_note), mCurrentBank.getNotes()));

        // Keys are taken from the header list so the adapter's lookup by header matches; if two
        // header strings were equal, the later put would replace the earlier group.
        listDataChild.put(listDataHeader.get(0), bank);
        listDataChild.put(listDataHeader.get(1), contact);
        listDataChild.put(listDataHeader.get(2), notes);
    }
}
