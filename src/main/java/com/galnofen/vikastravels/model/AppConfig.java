package com.galnofen.vikastravels.model;

/** One wallet transaction of the ITSWalletDetails reply. */
public class AppConfig {
    private String credit;
    private String debit;
    private String debitCreditStatus;
    private String transDate;
    private String details;
    private String payableAmount;

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public void setDebitCreditStatus(String debitCreditStatus) {
        this.debitCreditStatus = debitCreditStatus;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getPayableAmount() {
        return payableAmount;
    }
}
