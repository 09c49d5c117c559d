/*
 * Checked exception for an operation that a file or session cannot perform.
 */
package unnamed;

public class OperationException extends Exception {

    public OperationException(final String message) {
        super(message);
    }
}
