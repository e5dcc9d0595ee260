import de.quavaro.datatypes.DN;
import de.quavaro.datatypes.SubjectAltName;

/**
 * Example caller: checks the subject DN and the subjectAltName entries of a certificate request.
 * Arguments: the DN, then any number of "type:value" entries.
 */
public class CheckRequest {

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: CheckRequest <subject DN> [type:value ...]");
            System.exit(2);
        }
        DN dn;
        try {
            dn = new DN(args[0]);
        } catch (IllegalArgumentException ex) {
            System.err.println(ex.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("DN: " + dn);
        System.out.println("pseudonym, GN/SN or group: " + dn.isPseudonymOrGNSNOrGroup());
        for (int i = 1; i < args.length; i++) {
            try {
                SubjectAltName san = SubjectAltName.getFromString(args[i]);
                san.validate();
                System.out.println(san + " ok");
            } catch (SubjectAltName.NoValidSANException ex) {
                System.out.println(args[i] + ": " + ex.getMessage());
            }
        }
    }
}
