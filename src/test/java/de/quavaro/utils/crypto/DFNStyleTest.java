/*
 * Exercises DFNStyle, a BouncyCastle X500 name style: case-insensitive attribute-name lookup,
 * display names versus lowercase attribute names, rendering names in input order, and reordering
 * RDNs with sorted and sort.
 */
package de.quavaro.utils.crypto;

import static org.junit.jupiter.api.Assertions.*;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.junit.jupiter.api.Test;

class DFNStyleTest {

    private static final DFNStyle STYLE = DFNStyle.INSTANCE;

    @Test
    void namesSortsAndRendersAttributes() {
        assertEquals(DFNStyle.GN, STYLE.attrNameToOID("gn"));
        assertEquals(DFNStyle.SN, STYLE.attrNameToOID("SN"));
        assertEquals(DFNStyle.x500UniqueIdentifier, STYLE.attrNameToOID("x500UniqueIdentifier"));
        assertEquals(DFNStyle.subjectAltName, STYLE.attrNameToOID("subjectaltname"));
        assertEquals(BCStyle.CN, STYLE.attrNameToOID("cn"));
        assertEquals("emailAddress", STYLE.oidToDisplayName(DFNStyle.E));
        assertEquals("GN", STYLE.oidToDisplayName(DFNStyle.GN));
        assertEquals("CN", STYLE.oidToDisplayName(DFNStyle.CN));
        assertArrayEquals(new String[] {"gn"}, STYLE.oidToAttrNames(DFNStyle.GN));
        assertArrayEquals(new String[] {"cn"}, STYLE.oidToAttrNames(DFNStyle.CN));

        // The string is parsed with STYLE, so the style resolves GN, x500UniqueIdentifier,
        // pseudonym and E; E comes back as emailAddress.
        X500Name name = new X500Name(STYLE, "C=DE, SN=Muster, GN=Max, serialNumber=7, x500UniqueIdentifier=u1,"
                + " pseudonym=M, E=max@example.org");
        assertEquals("C=DE,SN=Muster,GN=Max,serialNumber=7,x500UniqueIdentifier=u1,pseudonym=M,emailAddress=max@example.org",
                STYLE.toString(name));
        // The expected sorted order is neither input order nor alphabetical: x500UniqueIdentifier,
        // emailAddress, serialNumber, pseudonym, GN, SN, C.
        assertEquals("x500UniqueIdentifier=u1,emailAddress=max@example.org,serialNumber=7,pseudonym=M,GN=Max,SN=Muster,C=DE",
                STYLE.toString(DFNStyle.sorted(name)));
        RDN[] rdns = name.getRDNs();
        // sort reorders the array in place, so index 1 holds emailAddress, as in the sorted
        // rendering above.
        DFNStyle.sort(rdns);
        assertEquals("emailAddress=max@example.org", STYLE.toString(rdns[1]));
        assertEquals(DFNStyle.DC, DFNStyle.getAllowedRDNTypes().get(12));
        assertEquals("pseudonym", DFNStyle.getOidMap().get("2.5.4.65"));
        // The map is expected to hold exactly 13 OID-to-name entries.
        assertEquals(13, DFNStyle.getOidMap().size());
    }
}
