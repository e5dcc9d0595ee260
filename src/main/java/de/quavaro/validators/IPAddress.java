package de.quavaro.validators;

public class IPAddress {

    private IPAddress() {
    }

    /**
     * True for an IPv4 or IPv6 literal; no name is looked up.
     */
    public static boolean isIP(String value) {
        return org.bouncycastle.util.IPAddress.isValid(value);
    }
}
