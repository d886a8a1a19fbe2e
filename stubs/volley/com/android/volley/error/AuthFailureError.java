// Stands in for VolleyPlus, a library no registry here serves; written from the app's callers.
package com.android.volley.error;

/** Thrown when a request's headers (credentials) cannot be built. */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
