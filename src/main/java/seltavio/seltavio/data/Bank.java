/*
 * A bank account with an id, bank name, account name and account number, all as text.
 */
package seltavio.seltavio.data;

/**
 * A bank account that payments can be transferred to. toString gives the spinner text.
 */
public class Bank {
    private String bankId;
    private String bankName;
    private String accountName;
    private String accountNumber;

    /**
     * Only bankId can be read back; the other three fields reach the screen only through toString.
     */
    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public String toString() {
        // For example "Bank 123456 Owner"; a field never set prints as "null".
        return bankName + " " + accountNumber + " " + accountName;
    }
}
