/*
 * Reads values out of W3C DOM trees and builds one JDBC URL from an XML config file.
 * getDocBuilderFactory lazily creates a shared DocumentBuilderFactory with external entities and
 * external DTD loading turned off. getConnectionString uses it to parse a CA directory's
 * config/database.xml and fills a PostgreSQL URL from its host, name, user and passwd elements.
 * The other helpers step through nodes by element type or read the text of the first child of
 * named elements. Most of them go through the two-argument getFirstChildValue, which rejects text
 * containing a private key marker; getRPCArray passes that error on, and the one-argument overload
 * turns it into null.
 */
package de.quavaro.utils;

import de.quavaro.errors.ClientException;
import de.quavaro.errors.ConfigurationException;
import de.quavaro.errors.ProgrammingError;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UtilsXML {  
    /**
     * volatile makes other threads see the factory only after all its features are set.
     */
    private static volatile DocumentBuilderFactory docBuilderFactory;
    
    /**
    * ResourceBundle should be language dependent
    */
    public static ResourceBundle bundle = ResourceBundle.getBundle("de/quavaro/utils/utils");

    /**
     * Only static helpers, so no instances.
     */
    private UtilsXML() {
    }

    /**
     * Creates one shared factory on first use. The features are set before the factory is shared, so
     * every builder from getDocBuilderFactory inherits them.
     */
    public static DocumentBuilderFactory getDocBuilderFactory() {
        // The null check takes no lock, so two threads may each build a factory; both are
        // configured the same way, and the last assignment is the one kept.
        if (docBuilderFactory == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
                // no external entities or external DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // A parser that rejects any of these features makes this call fail with an
                // unchecked exception, and the field stays null, so the next call tries again.
                throw new RuntimeException(e);
            }
            docBuilderFactory = factory;
        }
        return docBuilderFactory;
    }

    public static Element getNextElementSibling(Node node) {
        if (node == null) {
            return null;
        }
        Node next = node.getNextSibling();
        if (next == null) {
            return null;
        }
        // Skips text, comment and processing-instruction siblings; returns null when no element
        // follows.
        while (next != null && next.getNodeType() != Element.ELEMENT_NODE) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    /**
     * Swallows every exception from the two-argument form, so text containing a private key marker
     * yields null instead of an error.
     */
    public static String getFirstChildValue(Node element) {
        String value;
        try {
            value = getFirstChildValue(element, false);
        } catch (Exception ex) {
            value = null;
        }
        return value;
    }

    /**
     * Only the first child's node value is read: for <a>x<b/>y</a> the result is "x", and when the
     * first child is an element the result is null, since element node values are null. A
     * non-empty value containing "PRIVATE KEY-----" throws ClientException whatever checkPrivKey
     * is.
     */
    public static String getFirstChildValue(Node element, boolean checkPrivKey) throws ClientException {
        if (element == null) {
            return null;
        }
        Node child = element.getFirstChild();
        if (child == null) {
            return null;
        }
        String value = child.getNodeValue();
        if (value != null && !value.isEmpty()) {
            if (value.contains("PRIVATE KEY-----")) {
                throw new ClientException("Private Key detected");
            } 
        }
        return value;
    }

    public static Node getFirstElementChild(Node element) {
        if (element == null) {
            return null;
        }
        Node child = element.getFirstChild();
        // When the first child is text or a comment, the first element among its following
        // siblings is returned, or null if there is none.
        if (child != null && child.getNodeType() != Element.ELEMENT_NODE) {
            return getNextElementSibling(child);
        }
        return child;
    }

    /**
     * Takes the first match in document order at any depth. An element that is present but empty
     * gives null, not deflt.
     */
    public static String getFirstElementValue(Document doc, String elname, String deflt) {
        NodeList nodes = doc.getElementsByTagName(elname);
        if (nodes.getLength() > 0) {
            return getFirstChildValue(nodes.item(0));
        }
        return deflt;
    }

    /**
     * A missing element returns deflt through its "1"/"0" form. Only the exact text "1" is true,
     * so "true" or " 1" is false, and an empty element gives deflt.
     */
    public static boolean getBoolean(Document doc, String elname, boolean deflt) {
        String value = getFirstElementValue(doc, elname, deflt ? "1" : "0");
        if (value == null) {
            return deflt;
	}
        return value.equals("1");
    }

    /**
     * Adds one entry per element child, in document order, holding that child's first text. A
     * ClientException from any child aborts the whole array.
     */
    public static String[] getRPCArray(Node node) throws ClientException {
        ArrayList<String> result = new ArrayList<>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child != null && child.getNodeType() == Element.ELEMENT_NODE) {
                result.add(getFirstChildValue(child, true));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Matches a suffix of the qualified attribute name, so "type" matches both "xsi:type" and
     * "subtype". getAttributes is null for non-element nodes.
     */
    public static boolean hasAttributeWithLocalName(Node node, String local) {
        NamedNodeMap map = node.getAttributes();
        if (map == null) {
            return false;
        }
        int len = map.getLength();
        for (int i = 0; i < len; i++) {
            Node attr = node.getAttributes().item(i);
            if (attr.getNodeName().endsWith(local)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any attribute value contains "ArrayOf", e.g. xsi:type="ArrayOfString".
     */
    public static boolean hasAttributeWithArray(Node node) {
        NamedNodeMap map = node.getAttributes();
        if (map == null) {
            return false;
        }
        for (int i = 0; i < map.getLength(); i++) {
            if (map.item(i).getTextContent().contains("ArrayOf")) {
                return true;
            }
        }
        return false;
    }


    /**
     * caDir's name is used only in the error messages; the file read is caDir/config/database.xml,
     * which UtilsIO checks before parsing.
     */
    public static String getConnectionString(File caDir) throws ConfigurationException {
        String ca = caDir.getName();
        DocumentBuilder docbuilder;
        try {
            docbuilder = getDocBuilderFactory().newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new ProgrammingError(bundle.getString("PARSER-PROBLEM"), ex);
        }
        File dbFile = new File(caDir, "/config/database.xml");
        UtilsIO.checkExistsAndReadable(dbFile);
        Document doc;
        try {
            doc = docbuilder.parse(dbFile);
        } catch (SAXException ex) {
            throw new ConfigurationException(MessageFormat.format(bundle.getString("COULDNT-PARSE-CONFIG"), ca), ex, dbFile);
        } catch (IOException ex) {
            throw new ConfigurationException(MessageFormat.format(bundle.getString("COULDNT-PARSE-CONFIG"), ca), ex, dbFile);
        }

        return String.format("jdbc:postgresql://%s/%s?user=%s&password=%s",
            getFirstElementValue(doc, "host", null),
            getFirstElementValue(doc, "name", null),
            getFirstElementValue(doc, "user", null),
            getFirstElementValue(doc, "passwd", null));
    }


    /**
     * Adds one string per matching element that has a first child; empty elements are skipped, so
     * the list can be shorter than the number of matches.
     */
    public static ArrayList<String> getValuesByTagName(Document doc, String tagName) {
        ArrayList<String> valueList = new ArrayList<String>();
        NodeList nodes = doc.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node tagNode = nodes.item(i);
            Node valueNode = tagNode.getFirstChild();
            if (valueNode != null) {
                valueList.add(valueNode.getNodeValue());
            }
        }
        return valueList;
    }
    
    public static ArrayList<Integer> getIntValuesByTagName(Document doc, String tagName) {
        ArrayList<Integer> valueList = new ArrayList<Integer>();
        NodeList nodes = doc.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node tagNode = nodes.item(i);
            Node valueNode = tagNode.getFirstChild();
            if (valueNode != null) {
                // Integer.decode accepts "42", "-7", "0x1F" (31) and "#1F", and reads a leading 0
                // as octal, so "010" gives 8. Whitespace or non-numeric text throws
                // NumberFormatException and aborts the whole list.
                valueList.add(Integer.decode(valueNode.getNodeValue()));
            }
        }
        return valueList;
    }
}
