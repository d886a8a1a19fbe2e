/*
 * Shows a fixed information screen: it inflates a layout, fills its text view with HTML whose
 * links can be tapped, and reports a section title to the host activity. The host must implement
 * OnTitleChangeListener. onAttach checks this and onDetach releases it. onViewCreated relies on
 * the text view that onCreateView looked up.
 */
package com.evvetro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.listeners.OnTitleChangeListener;

public class InvoicePaFragment extends Fragment {


    /**
     * Holds the host activity from onAttach until onDetach and is null outside that span.
     */
    protected OnTitleChangeListener mListenerTitle;

    private TextView mTextView;

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static InvoicePaFragment newInstance() {
        InvoicePaFragment fragment = new InvoicePaFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_invoice_pa,
                container, false);

        mTextView = (TextView) view.findViewById(R.id.textViewDescription);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String description = "Dal 31 Marzo 2015 tutti i fornitori che lavorano con la Pubblica Amministrazione (PA) dovranno emettere esclusivamente fatture elettroniche." +
                "<br />invoiceapp già dalla versione FREE consente di creare illimitatamente fatture e note di credito in formato FatturaPA in modo semplice e veloce." +
                "<br />Inoltre con invoiceapp è disponibile anche il servizio di Firma Digitale, trasmissione allo SDI e l’archiviazione a norma di legge." +
                "<br /><br />Al momento la gestione della FatturaPA è disponibile solo via web accedendo a <a href=\"http://www.invoiceapp.example\" target=\"_blank\">www.invoiceapp.example</a> con le stesse credenziali che utilizzi per la tua APP." +
                "<br />Per maggiori informazioni, consulta il nostro <a href=\"http://blog.invoiceapp.example\" target=\"_blank\">BLOG</a>.";

        // Html.fromHtml turns the br tags into line breaks and the anchors into URL spans.
        mTextView.setText(Html.fromHtml(description));
        // Without this movement method the link spans are drawn but do not respond to taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here with a message naming the
        // activity.
        try {
            mListenerTitle = (OnTitleChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTitleChangeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to its former activity.
        mListenerTitle = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This check skips the title update whenever no listener is currently held.
        if (mListenerTitle != null) {
            mListenerTitle.onSectionAttached("Fatture PA");
        }
    }
}
