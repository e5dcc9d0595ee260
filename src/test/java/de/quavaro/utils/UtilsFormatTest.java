package de.quavaro.utils;

import static org.junit.jupiter.api.Assertions.*;

import de.quavaro.errors.ClientException;
import de.quavaro.utils.crypto.DFNStyle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsFormatTest {

    /** The bytes as OpenSSL prints them: two hex digits each, ':' between, 15 to a line. */
    private static String openSSLHex(byte[] bytes) {
        return UtilsFormat.convertHexStringToOpenSSLFormat(Hex.toHexString(bytes));
    }

    private static PublicKey generate(String algorithm, String curve) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        if (curve != null)
            generator.initialize(new ECGenParameterSpec(curve));
        return generator.generateKeyPair().getPublic();
    }

    private static String ecPoint(ECPublicKey key, int size) {
        return openSSLHex(Arrays.concatenate(new byte[] {4}, BigIntegers.asUnsignedByteArray(size, key.getW().getAffineX()),
                BigIntegers.asUnsignedByteArray(size, key.getW().getAffineY())));
    }

    @Test
    void printsRSAAndECKeysAsOpenSSLText() throws Exception {
        RSAPublicKey rsa = (RSAPublicKey) generate("RSA", null);
        String text = UtilsFormat.getOpenSSLString(rsa);
        assertTrue(text.startsWith("Modulus (2048 bit):\n    00:"));
        assertEquals("Modulus (2048 bit):" + openSSLHex(rsa.getModulus().toByteArray()) + "\nExponent: 65537 (0x10001)\n", text);
        ECPublicKey ec = (ECPublicKey) generate("EC", "secp256r1");
        assertEquals("Public Key Algorithm: id-ecPublicKey\npub:" + ecPoint(ec, 32) + "\nASN1 OID: secp256r1",
                UtilsFormat.getOpenSSLString(ec));
        assertEquals("\n    00:01:02:03:04:05:06:07:08:09:0a:0b:0c:0d:0e:\n    0f:10",
                UtilsFormat.convertHexStringToOpenSSLFormat("000102030405060708090A0B0C0D0E0F10"));
    }

    @Test
    void printsLongECAndEdwardsKeysAndRefusesOthers() throws Exception {
        ECPublicKey p384 = (ECPublicKey) generate("EC", "secp384r1");
        assertTrue(UtilsFormat.getOpenSSLString(p384).endsWith("pub:" + ecPoint(p384, 48) + "\nASN1 OID: secp384r1"));
        // The BIT STRING of a P-521 key has a two-byte length.
        ECPublicKey p521 = (ECPublicKey) generate("EC", "secp521r1");
        assertTrue(UtilsFormat.getOpenSSLString(p521).endsWith("pub:" + ecPoint(p521, 66) + "\nASN1 OID: secp521r1"));
        PublicKey ed25519 = generate("Ed25519", null);
        byte[] encoded = ed25519.getEncoded();
        assertEquals("Public Key Algorithm: ED25519\nED25519 Public-Key:\npub:"
                + openSSLHex(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length)), UtilsFormat.getOpenSSLString(ed25519));
        PublicKey ed448 = generate("Ed448", null);
        encoded = ed448.getEncoded();
        assertTrue(UtilsFormat.getOpenSSLString(ed448).endsWith("ED448 Public-Key:\npub:"
                + openSSLHex(Arrays.copyOfRange(encoded, encoded.length - 57, encoded.length))));
        assertThrows(ClientException.class, () -> UtilsFormat.getOpenSSLString(generate("DSA", null)));
    }

    @Test
    void quoteXMLEscapesAmpersandOnce() {
        assertEquals("a&lt;b &amp; c&gt;d", UtilsFormat.quoteXML("a<b & c>d"));
    }

    @Test
    void similarToDNLeavesOutTheEmailOnlyWhenAsked() {
        String dn = "CN=Max Muster, E=max@example.org, O=Org, C=DE";
        assertEquals("CN=[[:space:]]*MAX[[:space:]]+MUSTER[[:space:]]*,O=[[:space:]]*ORG[[:space:]]*,C=[[:space:]]*DE[[:space:]]*",
                UtilsFormat.getSimilarToDN(dn, true));
        assertEquals("CN=[[:space:]]*MAX[[:space:]]+MUSTER[[:space:]]*,EMAILADDRESS=[[:space:]]*MAX@EXAMPLE.ORG[[:space:]]*,"
                + "O=[[:space:]]*ORG[[:space:]]*,C=[[:space:]]*DE[[:space:]]*", UtilsFormat.getSimilarToDN(dn, false));
    }

    @Test
    void notAfterToISOTakesTheShortForm() {
        assertEquals("2030-12-31T23:59:59", UtilsFormat.opencaNotAfterDateToISO("301231235959"));
        assertEquals("2030-12-31T23:59:59", UtilsFormat.opencaNotAfterDateToISO("20301231235959"));
        assertEquals("", UtilsFormat.opencaNotAfterDateToISO("3012312359"));
    }

    @Test
    void hashes(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("abc.txt"), "abc").toFile();
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", UtilsFormat.sha1(file));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", UtilsFormat.sha1("abc".getBytes()));
        assertEquals("A9:99:3E:36:47:06:81:6A:BA:3E:25:71:78:50:C2:6C:9C:D0:D8:9D", UtilsFormat.sha1("abc".getBytes(), ":", true));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", UtilsFormat.sha1("abc".getBytes(), null, false));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", UtilsFormat.sha256("abc".getBytes()));
    }

    @Test
    void convertsDates() throws Exception {
        Date date = UtilsFormat.isoDateToDate("2030-01-05T12:00:00");
        assertEquals(1893844800000L, date.getTime());
        assertEquals("2030-01-05T12:00:00", UtilsFormat.dateToIsoDate(date));
        assertEquals("Sat Jan  5 12:00:00 2030 UTC", UtilsFormat.dateToOpenCA(date));
        assertEquals(date, UtilsFormat.opencaDateToDate("Sat Jan  5 12:00:00 2030 UTC"));
        assertEquals("2030-01-05T12:00:00", UtilsFormat.opencaDateToISO("Sat Jan  5 12:00:00 2030 UTC"));
        assertEquals("", UtilsFormat.opencaDateToISO("Sat Jan  5 2030"));
        assertEquals("20300105120000", UtilsFormat.dateToOpenCANotAfter(date));
        assertEquals("300105120000", UtilsFormat.dateToOpenCAShortNotAfter(date));
        assertEquals(date, UtilsFormat.opencaNotAfterDateToDate("300105120000"));
        assertEquals(date, UtilsFormat.opencaNotAfterDateToDate("20300105120000"));
        LocalDateTime local = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        assertEquals(local.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME), UtilsFormat.dateToIsoDateRetainTimezone(date));
        assertEquals(local.plusDays(3), LocalDateTime.ofInstant(UtilsFormat.addDaysToDate(date, 3).toInstant(), ZoneId.systemDefault()));
    }

    @Test
    void textHelpers() {
        assertEquals("50\\% \\~{}a\\textbackslash{}b\\_c", UtilsFormat.quoteTexCharacters("50% ~a\\b_c"));
        assertEquals("Gruesse aus Koeln, Cafe", UtilsFormat.convertDiacritics("Grüße aus Köln, Café"));
        assertEquals("a, null, 3", UtilsFormat.join(new Object[] {"a", null, 3}, ", "));
        assertEquals("a-b", UtilsFormat.join(List.of("a", "b"), "-"));
        assertEquals("Hello Max", UtilsFormat.replace("Hello NAME", new HashMap<>(Map.of("NAME", "Max"))));
        assertEquals("abcdef ...", UtilsFormat.shorten("abcdefghijkl", 10));
        assertEquals("abcd", UtilsFormat.shorten("abcd", 4));
        assertEquals(0, UtilsFormat.compareVersionNo("1.2", "1.2.0"));
        assertEquals(1, UtilsFormat.compareVersionNo("1.10", "1.9"));
        assertEquals(-1, UtilsFormat.compareVersionNo("1.0.50", "2"));
        assertEquals(List.of("a ", " c"), UtilsFormat.splitOpenCAConfigValue("a \"b\" c"));
        assertEquals(List.of("x", "y z"), UtilsFormat.splitOpenCAConfigValue("\"x\" \"y z\""));
    }

    @Test
    void textHelpersRefuseInputTheyCannotHandle() {
        Exception ex = assertThrows(IllegalArgumentException.class, () -> UtilsFormat.shorten("abcdef", 3));
        assertEquals("A string cannot be shortened to fewer than 4 characters.", ex.getMessage());
        ex = assertThrows(IllegalArgumentException.class, () -> UtilsFormat.compareVersionNo("", "1"));
        assertEquals("Both version numbers must be given.", ex.getMessage());
        assertThrows(IllegalArgumentException.class, () -> UtilsFormat.compareVersionNo("1", null));
    }

    @Test
    void dnStrings() throws Exception {
        X500Name name = new X500Name(DFNStyle.INSTANCE, "E=max@example.org, CN=Max, C=DE");
        assertEquals("C=DE,CN=Max,emailAddress=max@example.org", UtilsFormat.reverseDN(name.getEncoded()));
        assertEquals("serialNumber", UtilsFormat.getOIDString(DFNStyle.SERIALNUMBER));
        assertEquals("2.5.29.17", UtilsFormat.getOIDString(DFNStyle.subjectAltName));
        assertEquals("CN=[[:space:]]*A[[:space:]]+\\(B\\)[[:space:]]*", UtilsFormat.getSimilarToDN("CN=A (B)", false));
    }

    @Test
    void namesAndPatterns() {
        assertTrue(UtilsFormat.Patterns.SHA1.matches("a9993e364706816aba3e25717850c26c9cd0d89d"));
        assertTrue(UtilsFormat.Patterns.DN.matches("O=A\\, B"));
        assertFalse(UtilsFormat.Patterns.DN.matches("O=A\\B"));
        assertTrue(UtilsFormat.Patterns.DN.matches(null));
        assertFalse(UtilsFormat.Patterns.TEXT.matches("..."));
        assertTrue(UtilsFormat.Patterns.EMAIL.matches("max@example.org"));
        assertTrue(UtilsFormat.Patterns.DOMAIN.matches("a-b.de"));
        assertFalse(UtilsFormat.Patterns.DOMAIN.matches("-a.de"));
        assertTrue(UtilsFormat.isValidDomain("www.example.org"));
        assertTrue(UtilsFormat.isValidPLabel("xn--bcher-kva"));
        assertFalse(UtilsFormat.isValidPLabel("buecher"));
    }

    @Test
    void domainLabelRules() {
        assertTrue(UtilsFormat.isValidDomain("*.example.org"));
        assertTrue(UtilsFormat.isValidDomain("xn--bcher-kva.example"));
        assertFalse(UtilsFormat.isValidDomain("ab--cd.example"));
        assertFalse(UtilsFormat.isValidDomain("-a.example"));
        assertFalse(UtilsFormat.isValidDomain("a..example"));
        assertFalse(UtilsFormat.isValidDomain(".example"));
        assertFalse(UtilsFormat.isValidPLabel("xn--bcher-kva.example"));
    }

    @Test
    void parsesAConfigFile(@TempDir Path dir) throws Exception {
        File conf = Files.writeString(dir.resolve("service.conf"), "# listenPort 1\nlistenPort 4001 # default\n"
                + "name \"CA One\"\nhost\tlocalhost\nflag\nother x\nname \"CA Two\"\n").toFile();
        assertEquals(Map.of("listenPort", "4001", "name", "CA Two", "host", "localhost"),
                UtilsFormat.parseConfFile(conf, "listenPort", "name", "host", "flag"));
    }
}
