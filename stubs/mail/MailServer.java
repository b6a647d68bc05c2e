/* Stand-in for the maker's mail server, which mails the password-reset code to the recovery
 * address: nothing leaves this device; each mail it delivers is kept in an outbox here instead. */
package mail;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Takes a verification code for an address and delivers a mail that carries it. Delivered mails
 * stay in the outbox, oldest first; an empty address, or one that is no e-mail address, is
 * refused.
 */
public class MailServer {
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final List<Mail> OUTBOX = new ArrayList<>();

    /** One delivered mail. */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    private MailServer() {
    }

    /**
     * Mails the code to the address; false when the address can take no mail or there is no code.
     */
    public static synchronized boolean sendCode(String to, String code) {
        if (to == null || !ADDRESS.matcher(to.trim()).matches() || code == null || code.isEmpty()) {
            return false;
        }
        OUTBOX.add(new Mail(to.trim(), "Your verification code",
                "Your verification code is " + code + ". Enter it in the app to set a new password."));
        return true;
    }

    /** The last mail delivered to the address; null when none was. */
    public static synchronized Mail lastMailTo(String to) {
        for (int i = OUTBOX.size() - 1; i >= 0; i--) {
            if (OUTBOX.get(i).to.equalsIgnoreCase(to)) {
                return OUTBOX.get(i);
            }
        }
        return null;
    }
}
