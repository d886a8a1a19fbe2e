/*
 * Base for detail screens that show, edit or create one element. The operation mode is read from
 * the fragment arguments and decides which input fields are enabled. The host activity must
 * implement OnTitleChangeListener, and for onPause it must also be a MainActivity. The title from
 * getTitle is sent to the host on every start. Menu actions go through the clickOnAction methods:
 * modify switches to edit mode through setOperationType, and delete asks for confirmation before
 * the abstract clickOnConfirmActionDelete runs. One progress dialog is held in a field that
 * showProgress creates and hideProgress dismisses, so showProgress must run before either hide
 * method.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.evvetro.R;
import com.evvetro.activities.MainActivity;
import com.evvetro.enums.MFOperationType;
import com.evvetro.listeners.OnTitleChangeListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment for the details of an element. 
 *
 */
public abstract class MFBaseDetailV2Fragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = "com.evvetro.basecomponents.MFBaseDetailV2Fragment";

    /**
     * Bundle key for the operation type, stored as a Serializable; onCreate reads it back, and
     * when it is absent mOperationType stays null.
     */
    protected static final String ARG_OPERATION = "operation";
    /**
     * hideProgress(String) waits this long before dismissing, so the final message stays visible
     * for two seconds.
     */
    protected static final long PROGRESS_DELAY = 2000; //in milliseconds
    /**
     * Shared by showProgress and both hideProgress methods; it is null until showProgress first
     * runs.
     */
    private ProgressDialog mProgress;

    protected MFOperationType mOperationType;

    //attached activity listeners
    protected OnTitleChangeListener mListenerTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setHasOptionsMenu(true);
        
        if (getArguments() != null) {
            mOperationType = (MFOperationType) getArguments().getSerializable(ARG_OPERATION);
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the host, instead of failing later when the title is sent.
            mListenerTitle = (OnTitleChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTitleChangeListener");
        }
	}
    
    @Override
    public void onDetach() {
		super.onDetach();
		
		// Cleared so that onStart skips the title callback and the fragment keeps no reference to
		// a detached activity.
		mListenerTitle = null;
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	if (mListenerTitle!=null) {
            // This runs on every start, so coming back to this fragment from the back stack
            // restores its title in the host.
            mListenerTitle.onSectionAttached(getTitle());    		
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// The cast requires the host to be a MainActivity; a null activity just skips hiding the
    	// keyboard.
    	MainActivity main = (MainActivity) getActivity();
    	if (main!=null) {
    		main.hideKeyboard();    		
    	}
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		//inflate the menu
		inflater.inflate(R.menu.operations_tablet, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {		        
        return super.onOptionsItemSelected(item);
    }

	/*
	 * Actions that subclasses can override
	 */
	protected void clickOnActionCreate() {
	}

	protected void clickOnActionUpdate() {
	}
	
	/**
	 * setOperationType re-applies the field enabling for edit mode. Invalidating the options menu
	 * makes the activity rebuild it, so the menu can match the new mode.
	 */
	protected void clickOnActionModify() {
		//change the type of operation for this fragment
		this.setOperationType(MFOperationType.MFOperationTypeEdit);
		//update the menu
		getActivity().invalidateOptionsMenu();
	}

	protected abstract void clickOnConfirmActionDelete();

	/**
	 * Only the positive button reaches clickOnConfirmActionDelete; the negative button, a back
	 * press or a touch outside the dialog closes it and nothing is deleted.
	 */
	protected void clickOnActionDelete() {
		//create dialog builder
		AlertDialog.Builder builder  = new AlertDialog.Builder(this.getActivity());
		builder.setMessage(R.string.alert_delete_message);
		builder.setTitle(R.string.alert_delete_title);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.alert_btn_conirm,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				clickOnConfirmActionDelete();						
			}
		});
		builder.setNegativeButton(R.string.alert_btn_cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		//create and show dialog		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Pops only the topmost back stack entry, which returns to the screen that was shown before
	 * this detail.
	 */
	protected void clickOnActionCancel() {
		//simulate back to the list
		getFragmentManager().popBackStack(null, 0);
	}

	protected void showProgress() {
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// several progress dialogs.
		if(mProgress==null || !mProgress.isShowing()) {	
			mProgress = ProgressDialog.show(this.getActivity(), getString(R.string.progress_title), getString(R.string.progress_message));
		}
	}
	
	protected void hideProgress() {
		if(mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
	
	/**
	 * The final message is set at once, but the dismiss waits for PROGRESS_DELAY; if the dialog is
	 * not showing, only its message changes.
	 */
	protected void hideProgress(final String message) {
		mProgress.setMessage(message);
		if(mProgress.isShowing()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mProgress.dismiss();
				}
			}, PROGRESS_DELAY);
		}
	}
	
	/**
	 * Returns true when at least one value is non-empty; no arguments, or only null and empty
	 * values, give false. Example: ("", "5") gives true.
	 */
	protected boolean hasValueInFields(Editable... values) {
		boolean valueFound = false;
		for (Editable editable : values) {
			valueFound |= !TextUtils.isEmpty(editable);
		}
		return valueFound;
	}
	
    public abstract String getTitle();

    
    //Abstract methods
    protected abstract ViewGroup getMainContainer();    
    protected abstract boolean validateValues();    
    protected abstract JSONObject buildParameters() throws JSONException;	
    
    //Common methods
    public void enableDisable(){
    	
    	// Each of the three known modes passes true, so every input field is enabled; any other
    	// value, null included, leaves the fields unchanged.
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
	 * Walks the children from last to first, descends into every ViewGroup and toggles only
	 * EditText and Switch leaves. A Spinner is itself a ViewGroup, so here it is descended into
	 * rather than toggled.
	 */
	public void recursiveLoopChildren(ViewGroup parentView, boolean enabled) {
		final int childCount = parentView.getChildCount();

		for (int i = childCount - 1; i >= 0; i--) {
			final View child = parentView.getChildAt(i);

			if ((child instanceof ViewGroup)) {
				recursiveLoopChildren((ViewGroup) child, enabled);
			} else {
				// only input fields are enabled or disabled
				if (null != child && (child instanceof EditText || child instanceof Switch)) {
					child.setEnabled(enabled);
				}
			}
		}
	}
	
	public MFOperationType getOperationType(){
		return this.mOperationType;
	}
	/**
	 * The field is set first so that enableDisable sees the new mode; subclasses are told through
	 * operationTypeIsChanged only after the fields are updated.
	 */
	public void setOperationType(MFOperationType type){
		this.mOperationType = type;
		enableDisable();
		operationTypeIsChanged(type);
	}
		
	//to be overriden to a subclass needing to do some operations at this time
	protected void operationTypeIsChanged(MFOperationType type){
		//do nothing
	}
	
	/**
	 * Copies every top-level key of source into target and overwrites keys target already has;
	 * nested objects are put as they are, not merged. Example: source a:1, b:2 into target b:9,
	 * c:3 gives a:1, b:2, c:3.
	 */
	public void mergeJSON(JSONObject source, JSONObject target) throws JSONException {
	    Iterator<String> keys = source.keys();
	    while (keys.hasNext()) {
	            String key = keys.next();
	            target.put(key, source.opt(key));
	    }
	}
	
}
