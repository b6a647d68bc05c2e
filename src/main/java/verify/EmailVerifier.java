package verify;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

import callback.SendCallback;
import callback.VerifyCallback;

/**
 * Sends a six-digit code to the recovery address through the mail server, then holds resending
 * for a minute. The code and the hold outlive the screen, so a recreated screen picks them up
 * again. The server is this machine unless the "gallery.verify.server" system property names
 * another one.
 */
public class EmailVerifier {
    public static final String SERVER_PROPERTY = "gallery.verify.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8093/verify/send";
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
            final String sent = code;
            final String email = VerifyStore.getInstance().getEmail();
            new Thread(() -> {
                boolean delivered = post(email, sent);
                handler.post(() -> onDelivered(delivered));
            }, "email-verify").start();
        }
        handler.removeCallbacks(tick);
        onTick();
    }

    private static boolean post(String email, String sent) {
        HttpURLConnection connection = null;
        try {
            String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
            connection = (HttpURLConnection) new URL(server).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "email=" + URLEncoder.encode(email, "UTF-8") + "&code=" + sent;
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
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
