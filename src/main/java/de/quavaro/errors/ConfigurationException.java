package de.quavaro.errors;

import java.io.File;

/**
 * Raised when a configuration file is missing, unreadable or broken. The message names the file.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message, File file) {
        super(message + ": " + file.getPath());
    }

    public ConfigurationException(String message, Throwable cause, File file) {
        super(message + ": " + file.getPath(), cause);
    }
}
