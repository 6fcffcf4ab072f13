/*
 * message repeats getMessage as a public final field, fixed at construction.
 */
package exceptions;

/**
 * A form value the user must correct; message is shown as it is.
 */
public class ValidationException extends Exception {
    public final String message;

    public ValidationException(String message) {
        super(message);
        this.message = message;
    }
}
