package de.quavaro.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilsFormatTest {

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
}
