// Stand-in for the economy API class net.milkbowl.vault.economy.EconomyResponse: the outcome of a
// withdrawal or deposit.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    private final boolean success;
    private final String errorMessage;

    public EconomyResponse(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return success ? "success" : "failed: " + errorMessage;
    }
}
