package de.quavaro.datatypes;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DataColumnTest {

    private static final String SIGNATURE = "-----BEGIN PKCS7-----\nMIIB\n-----END PKCS7-----";

    @Test
    void writesAndParsesTheContainer() throws Exception {
        DataColumn column = new DataColumn();
        Date date = new Date(1893456000000L);
        column.put("SERIAL", new BigInteger("123456789012345678901234567890"));
        column.put("ROLES", new String[] {"User", "Admin"});
        column.put("DATE", date);
        column.put("COUNT", Integer.valueOf(42));
        column.put("SIZE", 7L);
        column.put("FLAG", "on");
        column.put("GONE", 1);
        column.remove("GONE");
        column.setBody("ROLE = User\nNAME = Max");
        column.setSignature(SIGNATURE);
        String text = column.toString();
        assertTrue(text.startsWith("-----BEGIN HEADER-----\nCOUNT = 42\nDATE = Tue Jan  1 00:00:00 2030 UTC\nFLAG = on\n"));
        assertTrue(text.contains("-----END HEADER-----\r\nROLE = User\nNAME = Max\n-----BEGIN PKCS7-----"));

        DataColumn parsed = DataColumn.fromString(text);
        assertEquals("123456789012345678901234567890", parsed.getString("SERIAL"));
        assertArrayEquals(new String[] {"User", "Admin"}, parsed.getStringArray("ROLES"));
        assertEquals(date, parsed.getDate("DATE"));
        assertEquals(42, parsed.getInt("COUNT"));
        assertEquals(7L, parsed.getLong("SIZE"));
        assertTrue(parsed.getBool("FLAG"));
        assertFalse(parsed.containsKey("GONE"));
        assertEquals("ROLE = User\nNAME = Max", parsed.getBody());
        assertEquals(SIGNATURE, parsed.getSignature());
    }

    @Test
    void headerEdgesAndMissingParts() throws Exception {
        DataColumn parsed = DataColumn.fromString("-----BEGIN HEADER-----\nEMPTY = \nA = x=y\nB = a, b,c\nFLAG = On\n-----END HEADER-----\r");
        assertTrue(parsed.containsKey("EMPTY"));
        assertNull(parsed.getString("EMPTY"));
        assertNull(parsed.getDate("EMPTY"));
        assertNull(parsed.getInt("MISSING"));
        assertNull(parsed.getDate("MISSING"));
        assertNull(parsed.getStringArray("MISSING"));
        assertThrows(NumberFormatException.class, () -> parsed.getLong("MISSING"));
        assertEquals("x=y", parsed.getString("A"));
        assertArrayEquals(new String[] {"a", "b", "c"}, parsed.getStringArray("B"));
        assertFalse(parsed.getBool("FLAG"));
        assertEquals("", parsed.getBody());
        assertNull(parsed.getSignature());
        assertEquals("-----BEGIN HEADER-----\nA = x=y\nB = a, b,c\nEMPTY = \nFLAG = On\n-----END HEADER-----\r\n", parsed.toString());

        DataColumn signedOnly = new DataColumn();
        signedOnly.put("A", "1");
        signedOnly.setSignature(SIGNATURE);
        assertEquals("-----BEGIN HEADER-----\nA = 1\n-----END HEADER-----\r\n" + SIGNATURE, signedOnly.toString());
        DataColumn reparsed = DataColumn.fromString(signedOnly.toString());
        assertEquals("", reparsed.getBody());
        assertEquals(SIGNATURE, reparsed.getSignature());
        signedOnly.put("A", (String) null);
        assertEquals("-----BEGIN HEADER-----\n-----END HEADER-----\r\n" + SIGNATURE, signedOnly.toString());
    }

    @Test
    void readsAndRewritesBodyValues() throws Exception {
        DataColumn column = new DataColumn();
        column.setBody("ROLE = User\nNAME = Max Muster\n");
        assertEquals("Max Muster", column.getBodyValue("NAME"));
        assertNull(column.getBodyValue("MAIL"));
        column.setBodyValue("ROLE", "Admin");
        assertEquals("ROLE = Admin\nNAME = Max Muster", column.getBody());
        column.setBodyValue("NAME", null);
        assertEquals("ROLE = Admin\nNAME =", column.getBody());
        column.setBody("ROLE =\nNAME = NAME");
        column.setBodyValue("ROLE", "User");
        column.setBodyValue("NAME", "Max");
        assertEquals("ROLE =User\nNAME = Max", column.getBody());
    }
}
