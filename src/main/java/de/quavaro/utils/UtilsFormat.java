package de.quavaro.utils;

import de.quavaro.datatypes.EmailAddress;
import de.quavaro.errors.ClientException;
import de.quavaro.utils.crypto.DFNStyle;
import de.quavaro.utils.crypto.OID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.IDN;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.util.encoders.Hex;

/**
 * Static formatting, hashing and parsing helpers. The private constructor keeps the class from
 * being instantiated.
 */
public class UtilsFormat {

    public static ResourceBundle bundle = ResourceBundle.getBundle("de/quavaro/utils/utils");
            
    /**
     * Every constant except EMAIL holds a compiled pattern that must match the whole input.
     */
    public enum Patterns {

        CN("^[\\w'()+,./:=? -]+$"),
        SHA1("^[0-9a-fA-F]{40}$"),
        GUID("^[0-9a-fA-F]+$"),
        LATIN1("^[a-zA-Z0-9\\xA0-\\xFF().-]*$"),
        LATIN1_FULL("^[a-zA-Z0-9\\xA0-\\xFF()./: &_!\"§$%=?,;@+*#\\\\'-]*$"),
        ALPHA_NUM_DOT_HYPHEN("^[a-zA-Z0-9.-]+$"),
        ALPHA_NUM_DOT_HYPHEN_COLON_SLASH("^[a-zA-Z0-9.:/-]+$"),
        /**
         * At least one letter or digit is required, so an empty string or one made only of
         * punctuation, such as "...", is rejected.
         */
        TEXT("^[a-zA-Z0-9() ,'.:/-]*[a-zA-Z0-9][a-zA-Z0-9() ,'.:/-]*$"),
        TEXT_WITH_AT("^[a-zA-Z0-9@() ,'.:/-]*[a-zA-Z0-9][a-zA-Z0-9@() ,'.:/-]*$"),
        GRP_TEXT_WITH_AT("^(GRP:|GRP -)[a-zA-Z0-9@() ,'.:/-]*[a-zA-Z0-9][a-zA-Z0-9@() ,'.:/-]*$"),
        PN_TEXT_WITH_AT("^(PN:|PN -)[a-zA-Z0-9@() ,'.:/-]*[a-zA-Z0-9][a-zA-Z0-9@() ,'.:/-]*$"),
        ROBOT_TEXT_WITH_AT("^(Robot:|Robot-)[a-zA-Z0-9@() ,'.:/-]*[a-zA-Z0-9][a-zA-Z0-9@() ,'.:/-]*$"),
        EMAIL,
        /**
         * A backslash may only precede a comma, plus or blank. For example, "O=A\, B" is accepted.
         */
        DN("^([a-zA-Z0-9_=@() ,'.:/-]|\\\\[,+ ])*$"),
        DN_WITH_WILDCARD("^([a-zA-Z0-9_=@()\\* ,'.:/-]|\\\\[,+ ])*$"),
        HOSTNAME("[0-9a-zA-Z-]+"),
        /**
         * At least two labels are required, and hyphens may only sit between letters or digits.
         * "a-b.de" matches, while "-a.de" and a lone "de" do not.
         */
        DOMAIN("([0-9a-zA-Z](-*[0-9a-zA-Z])*\\.)+[0-9a-zA-Z](-*[0-9a-zA-Z])*"),
        DOMAIN_OR_WILDCARDDOMAIN("^(\\*\\.)?([0-9a-zA-Z](-*[0-9a-zA-Z])*\\.)+[0-9a-zA-Z](-*[0-9a-zA-Z])*"),
        // LDH label without leading/trailing hyphen and without hyphens in positions 3 and 4
        NON_RESERVED_LDH_LABEL("^(?!-)(?!..--)[0-9a-zA-Z-]{1,63}(?<!-)$");

        Pattern regexp;

        Patterns(String re) {
            this.regexp = Pattern.compile(re);
        }

        /**
         * EMAIL leaves regexp null, so matches() must handle EMAIL before it touches regexp.
         */
        Patterns() {
        }

