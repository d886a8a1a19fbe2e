/*
 * Carries six string fields for a transport section: mode, aspect, casual, items, ddtRef and
 * transporter. Each is a plain private field with one getter and one setter, stored as given with
 * no checks, and it stays null until set.
 */
package com.evvetro.models.app;

public class ItemValueTransport extends ItemValue
{
    private String  mode;
    private String  aspect;
    private String  casual;
    /**
     * The items field is a single String, not a collection, so any count or list arrives as text.
     */
    private String  items;
    private String  ddtRef;
    private String  transporter;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAspect() {
        return aspect;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public String getCasual() {
        return casual;
    }

    public void setCasual(String casual) {
        this.casual = casual;
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getDdtRef() {
        return ddtRef;
    }

    public void setDdtRef(String ddtRef) {
        this.ddtRef = ddtRef;
    }

    public String getTransporter() {
        return transporter;
    }

    public void setTransporter(String transporter) {
        this.transporter = transporter;
    }
}
