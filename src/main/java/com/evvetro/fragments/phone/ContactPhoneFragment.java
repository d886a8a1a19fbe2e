/*
 * Shows one contact's details as a read-only expandable list with six groups: fiscal data, legal
 * address, work address, bank, company contacts and reference contact. newInstance sends the
 * contact through Parceler into the argument Bundle, and onCreate reads it back out. onCreate also
 * builds the country picker that renders the country in each address. onCreateView finds the list
 * view. onViewCreated then calls prepareListData to fill the header list and the header-to-rows
 * map, and passes both to a DocumentPhoneAdapter that looks rows up by header key.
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
import com.evvetro.models.platform.MFContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

/**
 * A simple {@link Fragment} subclass. Use the {@link ContactPhoneFragment#newInstance(MFContact)}
 * factory method to create an instance of this fragment.
 */
public class ContactPhoneFragment extends Fragment {
    /**
     * TAG used for log
     */
    private static final String TAG = ContactPhoneFragment.class.getCanonicalName();
    private ExpandableListView mExpandibleListView;
    private DocumentPhoneAdapter mAdapter;

    /**
     * Group titles in display order; each one is also the key of its rows in listDataChild.
     */
    private List<String> listDataHeader;
    /**
     * Rows for each group, keyed by header string; replaced in full each time the view is created.
     */
    private HashMap<String, List<ItemValue>> listDataChild;


    private MFContact mCurrentContact;

