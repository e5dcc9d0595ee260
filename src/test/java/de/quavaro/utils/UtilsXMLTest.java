package de.quavaro.utils;

import static org.junit.jupiter.api.Assertions.*;

import de.quavaro.errors.ClientException;
import de.quavaro.errors.ConfigurationException;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class UtilsXMLTest {

    private static Document parse(String xml) throws Exception {
        return UtilsXML.getDocBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static Path writeDatabaseXml(Path caDir, String xml) throws Exception {
        Files.createDirectories(caDir.resolve("config"));
        return Files.writeString(caDir.resolve("config/database.xml"), xml);
    }

    @Test
    void readsTheConnectionString(@TempDir Path caDir) throws Exception {
        writeDatabaseXml(caDir, "<database><host>db.local:5432</host><name>ca</name><user>ra</user><passwd>s3cret</passwd></database>");
        assertEquals("jdbc:postgresql://db.local:5432/ca?user=ra&password=s3cret", UtilsXML.getConnectionString(caDir.toFile()));
    }

    @Test
    void aMissingOrBrokenDatabaseXmlIsAConfigurationError(@TempDir Path caDir) throws Exception {
        String file = caDir.resolve("config/database.xml").toString();
        Exception ex = assertThrows(ConfigurationException.class, () -> UtilsXML.getConnectionString(caDir.toFile()));
        assertEquals("The file does not exist: " + file, ex.getMessage());
        writeDatabaseXml(caDir, "<database><host>");
        ex = assertThrows(ConfigurationException.class, () -> UtilsXML.getConnectionString(caDir.toFile()));
        assertEquals("The database configuration of the CA " + caDir.getFileName() + " could not be parsed: " + file, ex.getMessage());
    }

    @Test
    void readsElementsAndValues() throws Exception {
        Document doc = parse("<rpc xmlns:xsi='urn:x'>\n  <!-- list -->\n  <list xsi:type='ArrayOfString'><item>a</item> <item>b</item><item/></list>\n"
                + "  <flag>1</flag><off>true</off><empty/><n>010</n><n>0x10</n><n/>\n</rpc>");
        Element list = (Element) UtilsXML.getFirstElementChild(doc.getDocumentElement());
        assertEquals("list", list.getTagName());
        Element flag = UtilsXML.getNextElementSibling(list);
        assertEquals("flag", flag.getTagName());
        assertNull(UtilsXML.getNextElementSibling(doc.getDocumentElement().getLastChild()));
        assertArrayEquals(new String[] {"a", "b", null}, UtilsXML.getRPCArray(list));
        assertTrue(UtilsXML.hasAttributeWithLocalName(list, "type"));
        assertFalse(UtilsXML.hasAttributeWithLocalName(flag, "type"));
        assertTrue(UtilsXML.hasAttributeWithArray(list));
        assertFalse(UtilsXML.hasAttributeWithArray(flag));
        assertEquals("1", UtilsXML.getFirstChildValue(flag));
        assertEquals("1", UtilsXML.getFirstElementValue(doc, "flag", "x"));
        assertEquals("x", UtilsXML.getFirstElementValue(doc, "missing", "x"));
        assertNull(UtilsXML.getFirstElementValue(doc, "empty", "x"));
        assertTrue(UtilsXML.getBoolean(doc, "flag", false));
        assertFalse(UtilsXML.getBoolean(doc, "off", true));
        assertTrue(UtilsXML.getBoolean(doc, "missing", true));
        assertTrue(UtilsXML.getBoolean(doc, "empty", true));
        assertEquals(List.of("a", "b"), UtilsXML.getValuesByTagName(doc, "item"));
        assertEquals(List.of(8, 16), UtilsXML.getIntValuesByTagName(doc, "n"));
    }

    @Test
    void refusesPrivateKeysAndExternalEntities(@TempDir Path dir) throws Exception {
        Document doc = parse("<rpc><cert>MIIB</cert><key>-----BEGIN PRIVATE KEY-----\nMIIE</key></rpc>");
        Node key = doc.getElementsByTagName("key").item(0);
        assertNull(UtilsXML.getFirstChildValue(key));
        assertThrows(ClientException.class, () -> UtilsXML.getFirstChildValue(key, true));
        assertThrows(ClientException.class, () -> UtilsXML.getRPCArray(doc.getDocumentElement()));

        Path secret = Files.writeString(dir.resolve("secret.txt"), "top secret");
        Document entity = parse("<!DOCTYPE r [<!ENTITY x SYSTEM '" + secret.toUri() + "'>]><r>&x;</r>");
        assertFalse(entity.getDocumentElement().getTextContent().contains("top secret"));
        assertEquals("r", parse("<!DOCTYPE r SYSTEM '" + dir.resolve("missing.dtd").toUri() + "'><r/>").getDocumentElement().getTagName());
    }
}
