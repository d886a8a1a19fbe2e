/*
 * Shows a contact's company name and work address in a dialog, lets the user edit them when
 * allowed, and hands the resulting contact back to a target fragment. newInstance packs the
 * contact and the edit flag into the arguments, onCreate unpacks them, onCreateDialog builds and
 * binds the fields and marks the instance initialized, and onStart fills the fields from the
 * contact. Pressing Ok copies the field values into the contact and delivers it through the target
 * fragment's onActivityResult. buildParameters produces Seller and Buyer JSON, taking the buyer
 * from the live fields once the dialog has been built and from the stored contact before that.
 */
package com.evvetro.fragments.pages.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evvetro.R;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFAddress;
import com.evvetro.models.platform.MFContact;
import com.evvetro.widgets.CountryEditText;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentDestinationFragment extends DialogFragment
{
	private static final String TAG = DocumentDestinationFragment.class.getName();

	public static final String CONTACT = "contact";
	public static final String CONTACT_WORKNAME = "contact_work_name";
	public static final String CAN_EDIT = "can_edit";

	private MFContact mContact;
	private boolean can_edit = false;
	/**
	 * Set once the dialog has been built; from then on onCreate keeps the current contact and
	 * buildBuyer reads the on-screen fields instead of mContact.
	 */
	private boolean initialized = false;
	private ProgressBar mProgressClienteDest;
	private EditText mTextFieldClienteDest;
	private EditText mTextFieldIndirizzoDest;
	private EditText mTextFieldCapDest;
	private EditText mTextFieldComuneDest;
	private EditText mTextFieldProvinciaDest;
	private CountryEditText mTextFieldNazioneDest;

	public static DocumentDestinationFragment newInstance(MFContact contact, boolean can_edit)
	{
		DocumentDestinationFragment frag = new DocumentDestinationFragment();

		Bundle args = new Bundle();
		args.putParcelable(CONTACT, Parcels.wrap(contact));
		args.putBoolean(CAN_EDIT, can_edit);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Arguments are read only while initialized is false, so an instance whose dialog was
		// already built keeps the contact edited through Ok or setContact rather than reverting to
		// the argument copy.
		if( getArguments() != null && !initialized )
		{
			mContact = Parcels.unwrap(getArguments().getParcelable(CONTACT));
			can_edit = getArguments().getBoolean(CAN_EDIT);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.fragment_document_dialog_destination, null);

		mProgressClienteDest = (ProgressBar) v.findViewById(R.id.progressBarClienteDest);
		mTextFieldClienteDest = (EditText) v.findViewById(R.id.editTextIndDestNome);
		mTextFieldIndirizzoDest = (EditText) v.findViewById(R.id.editTextIndDestAddress);
		mTextFieldCapDest = (EditText) v.findViewById(R.id.editTextIndDestCap);
		mTextFieldComuneDest = (EditText) v.findViewById(R.id.editTextIndDestMun);
		mTextFieldProvinciaDest = (EditText) v.findViewById(R.id.editTextIndDestProv);
		mTextFieldNazioneDest = (CountryEditText) v.findViewById(R.id.editTextIndDestCou);

		// When editing is not allowed the fields are only disabled; Ok still runs and rebuilds the
		// contact from the values that onStart filled in.
		mTextFieldClienteDest.setEnabled(can_edit);
		mTextFieldIndirizzoDest.setEnabled(can_edit);
		mTextFieldCapDest.setEnabled(can_edit);
		mTextFieldComuneDest.setEnabled(can_edit);
		mTextFieldProvinciaDest.setEnabled(can_edit);
		mTextFieldNazioneDest.setEnabled(can_edit);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(v)
				// Add action buttons
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						//propagate the data to the target fragment
						Intent intent = new Intent();

						// Guarantees that Ok always delivers a contact, even when the dialog was
						// opened without one.
						if( mContact == null )
						{
							mContact = new MFContact();
						}

						// An empty name field leaves the contact's existing name and work address
						// untouched, so clearing only the name changes nothing.
						if( !mTextFieldClienteDest.getText().toString().isEmpty() )
						{
							mContact.setWorkCompanyName(mTextFieldClienteDest.getText().toString());

							// The address is kept only when province, city, street or zip code
							// holds text; the country is not checked, so a country alone does not
							// create an address and the existing one is set to null.
							if(CommonHelper.getInstance().hasValueInFields(
									mTextFieldProvinciaDest.getText(),
									mTextFieldComuneDest.getText(),
									mTextFieldIndirizzoDest.getText(),
									mTextFieldCapDest.getText()))
							{
								MFAddress addr = new MFAddress();

								addr.setCountry(mTextFieldNazioneDest.getCountryCode());
								addr.setState(mTextFieldProvinciaDest.getText().toString());
								addr.setCity(mTextFieldComuneDest.getText().toString());
								addr.setStreet(mTextFieldIndirizzoDest.getText().toString());
								addr.setZipCode(mTextFieldCapDest.getText().toString());

								mContact.setWorkAddress(addr);
							}
							else
							{
								mContact.setWorkAddress(null);
							}
						}

						intent.putExtra(CONTACT, Parcels.wrap(mContact));
						// A target fragment must have been set on this dialog; its request code is
						// passed back with result code 0, and the contact is under the CONTACT
						// key.
						getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});

		initialized = true;

		return builder.create();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// onCreateDialog runs before onStart, so the fields exist by the time they are filled
		// here.
		if( mContact != null )
		{
			fillWorkAddress(mContact);
		}
	}

	/**
	 * Needs the views bound by onCreateDialog; when the contact has no work address, the address
	 * fields keep whatever text they already had.
	 */
	public void fillWorkAddress(MFContact contact)
	{
		mTextFieldClienteDest.setText(contact.getWorkCompanyName());

		if( contact.getWorkAddress() != null )
		{
			mTextFieldIndirizzoDest.setText(contact.getWorkAddress().getStreet());
			mTextFieldCapDest.setText(contact.getWorkAddress().getZipCode());
			mTextFieldComuneDest.setText(contact.getWorkAddress().getCity());
			mTextFieldProvinciaDest.setText(contact.getWorkAddress().getState());
			mTextFieldNazioneDest.setCountryCodeAndFill(contact.getWorkAddress().getCountry());
		}
	}

	/**
	 * If a JSONException occurs, it is logged and whatever keys were already added are still
	 * returned.
	 */
	public JSONObject buildParameters()
	{
		JSONObject output = new JSONObject();

		try
		{
			output.put("Seller", buildSeller());
			output.put("Buyer",buildBuyer());
		}
		catch(JSONException je)
		{
			Log.e(TAG,"Error creating document heading params: " + je.getLocalizedMessage());
			je.printStackTrace();
		}

		return output;
	}

	private JSONObject buildSeller()
	{
		return UserHelper.getInstance().getRawCompanyData();
	}

	private JSONObject buildBuyer()
	{
		JSONObject buyer = new JSONObject();

		try
		{
			// Once the dialog has been built, the fields are the source, and they follow the same
			// address rule as the Ok button.
			if( initialized )
			{
				buyer.put("WorkCompanyName", mTextFieldClienteDest.getText());

				if(CommonHelper.getInstance().hasValueInFields(
						mTextFieldProvinciaDest.getText(),
						mTextFieldComuneDest.getText(),
						mTextFieldIndirizzoDest.getText(),
						mTextFieldCapDest.getText()))
				{
					JSONObject workAddress = new JSONObject();

					workAddress.put("Country", mTextFieldNazioneDest.getCountryCode());
					workAddress.put("State", mTextFieldProvinciaDest.getText());
					workAddress.put("City", mTextFieldComuneDest.getText());
					workAddress.put("Street", mTextFieldIndirizzoDest.getText());
					workAddress.put("ZipCode", mTextFieldCapDest.getText());

					buyer.put("WorkAddress", workAddress);
				}
			}
			else if( mContact != null )
			{
				buyer.put("WorkCompanyName", mContact.getWorkCompanyName());

				JSONObject workAddress = new JSONObject();
				if( mContact.getWorkAddress() != null )
				{
					workAddress.put("Country", mContact.getWorkAddress().getCountry());
					workAddress.put("State", mContact.getWorkAddress().getState());
					workAddress.put("City", mContact.getWorkAddress().getCity());
					workAddress.put("Street", mContact.getWorkAddress().getStreet());
					workAddress.put("ZipCode", mContact.getWorkAddress().getZipCode());

					buyer.put("WorkAddress", workAddress);
				}
			}
		}
		catch(JSONException je)
		{
			Log.e(TAG,"Error creating buyer params: " + je.getLocalizedMessage());
			je.printStackTrace();
		}

		return buyer;
	}

	public MFContact getContact()
	{
		return mContact;
	}

	/**
	 * The replaced contact is what onStart shows and what buildBuyer uses until the dialog has
	 * been built.
	 */
	public void setContact(MFContact contact)
	{
		mContact = contact;
	}
}
