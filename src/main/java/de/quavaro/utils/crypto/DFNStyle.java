package de.quavaro.utils.crypto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

/**
 * We define distinguished name order.
 * The ArrayList of ASN1ObjectIdentifiers defines the default sequence of the various terms.
 *
 */
public class DFNStyle extends BCStyle {

    /**
     * Shared instance that sorted() uses to rebuild names and that getOidMap uses for display
     * names.
     */
    public static final DFNStyle INSTANCE = new DFNStyle();
    public static final ASN1ObjectIdentifier x500UniqueIdentifier = RFC4519Style.x500UniqueIdentifier;
    public static final ASN1ObjectIdentifier subjectAltName = new ASN1ObjectIdentifier("2.5.29.17");
    public static final ASN1ObjectIdentifier GN = BCStyle.GIVENNAME;
    public static final ASN1ObjectIdentifier SN = BCStyle.SURNAME;

    /**
     * Position in this list is the sort rank used by rdnComparator. getAllowedRDNTypes returns
     * this same list, so changes to it change sorting.
     */
    public static final ArrayList<ASN1ObjectIdentifier> identifierInOrder = new ArrayList<ASN1ObjectIdentifier>();

    private static final Comparator<RDN> rdnComparator;

    private static final Hashtable<String,ASN1ObjectIdentifier> DefaultLookUp = new Hashtable<>();

    static {
        // We do not define all possible identifiers in INSTANCE
        // therefore we define our own list here.
        identifierInOrder.add(E);
        // Input E, C, CN, O sorts to E, CN, O, C, whatever order the input has.
        identifierInOrder.add(SERIALNUMBER);
        identifierInOrder.add(UID);
        identifierInOrder.add(CN);
        identifierInOrder.add(PSEUDONYM);
        identifierInOrder.add(GN);
        identifierInOrder.add(SN);
        identifierInOrder.add(OU);
        identifierInOrder.add(O);
        identifierInOrder.add(L);
        identifierInOrder.add(ST);
        identifierInOrder.add(C);
        identifierInOrder.add(DC);

        rdnComparator = new Comparator<RDN>() {
            @Override
            public int compare(RDN rdn1, RDN rdn2) {
                // Only the first attribute of each RDN is ranked. Types not in the list get index
                // -1 and sort before every listed type. Arrays.sort on objects is stable, so RDNs
                // of equal rank keep their input order.
                return identifierInOrder.indexOf(rdn1.getFirst().getType()) - identifierInOrder.indexOf(rdn2.getFirst().getType());
            }
        };
        // The keys are the names oidToAttrNames returns for these OIDs, e.g. GN yields "gn".
        DefaultLookUp.put("x500uniqueidentifier", x500UniqueIdentifier);
        DefaultLookUp.put("subjectAltName", subjectAltName);
        DefaultLookUp.put("gn", GN);
        DefaultLookUp.put("sn", SN);
    }

    
    @Override
    public String oidToDisplayName(ASN1ObjectIdentifier oid) {
        // These names take precedence over BCStyle's, e.g. GIVENNAME displays as "GN".
        if (oid.equals(x500UniqueIdentifier)) {
            return "x500UniqueIdentifier";
        } else if (oid.equals(E)) {
            return "emailAddress";
        } else if (oid.equals(SERIALNUMBER)) {
            return "serialNumber";
        } else if (oid.equals(subjectAltName)) {
            return "subjectAltName";
        } else if ( oid.equals(GN)) {
            return "GN";
        } else if ( oid.equals(SN)) {
            return "SN";
        } else if ( oid.equals(PSEUDONYM)) {
            return "pseudonym";
        }
        return super.oidToDisplayName(oid);
    }

    
    @Override
    public String[] oidToAttrNames(ASN1ObjectIdentifier oid) {
        if (oid.equals(x500UniqueIdentifier)) {
            return IETFUtils.findAttrNamesForOID(oid, DefaultLookUp);
        } else if ( oid.equals(GN)) {
            return IETFUtils.findAttrNamesForOID(oid, DefaultLookUp);
        } else if ( oid.equals(SN)) {
            return IETFUtils.findAttrNamesForOID(oid, DefaultLookUp);
        }
        return super.oidToAttrNames(oid);
    }

    
    @Override
    public ASN1ObjectIdentifier attrNameToOID(String attrName) {
        // Case-insensitive and checked before BCStyle's lookup, so these names resolve to the OIDs
        // defined in this class.
        if (attrName.equalsIgnoreCase("subjectAltName")) {
            return subjectAltName;
        } else if (attrName.equalsIgnoreCase("x500UniqueIdentifier")) {
            return x500UniqueIdentifier;
        } else if ( attrName.equalsIgnoreCase("GN")) { // SurName or GivenName respective
            return GN;
        } else if (attrName.equalsIgnoreCase("SN")) { // SurName or GivenName respective
            return SN;
        }
        return super.attrNameToOID(attrName);
    }
    
    /**
     * Build a string representation of the passed in X500Name,
     * adding to the predefined encodings the ability to encode the legacy
     * attributes.
     * Some domains use x500uniqueidentifiers and emailAddress
     *
     * @param name the X500Name to be rendered.
     * @return a string representation of the X500Name
     */
    @Override
    public String toString(X500Name name) {
        // Rewrites BCStyle's labels into this class's display names. E= is replaced only at the
        // start or after "," or "/", so a label that merely ends in E is left alone. The patterns
        // are regular expressions and also apply inside attribute values.
        return super.toString(name)
                .replaceAll("UniqueIdentifier=", "x500UniqueIdentifier=")
                .replaceAll("/E=", "/emailAddress=")
                .replaceAll(",E=", ",emailAddress=")     // E or "Email Address" ...
                .replaceAll("^E=", "emailAddress=")
                .replaceAll("SERIALNUMBER=", "serialNumber=")
                .replaceAll("GIVENNAME=", "GN=")
                .replaceAll("SURNAME=", "SN=")
                .replaceAll("Pseudonym=", "pseudonym=");
    }
    /**
     * String representation of a single RDN
     * 
     * @param rdn the RDN to be rendered
     * @return display name and value of the first attribute, joined by "="
     */
    
    public String toString(RDN rdn)
    {
        AttributeTypeAndValue atav = rdn.getFirst();
        // Only the first attribute of a multi-valued RDN is rendered.
        return oidToDisplayName(atav.getType()) + "="+atav.getValue().toString();
    }
    

    /**
     * @return sorted list of permitted RDN types.
     */
    public static ArrayList<ASN1ObjectIdentifier> getAllowedRDNTypes() {
        return identifierInOrder;
    }


    public static X500Name sorted(X500Name dn) {
        RDN[] rdns = dn.getRDNs();
        // Sorts the array returned by getRDNs in place before building the new name.
        sort(rdns);
        return new X500Name(DFNStyle.INSTANCE, rdns);
    }

    public static void sort(RDN[] rdns) {
        Arrays.sort(rdns, rdnComparator);
    }

    /**
     * @return map from OID string to display name
     */
    public static HashMap<String,String> getOidMap()
    {
       HashMap<String,String> oidMap = new HashMap<>();
        
       for( ASN1ObjectIdentifier oid: getAllowedRDNTypes()) {
           oidMap.put(oid.getId(),DFNStyle.INSTANCE.oidToDisplayName(oid));
       }
       
       return oidMap;
    }
}
