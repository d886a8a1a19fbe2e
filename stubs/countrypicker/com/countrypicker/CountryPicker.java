// Stands in for AndroidCountryPicker, a library no registry here serves; written from the app's callers.
package com.countrypicker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A dialog listing the ISO countries by name in the default locale, with a search field. */
public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(Context context, String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /** The name of an ISO 3166 alpha-2 code in the default locale, or null for null or an unknown code. */
    public static String getContryName(String code) {
        if (code == null) return null;
        for (String iso : Locale.getISOCountries()) {
            if (iso.equalsIgnoreCase(code.trim())) return new Locale("", iso).getDisplayCountry();
        }
        return null;
    }

    /** All countries as {name, code}, sorted by name in the default locale. */
    static List<String[]> countries() {
        List<String[]> list = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) list.add(new String[]{new Locale("", iso).getDisplayCountry(), iso});
        final Collator collator = Collator.getInstance();
        list.sort((a, b) -> collator.compare(a[0], b[0]));
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        if (getDialog() != null && getArguments() != null) getDialog().setTitle(getArguments().getString(ARG_TITLE));

        final List<String[]> all = countries();
        final List<String[]> shown = new ArrayList<>(all);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        for (String[] c : shown) adapter.add(c[0]);

        EditText search = new EditText(context);
        search.setSingleLine();
        search.setHint(android.R.string.search_go);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.getDefault());
                shown.clear();
                adapter.clear();
                for (String[] c : all) {
                    if (c[0].toLowerCase(Locale.getDefault()).contains(query)) {
                        shown.add(c);
                        adapter.add(c[0]);
                    }
                }
            }
        });

        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onSelectCountry(shown.get(position)[0], shown.get(position)[1]);
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
