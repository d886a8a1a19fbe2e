/*
 * Shows a dialog for splitting a document's amount to pay into instalments, and builds the JSON
 * payload that describes them. The payments data and totals arrive through the arguments or
 * through setters. The setters run initInstlaments, which adds or resizes instalments until their
 * sum matches the amount to pay. onCreate hands the data to an InstalmentsInfoAdapter, whose
 * working list is edited by the pager's pages; Save copies every page back, rejects a sum that
 * differs from the total, stores the list and returns the data to the target fragment.
 * buildParameters reconciles again, pushes any rounding remainder onto the last instalment and
 * serialises the result.
 */
package com.evvetro.fragments.pages.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvetro.R;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.models.platform.MFInstalment;
import com.evvetro.models.platform.MFPaymentsData;
import com.evvetro.models.platform.MFTotals;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class DocumentInstalmentsFragment extends DialogFragment {
	
	private final static String TAG = DocumentInstalmentsFragment.class.getName();
	
	/**
	 * Argument keys for the Parceler-wrapped payments data, the wrapped totals and the optional
	 * document type string.
	 */
	public static final String INSTALMENTDATA = "instalmentdata";
	public static final String TOTALS = "totals";
	public static final String DOCUMENT_TYPE = "document_type";

	/**
	 * Public and filled by the setters before the dialog is shown; onCreate unwraps the arguments
	 * only into fields that are still null, so values set this way take precedence over the
	 * arguments.
	 */
	public MFPaymentsData mfPaymentsData;
	public MFTotals mfTotals;
	/**
	 * Paid flag stamped onto the instalments when initInstlaments reshapes the list, and onto the
	 * instalment created in the empty case of buildParameters.
	 */
	public boolean allPaid;

	private ImageButton mAdd;
	private Button mSave;
	private Button mCancel;
	private RelativeLayout mAddContainer;
	private VerticalViewPager mPager;

    /**
     * Created in onCreate, so setters called earlier skip it, and the adapter only sees the data
     * when onCreateView passes it on.
     */
    private InstalmentsInfoAdapter adapter;
    
    /**
     * Null when the first newInstance is used; it is passed to every page and checked in
     * buildParameters.
     */
    public String mDocumentType; 


	/**
	 * Wraps the data and totals so the fragment can be recreated from its arguments; the document
	 * type read in onCreate is then null.
	 */
	public static DocumentInstalmentsFragment newInstance(  MFPaymentsData data, MFTotals totals){
		DocumentInstalmentsFragment documentInstalmentsFragment = new DocumentInstalmentsFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(INSTALMENTDATA, Parcels.wrap(data));
		arguments.putParcelable(TOTALS, Parcels.wrap(totals));
		documentInstalmentsFragment.setArguments(arguments);
        return documentInstalmentsFragment;
	}

	public static DocumentInstalmentsFragment newInstance(  MFPaymentsData data, MFTotals totals, String documentType){
		DocumentInstalmentsFragment documentInstalmentsFragment = new DocumentInstalmentsFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(INSTALMENTDATA, Parcels.wrap(data));
		arguments.putParcelable(TOTALS, Parcels.wrap(totals));
		arguments.putString(DOCUMENT_TYPE, documentType);
		documentInstalmentsFragment.setArguments(arguments);
        return documentInstalmentsFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDocumentType = getArguments().getString(DOCUMENT_TYPE);

		if (mfPaymentsData == null) mfPaymentsData = Parcels.unwrap(getArguments().getParcelable(INSTALMENTDATA));
		if (mfTotals == null) mfTotals = Parcels.unwrap(getArguments().getParcelable(TOTALS));
    
        // The child fragment manager is used because the pages live inside this dialog's own
        // fragment.
        adapter = new InstalmentsInfoAdapter (getChildFragmentManager(), mDocumentType);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		
		// The title feature must be requested before the dialog's content is set, which
		// DialogFragment does after this method returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
	    View formView = inflater.inflate(R.layout.fragment_document_dialog_instalments, null);
	    mPager = (VerticalViewPager) formView.findViewById( R.id.instalmentspager );

        // Without data the adapter's working list stays null, so getCount reports zero pages.
        if (mfPaymentsData != null) adapter.setMfPaymentsData(mfPaymentsData);

		mCancel = (Button) formView.findViewById( R.id.topbarcancel );
	    mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DocumentInstalmentsFragment.this.dismiss();
			}
		});
	    
	    mSave = (Button) formView.findViewById( R.id.topbarsave );

		mAdd = (ImageButton) formView.findViewById( R.id.diagbuttonadd );
	    mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The new blank instalment becomes the last page, hence getCount() - 1.
				adapter.addEmptyPayment();
				mPager.setCurrentItem(adapter.getCount() - 1);
			}
		});
	    
	    
	    mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each page is pulled through getItem, which creates and caches any page not yet
				// built, and its instalment is copied into the adapter's list before its amount is
				// added to the sum.
				float totaloftotal = 0;

				for (int fcount =0; fcount < adapter.getCount(); fcount++) {
					DocumentInstalmentInfoFragment fragment =
				            (DocumentInstalmentInfoFragment) adapter.getItem(fcount);
					
					adapter.updateInstalment(fcount, fragment.getInstalment());
					
					totaloftotal += fragment.getInstalment().getAmount();
				}
				
				//Retrieve Total
				BigDecimal decTotal = new BigDecimal(totaloftotal).setScale(2, RoundingMode.HALF_UP);
				// The float sum is rounded to cents before the exact comparison, so pages of
				// 33.33, 33.33 and 33.34 that sum to 99.99999 still become 100.00 and match an
				// amount to pay of 100. With no totals the check is skipped.
				if (mfTotals != null){
					if (decTotal.floatValue() != mfTotals.getAmountToPay()) {
						Toast.makeText(getActivity(), getString(R.string.instalments_not_equal_total),
								   Toast.LENGTH_LONG).show();
						// The dialog stays open so the amounts can be corrected.
						return;
					}
				}
				
				// Hands the adapter's working list to its payments data, which is the same object
				// as mfPaymentsData when the adapter received it from this fragment.
				adapter.saveToInstalments();

				
				Intent i = new Intent();

				i.putExtra(INSTALMENTDATA, Parcels.wrap(mfPaymentsData));

				// Requires the opener to have called setTargetFragment. The data goes straight to
				// the target's onActivityResult, with RESULT_CANCELED as the result code.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, i);

				dismiss();
			}
		});
	    
	    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Copies the visible page's edits into the working list on every scroll callback,
				// so they are kept when pages are rebuilt; the count check keeps getItem away from
				// an empty list.
				if (adapter.getCount() > 0) {
	
					DocumentInstalmentInfoFragment fragment = (DocumentInstalmentInfoFragment) adapter
							.getItem(position);
	
					adapter.updateInstalment(position, fragment.getInstalment());
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageSelected(int pageSelected) {
			}
	    	
	    });
	    
	    // The adapter is attached only after the listeners are set, and the pager opens on the
	    // first instalment.
	    mPager.setAdapter(adapter);
	    mPager.setCurrentItem(0);

	    return formView;
	}
	
	
	/**
	 * Produces an object holding PaymentsData with DueDate, Paid and an Instalments array. The
	 * given totals, and the payments data as it stands after the first block, are both
	 * dereferenced by the final sum, so neither may be null there.
	 */
	public JSONObject buildParameters(MFTotals mfTotals) {

		Bundle args = this.getArguments();

		int i = 0;
		
		if (args != null){
			// Runs only while neither field is set yet, as when no setter ran and onCreate has not
			// unwrapped anything; the totals argument then becomes the field.
			if (mfPaymentsData == null && this.mfTotals == null){
				
				mfPaymentsData = Parcels.unwrap(getArguments().getParcelable(INSTALMENTDATA));

				this.mfTotals = mfTotals;
				
				if (mfPaymentsData == null) {
					mfPaymentsData = new MFPaymentsData();
					mfPaymentsData.setInstalments(new ArrayList<MFInstalment>(1));
				}
				
				if (this.mfTotals != null) {
					List<MFInstalment> instalments = mfPaymentsData.getInstalments(); 
					//Retrieve Total
					float tot = 0;
					for (i = 0; i < instalments.size(); i++) {
						tot += instalments.get(i).getAmount();
					}
					
					BigDecimal decTot = new BigDecimal(tot).setScale(2, RoundingMode.HALF_UP);
					
					if (decTot.floatValue() != this.mfTotals.getAmountToPay()) {
						
						// Unlike initInstlaments, the instalment created here also carries the
						// paid flag, and for document types IT_FPR or IT_FPA, compared
						// case-insensitively, the payment terms MP01.
						if (instalments.isEmpty()) {
							MFInstalment instalment = new MFInstalment();
							instalment.setAmount(this.mfTotals.getAmountToPay());
							instalment.setWasPaid(allPaid);
							
							if (mDocumentType != null && (mDocumentType.compareToIgnoreCase("IT_FPR") == 0
									|| mDocumentType.compareToIgnoreCase("IT_FPA") == 0)) {
								
								instalment.setPaymentTerms("MP01");
							}
							
							instalments.add(instalment);
							
						} else if (instalments.size() == 1) {
							MFInstalment instalment = instalments.get(0);
							
							// Same one-instalment handling as initInstlaments: a shortfall becomes
							// a second instalment, and an excess is cut from the single
							// instalment.
							if (instalment.getAmount() < this.mfTotals.getAmountToPay()) {
								
								float diffVal = this.mfTotals.getAmountToPay() - instalment.getAmount();
								
								BigDecimal dec = new BigDecimal(diffVal).setScale(2, RoundingMode.HALF_UP);
								
								MFInstalment instalment2 = new MFInstalment();
								instalment2.setAmount(dec.floatValue());
								
								instalments.add(instalment2);
							} else {
								
								instalment.setAmount(this.mfTotals.getAmountToPay());
							}
							
						} else if (instalments.size() > 1) {
							
							float diffVal = this.mfTotals.getAmountToPay() - tot;

							MFInstalment instalment = instalments.get(instalments.size()-1);
							
							if (instalment.getAmount() > diffVal) {
								
								BigDecimal dec = new BigDecimal(instalment.getAmount() - diffVal).setScale(2, RoundingMode.HALF_UP);
								
								instalment.setAmount(dec.floatValue());
							} 
						}

						mfPaymentsData.setInstalments(instalments);
						
						
					} 
				}
			}
		}
		
		List<MFInstalment> instalments = mfPaymentsData.getInstalments(); 
		//Retrieve Total
		float tot = 0;
		for (i = 0; i < instalments.size(); i++) {
			tot += instalments.get(i).getAmount();
		}
				    
		// Exact float comparison against the totals argument rather than the field; any remainder
		// goes onto the last instalment, so at least one must exist. Example: 33.33 three times
		// against 100.00 leaves 0.01, and the last instalment becomes 33.34.
		if (tot != mfTotals.getAmountToPay()) {
			//Info Adjustment (rounding approximation)
			instalments.get(instalments.size()-1).setAmount(instalments.get(instalments.size()-1).getAmount()
					+ (mfTotals.getAmountToPay() - tot));
			
			mfPaymentsData.setInstalments(instalments);
		}
		
		JSONObject parameters = new JSONObject();
		

		
		try {
			

			//build document parameters holder
			JSONObject payment_data = new JSONObject();
			
			// JSONObject.put with a null value removes the key, so a missing due date leaves
			// DueDate out instead of writing null.
			payment_data.put( "DueDate", mfPaymentsData.getDueDate() != null ? 
					CommonHelper.getInstance().formatToISO8601Date(mfPaymentsData.getDueDate()) : null );
			payment_data.put( "Paid", mfPaymentsData.getPaid() );

			JSONArray parametersPayments = new JSONArray();

	        for (i = 0; i < mfPaymentsData.getInstalments().size(); i++) {
		        
				MFInstalment instalment = mfPaymentsData.getInstalments().get(i); 
		        
				JSONObject parametersInstalment = new JSONObject();
				
				parametersInstalment.put( "Amount", instalment.getAmount() );
				parametersInstalment.put( "TermsValue", instalment.getTermsValue() );
				parametersInstalment.put( "TermsValueType", instalment.getTermsValueType() );
				parametersInstalment.put( "PaymentTerms", instalment.getPaymentterms() );
				
				parametersInstalment.put( "DueDate", instalment.getDueDate() != null ? 
						CommonHelper.getInstance().formatToISO8601Date(instalment.getDueDate()) : null );
				parametersInstalment.put( "WasPaid", instalment.getWasPaid() );
				
				parametersPayments.put( parametersInstalment );
	        }
	        
	        payment_data.put( "Instalments", parametersPayments );


	        parameters.put( "PaymentsData", payment_data );
			
		} catch (JSONException e) {
			
			// On failure the object built so far is returned; PaymentsData is put last, so the
			// object is then empty.
			Log.e( TAG, "Error creating document heading params: " + e.getLocalizedMessage() );
			e.printStackTrace();
		}
		
		return parameters;
	}
	
	@Override
	public void onStart() {

		super.onStart();
	}


	/**
	 * Removes the page on screen and its instalment from the adapter, then steps the pager back
	 * one page. Each step logs and swallows its own exceptions, so the second step still runs when
	 * the first one fails.
	 */
	public void removeCurrent() {

		int currentPosition = mPager.getCurrentItem();
		
		try {
			adapter.removePosition(currentPosition);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

			Log.e( TAG, "Error creating buyer params: " + e.getLocalizedMessage() );
			e.printStackTrace();
		}

		try {
			mPager.setCurrentItem(currentPosition - 1);
		} catch (Exception e) {

			Log.e( TAG, "Error creating buyer params: " + e.getLocalizedMessage() );
			e.printStackTrace();
		}
	}

