package verify;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.security.SecureRandom;
import java.util.Locale;

import callback.SendCallback;
import callback.VerifyCallback;
import mail.MailServer;

/**
 * Sends a six-digit code to the recovery address through the mail server, then holds resending
 * for a minute. The code and the hold outlive the screen, so a recreated screen picks them up
 * again.
 */
public class EmailVerifier {
    private static final long RESEND_DELAY = 60_000L;
    private static final long TICK = 1000L;
    private static String code = "";
    private static long resendTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private SendCallback sendCallback;
    private VerifyCallback resultCallback;

    public EmailVerifier(SendCallback sendCallback, VerifyCallback resultCallback) {
        this.sendCallback = sendCallback;
        this.resultCallback = resultCallback;
    }

    /**
     * With force, or when no code is out yet, a new code is sent; otherwise the running hold goes
     * on.
     */
    public void sendCode(boolean force) {
        if (force || code.isEmpty()) {
            code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1_000_000));
            resendTime = SystemClock.elapsedRealtime() + RESEND_DELAY;
            boolean delivered = MailServer.sendCode(VerifyStore.getInstance().getEmail(), code);
            handler.post(() -> onDelivered(delivered));
        }
        handler.removeCallbacks(tick);
        onTick();
    }

    private void onDelivered(boolean delivered) {
        if (resultCallback != null) {
            resultCallback.onResult(delivered);
        }
        if (!delivered && sendCallback != null) {
            sendCallback.onSendError();
        }
    }

    private void onTick() {
        if (sendCallback == null) {
            return;
        }
        long left = resendTime - SystemClock.elapsedRealtime();
        if (left > 0) {
            sendCallback.onCountdown(left);
            handler.postDelayed(tick, Math.min(TICK, left));
        } else {
            sendCallback.onCodeSent();
        }
    }

    /**
     * The code last sent; empty when none is out.
     */
    public String getCode() {
        return code;
    }

    /**
     * Forgets the code once it has been used.
     */
    public void reset() {
        code = "";
        resendTime = 0;
    }

    public void release() {
        handler.removeCallbacks(tick);
        sendCallback = null;
        resultCallback = null;
    }
}
