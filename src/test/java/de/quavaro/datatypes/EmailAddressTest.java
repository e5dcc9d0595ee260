package de.quavaro.datatypes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class EmailAddressTest {

    @Test
    void validatesSplitsAndCompares() {
        EmailAddress address = new EmailAddress("max.muster@Example.org");
        assertEquals("max.muster", address.getLocal());
        assertEquals("Example.org", address.getDomain());
        assertEquals(address, new EmailAddress("max.muster", "example.ORG"));
        assertTrue(new HashSet<>(List.of(address)).contains(new EmailAddress("max.muster", "example.ORG")));
        assertNotEquals(address, new EmailAddress("Max.muster@example.org"));
        assertThrows(EmailAddress.NoValidEmailAddressException.class, () -> new EmailAddress("max@"));
        assertThrows(EmailAddress.NoValidEmailAddressException.class, () -> new EmailAddress("max", "localhost"));
    }

    @Test
    void validateNeedsBothParserAndPattern() {
        assertTrue(EmailAddress.validate("a+b_c@sub.example.org"));
        assertFalse(EmailAddress.validate("a@localhost"));
        assertFalse(EmailAddress.validate("a..b@example.org"));
        assertFalse(EmailAddress.validate("Max <max@example.org>"));
        assertFalse(EmailAddress.validate("a".repeat(65) + "@example.org"));
    }
}
