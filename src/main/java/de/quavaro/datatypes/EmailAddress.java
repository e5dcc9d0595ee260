/*
 * Holds an email address that has passed two checks, the javax.mail InternetAddress parser and a
 * stricter regular expression, and keeps its local part and domain split at the '@'. Equality and
 * hashing treat the domain case-insensitively but the local part case-sensitively.
 */
package de.quavaro.datatypes;

import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Solves the problem to validate email addresses correctly.
 */
public class EmailAddress {
    
    private final String email;
    private final String local;
    private final String domain;
    
    private final static Pattern EMAIL_REGEXP = Pattern.compile("^(?=.{1,254}$)(?=.{1,64}@.+$)[-_+a-zA-Z0-9]+(\\.[-_+a-zA-Z0-9]+)*@((xn--|XN--)?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*\\.)+((xn--|XN--)?[a-zA-Z0-9]+)$");

    public class NoValidEmailAddressException extends IllegalArgumentException {
        public NoValidEmailAddressException(String string) {
            super(string);
        }
    }

    public EmailAddress(String email) {
        if (!validate(email))
            throw new NoValidEmailAddressException("This is not a valid email address: " + email);
        this.email = email;
        this.local = email.substring(0, email.indexOf("@"));
        this.domain = email.substring(email.indexOf("@")+1);
    }
    
    public EmailAddress(String local, String domain) {
        this.local = local;
        this.domain = domain;
        this.email = local + "@" + domain;
        if (!validate(email))
            throw new NoValidEmailAddressException("This is not a valid email address: " + email);
    }
    
    public static boolean validate(String email) {
        try {
            new InternetAddress(email);
        }
        catch (AddressException ex) {
            return false;
        }
        return EMAIL_REGEXP.matcher(email).matches();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EmailAddress other = new EmailAddress(obj.toString());
        return local.equals(other.local) && domain.toLowerCase().equals(other.domain.toLowerCase());
    }

    @Override
    public int hashCode() {
        return 31 * local.hashCode() + domain.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return email;
    }

    public String getLocal() {
        return local;
    }

    public String getDomain() {
        return domain;
    }
    
}
