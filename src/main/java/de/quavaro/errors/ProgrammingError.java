package de.quavaro.errors;

/**
 * Raised for a state that correct code never reaches, so callers need not declare it.
 */
public class ProgrammingError extends RuntimeException {

    public ProgrammingError(String message, Throwable cause) {
        super(message, cause);
    }
}
