/*
 * An autocomplete text field that shows an external ProgressBar while its filter runs and hides it
 * once results are in. The caller supplies the bar through setLoadingIndicator, and until then the
 * show and hide steps do nothing. Both visibility changes are posted to a main-thread Handler with
 * the same 250 ms delay, so the bar appears only after a short wait and each hide runs after the
 * show that came before it.
 */
package com.evvetro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class AutoCompleteLoading extends AutoCompleteTextView {


    private ProgressBar mLoadingIndicator;

    /**
     * Bound to the context's main looper, so the posted visibility changes run on the UI thread.
     */
    private Handler mainHandler;

    public AutoCompleteLoading(Context context) {
        super(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    public AutoCompleteLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainHandler = new Handler(context.getMainLooper());
    }

    public AutoCompleteLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mainHandler = new Handler(context.getMainLooper());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoCompleteLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * progressBar must be non-null, because it is hidden with GONE right away. Later hides use
     * INVISIBLE, which keeps the bar's layout space.
     */
    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
        mLoadingIndicator.setVisibility(GONE);
    }

    /**
     * Show and hide the ProgressBar when Filering data
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadingIndicator != null)
                    mLoadingIndicator.setVisibility(VISIBLE);
            }
        }, 250);
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadingIndicator != null)
                    mLoadingIndicator.setVisibility(INVISIBLE);
            }
        }, 250);
        super.onFilterComplete(count);
    }


}