        /**
         * Null is treated as the empty string. Patterns that allow an empty match (LATIN1,
         * LATIN1_FULL, DN, DN_WITH_WILDCARD) therefore accept null.
         */
        public boolean matches(String input) {
            if (input == null) {
                input = "";
            }
            if (this == Patterns.EMAIL) {
                return EmailAddress.validate(input);
            }
            // matches() requires the entire input to match, so HOSTNAME and DOMAIN are effectively
            // anchored even though their patterns carry no ^ and $.
            return regexp.matcher(input).matches();
        }
    }
    private final static HashMap<String, String> months = new HashMap<>();
    private final static Pattern patternLT = Pattern.compile("<");
    private final static Pattern patternGT = Pattern.compile(">");
    private final static Pattern patternAMP = Pattern.compile("&");
    /**
     * SimpleDateFormat is not thread-safe. Each shared instance is used only inside a block
     * synchronized on that instance.
     */
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * This format is not given a time zone in the static block, so it formats in the JVM default
     * zone. isoFormat is set to UTC.
     */
    private static final SimpleDateFormat isoFormatRetainTimezone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Locale.ENGLISH keeps day and month names fixed whatever the JVM locale is, so the
     * 24-character date part and position 8 used below stay stable.
     */
    private static final SimpleDateFormat opencaFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy zzz", Locale.ENGLISH);
    private static final SimpleDateFormat opencaNotAfterFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * For a two-digit year, SimpleDateFormat picks the century that falls within 80 years before
     * and 20 years after the time the format was created.
     */
    private static final SimpleDateFormat opencaShortNotAfterFormat = new SimpleDateFormat("yyMMddHHmmss");

