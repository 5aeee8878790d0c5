package seltavio.seltavio.api;

/**
 * Any failure of an API call. The message is shown to the user.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
