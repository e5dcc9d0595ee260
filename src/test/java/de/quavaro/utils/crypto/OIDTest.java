/*
 * Tests the static OID lookup table: description, name, alternative name, name list, reverse
 * name-to-OID lookup and search by value. A second test covers an OID absent from the main table.
 */
package de.quavaro.utils.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.junit.jupiter.api.Test;

class OIDTest {

    @Test
    void looksUpTheTable() {
        assertEquals("PKCS #1 RSA Encryption", OID.getDescription("1.2.840.113549.1.1.1"));
        assertEquals("rsaEncryption", OID.getName(new ASN1ObjectIdentifier("1.2.840.113549.1.1.1")));
        assertEquals("prime256v1", OID.getAlternativeName("1.2.840.10045.3.1.7"));
        // An entry without an alternative name yields the literal noAltName rather than null.
        assertEquals("noAltName", OID.getAlternativeName("1.2.840.113549.1.1.1"));
        assertEquals(List.of("id-Ed25519", "id-EdDSA25519", "ED25519"), OID.getAllNames("1.3.101.112"));
        assertEquals("1.3.132.0.34", OID.getOID("ansip384r1"));
        assertTrue(OID.containsValue("NIST 384-bit Elliptic Curve"));
        assertFalse(OID.containsValue("secp256k1"));
    }

    @Test
    void unknownOIDsFallBackToTheCurveTableOnlyForNames() {
        // This OID is absent from the main table, yet name and reverse lookups still resolve it
        // through a curve fallback.
        assertEquals("secp256k1", OID.getName("1.3.132.0.10"));
        assertEquals("1.3.132.0.10", OID.getOID("secp256k1"));
        assertNull(OID.getDescription("1.3.132.0.10"));
        assertNull(OID.getAlternativeName("1.3.132.0.10"));
        assertNull(OID.getAllNames("1.3.132.0.10"));
        // An OID found in neither table gives null.
        assertNull(OID.getName("1.2.3.4"));
        assertNull(OID.getOID("noSuchName"));
    }
}