    /**
     * Bundle key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String ARG_CONTACT = "contact";

    /**
     * Converts a stored country value into a display name for the three address blocks; built in
     * onCreate because it needs the activity.
     */
    private CountryPicker picker;
    /**
     * Use this factory method to create a new instance of
     * this fragment
     *
     * @return A new instance of fragment ContactPhoneFragment.
     */
    public static ContactPhoneFragment newInstance(MFContact contact) {
        ContactPhoneFragment fragment = new ContactPhoneFragment();
        Bundle args = new Bundle();
        // The model is wrapped by Parceler so it can be stored as a Parcelable; Parcels.unwrap in
        // onCreate uses the same key.
        args.putParcelable(ARG_CONTACT, Parcels.wrap(contact));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = CountryPicker.newInstance(getActivity(), getActivity().getString(R.string.lbl_select_country));
        // With no arguments mCurrentContact stays null, and prepareListData dereferences it, so
        // this fragment must be made through newInstance.
        if (getArguments() != null) {
            mCurrentContact = Parcels.unwrap(getArguments().getParcelable(ARG_CONTACT));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_phone_contact, container, false);
        mExpandibleListView = (ExpandableListView) mView.findViewById(R.id.lvExpContact);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView has set mExpandibleListView, so setAdapter below has a target;
        // the collections are filled first because the adapter is built from them.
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
     * Builds six groups for the expandable list. Header strings double as map keys, so they must
     * be distinct, or a later put replaces an earlier group. The contact is expected to be present;
     * the legal and work addresses and the bank (saved only when a bank field was filled, and then
     * always with its address) are checked for null.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Header order fixes the on-screen group order and the indexes 0 to 5 used by the puts at
        // the end.
        listDataHeader.add(getString(R.string.lbl_fiscal_info));
        listDataHeader.add(getString(R.string.lbl_add_adm));
        listDataHeader.add(getString(R.string.lbl_add_del));
        listDataHeader.add(getString(R.string.lbl_bank_data));
        listDataHeader.add(getString(R.string.lbl_cont_comp));
        listDataHeader.add(getString(R.string.lbl_cont_ref));

        // The fiscal group always has three rows, even when the values themselves are null.
        List<ItemValue> fiscalInfo = new ArrayList<>();
        fiscalInfo.add(new ItemValue(getString(R.string.lbl_fiscal_code), mCurrentContact.getFiscalCode()));
        fiscalInfo.add(new ItemValue(getString(R.string.lbl_vat_number), mCurrentContact.getVatNumber()));
        fiscalInfo.add(new ItemValue(getString(R.string.lbl_efattura), mCurrentContact.geteFatturaCode()));
        List<ItemValue> legalAddress = new ArrayList<>();
        // The company name row is added before the null check, so this group has one row without
        // an address and six rows with one; the work address below follows the same pattern.
        legalAddress.add(new ItemValue(getString(R.string.lbl_client), mCurrentContact.getCompanyName()));
        if (mCurrentContact.getLegalAddress() != null) {
            legalAddress.add(new ItemValue(getString(R.string.lbl_address), mCurrentContact.getLegalAddress().getStreet()));
            legalAddress.add(new ItemValue(getString(R.string.lbl_cap), mCurrentContact.getLegalAddress().getZipCode()));
            legalAddress.add(new ItemValue(getString(R.string.lbl_municipality), mCurrentContact.getLegalAddress().getCity()));
            legalAddress.add(new ItemValue(getString(R.string.lbl_prov), mCurrentContact.getLegalAddress().getState()));
            legalAddress.add(new ItemValue(getString(R.string.lbl_country), picker.getContryName(mCurrentContact.getLegalAddress().getCountry())));
        }
        List<ItemValue> workAddress = new ArrayList<>();
        workAddress.add(new ItemValue(getString(R.string.lbl_client), mCurrentContact.getWorkCompanyName()));
        if (mCurrentContact.getWorkAddress() != null) {
            workAddress.add(new ItemValue(getString(R.string.lbl_address), mCurrentContact.getWorkAddress().getStreet()));
            workAddress.add(new ItemValue(getString(R.string.lbl_cap), mCurrentContact.getWorkAddress().getZipCode()));
            workAddress.add(new ItemValue(getString(R.string.lbl_municipality), mCurrentContact.getWorkAddress().getCity()));
            workAddress.add(new ItemValue(getString(R.string.lbl_prov), mCurrentContact.getWorkAddress().getState()));
            workAddress.add(new ItemValue(getString(R.string.lbl_country), picker.getContryName(mCurrentContact.getWorkAddress().getCountry())));
        }

        // The bank group is empty when there is no bank, but its key is still put, so the adapter
        // always receives six groups.
        List<ItemValue> bank = new ArrayList<>();
        if (mCurrentContact.getBank() != null) {
        bank.add(new ItemValue(getString(R.string.lbl_name), mCurrentContact.getBank().getName()));
        bank.add(new ItemValue(getString(R.string.lbl_agency), mCurrentContact.getBank().getAgency()));
        bank.add(new ItemValue(getString(R.string.lbl_iban), mCurrentContact.getBank().getIban()));
        bank.add(new ItemValue(getString(R.string.lbl_swift), mCurrentContact.getBank().getSwift()));
        bank.add(new ItemValue(getString(R.string.lbl_address), mCurrentContact.getBank().getAddress().getStreet()));
        bank.add(new ItemValue(getString(R.string.lbl_cap), mCurrentContact.getBank().getAddress().getZipCode()));
        bank.add(new ItemValue(getString(R.string.lbl_municipality), mCurrentContact.getBank().getAddress().getCity()));
        bank.add(new ItemValue(getString(R.string.lbl_prov), mCurrentContact.getBank().getAddress().getState()));
        bank.add(new ItemValue(getString(R.string.lbl_country), picker.getContryName(mCurrentContact.getBank().getAddress().getCountry())));
        }

        // Company-level contacts come from the contact's legal phone, mobile, fax and email
        // fields, while the reference group below uses the person's own fields.
        List<ItemValue> compContact = new ArrayList<>();
        compContact.add(new ItemValue(getString(R.string.lbl_phone), mCurrentContact.getLegalPhone()));
        compContact.add(new ItemValue(getString(R.string.lbl_mobile), mCurrentContact.getLegalMobile()));
        compContact.add(new ItemValue(getString(R.string.lbl_fax), mCurrentContact.getLegalFax()));
        compContact.add(new ItemValue(getString(R.string.lbl_email), mCurrentContact.getLegalEmail()));

        List<ItemValue> refContact = new ArrayList<>();
        refContact.add(new ItemValue(getString(R.string.lbl_title), mCurrentContact.getTitle()));
        refContact.add(new ItemValue(getString(R.string.lbl_name), mCurrentContact.getName()));
        refContact.add(new ItemValue(getString(R.string.lbl_lastname), mCurrentContact.getLastname()));
        refContact.add(new ItemValue(getString(R.string.lbl_phone), mCurrentContact.getPhone()));
        refContact.add(new ItemValue(getString(R.string.lbl_mobile), mCurrentContact.getMobile()));
        refContact.add(new ItemValue(getString(R.string.lbl_fax), mCurrentContact.getFax()));
        refContact.add(new ItemValue(getString(R.string.lbl_email), mCurrentContact.getEmail()));

        // Worked case: a contact with a work address but no legal address and no bank yields group
        // sizes 3, 1, 6, 0, 4, 7.
        listDataChild.put(listDataHeader.get(0), fiscalInfo);
        listDataChild.put(listDataHeader.get(1), legalAddress);
        listDataChild.put(listDataHeader.get(2), workAddress);
        listDataChild.put(listDataHeader.get(3), bank);
        listDataChild.put(listDataHeader.get(4), compContact);
        listDataChild.put(listDataHeader.get(5), refContact);
    }
}
