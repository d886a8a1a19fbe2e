/*
 * Keeps six rate settings as strings: social security, social insurance fund, withholding tax,
 * withholding tax maximum taxable amount, social insurance withholding, and VAT for expenses. Each
 * sits in a private field behind a getter and a setter, with no parsing, range check or default
 * value, so a rate that was never set reads back as null.
 */
package com.evvetro.models.app;

public class ItemValueFiscalParams extends ItemValue
{
    /**
     * The rates are stored as text, so callers convert them to numbers themselves; a value such as
     * "4" or "4.00" is kept exactly as supplied.
     */
    private String rowSocialSecurityRate;
    private String rowSocialInsuranceFundRate;
    private String rowWithholdingTaxRate;
    private String rowWithholdingTaxMaxTaxableAmountRate;
    private String rowSocialInsuranceWithholdingRate;
    private String rowVatRateForExpenses;

    public String getRowSocialSecurityRate() {
        return rowSocialSecurityRate;
    }

    public void setRowSocialSecurityRate(String rowSocialSecurityRate) {
        this.rowSocialSecurityRate = rowSocialSecurityRate;
    }

    public String getRowSocialInsuranceFundRate() {
        return rowSocialInsuranceFundRate;
    }

    public void setRowSocialInsuranceFundRate(String rowSocialInsuranceFundRate) {
        this.rowSocialInsuranceFundRate = rowSocialInsuranceFundRate;
    }

    public String getRowWithholdingTaxRate() {
        return rowWithholdingTaxRate;
    }

    public void setRowWithholdingTaxRate(String rowWithholdingTaxRate) {
        this.rowWithholdingTaxRate = rowWithholdingTaxRate;
    }

    public String getRowWithholdingTaxMaxTaxableAmountRate() {
        return rowWithholdingTaxMaxTaxableAmountRate;
    }

    public void setRowWithholdingTaxMaxTaxableAmountRate(String rowWithholdingTaxMaxTaxableAmountRate) {
        this.rowWithholdingTaxMaxTaxableAmountRate = rowWithholdingTaxMaxTaxableAmountRate;
    }

    public String getRowSocialInsuranceWithholdingRate() {
        return rowSocialInsuranceWithholdingRate;
    }

    public void setRowSocialInsuranceWithholdingRate(String rowSocialInsuranceWithholdingRate) {
        this.rowSocialInsuranceWithholdingRate = rowSocialInsuranceWithholdingRate;
    }

    public String getRowVatRateForExpenses() {
        return rowVatRateForExpenses;
    }

    public void setRowVatRateForExpenses(String rowVatRateForExpenses) {
        this.rowVatRateForExpenses = rowVatRateForExpenses;
    }
}
