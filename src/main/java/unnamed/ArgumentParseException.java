/*
 * Checked exception for a failed argument parse, keeping the cause.
 */
package unnamed;

public class ArgumentParseException extends Exception {

    public ArgumentParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
