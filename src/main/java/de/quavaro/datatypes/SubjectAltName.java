/*
 * Represents a subjectAltName entry as a type plus a value, written and parsed in the form
 * "type:value". Type carries the textual name used in both directions and the per-type value
 * check. The static helpers split a string at its first ':' and hand the two parts to Type.
 * Validation is separate from construction, so an instance can hold a value that fails until
 * validate() is called, which throws NoValidSANException.
 */
package de.quavaro.datatypes;

import de.quavaro.utils.UtilsFormat;
import de.quavaro.validators.IPAddress;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class SubjectAltName {

    private Type type;
    private String value;

    public static ResourceBundle bundle = ResourceBundle.getBundle("de/quavaro/datatypes/datatypes");

    /**
     * typeString is the name used by toString and matched case-insensitively when parsing; legacy
     * marks RID, MICROSOFTGUID and OTHERNAME.
     */
    public enum Type {
        IP("IP", false),
        DNS("DNS", false),
        EMAIL("email", false),
        MICROSOFTUPN("Microsoft_UPN", false),
        URI("URI", false),
        RID("RID", true),
        MICROSOFTGUID("Microsoft_GUID", true),
        OTHERNAME("otherName", true);

        private final String typeString;
        private final boolean legacy;

        Type(String typeString, boolean legacy) {
            this.typeString = typeString;
            this.legacy = legacy;
        }
        
        public boolean validate(String value) {
            return validate(value, false, false);
        }

        /**
         * IP values must pass IPAddress.isIP. DNS values that are IP addresses are rejected first;
         * the two flags then widen the accepted pattern from DOMAIN to a wildcard domain, a bare
         * hostname, or both. EMAIL and MICROSOFTUPN use the EMAIL pattern, URI uses TEXT, and the
         * legacy types are accepted without any check.
         */
        public boolean validate(String value,
                                boolean wildcardCertificateAllowed, boolean hostnameAllowed){
            switch (this) {
                case IP:
                    return IPAddress.isIP(value);
                case DNS:
                    boolean isValid = false;
                    if (IPAddress.isIP(value))
                        return isValid;
                    if (wildcardCertificateAllowed && hostnameAllowed) {
                        if (UtilsFormat.Patterns.DOMAIN_OR_WILDCARDDOMAIN.matches(value) || UtilsFormat.Patterns.HOSTNAME.matches(value))
                            isValid = true;
                    } else if (wildcardCertificateAllowed && !hostnameAllowed) {
                        if (UtilsFormat.Patterns.DOMAIN_OR_WILDCARDDOMAIN.matches(value))
                            isValid = true;
                    } else if (!wildcardCertificateAllowed && hostnameAllowed) {
                        if (UtilsFormat.Patterns.DOMAIN.matches(value) || UtilsFormat.Patterns.HOSTNAME.matches(value))
                            isValid = true;
                    } else if (wildcardCertificateAllowed || hostnameAllowed) {
                        isValid = false;
                    } else {
                        if (UtilsFormat.Patterns.DOMAIN.matches(value))
                            isValid = true;
                    }
                    return isValid;
                case EMAIL:
                case MICROSOFTUPN:
                    return UtilsFormat.Patterns.EMAIL.matches(value);
                case URI:
                    return UtilsFormat.Patterns.TEXT.matches(value);
                default:
                    return true;
            }
        }

        @Override
        public String toString() {
            return typeString;
        }

        public boolean isLegacy() {
            return legacy;
        }

    }

    public static class NoValidSANException extends IllegalArgumentException {
        public NoValidSANException(String string) {
            super(string);
        }
    }


    /**
     * DNS and IP values are lowercased, so value must not be null for those types; other types
     * keep their value as given.
     */
    public SubjectAltName(Type type, String value) {
        this.type = type;
        this.value = value;
        switch(type) {
            case DNS:
            case IP:
                this.value = value.toLowerCase();
                break;
            default:
                break;
        }
    }
    
    public void validate() throws NoValidSANException {
        validate(false, false);
    }

    /**
     * The message is formatted from the bundle with the value, then the type name and a closing
     * quote are appended.
     */
    public void validate(boolean wildcardInDNSAllowed, boolean hostnameInDNSAllowed) throws NoValidSANException{
        if (!validate(this.type, this.value, wildcardInDNSAllowed, hostnameInDNSAllowed))
            throw new NoValidSANException(MessageFormat.format(bundle.getString("VALUE-NOT-ALLOWED-FOR-ALTNAME"), value) + type + "'");
    }

    public static boolean validate(Type type, String value, boolean wildcardInDNSAllowed, boolean hostnameInDNSAllowed) {
        return type.validate(value, wildcardInDNSAllowed, hostnameInDNSAllowed);
    }

    public static boolean validate(String string) {
        return validate(string, false, false);
    }

    /**
     * Any parse failure, such as a missing ':' or an unknown type name, yields false instead of an
     * exception.
     */
    public static boolean validate(String string, boolean wildcardInDNSAllowed, boolean hostnameInDNSAllowed){
        try {
            return validate(getTypeFromString(string), getValueFromString(string), wildcardInDNSAllowed, hostnameInDNSAllowed);
        } catch (NoValidSANException ex) {
            return false;
        }
    }

    /**
     * The type is the text before the first ':'. With no ':' indexOf gives -1 and substring
     * throws, which becomes NoValidSANException. "dns:Example.org" gives DNS.
     */
    public static Type getTypeFromString(String string) {
        String type;
        try {
            type = string.substring(0, string.indexOf(":"));
        } catch (IndexOutOfBoundsException ex) {
            throw new NoValidSANException("No ':' found in SAN: " + string);
        }
        for (Type t : Type.values()) {
            if (type.equalsIgnoreCase(t.toString()))
                return t;
        }
        throw new NoValidSANException("Not an existing Type: " + type);
    }
    
    /**
     * Everything after the first ':' is the value, so "IP:::1" yields "::1" and a URI keeps its
     * own colons. With no ':' the index is -1 and the whole string is returned.
     */
    public static String getValueFromString(String string) {
        try {
            return string.substring(string.indexOf(":") + 1);
        } catch(IndexOutOfBoundsException ex) {
            throw new NoValidSANException("No ':' found in SAN: " + string);
        }
    }
    
    /**
     * Builds without validating; call validate() on the result to check the value.
     */
    public static SubjectAltName getFromString(String string) {
        return new SubjectAltName(getTypeFromString(string), getValueFromString(string));
    }
    
    /**
     * Takes the address as given, without the lowercasing applied to DNS and IP.
     */
    public SubjectAltName(EmailAddress email) {
        this.type = Type.EMAIL;
        this.value = email.toString();
    }
    
    @Override
    public String toString() {
        return type + ":" + value;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isLegacy() {
        return type.isLegacy();
    }
    
    /**
     * Hashes the lowercased value, which matches equals: that ignores case for non-email values
     * and for email domains.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 73 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 73 * hash + (this.value != null ? this.value.toLowerCase().hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final SubjectAltName other = (SubjectAltName) obj;
        if (this.type != other.type)
            return false;
        if (type == Type.EMAIL && EmailAddress.validate(this.value) && EmailAddress.validate(other.value)) {
            EmailAddress email = new EmailAddress(this.value);
            return email.equals(new EmailAddress(other.value));
        } else
            return this.value == null ? other.value == null : this.value.toLowerCase().equals(other.value.toLowerCase());
    }
    
}
