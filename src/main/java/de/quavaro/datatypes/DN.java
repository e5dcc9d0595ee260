/*
 * Wraps a BouncyCastle X500Name as a distinguished name that is checked and reordered when it is
 * built. The constructor rejects values that fail the per-type patterns of checkRDNValues, and DNs
 * with multi-valued RDNs or a repeated C, ST, L or O. It then stores the RDNs in DFNStyle order.
 * The attribute getters all read through getValues, and the classification methods build on those
 * getters. transformDN derives a new DN with a pseudonym taken from a prefixed CN and passes it
 * through the same checks.
 */
package de.quavaro.datatypes;

import de.quavaro.utils.UtilsFormat;
import de.quavaro.utils.crypto.DFNStyle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

public class DN {
    public static ResourceBundle bundle = ResourceBundle.getBundle("de/quavaro/datatypes/datatypes");
    
    private X500Name dn;
    /**
     * Aliases of DFNStyle's attribute OIDs, so callers and the checks below can name attribute
     * types through this class.
     */
    public final static ASN1ObjectIdentifier E = DFNStyle.E;
    public final static ASN1ObjectIdentifier x500UniqueIdentifier = DFNStyle.x500UniqueIdentifier;
    public final static ASN1ObjectIdentifier UID = DFNStyle.UID;
    public final static ASN1ObjectIdentifier SERIALNUMBER = DFNStyle.SERIALNUMBER;
    public final static ASN1ObjectIdentifier CN = DFNStyle.CN;
    public final static ASN1ObjectIdentifier OU = DFNStyle.OU;
    public final static ASN1ObjectIdentifier O = DFNStyle.O;
    public final static ASN1ObjectIdentifier L = DFNStyle.L;
    public final static ASN1ObjectIdentifier ST = DFNStyle.ST;
    public final static ASN1ObjectIdentifier C = DFNStyle.C;
    public final static ASN1ObjectIdentifier DC = DFNStyle.DC;
    public final static ASN1ObjectIdentifier GN = DFNStyle.GN;
    public final static ASN1ObjectIdentifier SN = DFNStyle.SN;
    public final static ASN1ObjectIdentifier PSEUDONYM = DFNStyle.PSEUDONYM;
    public final static ASN1ObjectIdentifier subjectAltName = DFNStyle.subjectAltName;
    
    /**
     * Non-strict check (false): attribute types outside DFNStyle.identifierInOrder pass, but
     * values of the known types must still match their patterns. Sorting comes last, so only a
     * checked name is stored.
     */
    public DN(X500Name dn) {
        // this may throw if the check not succeeds
        if (!checkRDNValues(dn, false)) {
            throw new IllegalArgumentException(MessageFormat.format(bundle.getString("ILLEGAL-CHARACTERS-RDN"), dn.toString()));
        }
        if (!checkRDNQuantity(dn))
            throw new IllegalArgumentException(MessageFormat.format(bundle.getString("WRONG-NUMBER-OF-RDN"), dn.toString()));
        this.dn = sorted(dn);
    }
    
    public DN(String dn) {
        this(new X500Name(DFNStyle.INSTANCE, dn));
    }

    public boolean hasSTandL() {
        return getST() != null && getL() != null;
    }

    /**
     * True only when exactly one of the three kinds holds, so a DN with both a pseudonym and an
     * SN, or with none of the three, yields false; isGNSN looks only at SN values.
     */
    public boolean isPseudonymOrGNSNOrGroup() {
        return  (isPseudonym() && !isGNSN() && !isGroup()) ||
                (!isPseudonym() && isGNSN() && !isGroup()) ||
                (!isPseudonym() && !isGNSN() && isGroup());
    }

    public boolean isGNSN() {
        return getSNs().size() > 0;
    }

    public boolean isPseudonym() {
        return getPseudonyms().size() > 0;
    }

    /**
     * True as soon as any CN value starts with "GRP"; the prefix test is case-sensitive.
     */
    public boolean isGroup() {
        for (String cn : getCNs())
            if (cn.startsWith("GRP"))
                return true;
        return false;
    }
    
    @Override
    public String toString() {
        return DFNStyle.INSTANCE.toString(dn);
    }
    
    /**
     * Requires exactly one CN, otherwise throws IllegalArgumentException. A CN of "PN: Lab" or "PN
     * - Lab" (the space is optional) appends a PSEUDONYM RDN "Lab" and keeps the CN; any other CN
     * copies the RDNs unchanged. The result goes through the DN constructor, so it is re-checked
     * and re-sorted.
     */
    public static DN transformDN(DN dn) throws IllegalArgumentException {
        if (dn.getCNs().size() != 1) {
            throw new IllegalArgumentException("dn has " + dn.getCNs().size() + " CNs");
        }
        String cnString = dn.getCNs().get(0);
        String pn = null;
        RDN[] rdns = dn.getX500Name().getRDNs();
        ArrayList<RDN> rdnsList = new ArrayList<>(Arrays.asList(rdns));
        Pattern pPN = Pattern.compile("^(PN: ?|PN - ?)(.+)$");
        Matcher mPN = pPN.matcher(cnString);
        if (mPN.matches()) {
            pn = mPN.group(2);
            RDN pnRDN = new RDN(new AttributeTypeAndValue(DFNStyle.PSEUDONYM, new DERUTF8String(pn)));
            rdnsList.add(pnRDN);
        }
        RDN[] newrdns = rdnsList.toArray(new RDN[0]);
        X500Name newX500 = new X500Name(newrdns);
        return new DN(newX500);
    }
    
