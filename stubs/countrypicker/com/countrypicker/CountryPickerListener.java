// Stands in for AndroidCountryPicker, a library no registry here serves; written from the app's callers.
package com.countrypicker;

/** Told which country was tapped in a CountryPicker. */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
