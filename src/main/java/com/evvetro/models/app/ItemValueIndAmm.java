/*
 * Carries one customer's administrative address and tax identifiers for a single list row, each a
 * plain display string that its setter stores as given, with no checks or formatting. Only the
 * implicit no-argument constructor exists and ItemValue has no setter for value, so getValue()
 * stays null here.
 */
package com.evvetro.models.app;

/**
 * Customer (administrative address) row: name, address, VAT number, fiscal code and e-invoicing
 * code.
 */
public class ItemValueIndAmm extends ItemValue
{
    /**
     * customer is a field of its own, separate from the inherited name that setName fills.
     */
    private String customer;
    private String address;
    private String municipality;
    private String state;
    private String cap;
    private String country;
    /**
     * piva, cf and efattura have the same accessors as in ItemValueIntForn; as separate classes,
     * the two stay distinct to an instanceof check.
     */
    private String piva;
    private String cf;
    private String efattura;

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPiva() {
        return piva;
    }

    public void setPiva(String piva) {
        this.piva = piva;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public String getEfattura() {
        return efattura;
    }

    public void setEfattura(String efattura) {
        this.efattura = efattura;
    }
}
