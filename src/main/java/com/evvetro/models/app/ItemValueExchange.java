package com.evvetro.models.app;

/**
 * Currency exchange row: currency code, exchange rate and the converted amount, as display
 * strings.
 */
public class ItemValueExchange extends ItemValue
{
    private String currency;
    private String rate;
    private String amount;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
