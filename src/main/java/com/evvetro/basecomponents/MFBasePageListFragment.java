/*
 * Base for a list page that has a header container as well as the main one. The operation mode
 * from the fragment arguments decides whether the input fields in both containers are enabled.
 * View mode disables them, and edit or new mode enables them; setOperationType re-applies this
 * whenever the mode changes. Subclasses supply both containers, the validation and the parameters
 * as a JSONArray.
 */
package com.evvetro.basecomponents;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.evvetro.enums.MFOperationType;

import org.json.JSONArray;

/**
 * Base fragment for a normal page in the app. 
 * 
 *
 */
public abstract class MFBasePageListFragment extends ListFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "com.evvetro.basecomponents.MFBasePageListFragment";

    /**
     * Bundle key for the operation type that onCreate reads; when it is absent, the mode stays
     * null.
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
	public abstract ViewGroup getHeaderContainer();
    public abstract ViewGroup getMainContainer();
    public abstract boolean validateValues();    
    public abstract JSONArray buildParameters();
        
    //Common methods
    public void enableDisable(){
    	
    	// View mode disables the fields of both containers; a null or unknown mode leaves them as
    	// they are.
    	if(mOperationType==MFOperationType.MFOperationTypeView){ //view mode
    		//disable group
    		recursiveLoopChildren(getMainContainer(), false);
    		recursiveLoopChildren(getHeaderContainer(), false);
    	}
    	else if(mOperationType==MFOperationType.MFOperationTypeEdit) { //edit mode
    		//enable all
    		recursiveLoopChildren(getMainContainer(), true);
    		recursiveLoopChildren(getHeaderContainer(), true);
    	}
    	else if(mOperationType==MFOperationType.MFOperationTypeNew) { //new mode
    		//enable all
    		recursiveLoopChildren(getMainContainer(), true);
    		recursiveLoopChildren(getHeaderContainer(), true);
    	}
	}

	/**
	 * Spinners are toggled like EditText and Switch instead of being searched as ViewGroups. A
	 * null parent, such as a header container that is not yet built, is ignored.
	 */
	public void recursiveLoopChildren(ViewGroup parentView, boolean enabled) {
		
		if(parentView!=null) {
			final int childCount = parentView.getChildCount();

			for (int i = childCount - 1; i >= 0; i--) {
				final View child = parentView.getChildAt(i);

				// A null child reaches this branch and is skipped.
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
	 * The field must be set before enableDisable runs, because that method reads it.
	 */
	public void setOperationType(MFOperationType type){
		this.mOperationType = type;
		enableDisable();
	}
}
