/*
 * Carries one product line of a document for a single list row, every value a display string
 * stored unchanged by its setter. With only the implicit constructor and no setter for value in
 * ItemValue, getValue() stays null.
 */
package com.evvetro.models.app;

/**
 * Product row: code, description, price, quantity, unit, discount, amount and VAT, as display
 * strings.
 */
public class ItemValueProd extends ItemValue
{
    private String code;
    private String desc;
    /**
     * price, qta, rebate, amount and vat are strings, so no arithmetic happens here: amount is not
     * computed from price, qta and rebate, and each one must be set on its own.
     */
    private String price;
    private String qta;
    private String unity;
    private String rebate;
    private String amount;
    private String vat;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQta() {
        return qta;
    }

    public void setQta(String qta) {
        this.qta = qta;
    }

    public String getUnity() {
        return unity;
    }

    public void setUnity(String unity) {
        this.unity = unity;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }
}