@Override
public void onStop() {

super.onStop();
}


	/**
	 * Counts cached page fragments, which fill only as getItem is called, so it can be lower than
	 * the number of instalments.
	 */
	public int fragmentCount() {
		return adapter.fragments.size();
	}

	/**
	 * @return the payments data
	 */
	public MFPaymentsData getPaymentsData() {
		return mfPaymentsData;
	}


	/**
	 * @param mfPaymentsData the payments data to set
	 */
	public void setPaymentsData(MFPaymentsData mfPaymentsData) {
		this.mfPaymentsData = mfPaymentsData;
		
		// The adapter copies the instalment list before initInstlaments runs. Amount changes to
		// existing instalments are therefore shared, but instalments added by the reconciliation
		// reach the adapter only on its next setMfPaymentsData call, such as the one in
		// onCreateView.
		if (adapter != null)  adapter.setMfPaymentsData(this.mfPaymentsData);
		
		initInstlaments();
	}
	
	/**
	 * @return the totals
	 */
	public MFTotals getTotals() {
		return mfTotals;
	}

	/**
	 * @param totals the totals to set
	 */
	public void setTotals(MFTotals totals) {
		this.mfTotals = totals;
		
		initInstlaments();
	}

	/**
	 * @param mPayData the payments data to set
	 */
	public void setPaymentsDataAndTotals(MFPaymentsData mPayData, MFTotals totals, boolean allPaid) {

		// The flag is stored before initInstlaments runs because that method stamps it onto the
		// instalments it reshapes; the adapter also gets it for blank pages added later.
		this.allPaid = allPaid;
		
		this.mfTotals = totals;
		this.mfPaymentsData = mPayData;
		
		if (adapter != null) {
			adapter.setMfPaymentsData(this.mfPaymentsData);
			adapter.setAllPaid(allPaid);
		}
		
		initInstlaments();
		
	}

	/**
	 * Makes the instalments sum to the amount to pay; with no totals it only ensures that the data
	 * and list exist. The sum is rounded to cents before the exact float comparison, so float
	 * noise changes nothing, and the paid flag is stamped only when a change was needed.
	 */
	public void initInstlaments() {

		if (mfPaymentsData == null) {
			mfPaymentsData = new MFPaymentsData();
			mfPaymentsData.setInstalments(new ArrayList<MFInstalment>(1));
		}
		
		if (mfTotals != null) {

			List<MFInstalment> instalments = mfPaymentsData.getInstalments(); 
			//Retrieve Total
			float tot = 0;
			for (int i = 0; i < instalments.size(); i++) {
				
				tot += instalments.get(i).getAmount();
			}
			
			BigDecimal decTot = new BigDecimal(tot).setScale(2, RoundingMode.HALF_UP);
			
			if (decTot.floatValue() != mfTotals.getAmountToPay()) {
				
				if (instalments.isEmpty()) {
					MFInstalment instalment = new MFInstalment();
					instalment.setAmount(mfTotals.getAmountToPay());
					instalments.add(instalment);
					
				} else if (instalments.size() == 1) {
					MFInstalment instalment = instalments.get(0);
					
					// Example: a single 60.00 against 100.00 gains a second instalment of 40.00,
					// while a single 120.00 is set to 100.00.
					if (instalment.getAmount() < mfTotals.getAmountToPay()) {
						
						float diffVal = mfTotals.getAmountToPay() - instalment.getAmount();
						
						BigDecimal dec = new BigDecimal(diffVal).setScale(2, RoundingMode.HALF_UP);
						
						MFInstalment instalment2 = new MFInstalment();
						instalment2.setAmount(dec.floatValue());
						instalments.add(instalment2);
					} else {
						
						instalment.setAmount(mfTotals.getAmountToPay());
					}
					
				} else if (instalments.size() > 1) {
					
					// The excess over the total, negative when the total grew: the last
					// instalment gives it back, so the sum meets the total again.
					float diffVal = tot - mfTotals.getAmountToPay();
					
					MFInstalment instalment = instalments.get(instalments.size()-1);
					// Example: 50.00 + 50.00 against 90.00 gives an excess of 10, so the last
					// instalment becomes 40.00; against 110.00 the excess is -10, so the last
					// becomes 60.00. When the excess is at least the last amount, nothing changes
					// and the sum stays unequal.
					if (instalment.getAmount() > diffVal) {
							
						BigDecimal dec = new BigDecimal(instalment.getAmount() - diffVal).setScale(2, RoundingMode.HALF_UP);
						
						instalment.setAmount(dec.floatValue());
					}
					
				}
				
				for (MFInstalment instalment : instalments) {
					
					instalment.setWasPaid(allPaid);
				}

				mfPaymentsData.setInstalments(instalments);
				
			} 
		}
	}

	public boolean isAllPaid() {
		
		return allPaid;
	}
	
	/**
	 * Only stores the flag; unlike setPaymentsDataAndTotals it neither passes it to the adapter
	 * nor re-runs initInstlaments.
	 */
	public void setAllPaid(boolean all) {
		
		allPaid = all;
	}

	/**
	 * @param type the document type to set
	 */
	public void setDocumentType(String type) {
		// onCreate overwrites this from the arguments, so the value lasts only when set after
		// onCreate; the adapter keeps the type it was constructed with.
		mDocumentType = type;
	}
}
