/*
 * Carries one delivery address with its note for a single list row as plain display strings, each
 * stored by its setter exactly as given. With only the implicit constructor and no setter for
 * value in ItemValue, getValue() returns null.
 */
package com.evvetro.models.app;

/**
 * Destination (delivery address) row: name, address and a note.
 */
public class ItemValueIndDest extends ItemValue
{
    private String customer;
    private String address;
    private String municipality;
    private String state;
    private String cap;
    private String country;
    /**
     * note is free text stored as given; it takes the place of the tax fields that ItemValueIndAmm
     * has.
     */
    private String note;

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
