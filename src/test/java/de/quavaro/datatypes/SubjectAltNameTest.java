package de.quavaro.datatypes;

import static org.junit.jupiter.api.Assertions.*;

import de.quavaro.datatypes.SubjectAltName.NoValidSANException;
import de.quavaro.datatypes.SubjectAltName.Type;

import org.junit.jupiter.api.Test;

class SubjectAltNameTest {

    @Test
    void parsesAndValidatesEntries() {
        SubjectAltName san = SubjectAltName.getFromString("dns:WWW.Example.org");
        assertEquals(Type.DNS, san.getType());
        assertEquals("DNS:www.example.org", san.toString());
        san.validate();
        assertEquals(new SubjectAltName(Type.DNS, "www.example.org"), san);
        assertEquals(new SubjectAltName(new EmailAddress("max@Example.org")), SubjectAltName.getFromString("email:max@example.org"));
        assertNotEquals(SubjectAltName.getFromString("email:max"), SubjectAltName.getFromString("email:max@example.org"));
        assertTrue(SubjectAltName.getFromString("RID:1.2.3").isLegacy());
        assertFalse(san.isLegacy());
        assertTrue(SubjectAltName.validate("IP:::1"));
        assertTrue(SubjectAltName.validate("IP:10.1.2.3"));
        assertFalse(SubjectAltName.validate("IP:300.1.1.1"));
        NoValidSANException ex = assertThrows(NoValidSANException.class, () -> new SubjectAltName(Type.DNS, "bad_name").validate());
        assertEquals("The value 'bad_name' is not allowed for the subjectAltName type 'DNS'", ex.getMessage());
    }

    @Test
    void dnsFlagsChooseThePatterns() {
        assertTrue(SubjectAltName.validate("DNS:www.example.org"));
        assertFalse(SubjectAltName.validate("DNS:*.example.org"));
        assertFalse(SubjectAltName.validate("DNS:host"));
        assertTrue(SubjectAltName.validate("DNS:*.example.org", true, false));
        assertFalse(SubjectAltName.validate("DNS:host", true, false));
        assertTrue(SubjectAltName.validate("DNS:host", false, true));
        assertFalse(SubjectAltName.validate("DNS:*.example.org", false, true));
        assertTrue(SubjectAltName.validate("DNS:host", true, true));
        assertTrue(SubjectAltName.validate("DNS:*.example.org", true, true));
        assertFalse(SubjectAltName.validate("DNS:10.0.0.1", true, true));
        new SubjectAltName(Type.DNS, "*.example.org").validate(true, false);
        assertFalse(SubjectAltName.validate("email:max@localhost"));
        assertTrue(SubjectAltName.validate("otherName:anything_goes"));
    }

    @Test
    void malformedStringsAreRefused() {
        assertThrows(NoValidSANException.class, () -> SubjectAltName.getTypeFromString("www.example.org"));
        NoValidSANException ex = assertThrows(NoValidSANException.class, () -> SubjectAltName.getFromString("FOO:bar"));
        assertEquals("Not an existing Type: FOO", ex.getMessage());
        assertEquals("::1", SubjectAltName.getValueFromString("IP:::1"));
        assertFalse(SubjectAltName.validate("www.example.org"));
        assertFalse(SubjectAltName.validate("FOO:bar"));
    }
}
