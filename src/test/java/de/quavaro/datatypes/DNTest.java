package de.quavaro.datatypes;

import static org.junit.jupiter.api.Assertions.*;

import de.quavaro.utils.crypto.DFNStyle;

import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;

class DNTest {

    @Test
    void parsesAndSortsIntoDFNStyleOrder() {
        assertEquals("CN=Max Muster,O=Example,C=DE", new DN("C=DE, O=Example, CN=Max Muster").toString());
        X500Name name = new X500Name("C=DE,CN=Max,E=max@example.org,OU=IT");
        assertEquals("emailAddress=max@example.org,CN=Max,OU=IT,C=DE", new DN(name).toString());
    }

    @Test
    void refusesBadCharactersAndRepeatedOrMultiValuedRDNs() {
        Exception ex = assertThrows(IllegalArgumentException.class, () -> new DN("CN=Max;x, O=A"));
        assertEquals("The DN CN=Max\\;x,O=A contains characters that are not allowed.", ex.getMessage());
        ex = assertThrows(IllegalArgumentException.class, () -> new DN("CN=Max, O=A, O=B"));
        assertEquals("The DN CN=Max,O=A,O=B has a multi-valued RDN or more than one C, ST, L or O.", ex.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new DN("CN=Max+UID=1, O=A"));
        assertThrows(IllegalArgumentException.class, () -> new DN("CN=Max, E=no-address"));
        assertEquals("CN=Max,OU=A,OU=B", new DN("CN=Max, OU=A, OU=B").toString());
    }

    @Test
    void classifiesAndTransforms() {
        DN dn = new DN("CN=PN: Alias, O=Org, L=Bonn, C=DE");
        assertFalse(dn.isPseudonym());
        assertFalse(dn.hasSTandL());
        DN transformed = DN.transformDN(dn);
        assertEquals("CN=PN: Alias,pseudonym=Alias,O=Org,L=Bonn,C=DE", transformed.toString());
        assertTrue(transformed.isPseudonym());
        assertTrue(transformed.isPseudonymOrGNSNOrGroup());
        assertEquals("CN=Max,O=Org", DN.transformDN(new DN("CN=Max, O=Org")).toString());
        assertTrue(new DN("CN=Max, ST=NRW, L=Bonn").hasSTandL());
    }

    @Test
    void classificationNeedsExactlyOneKind() {
        assertTrue(new DN("CN=GRP-staff, O=Org").isGroup());
        assertFalse(new DN("CN=grp-staff, O=Org").isGroup());
        assertTrue(new DN("CN=Max, SN=Muster").isGNSN());
        assertFalse(new DN("CN=Max, GN=Max").isGNSN());
        assertFalse(new DN("CN=Max, SN=Muster, pseudonym=M").isPseudonymOrGNSNOrGroup());
        assertFalse(new DN("CN=Max").isPseudonymOrGNSNOrGroup());
        assertThrows(IllegalArgumentException.class, () -> DN.transformDN(new DN("CN=A, CN=B")));
    }

    @Test
    void readsAttributes() {
        DN dn = new DN("DC=org, C=DE, ST=NRW, L=Bonn, O=Org, OU=A, OU=B, SN=Muster, GN=Max, CN=Max Muster,"
                + " UID=mm, serialNumber=7, E=max@example.org");
        assertEquals(List.of("Max Muster"), dn.getCNs());
        assertEquals(List.of("A", "B"), dn.getOUs());
        assertEquals(List.of("Max"), dn.getGNs());
        assertEquals(List.of("Muster"), dn.getSNs());
        assertEquals(List.of("mm"), dn.getUIDs());
        assertEquals(List.of("7"), dn.getSerialNumbers());
        assertEquals(List.of("max@example.org"), dn.getEmailAddresses());
        assertEquals(List.of("org"), dn.getDCs());
        assertEquals("Org", dn.getO());
        assertEquals("DE", dn.getC());
        assertEquals("Bonn", dn.getL());
        assertEquals("NRW", dn.getST());
        assertTrue(dn.getPseudonyms().isEmpty());
        assertNull(new DN("CN=Max").getL());
        assertEquals(List.of("A", "B"), DN.getValues(dn.getX500Name(), DN.OU));
    }

    @Test
    void strictChecksAndSorting() {
        X500Name name = new X500Name(DFNStyle.INSTANCE, "C=DE, CN=Max, O=Org");
        assertTrue(DN.checkRDNValues(name));
        assertEquals("CN=Max,O=Org,C=DE", DFNStyle.INSTANCE.toString(DN.sorted(name)));
        X500Name titled = new X500Name(DFNStyle.INSTANCE, "CN=Max, T=Dr");
        assertTrue(DN.checkRDNValues(titled, false));
        assertFalse(DN.checkRDNValues(titled));
        assertFalse(DN.checkRDNQuantity(new X500Name(DFNStyle.INSTANCE, "CN=Max, C=DE, C=AT")));
        assertTrue(DN.checkRDNQuantity(new X500Name(DFNStyle.INSTANCE, "CN=A, CN=B, O=Org")));
        Exception ex = assertThrows(IllegalArgumentException.class, () -> DN.getValues(null, DN.CN));
        assertEquals("The DN must not be null.", ex.getMessage());
        assertThrows(IllegalArgumentException.class, () -> DN.getValues(name, null));
    }
}