    /**
     * Collects the first attribute value of each RDN of the given type, in RDN order, as strings,
     * or returns an empty list when the type is absent; a null argument throws
     * IllegalArgumentException.
     */
    public static ArrayList<String> getValues(X500Name dn, ASN1ObjectIdentifier oid) {
        if (dn == null) {
            throw new IllegalArgumentException(bundle.getString("DN-CANT-BE-NULL"));
        }
        if (oid == null) {
            throw new IllegalArgumentException(bundle.getString("OID-CANT-BE-NULL"));
        }
        ArrayList<String> strings = new ArrayList<>();
        RDN[] rdns = dn.getRDNs(oid);
        for (RDN rdn : rdns) {
            strings.add(rdn.getFirst().getValue().toString());
        }
        return strings;
    }
    
    private ArrayList<String> getValues(ASN1ObjectIdentifier oid) {
        return getValues(dn, oid);
    }
    
    /**
     * Returns false at the first failing RDN, and true for a DN with no RDNs; only each RDN's
     * first attribute is examined. With bOnlyAllowed the type must be in
     * DFNStyle.identifierInOrder. Value patterns: E uses EMAIL; DC, C, ST, L, O, OU and
     * SERIALNUMBER use TEXT; SN, GN, PSEUDONYM and UID use TEXT_WITH_AT; CN uses DN_WITH_WILDCARD.
     * Other types get no value check.
     */
    public static boolean checkRDNValues(X500Name dn, boolean bOnlyAllowed) {
        for (RDN rdn : dn.getRDNs()) {
            ASN1ObjectIdentifier type = rdn.getFirst().getType();
            if (bOnlyAllowed && !DFNStyle.identifierInOrder.contains(type)) { 
                return false;
            }
            String value = rdn.getFirst().getValue().toString();
            if ((type.equals(E) && !UtilsFormat.Patterns.EMAIL.matches(value)) ||
                    ((type.equals(DC) || type.equals(C) || type.equals(ST) ||
                    type.equals(L) || type.equals(O) || type.equals(OU) || type.equals(SERIALNUMBER)) && !UtilsFormat.Patterns.TEXT.matches(value)) ||
                    ((type.equals(SN) || type.equals(GN) || type.equals(PSEUDONYM) || type.equals(UID)) && !UtilsFormat.Patterns.TEXT_WITH_AT.matches(value)) ||
                    (type.equals(CN) && !UtilsFormat.Patterns.DN_WITH_WILDCARD.matches(value))) { 
                return false;
            }
        }
        return true;
    }
    
    /**
     * Strict variant: unlike the constructor's check, unknown attribute types fail here.
     */
    public static boolean checkRDNValues(X500Name dn) {
        return checkRDNValues(dn, true);
    }

    /**
     * Fails on any multi-valued RDN; C, ST, L and O may each occur at most once, while other types
     * may repeat.
     */
    public static boolean checkRDNQuantity (X500Name dn) {
        for (RDN rdn : dn.getRDNs()) {
            if (rdn.isMultiValued())
                return false;
        }
        return dn.getRDNs(C).length <= 1 && dn.getRDNs(ST).length <= 1 && dn.getRDNs(L).length <= 1 && dn.getRDNs(O).length <= 1;
    }
    
    /**
     * Sorts the RDN array in place with DFNStyle.sort and rebuilds the name with DFNStyle as its
     * style, which toString also uses.
     */
    public static X500Name sorted(X500Name dn) {
        RDN[] rdns = dn.getRDNs();
        DFNStyle.sort(rdns);
        return new X500Name(DFNStyle.INSTANCE, rdns);
    }

    public ArrayList<String> getEmailAddresses() {
        return getValues(E);
    }

    public ArrayList<String> getX500UniqueIdentifiers() {
        return getValues(x500UniqueIdentifier);
    }

    public ArrayList<String> getUIDs() {
        return getValues(UID);
    }

    public ArrayList<String> getSerialNumbers() {
        return getValues(SERIALNUMBER);
    }

    public ArrayList<String> getCNs() {
        return getValues(CN);
    }
    
    public ArrayList<String> getGNs() {
        return getValues(GN);
    }
    public ArrayList<String> getSNs() {
        return getValues(SN);
    }

    public ArrayList<String> getPseudonyms() {
        return getValues(PSEUDONYM);
    }

    public ArrayList<String> getOUs() {
        return getValues(OU);
    }
    
    /**
     * Expects exactly one O value; the assertion checks this only when assertions are enabled, and
     * with no O the get(0) call throws IndexOutOfBoundsException.
     */
    public String getO() {
        ArrayList<String> Os = getValues(O);
        assert Os.size() == 1 : bundle.getString("ONLY-ONE-O");
        return Os.get(0);
    }
    
    /**
     * Returns null when there is no L, which hasSTandL relies on.
     */
    public String getL() {
        ArrayList<String> Ls = getValues(L);
        assert Ls.size() <= 1 : bundle.getString("ONLY-ONE-L");
        return Ls.size() == 1 ? Ls.get(0) : null;
    }
    
    public String getST() {
        ArrayList<String> STs = getValues(ST);
        assert STs.size() <= 1 : bundle.getString("ONLY-ONE-ST");
        return STs.size() == 1 ? STs.get(0) : null;
    }
    
    public String getC() {
        ArrayList<String> Cs = getValues(C);
        assert Cs.size() == 1 : bundle.getString("ONLY-ONE-C");
        return Cs.get(0);
    }
    
    public ArrayList<String> getDCs() {
        return getValues(DC);
    }

    public X500Name getX500Name() {
        return dn;
    }
}
