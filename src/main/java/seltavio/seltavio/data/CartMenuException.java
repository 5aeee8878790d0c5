/*
 * A checked exception that CartMenu throws when a different restaurant or product is claimed. All
 * four constructors simply pass their arguments to Exception.
 */
package seltavio.seltavio.data;

public class CartMenuException extends Exception {
    public CartMenuException() {
        super();
    }

    public CartMenuException(String message) {
        super(message);
    }

    public CartMenuException(String message, Throwable cause) {
        super(message, cause);
    }

    public CartMenuException(Throwable cause) {
        super(cause);
    }
}
