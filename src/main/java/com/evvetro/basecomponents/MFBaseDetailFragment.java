/*
 * Gives detail screens a mode (new, view or edit), read from the ARG_OPERATION argument, that
 * decides which inputs can be edited. setOperationType stores the mode, enables or disables every
 * EditText and Switch under getMainContainer through a recursive walk, and then calls the
 * operationTypeIsChanged hook. The host activity must implement OnTitleChangeListener: onAttach
 * casts it and onStart sends it getTitle. Cancel, modify and delete actions switch modes or ask
 * for confirmation before the subclass delete, and showProgress and hideProgress share one
 * progress dialog.
 */
package com.evvetro.basecomponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.evvetro.R;
import com.evvetro.enums.MFOperationType;
import com.evvetro.listeners.OnTitleChangeListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MFBaseDetailFragment extends Fragment {
	
	private static final String TAG = MFBaseDetailFragment.class.getName();
	
	// the fragment initialization parameters
	protected static final String ARG_OPERATION = "operation";

	/**
	 * Null when the fragment was created without arguments; enableDisable then changes no field.
	 */
	protected MFOperationType mOperationType;
	
	protected OnTitleChangeListener mListenerTitle;
	
	/**
	 * How long a progress dialog stays up after hideProgress(String) sets its final message.
	 */
	protected static final long PROGRESS_DELAY = 2000L; // 2 *sec
	private ProgressDialog mProgress;

	public MFBaseDetailFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The field is assigned directly, so enableDisable and operationTypeIsChanged do not
			// run at this point.
			mOperationType = (MFOperationType) getArguments().getSerializable(ARG_OPERATION);
		}
	}
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
        	// Fails at attach time with a clear message when the activity does not implement the
        	// interface.
        	mListenerTitle = (OnTitleChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTitleChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means onStart sends no title while the fragment is detached.
        mListenerTitle = null;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	if(mListenerTitle != null) {
    		// Sends the title each time the fragment starts, not only on first creation.
    		mListenerTitle.onSectionAttached(getTitle());
    	}
    }
	
	public abstract String getTitle();
	protected abstract boolean validateValues();
	protected abstract JSONObject buildParameters() throws JSONException;
	protected abstract void clickOnConfirmActionDelete();
	protected abstract ViewGroup getMainContainer(); 
	
	protected void clickOnActionCreate() {
		
	}
	
	protected void clickOnActionUpdate() {
		
	}
	
	protected void clickOnActionAdd() {
		
	}
	
	/**
	 * In new mode this pops the top back stack entry and leaves the screen; in edit mode it
	 * returns to view mode and rebuilds the menu. View mode does nothing.
	 */
	protected void clickOnActionCancel() {
		if(mOperationType == MFOperationType.MFOperationTypeNew) {
			getFragmentManager().popBackStack(null, 0);
		} else if(mOperationType == MFOperationType.MFOperationTypeEdit) {
			setOperationType(MFOperationType.MFOperationTypeView);
			getActivity().invalidateOptionsMenu();
		}
	}
	
	/**
	 * invalidateOptionsMenu makes the activity rebuild its menu so the actions fit edit mode.
	 */
	protected void clickOnActionModify() {
		setOperationType(MFOperationType.MFOperationTypeEdit);
		
		getActivity().invalidateOptionsMenu();
	}
	
	protected void clickOnActionDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setMessage(R.string.alert_delete_message);		
		builder.setTitle(R.string.alert_delete_title);		
		builder.setCancelable(true);		
		// Deletion runs only through the confirm button; the cancel button and taps outside the
		// dialog just close it.
		builder.setPositiveButton(R.string.alert_btn_conirm, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			        
			        clickOnConfirmActionDelete();
			   }
			});
		builder.setNegativeButton(R.string.alert_btn_cancel, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			   }
			});
		
		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	protected void showProgress() {
		// Reuses a dialog that is already showing, so repeated calls show only one.
		if (mProgress == null || !mProgress.isShowing()) {
			mProgress = ProgressDialog.show(this.getActivity(), getString(R.string.progress_title), getString(R.string.progress_message));
		}
	}

	protected void hideProgress() {
		if (mProgress.isShowing()) {	
			mProgress.dismiss();
		}
	}
	
	/**
	 * Needs an earlier showProgress, since mProgress is used directly. The new message shows at
	 * once and the dialog closes PROGRESS_DELAY milliseconds later.
	 */
	protected void hideProgress(String msg) {
		mProgress.setMessage(msg);
		if (mProgress.isShowing()) {
			// Hide the progress dialog in 2 sec
			new Handler().postDelayed(new Runnable() {

			    @Override
			    public void run() {
			        mProgress.dismiss();
			    }
			}, PROGRESS_DELAY);			
		}
	}
	
	/**
	 * True when at least one field holds text; a null Editable counts as empty and no arguments
	 * give false. Example: "" and "abc" give true.
	 */
	protected boolean hasValueInFields(Editable ...args) {
		boolean retVal = false;
		for(Editable e : args)
			retVal |= !TextUtils.isEmpty(e);
		
		return retVal;
	}
	
	public void enableDisable(){
		// Only view mode disables fields; edit and new enable them, and a null mode leaves them as
		// they are.
		if(mOperationType == MFOperationType.MFOperationTypeView) {
			recursiveLoopChildren(getMainContainer(), false);
		} else if(mOperationType == MFOperationType.MFOperationTypeEdit){
			recursiveLoopChildren(getMainContainer(), true);
		} else if(mOperationType == MFOperationType.MFOperationTypeNew) {
			recursiveLoopChildren(getMainContainer(), true);
		}
	}
	
    /**
     * Walks the tree depth first from the last child. Nested ViewGroups are entered, not toggled,
     * and only EditText and Switch leaves change, so buttons and other views keep their state.
     */
    public void recursiveLoopChildren(ViewGroup parent, boolean enable){
        for(int i = parent.getChildCount() - 1; i >= 0 ; i--) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                recursiveLoopChildren((ViewGroup) child, enable);
            } else {
            	if(child != null) {
	            	if(child instanceof EditText || child instanceof Switch) {
	            		child.setEnabled(enable);
	            	}
            	}
            }
        }
    }
    
	public MFOperationType getOperationType() {
		return mOperationType;
	}

	/**
	 * Fields are toggled before the hook runs, so operationTypeIsChanged sees the updated enabled
	 * state.
	 */
	public void setOperationType(MFOperationType operationType) {
		mOperationType = operationType;
		
		enableDisable();
		
		operationTypeIsChanged(mOperationType);
	}
	
	// Copies every key of source into target, overwriting existing values
	public void mergeJSON(JSONObject source, JSONObject target) throws JSONException {
	    // Each value replaces the target's whole value for that key; nested objects are not merged
	    // key by key.
	    Iterator<String> keys = source.keys();
	    while (keys.hasNext()) {
	        String key = keys.next();
	        target.put(key, source.opt(key));
	    }
	}
	
	/**
	 * Hook called after every mode change; it does nothing by default.
	 */
	protected void operationTypeIsChanged(MFOperationType operation) {
		
	}
}
