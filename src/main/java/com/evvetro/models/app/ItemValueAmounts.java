/*
 * Holds text for a block of amount rows, each a title string paired with a value string, for the
 * ExpAmount, NonTaxAmount, VatAmount, PrevSoc, WhitholdTax and TaxAmount stems, plus a lone amount
 * value with no title. Every member is a plain getter or setter over a private String, so values
 * arrive already formatted and nothing is parsed, computed or checked here. Anything passed in,
 * null included, is stored as given. It extends ItemValue, whose members are inherited unchanged.
 */
package com.evvetro.models.app;

public class ItemValueAmounts extends ItemValue
{
    /**
     * Each Title field pairs with the Value field of the same stem, so a new row needs both fields
     * and all four accessors.
     */
    private String  rowExpAmountTitle;
    private String  rowExpAmountValue;

    private String rowNonTaxAmountTitle;
    private String rowNonTaxAmountValue;

    private String rowVatAmountTitle;
    private String rowVatAmountValue;

    /**
     * The PrevSoc and Whithold stems are repeated in the getter and setter names, so renaming one
     * of these fields also means renaming its two accessors.
     */
    private String rowPrevSocTitle;
    private String rowPrevSocValue;

    private String rowWhitholdTaxTitle;
    private String rowWhitholdTaxValue;

    private String rowTaxAmountTitle;
    private String rowTaxAmountValue;

    /**
     * This is the only Value field without a Title partner.
     */
    private String rowAmountValue;

    public String getRowExpAmountTitle() {
        return rowExpAmountTitle;
    }

    public void setRowExpAmountTitle(String rowExpAmountTitle) {
        this.rowExpAmountTitle = rowExpAmountTitle;
    }

    public String getRowExpAmountValue() {
        return rowExpAmountValue;
    }

    public void setRowExpAmountValue(String rowExpAmountValue) {
        this.rowExpAmountValue = rowExpAmountValue;
    }

    public String getRowNonTaxAmountTitle() {
        return rowNonTaxAmountTitle;
    }

    public void setRowNonTaxAmountTitle(String rowNonTaxAmountTitle) {
        this.rowNonTaxAmountTitle = rowNonTaxAmountTitle;
    }

    public String getRowNonTaxAmountValue() {
        return rowNonTaxAmountValue;
    }

    public void setRowNonTaxAmountValue(String rowNonTaxAmountValue) {
        this.rowNonTaxAmountValue = rowNonTaxAmountValue;
    }

    public String getRowVatAmountTitle() {
        return rowVatAmountTitle;
    }

    public void setRowVatAmountTitle(String rowVatAmountTitle) {
        this.rowVatAmountTitle = rowVatAmountTitle;
    }

    public String getRowVatAmountValue() {
        return rowVatAmountValue;
    }

    public void setRowVatAmountValue(String rowVatAmountValue) {
        this.rowVatAmountValue = rowVatAmountValue;
    }

    public String getRowPrevSocTitle() {
        return rowPrevSocTitle;
    }

    public void setRowPrevSocTitle(String rowPrevSocTitle) {
        this.rowPrevSocTitle = rowPrevSocTitle;
    }

    public String getRowPrevSocValue() {
        return rowPrevSocValue;
    }

    public void setRowPrevSocValue(String rowPrevSocValue) {
        this.rowPrevSocValue = rowPrevSocValue;
    }

    public String getRowWhitholdTaxTitle() {
        return rowWhitholdTaxTitle;
    }

    public void setRowWhitholdTaxTitle(String rowWhitholdTaxTitle) {
        this.rowWhitholdTaxTitle = rowWhitholdTaxTitle;
    }

    public String getRowWhitholdTaxValue() {
        return rowWhitholdTaxValue;
    }

    public void setRowWhitholdTaxValue(String rowWhitholdTaxValue) {
        this.rowWhitholdTaxValue = rowWhitholdTaxValue;
    }

    public String getRowTaxAmountTitle() {
        return rowTaxAmountTitle;
    }

    public void setRowTaxAmountTitle(String rowTaxAmountTitle) {
        this.rowTaxAmountTitle = rowTaxAmountTitle;
    }

    public String getRowTaxAmountValue() {
        return rowTaxAmountValue;
    }

    public void setRowTaxAmountValue(String rowTaxAmountValue) {
        this.rowTaxAmountValue = rowTaxAmountValue;
    }

    /**
     * Like every field here, this returns null until its setter has been called.
     */
    public String getRowAmountValue() {
        return rowAmountValue;
    }

    public void setRowAmountValue(String rowAmountValue) {
        this.rowAmountValue = rowAmountValue;
    }
}
