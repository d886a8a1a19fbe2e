package com.evvetro.models.app;

/**
 * Payment row: paid (the yes/no label text), payment reference, mode and due date, as display
 * strings.
 */
public class ItemValuePayment extends ItemValue
{
    private String paid;
    private String paymentRef;
    private String mode;
    private String exp;

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getPaymentRef() {
        return paymentRef;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }
}
