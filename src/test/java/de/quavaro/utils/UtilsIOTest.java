package de.quavaro.utils;

import static org.junit.jupiter.api.Assertions.*;

import de.quavaro.errors.ConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsIOTest {

    @Test
    void checksFilesAndReadsStreams(@TempDir Path dir) throws Exception {
        File missing = dir.resolve("missing.xml").toFile();
        Exception ex = assertThrows(ConfigurationException.class, () -> UtilsIO.checkExistsAndReadable(missing));
        assertEquals("The file does not exist: " + missing.getPath(), ex.getMessage());
        UtilsIO.checkExistsAndReadable(Files.writeString(dir.resolve("present.xml"), "<a/>").toFile());

        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        assertArrayEquals(data, UtilsIO.readbytes(new ByteArrayInputStream(data)));
        assertEquals(0, UtilsIO.readbytes(new ByteArrayInputStream(new byte[0])).length);

        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            UtilsIO.debug(42);
        } finally {
            System.setOut(out);
        }
        assertEquals("42" + System.lineSeparator(), captured.toString());
    }
}
