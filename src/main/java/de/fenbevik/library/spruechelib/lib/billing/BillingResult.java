/*
 * An immutable pair of a success flag and a message; only the billing package can build one, and
 * isFailure is the negation of the flag.
 */
package de.fenbevik.library.spruechelib.lib.billing;

/**
 * Outcome of a billing call, with a message that callers search for "cancelled" and
 * "Already Owned".
 */
public class BillingResult {
    private final boolean success;
    private final String message;

    BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Shows only the message, not the flag.
        return "BillingResult: " + message;
    }
}
