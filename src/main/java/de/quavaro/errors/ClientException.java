package de.quavaro.errors;

/**
 * Raised when a client hands in input that cannot be processed, such as an unsupported key.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }
}
