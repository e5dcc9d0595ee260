package de.quavaro.datatypes;

import de.quavaro.errors.ProgrammingError;
import de.quavaro.utils.UtilsFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.TreeMap;

/**
 * Header key/value pairs, a body and an optional PKCS7 signature block. Keys live in a TreeMap, so
 * toString writes them in ascending key order.
 */
public class DataColumn {

    private TreeMap<String, String> values = new TreeMap<>();

    private String body;
    private String signature;

    /**
     * Parses a string representation of the DataColumn and returns the generated
     * instance. The string must start with "-----BEGIN HEADER-----" and end with
     * "-----END HEADER-----" plus a ".CR", followed by a body or signature or both.
     */
    public static DataColumn fromString(String input) {
        DataColumn inst = new DataColumn();
        StringBuilder bodyBuilder = new StringBuilder();
        StringBuilder signatureBuilder = new StringBuilder();
        BufferedReader in = new BufferedReader(new StringReader(input));
        try {
            {
                // Reads header lines up to the one starting "-----END HEADER". Lines without '='
                // are skipped, including the BEGIN line. The split is at the first '=', so "A =
                // x=y" stores "x=y" under "A". An empty value is stored as null, and a repeated
                // key keeps the last value. Without an END line the whole input is taken as
                // header.
                String line = in.readLine();
                while ((line != null) && !line.startsWith("-----END HEADER")) {
                    int eqPos = line.indexOf("=");
                    if (eqPos > -1) {
                        String key = line.substring(0, eqPos).trim();
                        String value = line.substring(eqPos + 1).trim();
                        if (value.isEmpty())
                            value = null;
                        inst.values.put(key, value);
                    }
                    // Continue with next line.
                    line = in.readLine();
                }
            }
            {
                // Everything up to a line starting "-----BEGIN PKCS7" is body; that line and the
                // rest are signature. readLine accepts "\r\n", so the "\r" that toString writes
                // after the END line reads as one line break. Each line is rejoined with "\n", so
                // CRLF input comes out with LF.
                String line = in.readLine();
                while ((line != null) && !line.startsWith("-----BEGIN PKCS7")) {
                    bodyBuilder.append(line);
                    bodyBuilder.append("\n");
                    // Continue with next line.
                    line = in.readLine();
                }
                while (line != null) {
                    signatureBuilder.append(line);
                    signatureBuilder.append("\n");
                    // Continue with next line.
                    line = in.readLine();
                }
            }
            // The body is never null after parsing (empty when absent). The signature is null only
            // when no BEGIN PKCS7 line appeared.
            inst.body = bodyBuilder.toString().trim();
            if (signatureBuilder.length() == 0)
                inst.signature = null;
            else
                inst.signature = signatureBuilder.toString().trim();
            in.close();
            return inst;
        } catch (IOException ex) {
            // Reading from an in-memory string is not expected to fail, so an IOException is
            // reported as a programming error instead of being declared.
            throw new ProgrammingError("Der (buffered) Stringreader hat sich verschluckt.", ex);
        }
    }

    /**
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @param signature the signature to set
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * @param body the body to set
     */
    public void setBody(String body) {
        // body must be non-null; it is stored trimmed.
        this.body = body.trim();
    }

    /**
     * Returns the value of the key in the body part of the CMS container.
     */
    public String getBodyValue(String key) throws IOException {
        // Needs a body. The first line starting with key wins, and its value is the trimmed text
        // after the first '='. Returns null when no line starts with key.
        BufferedReader lines = new BufferedReader(new StringReader(body));
        String line = lines.readLine();
        while (line != null) {
            if (line.startsWith(key)) {
                int index = line.indexOf("=");
                return line.substring(index + 1).trim();
            }
            // Continue with next line.
            line = lines.readLine();
        }
        // Nothing found.
        return null;
    }

    /**
     * Replaces the value of the key in the body part of the CMS container.
     */
    public void setBodyValue(String key, String value) throws IOException {
        // Rewrites every line starting with key, replacing the old value text after the first '=':
        // "ROLE = User" with "Admin" becomes "ROLE = Admin". A null or empty value leaves a single
        // space. setBody trims the rebuilt body again.
        String newBody = "";
        BufferedReader lines = new BufferedReader(new StringReader(body));
        String line = lines.readLine();
        while (line != null) {
            if (line.startsWith(key)) {
                int index = line.indexOf("=");
                String oldValue = line.substring(index + 1).trim();
                int start = line.indexOf(oldValue, index + 1);
                String rest = line.substring(start + oldValue.length());
                if ((value == null) || value.isEmpty())
                    line = line.substring(0, start) + " " + rest;
                else
                    line = line.substring(0, start) + value + rest;
            }
            newBody = newBody + line + "\n";
            // Continue with next line.
            line = lines.readLine();
        }
        this.setBody(newBody);
    }

