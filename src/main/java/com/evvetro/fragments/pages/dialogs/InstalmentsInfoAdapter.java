/*
 * Feeds the instalments pager one DocumentInstalmentInfoFragment per instalment, built lazily and
 * cached by position. It edits a working copy of the payments data's instalment list that shares
 * its instalment objects with the original. Field updates therefore show in the caller's objects,
 * while additions and removals stay local until saveToInstalments hands the list back.
 */
package com.evvetro.fragments.pages.dialogs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvetro.models.platform.MFInstalment;
import com.evvetro.models.platform.MFPaymentsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalmentsInfoAdapter  extends FragmentPagerAdapter {

	/**
	 * Keyed by page position; removePosition shifts later entries down so the keys keep matching
	 * list indexes.
	 */
	Map<Integer, DocumentInstalmentInfoFragment> fragments = new HashMap<Integer, DocumentInstalmentInfoFragment>();
	MFPaymentsData paymentsData;
	List<MFInstalment> mfInstalments;
	List<MFInstalment> origInstalments;
	String documentType;
	boolean allPaid;
	
	public InstalmentsInfoAdapter(FragmentManager fm, String docType) {
        super(fm);
        documentType = docType;
    }

	public void setMfPaymentsData(MFPaymentsData mfPaymentsData) {
		this.paymentsData = mfPaymentsData;
		
		if (paymentsData != null) { 
			origInstalments = paymentsData.getInstalments();
			mfInstalments = new ArrayList<MFInstalment> ();
			mfInstalments.addAll(origInstalments);
			
			// An empty list still gets one blank page, so the pager always has something to show.
			if (mfInstalments.isEmpty()) {
				addEmptyPayment();
			}	
			
			Collections.copy(mfInstalments, origInstalments);
			
		} else {
			mfInstalments =  new ArrayList<MFInstalment> ();
			addEmptyPayment();
		}
	}
	
	@Override
	public Fragment getItem(int position) {

		if ( !fragments.containsKey(position) ) {
			fragments.put( position, DocumentInstalmentInfoFragment.newInstance(mfInstalments.get(position), documentType) );
		}

		DocumentInstalmentInfoFragment instal = fragments.get(position);			
		if (instal != null) {
			// Each call resets the delete flag, which keeps the first page undeletable.
			if (position == 0) {
				instal.setNotDetetable();
			} else {
				instal.setDeletable();
			}
		}
		
		return fragments.get( position );
	}

	@Override
	public int getCount() {
		if (mfInstalments != null) return mfInstalments.size();
		return 0;
	}

	public void addEmptyPayment() {
		MFInstalment fragment = new MFInstalment();
		fragment.setWasPaid(this.allPaid);
		mfInstalments.add(fragment);
		notifyDataSetChanged();
	}

	public void removePosition(int position) {
		
		if (mfInstalments.size() == 2) {
			fragments.get(0).setNotDetetable();
		}
		fragments.remove(position);
		// Cached pages after the removed one move down a position with their instalments.
		for (int i = position + 1; i < mfInstalments.size(); i++) {
			DocumentInstalmentInfoFragment next = fragments.remove(i);
			if (next != null) {
				fragments.put(i - 1, next);
			}
		}
		// The instalment is removed last, because the loop above uses the old list size as its
		// bound.
		mfInstalments.remove(position);
	}

	
	public void saveToInstalments() {
			
		if (paymentsData == null) {
			
			paymentsData = new MFPaymentsData();
		}
		
		// The data keeps a reference to the working list, not a copy.
		paymentsData.setInstalments(mfInstalments);
	}


	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
		// rebuilds them after additions and removals.
		return POSITION_NONE;
	}

	public void updateInstalment(int position, MFInstalment instalment) {

		// Copies four fields into the existing entry instead of replacing it, so an instalment
		// object shared with the original list is updated too.
		mfInstalments.get(position).setAmount(instalment.getAmount());
		mfInstalments.get(position).setPaymentTerms(instalment.getPaymentterms());
		mfInstalments.get(position).setDueDate(instalment.getDueDate());
		mfInstalments.get(position).setWasPaid(instalment.getWasPaid());
	}

	public boolean isAllPaid() {
		return allPaid;
	}

	public void setAllPaid(boolean allPaid) {
		this.allPaid = allPaid;
	}
}
