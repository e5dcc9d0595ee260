/*
 * Looks up OIDs in a fixed table keyed by dotted OID string. Each entry is a list holding a
 * description, then a primary name, then optional further names. Lookups by OID read positions in
 * that list, and reverse lookups scan every list. getName and getOID fall back to Bouncy Castle's
 * ECNamedCurveTable for curves not in the table. The static initializer fills the table once, and
 * every method afterwards only reads it.
 */
package de.quavaro.utils.crypto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;

/**
 * Table of OIDs with description and names
 * 
 */
public class OID {
	/**
	 * Each value is a fixed-size Arrays.asList list with at least two elements: index 0 is the
	 * description, index 1 the primary name, and index 2 onward hold further names.
	 */
	private static final Map<String, List<String>> MAP = new HashMap<>();

	static {
		MAP.put("1.2.840.113549.1.1.1", Arrays.asList("PKCS #1 RSA Encryption", "rsaEncryption"));
		MAP.put("1.2.840.113549.1.1.2",
				Arrays.asList("PKCS #1 (v1.5) MD2 With RSA Encryption", "md2WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.3",
				Arrays.asList("PKCS #1 (v1.5) MD4 With RSA Encryption", "md4WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.4",
				Arrays.asList("PKCS #1 (v1.5) MD5 With RSA Encryption", "md5WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.5",
				Arrays.asList("PKCS #1 (v1.5) SHA-1 With RSA Encryption", "sha1WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.6",
				Arrays.asList("RSA Optimal Asymmetric Encryption Padding (OAEP) encryption set.", "rsaOAEPEncryptionSET",
						"ripemd160WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.7", Arrays
				.asList("Optimal Asymmetric Encryption Padding (OAEP) with RSA Encryption Scheme (RSAES)", "id-RSAES-OAEP"));
		MAP.put("1.2.840.113549.1.1.8", Arrays.asList("RSA algorithm with Mask Generator Function 1 (MGF1)", "id-mgf1"));
		MAP.put("1.2.840.113549.1.1.9", Arrays.asList("RSA algorithm (szOID_RSA_PSPECIFIED)", "id-pSpecified"));
		MAP.put("1.2.840.113549.1.1.10",
				Arrays.asList("RSA Signature Scheme with Appendix - Probabilistic Signature Scheme (RSASSA-PSS)",
						"rsassa-pss", "id-RSASSA-PSS"));
		MAP.put("1.2.840.113549.1.1.11",
				Arrays.asList("PKCS #1 (v1.5) SHA256 With RSA Encryption", "sha256WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.12",
				Arrays.asList("SHA384 with RSA Encryption", "sha384WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.13",
				Arrays.asList("SHA512 with RSA Encryption", "sha512WithRSAEncryption"));
		MAP.put("1.2.840.113549.1.1.14",
				Arrays.asList("PKCS #1 (v1.5) SHA224 With RSA Encryption", "sha224WithRSAEncryption"));
		MAP.put("1.2.840.10045.2.1",
				Arrays.asList("Elliptic curve public key cryptography", "id-ecPublicKey", "ecPublicKey"));
		MAP.put("1.2.840.10045.3.1.7",
				Arrays.asList("256-bit Elliptic Curve (Standards for Efficient Cryptography) or NIST P-256",
						"secp256r1", "prime256v1"));
		MAP.put("1.3.101.112",
				Arrays.asList("Edwards-curve Digital Signature Algorithm (EdDSA) Ed25519", "id-Ed25519", "id-EdDSA25519", "ED25519"));
		MAP.put("1.3.101.113",
				Arrays.asList("Edwards-curve Digital Signature Algorithm (EdDSA) Ed448", "id-Ed448", "id-EdDSA448", "ED448"));
		MAP.put("1.3.132.0.34",
				Arrays.asList("NIST 384-bit Elliptic Curve", "secp384r1", "ansip384r1"));
		MAP.put("1.3.132.0.35",
				Arrays.asList("NIST 521-bit Elliptic Curve", "secp521r1", "ansip521r1"));
		MAP.put("2.5.4.45",
				Arrays.asList("X.500 'uniqueIdentifier' attribute", "x500UniqueIdentifier", "uniqueIdentifier"));

	}

	public static String getDescription(String oid) {
		// Unknown OIDs give null; descriptions come only from the table, with no curve fallback.
		if (MAP.get(oid) == null) {
			return null;
		}
		return MAP.get(oid).get(0);
	}

	public static String getDescription(ASN1ObjectIdentifier oid) {
		return getDescription(oid.getId());
	}

	/**
	 * Return the primary name
	 *
	 * @param oid OID as String
	 * @return Name
	 */
	public static String getName(String oid) {
		if (MAP.get(oid) == null) {
			// For OIDs not in the table the name comes from ECNamedCurveTable, which gives null
			// when no curve matches. A string that is not a valid dotted OID makes the
			// ASN1ObjectIdentifier constructor throw IllegalArgumentException.
			return ECNamedCurveTable.getName(new ASN1ObjectIdentifier(oid));
		}
		return MAP.get(oid).get(1);
	}

	public static String getName(ASN1ObjectIdentifier oid) {
		return getName(oid.getId());
	}

	/**
	 * Get the alternative name, i.e. the name after the primary one
	 *
	 * @param oid: OID as String
	 * @return the alternative name, or "noAltName" if there is none
	 */
	public static String getAlternativeName(String oid) {
		if (MAP.get(oid) == null)
			return null;
		List<String> vals = MAP.get(oid);
		return vals.size() >= 3 ? vals.get(2) : "noAltName";
	}

	/**
	 * @param oid: OID as String
     * @return all names, including the primary one
	 */
	public static List<String> getAllNames(String oid) {
		if (MAP.get(oid) == null)
			return null;
		List<String> list = MAP.get(oid);
		// Returns a view of the stored list starting at the primary name. Arrays.asList rejects
		// add and remove, but set would write through into the table.
		return list.subList(1, list.size());
	}

	/**
	 * @param value : OID Value
	 * @return OID as String
	 */
	public static String getOID(String value) {
		// Matches case-sensitively against every list element, descriptions included, so both
		// "secp384r1" and "NIST 384-bit Elliptic Curve" give "1.3.132.0.34". If a value appeared
		// under several OIDs, HashMap iteration order would decide which one is returned.
		Optional<String> oidOpt = MAP.entrySet().stream()
				.filter(entry -> entry.getValue().contains(value))
				.map(Map.Entry::getKey)
				.findFirst();
		if (oidOpt.isEmpty()) {
			// Values not in the table are looked up as curve names in Bouncy Castle's tables; null
			// if none matches.
			ASN1ObjectIdentifier bcOID = ECNamedCurveTable.getOID(value);
			if (bcOID == null)
				return null;
			else
				return bcOID.toString();
		}
		return oidOpt.get();
	}

	/**
	 * @param value OID value
	 * @return if OID Table contains value
	 */
	public static Boolean containsValue(String value) {
		// Checks only the table, with no curve fallback, so this can be false for a value where
		// getOID still returns an OID.
		return MAP.values().stream().anyMatch(list -> list.contains(value));
	}
}