    public String getString(String key) {
        return values.get(key);
    }

    /**
     * Returns null if the key's value is null or empty.
     */
    public String[] getStringArray(String key) {
        String str = values.get(key);
        if (str == null)
            return null;
        if (str.isEmpty())
            return null;
        // Splits on a comma followed by any spaces: "a, b,c" gives ["a", "b", "c"]. put(String,
        // String[]) joins with a bare ",", so arrays of comma-free items survive a round trip.
        return str.split(", *");
    }

    /**
     * Returns null if the key's value is empty.
     */
    public Date getDate(String key) throws ParseException {
        // Covers both a missing key and a header line with an empty value, which fromString stores
        // as null. Any other text goes to UtilsFormat.opencaDateToDate and may throw
        // ParseException.
        String value = values.get(key);
        if ((value == null) || "".equals(value))
            return null;
        return UtilsFormat.opencaDateToDate(value);
    }

    /**
     * Returns null if the key's value is empty.
     */
    public Integer getInt(String key) {
        String value = values.get(key);
        if ((value == null) || "".equals(value))
            return null;
        // A non-numeric value throws NumberFormatException.
        return Integer.parseInt(values.get(key));
    }

    public long getLong(String key) {
        // Unlike getInt, a missing key reaches parseLong as null and throws NumberFormatException.
        return Long.parseLong(values.get(key));
    }

    /**
     * Returns "on" == true, all other values as well as null == false.
     */
    public boolean getBool(String key) {
        if (key == null)
            return false;
        // Only the exact, case-sensitive "on" is true.
        return "on".equals(values.get(key));
    }

    public void put(String key, String value) {
        // Storing null removes the key, so only fromString puts null values in the map. toString
        // writes those as empty, and they parse back as null.
        if (value != null)
            values.put(key, value);
        else
            values.remove(key);
    }

    public void put(String key, String[] value) {
        if (value == null) {
            values.remove(key);
            return;
        }
        // Joins without spaces; an empty array stores "".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            out.append(value[i]);
            if (i < value.length-1)
                out.append(",");
        }
        this.put(key, out.toString());
    }

    public void put(String key, Date date) {
        // A null date leaves any existing value in place, whereas the String, String[] and Integer
        // overloads remove the key.
        if (date != null)
            this.put(key, UtilsFormat.dateToOpenCA(date));
    }

    public void put(String key, Integer value) {
        if (value == null) {
            values.remove(key);
            return;
        }
        this.put(key, Integer.toString(value));
    }

    public void put(String key, int integer) {
        this.put(key, Integer.toString(integer));
    }

    public void put(String key, long longValue) {
        this.put(key, Long.toString(longValue));
    }

    /**
     * bigInt must be non-null.
     */
    public void put(String key, BigInteger bigInt) { this.put(key, bigInt.toString()); }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /**
     * Returns a string representation of the DataColumn including the CMS container.
     */
    @Override
    public String toString() {
        // Output is "key = value" lines in key order between the header markers.
        StringBuilder out = new StringBuilder();
        out.append("-----BEGIN HEADER-----");
        out.append("\n");
        // List all properties.
        for (String key: values.keySet()) {
            String value = values.get(key);
            out.append(key);
            out.append(" = ");
            out.append((value != null ? value : ""));
            out.append("\n");
        }
        out.append("-----END HEADER-----");
        // Windows style linefeed, CR=Carriage Return.
        out.append("\r");
        if (body != null) {
            // Together with the "\r" above this forms a CRLF before the body. With no body and no
            // signature, the text ends in "\r".
            out.append("\n");
            out.append(body);
        }
        if (signature != null) {
            // Body text from fromString or setBody is trimmed, so a newline is always inserted
            // before the signature in practice.
            if (body == null || !body.endsWith("\n"))
                out.append("\n");
            out.append(signature);
        }
        return out.toString();
    }
}
