/*
 * Turns any typed string into a currency-formatted amount: every non-digit is dropped and the
 * digits are read as minor units of the currency. Both overloads use the locale's currency format.
 * The second overload takes the fraction digits from an explicit currency code instead of from the
 * locale's own currency.
 */
package com.evvetro.currencyedittext;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

/**
 *
 * FORMAT THE TYPED STRING FROM THE EDITTEXT TO A CURRENCY TYPE FORMATTING
 *
 */
public final class CurrencyTextFormatter {
	private CurrencyTextFormatter() {
	}

	/**
	 * Inputs with this many digits or more are rejected, so at most 14 digits are accepted.
	 */
	static final int MAX_RAW_INPUT_LENGTH = 15;

	public static String formatText(String val, Locale locale) {

		// Example: a currency with two fraction digits gives a factor of 100, so the typed text
		// "1,234" becomes 1234 / 100 = 12.34 before formatting.
		final int factor = (int) Math.pow(10, Currency.getInstance(locale).getDefaultFractionDigits());     // e.g. 100
		final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);

		// Signs and separators are stripped as well, so "-5" is read as 5.
		final String trimmed = val.replaceAll("[^0-9]", "");                      							// De-formatted input (digits only)

		if (trimmed.equals("") || trimmed.length() >= MAX_RAW_INPUT_LENGTH) {
			throw new IllegalArgumentException(
					"Invalid amount of digits found (either zero or too many) in argument val");
		}

		return formatter.format(Double.valueOf(trimmed) / (double) factor);
	}

	public static String formatText(String val, Locale locale, String currencyCode) {

		// The divisor follows the given currency code, while the symbol and separators still come
		// from the locale's format.
		final int factor = (int) Math.pow(10, Currency.getInstance(currencyCode).getDefaultFractionDigits()); // e.g. 100
		final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);

		final String trimmed = val.replaceAll("[^0-9]", "");                      							// De-formatted input (digits only)

		if (trimmed.equals("") || trimmed.length() >= MAX_RAW_INPUT_LENGTH) {
			throw new IllegalArgumentException(
					"Invalid amount of digits found (either zero or too many) in argument val");
		}

		return formatter.format(Double.valueOf(trimmed) / (double) factor);
	}
}
