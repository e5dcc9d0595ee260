/*
 * Checks that a file exists and is readable, throwing ConfigurationException with a bundle message
 * otherwise; also prints debug output and reads a whole stream into a byte array.
 */
package de.quavaro.utils;

import de.quavaro.errors.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

public class UtilsIO {
    
    public static ResourceBundle bundle = ResourceBundle.getBundle("de/quavaro/utils/utils");

    /**
     * Existence is tested first, so a missing file reports FILE-DOESNT-EXIST rather than
     * FILE-NOT-READABLE.
     */
    public static void checkExistsAndReadable(File file) throws ConfigurationException {
        if (!file.exists()) {
            throw new ConfigurationException(bundle.getString("FILE-DOESNT-EXIST"), file);
        }
        if (!file.canRead()) {
            throw new ConfigurationException(bundle.getString("FILE-NOT-READABLE"), file);
        }
    }

    public static void debug(Object message) {
        System.out.println(message);
    }

    public static byte[] readbytes(InputStream inStream) throws IOException {
        byte[] buffer = new byte[65535];
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        int read;
        // Copies chunks of up to 65535 bytes until read returns -1; the stream is left open for
        // the caller.
        while (((read = inStream.read(buffer, 0, buffer.length))) != -1) {
            bs.write(buffer, 0, read);
        }
        bs.flush();
        return bs.toByteArray();
    }

}
