/*
 * Hosts a web view that shows the remote settings pages for the signed-in user and reports the
 * section title to the host activity. onAttach casts the activity to the title listener, onStart
 * sends the settings label through it, and onDetach clears it. onCreateView finds the WebView, and
 * onViewCreated configures it and loads the base address with an Authorization header built from
 * the current token type and token. Later navigations to the same scheme, host and port are
 * reloaded here with the same headers, and any other link is left to the WebView's own handling.
 */
package com.evvetro.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvetro.R;
import com.evvetro.helpers.UserHelper;
import com.evvetro.listeners.OnTitleChangeListener;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends Fragment {
	
	private static final String TAG = SettingsFragment.class.getName();
	
	/**
	 * The first page loaded, and the reference that isAppUrl compares scheme, host and port
	 * against.
	 */
	private static final String BASE_URL = "https://app.invoicing.example/";
	
	private OnTitleChangeListener mListenerTitle;
	private WebView mWebView;
	
	public static SettingsFragment newInstance() {
		SettingsFragment fragment = new SettingsFragment();
		
		return fragment;
	}
	
	public SettingsFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        
        // Kept in a field because onViewCreated, which runs after this returns, configures and
        // loads it.
        mWebView = (WebView)rootView.findViewById(R.id.webView);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        CookieManager.getInstance().setAcceptCookie(true);

        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading ( WebView view, String url )
            {
                // Returning false hands the link back to the WebView, which loads it without the
                // extra headers, so only app addresses receive the token.
                if (!isAppUrl(url)) {
                    return false;
                }

                Map<String, String> extraHeaders = new HashMap<String, String>();
                // The value is the token type, a space, then the token: a type of Bearer and a
                // token abc give "Bearer abc". It is read again on each navigation, so a changed
                // token is picked up.
                extraHeaders.put("Authorization", UserHelper.getInstance().currentTokenType() + " " + UserHelper.getInstance().currentToken());
                extraHeaders.put("User-Agent", "evvetro android");

                // Setting the user agent on the WebView as well as in the header makes requests
                // started by the page itself carry it too.
                view.getSettings().setUserAgentString("evvetro android");
                view.loadUrl(url, extraHeaders);

                // True tells the WebView this navigation is handled here, by the loadUrl call
                // above.
                return true;
            }
        });

        // The first load gets the same headers that the client above adds to later app
        // navigations.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Authorization", UserHelper.getInstance().currentTokenType() + " " + UserHelper.getInstance().currentToken());
        extraHeaders.put("User-Agent", "evvetro android");

        mWebView.getSettings().setUserAgentString("evvetro android");
        mWebView.loadUrl(BASE_URL, extraHeaders);

	}

	private boolean isAppUrl(String url) {
		if (url == null) {
			return false;
		}
		// Ports are compared as Uri reports them, so an explicit default port does not match an
		// address without one: the base gives -1, while a link written with :443 gives 443.
		Uri base = Uri.parse(BASE_URL);
		Uri target = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try { 
			mListenerTitle = (OnTitleChangeListener) activity; 
		} 
		catch (ClassCastException e) { 
			// Rethrown with the activity's description, so the failure names the host that lacks
			// the interface.
			throw new ClassCastException(activity.toString() + " must implement OnTitleChangeListener"); 
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the detached activity; onStart checks for
		// null before using it.
		mListenerTitle = null;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        if(mListenerTitle != null) {
        	mListenerTitle.onSectionAttached(getResources().getString(R.string.lbl_settings));
        }
        
    }
	
}
