/*
 * Base for a plain page fragment whose operation mode comes from the fragment arguments. Through
 * setOperationType and enableDisable, that mode sets whether the input fields inside
 * getMainContainer are enabled. Subclasses supply the container, the validation and the parameters
 * as a JSONObject.
 */
package com.evvetro.basecomponents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.evvetro.enums.MFOperationType;

import org.json.JSONObject;

/**
 * Base fragment for a normal page in the app. 
 * 
 *
 */
public abstract class MFBasePageFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = "com.evvetro.basecomponents.MFBasePageFragment";

    /**
     * Bundle key for the Serializable operation type that onCreate reads; when it is absent,
     * mOperationType stays null.
     */
    protected static final String ARG_OPERATION = "operation";

    protected MFOperationType mOperationType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        if (getArguments() != null) {
            mOperationType = (MFOperationType) getArguments().getSerializable(ARG_OPERATION);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);    	
    }
    
    //Abstract methods
    public abstract ViewGroup getMainContainer();
    public abstract boolean validateValues();    
    public abstract JSONObject buildParameters();
        
    //Common methods
    public void enableDisable(){
    	
    	// Every known mode passes true; a null or unknown mode changes nothing.
    	if(mOperationType==MFOperationType.MFOperationTypeView){ //view mode
    		recursiveLoopChildren(getMainContainer(), true);
    	}
    	else if(mOperationType==MFOperationType.MFOperationTypeEdit) { //edit mode
    		//enable all
    		recursiveLoopChildren(getMainContainer(), true);
    	}
    	else if(mOperationType==MFOperationType.MFOperationTypeNew) { //new mode
    		//enable all
    		recursiveLoopChildren(getMainContainer(), true);
    	}
	}

	/**
	 * A Spinner is a ViewGroup, but here it is toggled directly instead of searched, so EditText,
	 * Switch and Spinner are the only views enabled or disabled. A null parent is ignored, so
	 * getMainContainer may return null before the view exists.
	 */
	public void recursiveLoopChildren(ViewGroup parentView, boolean enabled) {
		
		if(parentView!=null) {
			final int childCount = parentView.getChildCount();

			for (int i = childCount - 1; i >= 0; i--) {
				final View child = parentView.getChildAt(i);

				// A null child lands in this branch and is skipped, because it is not a ViewGroup.
				if (child == null || ((child instanceof ViewGroup) && !(child instanceof Spinner))) {
					if ((child instanceof ViewGroup)) {
						recursiveLoopChildren((ViewGroup) child, enabled);
					}
				} else {
					// only input fields are enabled or disabled
					if ((child instanceof EditText || child instanceof Switch || child instanceof Spinner)) {
						child.setEnabled(enabled);
					}
				}
			}
		}
	}
	
	/**
	 * The field must be set before enableDisable reads it.
	 */
	public void setOperationType(MFOperationType type){
		this.mOperationType = type;
		enableDisable();
	}
}
