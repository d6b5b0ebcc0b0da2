/*
 * Unchecked exception that only wraps the Throwable given as its cause.
 */
package unnamed;

/** A start-up component that could not be created. */
public final class StartupFailure extends RuntimeException {
    public StartupFailure(Throwable cause) {
        super(cause);
    }
}
