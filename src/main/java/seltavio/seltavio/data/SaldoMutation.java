/*
 * One entry of the member's balance history, with date, description, amount and type all kept as
 * text.
 */
package seltavio.seltavio.data;

/**
 * One row of the member's balance history.
 */
public class SaldoMutation {
    private String date;
    private String description;
    /**
     * Kept as text, not parsed, so any formatting is left to the caller.
     */
    private String amount;
    private String type;
    private String balanceCurrent;
    private String balanceIn;
    private String balanceOut;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The three balance fields can be set but have no getters here.
     */
    public void setBalanceCurrent(String balanceCurrent) {
        this.balanceCurrent = balanceCurrent;
    }

    public void setBalanceIn(String balanceIn) {
        this.balanceIn = balanceIn;
    }

    public void setBalanceOut(String balanceOut) {
        this.balanceOut = balanceOut;
    }
}
