/*
 * Holds one bank's details for a single list row as plain display strings, each set on its own;
 * nothing here checks, formats or combines them. Its only constructor is the implicit no-argument
 * one, which calls ItemValue(), and ItemValue has no setter for value, so getValue() returns null
 * for these rows.
 */
package com.evvetro.models.app;

/**
 * Bank row: name (the inherited name), agency, IBAN, SWIFT and the bank address. The "Agengy"
 * spelling is the one DocumentPhoneAdapter and the phone fragments call.
 */
public class ItemValueBank extends ItemValue
{
    /**
     * Each field starts null and stays so until its setter runs; every setter stores its argument
     * unchanged, null included.
     */
    private String agengy;
    private String iban;
    private String swift;
    private String address;
    private String municipality;
    private String state;
    /**
     * cap is kept as its own string, apart from municipality, state and country.
     */
    private String cap;
    private String country;

    public String getAgengy() {
        return agengy;
    }

    public void setAgengy(String agengy) {
        this.agengy = agengy;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getSwift() {
        return swift;
    }

    public void setSwift(String swift) {
        this.swift = swift;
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
}
