package callback;

/**
 * Told how sending a verification code by e-mail goes: sent, the seconds until it may be sent
 * again, or an error.
 */
public interface SendCallback {
    void onCodeSent();

    void onCountdown(long millis);

    void onSendError();
}