    static {
        months.put("Jan", "01");
        months.put("Feb", "02");
        months.put("Mar", "03");
        months.put("Apr", "04");
        months.put("May", "05");
        months.put("Jun", "06");
        months.put("Jul", "07");
        months.put("Aug", "08");
        months.put("Sep", "09");
        months.put("Oct", "10");
        months.put("Nov", "11");
        months.put("Dec", "12");
        opencaFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        opencaNotAfterFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        opencaShortNotAfterFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private UtilsFormat() {
    }

    public static String dateToOpenCA(Date input) {
        if (input == null) {
            return null;
        }
        // Index 8 is the first digit of the day in "EEE MMM dd". For example, "Mon Jan 05 ..."
        // becomes "Mon Jan  5 ...".
        synchronized (opencaFormat) {
            String result = opencaFormat.format(input);
            // a leading zero of the day is replaced by a blank
            if (result.charAt(8) == '0') {
                StringBuilder tmp = new StringBuilder(result);
                tmp.setCharAt(8, ' ');
                result = tmp.toString();
            }
            return result;
        }
    }

    public static String dateToOpenCANotAfter(Date input) {
        if (input == null) {
            return null;
        }
        synchronized (opencaNotAfterFormat) {
            return opencaNotAfterFormat.format(input);
        }
    }

    public static String dateToOpenCAShortNotAfter(Date input) {
        if (input == null) {
            return null;
        }
        synchronized (opencaShortNotAfterFormat) {
            return opencaShortNotAfterFormat.format(input);
        }
    }
    
    /**
     * RSA, EC and EdEC keys are supported. Any other key type raises ClientException.
     */
    public static String getOpenSSLString(PublicKey key) throws ClientException {
        if (key instanceof RSAPublicKey) 
            return UtilsFormat.getOpenSSLModulus(key);
        else if (key instanceof ECPublicKey)
            return UtilsFormat.getOpenSSLECPub(key);
        else if (key instanceof EdECPublicKey)
            return UtilsFormat.getOpenSSLEdECPub(key);
        else 
            throw new ClientException("WRONG-KEY-TYPE");
    }

    /**
     * The key is cast to RSAPublicKey, so passing any other key type throws ClassCastException.
     */
    public static String getOpenSSLModulus(PublicKey key) {
        RSAPublicKey pkey = (RSAPublicKey) key;
        // BigInteger.toByteArray is two's complement and prepends 0x00 when the top bit is set. A
        // 2048-bit modulus therefore yields 257 bytes, and the output starts with "00:".
        byte[] mod = pkey.getModulus().toByteArray();

        StringBuilder result = new StringBuilder(1024);
        result.append("Modulus (");
        result.append(pkey.getModulus().bitLength());
        result.append(" bit):");

        for (int i = 0; i < mod.length; i++) {

            // Fifteen bytes per line, so 257 bytes take 17 full lines plus one line of 2 bytes.
            if ((i % 15) == 0) {
                result.append("\n    ");
            }
            result.append(String.format("%02x", mod[i]));
            if (i < mod.length - 1) {
                result.append(":");
            }         
        }

        result.append("\nExponent: ");
        result.append(pkey.getPublicExponent().toString());
        // Example: an exponent of 65537 prints as "65537 (0x10001)".
        result.append(String.format(" (0x%x)", pkey.getPublicExponent().intValue()));
        result.append("\n");
        return result.toString();
    }

    public static String getOpenSSLECPub(PublicKey key) throws ClientException {
        
        List<Object> parsedList = parseKeyOpenSSL(key);
        String[] oidArr = (String[]) parsedList.get(0);
        String pubString = (String) parsedList.get(1);

        // skip leading bytes until the point encoding marker 0x02, 0x03 or 0x04
        while (!StringUtils.startsWithAny(pubString, "02", "03", "04")) {
            pubString = pubString.substring(2);
        }

        // oidArr[0] is the algorithm OID and oidArr[1] is the curve parameter. trim() removes the
        // blank that follows the comma in the text form.
        String algo = OID.getName(oidArr[0].trim());
        String curve = OID.getName(oidArr[1].trim()); // get human readable name for the curve oid
        if ((algo == null) || (curve == null)) {
            throw new ClientException(bundle.getString("CURVE-NOT-ALLOWED"));
        }

        StringBuilder result = new StringBuilder(1024);
        result.append("Public Key Algorithm: " + algo + "\n");
        result.append("pub:");
        result.append(convertHexStringToOpenSSLFormat(pubString));
        result.append("\nASN1 OID: " + curve);
        return result.toString();
    }

    public static String getOpenSSLEdECPub(PublicKey key) throws ClientException {
        List<Object> parsedList = parseKeyOpenSSL(key);
        String oidString = ((String[]) parsedList.get(0))[0];
        String pubString = (String) parsedList.get(1);

        List<String> oidNames = OID.getAllNames(oidString.trim()); // get human readable names for the algorithm oid
        // The third entry of the names list is used as the display name. A null entry raises
        // ClientException.
        String algoName = oidNames.get(2);
        if ((algoName == null)) {
            throw new ClientException(bundle.getString("ALGO-NOT-FOUND"));
        }

        StringBuilder result = new StringBuilder(1024);
        result.append("Public Key Algorithm: " + algoName + "\n");
        result.append(algoName + " Public-Key:\n");
        result.append("pub:");
        result.append(convertHexStringToOpenSSLFormat(pubString));
        return result.toString();
    }

    /**
     * Parsing relies on the text form of the SubjectPublicKeyInfo, roughly "[[algOID, paramOID],
     * #<hex of BIT STRING encoding>]". Element 0 is the OID array and element 1 is the lower-case
     * key hex.
     */
    private static List<Object> parseKeyOpenSSL(PublicKey key) throws ClientException  {
        List<Object> result = new ArrayList();
        byte[] keyArray = key.getEncoded();
        ASN1Primitive asn1PrimArray;
        try {
            asn1PrimArray = ASN1Primitive.fromByteArray(keyArray);
        } catch (IOException e) {
            throw new ClientException(bundle.getString("KEY-PARSE-ERROR"));
        }
        // Splitting on "]" leaves the OID list in [0] and ", #..." in [1].
        String[] asn1StringArray = asn1PrimArray.toString().split("]");
        String[] oidArr = asn1StringArray[0].replaceAll("[\\[\\]]","").split(",");
        // substring(7) drops "#" plus six hex digits: the BIT STRING tag, a one-byte length and
        // the unused-bits byte. For an Ed25519 key, "#032100" is removed and 64 hex digits remain.
        String pubString = asn1StringArray[1].replaceAll(",","").trim().substring(7).toLowerCase();

        result.add(oidArr);
        result.add(pubString);
        return result;
    }

    /**
     * The input must contain an even number of hex digits. An odd count makes the last substring
     * call throw.
     */
    public static String convertHexStringToOpenSSLFormat(String hexstring) {
        hexstring = hexstring.toLowerCase();
        StringBuilder result = new StringBuilder(1024);
        for (int i = 0; i < hexstring.length(); i += 2) {
            // i counts hex digits in steps of 2, so it hits multiples of 15 only at 0, 30, 60 and
            // so on, which means 15 bytes per line. For example, 64 hex digits give lines of 15,
            // 15 and 2 bytes.
            if ((i % 15) == 0) {
                result.append("\n    ");
            }
            result.append(hexstring.substring(i, i + 2));
            if (i < hexstring.length() - 2) {
                result.append(":");
            }
        }
        return result.toString();
    }

    /**
     * The text is read as UTC. DateFormat.parse(String) does not need to consume the whole string,
     * so trailing characters after the seconds are ignored.
     */
    public static Date isoDateToDate(String input) throws ParseException {
        if (input == null) {
            return null;
        }
        synchronized (isoFormat) {
            return isoFormat.parse(input);
        }
    }

    public static String dateToIsoDate(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (isoFormat) {
            return isoFormat.format(date);
        }
    }

    public static String dateToIsoDateRetainTimezone(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (isoFormatRetainTimezone) {
            return isoFormatRetainTimezone.format(date);
        }
    }

    /**
     * Both the 14-digit form and the 12-digit short form pass this check.
     */
    public static String opencaNotAfterDateToISO(String input) {
        if (input.length() < 12) {
            return "";
        }
        try {
            return UtilsFormat.dateToIsoDate(UtilsFormat.opencaNotAfterDateToDate(input));
        } catch (ParseException ex) {
            return "";
        }
    }

    public static String opencaDateToISO(String input) {
        // 24 is the length of "EEE MMM dd HH:mm:ss yyyy" without the zone.
        if (input == null || input.length() < 24) {
            return "";
        }
        try {
            return UtilsFormat.dateToIsoDate(UtilsFormat.opencaDateToDate(input));
        } catch (ParseException ex) {
            return "";
        }
    }

    public static Date opencaDateToDate(String input) throws ParseException {
        if (input == null) {
            return null;
        }
        synchronized (opencaFormat) {
            return opencaFormat.parse(input);
        }
    }

    public static Date opencaNotAfterDateToDate(String input) throws ParseException {

        // the date is in UTC without timezone
        if (input == null) {
            return null;
        }

        // Any length other than 12 is parsed with the four-digit-year format.
        if (input.length() == 12) { // short date only has a two-digit year
            synchronized (opencaShortNotAfterFormat) {
                return opencaShortNotAfterFormat.parse(input);
            }
        }

        synchronized (opencaNotAfterFormat) {
            return opencaNotAfterFormat.parse(input);
        }
    }

    public static String quoteXML(String input) {
        input = patternAMP.matcher(input).replaceAll("&amp;");
        input = patternLT.matcher(input).replaceAll("&lt;");
        input = patternGT.matcher(input).replaceAll("&gt;");
        return input;
    }

    /**
     * Umlauts and ß are mapped to two-letter forms before stripAccents, which would otherwise
     * reduce "ü" to "u" and leave ß unchanged. "grün" becomes "gruen" rather than "grun".
     */
    public static String convertDiacritics(String input) {
        input = input.replaceAll("ä", "ae");
        input = input.replaceAll("Ä", "Ae");
        input = input.replaceAll("ö", "oe");
        input = input.replaceAll("Ö", "Oe");
        input = input.replaceAll("ü", "ue");
        input = input.replaceAll("Ü", "Ue");
        input = input.replaceAll("ß", "ss");
        input = StringUtils.stripAccents(input);
        return input;
    }

    public static boolean isValidPLabel(String label) {
        // a single label only; valid if it decodes to something other than itself
        if (label.contains(".")) {
            return false;
        }

        // toUnicode returns the input unchanged when it cannot decode it, so a difference means a
        // decodable ACE label. A plain label always equals itself and is rejected here.
        return !IDN.toUnicode(label, IDN.USE_STD3_ASCII_RULES).equals(label);
    }
    
    /** 
     * Simple validity checker for a domain, not accounting for the whole reality but for what is accepted in certificates. 
     * A domain is valid if each label in it is valid. A label is considered valid if it is one of the following:
     * <ul><li>matching {@link Patterns#NON_RESERVED_LDH_LABEL}</li>
     * <li>a punycode-encoded label accepted by {@link #isValidPLabel(String)}</li>
     * </ul> 
     * @param domain the domain, optionally starting with a wildcard "*."
     * @return true if the domain is valid
     */
      public static boolean isValidDomain(String domain) {
        if (!domain.matches("^(?!\\.).+(?<!\\.)$")) { // a domain must not be empty or begin or end with a dot
            return false;
        }
        if (domain.startsWith("*.")) { // a leading wildcard is accepted
            domain = domain.substring(2);
        }
        // An empty label from "a..b" fails both checks. A single label with no dot is accepted.
        for (String label : domain.split("\\.")) {
            if (!Patterns.NON_RESERVED_LDH_LABEL.matches(label)) {
                if (!UtilsFormat.isValidPLabel(label)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The DN is printed in RFC 2253 order, with keywords taken from the DFNStyle OID map.
     */
    public static String reverseDN(byte[] dn) {
        X500Principal x500 = new X500Principal(dn);
        return x500.getName("RFC2253", DFNStyle.getOidMap());
    }

    /**
     * Synchronized on the class, so all calls are serialized. The file is read one byte at a time.
     * Exceptions, including FileNotFoundException, propagate unchanged after the stream is closed.
     */
    public static synchronized String sha1(File file) throws Exception {
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // abort if file doesn't exist
            in = new FileInputStream(file);
            int byt = in.read();

            while (byt > -1) {
                digest.update((byte) byt);
                byt = in.read();
            }
            return new String(Hex.encode(digest.digest()));
        } catch (Exception e) {
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Every Java platform must provide SHA-1, so the catch is not expected to run. The result is
     * 40 lower-case hex digits.
     */
    public static String sha1(byte[] input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            throw new RuntimeException();
        }
        return new String(Hex.encode(digest.digest(input)));
    }

    /**
     * calculates SHA1 checksum of a byte array with separators
     *
     * @param input the bytes to hash
     * @param bytesSeparator String which separates the single bytes of the hash;
     * if null, no separators will be used
     * @param upperCase if true, the hex digits are upper case, otherwise lower case
     * @return the hex encoded hash
     */
    public static String sha1(byte[] input, String bytesSeparator, boolean upperCase) {
        String hash = sha1(input);
        if (upperCase) {
            hash = hash.toUpperCase();
        } else {
            hash = hash.toLowerCase();
        }
        if (bytesSeparator != null) {
            int len = hash.length();
            // Example: 40 hex digits with ":" give 20 pairs and 19 separators, which is 59
            // characters.
            StringBuilder result = new StringBuilder(len + len / 2);

            for (int i = 0; i < len; i += 2) {
                result.append(hash.substring(i, i + 2));
                if (i < len - 2) {
                    result.append(bytesSeparator);
                }
            }

            return result.toString();
        } else {
            return hash;
        }

    }

    public static String sha256(byte[] input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new RuntimeException();
        }
        return new String(Hex.encode(digest.digest(input)));
    }

    /**
     * Null elements are appended as "null". An empty array gives "".
     */
    public static String join(Object[] strings, String delimiter) {
        if (strings == null) {
            return null;
        }

        /*use a string buffer for better performance for
          * larger string arrays
         */
        StringBuilder out = new StringBuilder();

        //join all strings together appending the given delimiter 
        for (int i = 0; i < strings.length; i++) {
            out.append(strings[i]);
            if (i < strings.length - 1) {
                out.append(delimiter);
            }
        }

        return out.toString();
    }

    public static String join(Collection strings, String delimiter) {
        if (strings == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (Iterator iter = strings.iterator(); iter.hasNext();) {
            result.append(iter.next());
            if (iter.hasNext()) {
                result.append(delimiter);
            }
        }
        return result.toString();
    }

    /**
     * StringTokenizer skips empty tokens and every other token is kept. For `a "b" c` the result
     * is "a " and " c". For `"x" "y"` it is "x" and "y".
     */
    public static ArrayList<String> splitOpenCAConfigValue(String input) {
        StringTokenizer tokens = new StringTokenizer(input, "\"");
        ArrayList<String> result = new ArrayList<>();
        boolean odd = true;
        while (tokens.hasMoreElements()) {
            String next = tokens.nextToken();
            if (odd) {
                result.add(next);
            }
            odd = !odd;
        }
        return result;
    }

    /**
     * Returns an approximation of the DN, fit for use in a regular expression.
     * Differences to the input value: - all attributes and values are converted
     * to upper case - RDNs are separated by a single comma - 0 or more blanks
     * are allowed around attribute values - 1 or more blanks inside attribute
     * values The result of this method is _not_ a correct RFC 2253 DN, and the
     * comparison is _not_ correct in the sense of RFC 2253, but the result is a
     * lenient approximation of the DN, fit to allow for the comparison outcome
     * not to change just because different software converted a DN to a string
     * using different methods.
     *
     * @param dn a DN
     * @param bDNWithoutEmail if true, the e-mail in the DN string will be
     * ignored
     * @return an approximation of the DN, usable in a Regular Expression
     */
    public static String getSimilarToDN(String dn, boolean bDNWithoutEmail) {

        // attribute names appear in upper case
        // regular expression specials in values are escaped with a backslash
        // '[[:space:]]*' is allowed around values, runs of blanks inside values become '[[:space:]]+'
        X500Name name = new X500Name(DFNStyle.INSTANCE, dn);
        StringBuilder result = new StringBuilder();

        // Only the first attribute of a multi-valued RDN is used.
        for (RDN rdn : name.getRDNs()) {
            String value = IETFUtils.valueToString(rdn.getFirst().getValue()).trim().toUpperCase();
            String attr = DFNStyle.INSTANCE.oidToDisplayName(rdn.getFirst().getType());
            if ((!bDNWithoutEmail) || (!attr.equals("emailAddress"))) {
                if ((result != null) && (result.length() > 0)) {
                    result.append(",");
                }

                result.append(attr.toUpperCase());
                result.append("=");
                result.append("[[:space:]]*");
                // Example: the value "A (B)  C" becomes "A \(B\)[[:space:]]+C".
                value = value.replaceAll("([()\\\\+\\[\\]_|*%])", "\\\\$1");
                value = value.replaceAll("[ ]+", "[[:space:]]+");
                result.append(value);
                result.append("[[:space:]]*");
            }
        }
        return (result.toString());
    }

    /**
     * Get string representation of an OID in the notation defined in
     * the OID map of DFNStyle.
     *
     * @param oid the OID
     * @return the mapped name, or the dotted OID if no name is known
     */
    @Deprecated
    public static String getOIDString(ASN1ObjectIdentifier oid) {
        if (oid == null) {
            return null;
        }
        HashMap<String, String> oidMap = DFNStyle.getOidMap();
        String str = oid.toString();
        if (oidMap.containsKey(str)) {
            return oidMap.get(str);
        } else {
            return (str);
        }
    }

    /**
     * Adds a number of days to a Date.
     *
     * @param date the input date
     * @param days the number of days (may also be negative)
     * @return a new Date object with the new date
     */
    public static Date addDaysToDate(Date date, int days) {
        // Days are calendar days in the JVM default zone, so across a daylight-saving change the
        // result differs from days * 24 hours.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static String quoteTexCharacters(String input) {
        // quote different specials for LaTeX
        // # $ & ~ _ ^ \ % { }
        input = input.replaceAll("([#$&~_^%{}\\\\])", "\\\\$1");
        // This step must run after the first one. For example, "~" becomes "\~" and then "\~{}".
        input = input.replaceAll("\\\\([~^])", "\\\\$1{}");
        // After the first step a backslash from the input appears as "\\". For example, "a\b"
        // becomes "a\\b" and then "a\textbackslash{}b".
        input = input.replaceAll("\\\\\\\\", "\\\\textbackslash{}");
        return input;
    }

    /**
     * Entries with a null value are skipped. HashMap order is unspecified, so the result depends
     * on that order when a key occurs inside another key or inside a replacement.
     */
    public static String replace(String subject, HashMap<String, String> replacements) {
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            if((subject != null) && (entry.getValue() != null)) {
                subject = subject.replace(entry.getKey(), entry.getValue());
            }          
        }
        return subject;
    }
    
    /**
     * Shorten a String, so that is at most "characters" characters long,
     * appending an ellipsis (" ...") if necessary. "characters" must be at least 4,
     * otherwise the String would need to be cut within the ellipsis...
     *
     * @param input the input string to be shortened
     * @param characters the intended maximum length of the output
     * @return the shortened string
     */
    public static String shorten(String input, int characters) {
        if (characters < 4) { // length of the ellipsis (" ...")
            throw new IllegalArgumentException(bundle.getString("STRING-MIN-LENGTH"));
        }
        
        if (input.length() <= characters) {
            return (input);
        } else {
            // Example: "abcdefghijkl" with 10 characters gives "abcdef ...", which is exactly 10
            // characters.
            return (input.substring(0, characters - 4) + " ...");
        }
    }
    
    /**
     * Compares two Strings holding dot separated numeric version numbers,
     * like "1.0.50". Missing parts are treated as 0.
     *
     * @param thisVersion one version number
     * @param actualVersion the other version number
     * @return 1, if thisVersion is larger than actualVersion, 0 if both are
     * equal, and -1 if thisVersion is smaller than actualVersion
     */
    public static int compareVersionNo(String thisVersion, String actualVersion) {
        // Example: "1.2" and "1.2.0" compare equal, and "1.10" is greater than "1.9" because parts
        // are compared as numbers.
        if ((thisVersion == null) || (thisVersion.isEmpty()) || (actualVersion == null) || (actualVersion.isEmpty())) {
            throw new IllegalArgumentException(bundle.getString("EMPTY-INPUT"));
        }

        String[] thisVersionParts = thisVersion.split("\\.");
        String[] actualVersionParts = actualVersion.split("\\.");

        int thisVersionPart;
        int actualVersionPart;

        int length = Math.max(thisVersionParts.length, actualVersionParts.length);
        for (int i = 0; i < length; i++) {
            // A non-numeric or empty part, as in "1..2", throws NumberFormatException.
            thisVersionPart = i < thisVersionParts.length
                    ? Integer.parseInt(thisVersionParts[i]) : 0;
            actualVersionPart = i < actualVersionParts.length
                    ? Integer.parseInt(actualVersionParts[i]) : 0;
            if (thisVersionPart < actualVersionPart) {
                return -1;
            }
            if (thisVersionPart > actualVersionPart) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Parses the config file of a service and extracts a number of elements.
     * May work some further formats as well.
     *
     * @param file configuration file
     * @param keys list of parameters which should be retrieved.
     * @return a HashMap with the value for each parameter
     * @throws IOException
     */
    public static HashMap<String, String> parseConfFile(File file, String... keys) throws IOException {
        // Keys that are not found are absent from the map. If a key occurs more than once, the
        // last occurrence wins.
        HashSet<String> keySet = new HashSet<>();
        keySet.addAll(Arrays.asList(keys));

        HashMap<String, String> result = new HashMap<>();

        try (BufferedReader conf = new BufferedReader(new FileReader(file))) {
            String line = conf.readLine();
            while (line != null) {
                line = line.trim();
                if ((!line.isEmpty()) && (!line.startsWith("#"))) {
                    // check if key/value-pair, extract key and value
                    int pos = line.indexOf(" ");
                    if (pos == -1) {
                        pos = line.indexOf("\t");
                    }
                    // A line with no blank or tab carries no value and is ignored.
                    if (pos > -1) {
                        String key = line.substring(0, pos);
                        if (keySet.contains(key)) {
                            // substring(pos) still starts with the separator, and trim() removes
                            // it.
                            String value = line.substring(pos).trim();
                            // config files may occasionally but not necessarily have values in quotes
                            if (value.startsWith("\"")) {
                                // The leading and trailing quotes are removed independently of
                                // each other.
                                value = value.substring(1);
                            }
                            if (value.endsWith("\"")) {
                                value = value.substring(0, value.length() - 1);
                            }
                            // removing comments from behind value , like listenPort 4001 # default value
                            int indexComment = value.indexOf("#");
                            // The check is > 0, so a value that starts with "#" is kept as it is.
                            if (indexComment > 0) {
                                value = value.substring(0, indexComment);
                                value = value.trim();
                            }
                            result.put(key, value);
                        }
                    }
                }
                line = conf.readLine();
            }
        }
        return (result);
    }

}
