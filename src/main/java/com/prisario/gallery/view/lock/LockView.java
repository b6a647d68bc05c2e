package com.prisario.gallery.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.fingerprint.FingerprintHelper;
import app.gallery.AppSettings;
import app.lock.LockListener;
import lock.LockCallback;

/**
 * The lock of the private space: a PIN keypad, or a 3 x 3 pattern grid when only a pattern is
 * set. The entered code is checked against the saved password (or pattern); a match unlocks and
 * is reported to the callback, a mismatch clears the entry. While a wait time runs (after too
 * many wrong tries) entry is disabled and the time left is shown. With fingerprint unlock on, an
 * enrolled finger on the sensor opens the lock too, while the lock is shown.
 */
public class LockView extends LinearLayout {

    private static final String TEXT_ENTER_PIN = "Enter password";
    private static final String TEXT_DRAW_PATTERN = "Draw pattern";
    private static final String TEXT_WRONG = "Wrong password, try again";
    private static final String TEXT_WAIT = "Try again in %d s";
    private static final String TEXT_FORGOT = "Forgot password?";
    private static final String TEXT_FINGERPRINT_WRONG = "Fingerprint not recognised, try again";

    private final TextView messageView;
    private final TextView dotsView;
    private final GridLayout keypad;
    private final PatternView patternView;
    private final TextView forgotView;
    private final StringBuilder input = new StringBuilder();
    private LockListener listener;
    private LockCallback callback;
    private boolean locked = true;
    private boolean waiting;
    private CancellationSignal fingerprintSignal;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER);
        header.addView(messageView);
        dotsView = new TextView(context);
        dotsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setLetterSpacing(0.3f);
        header.addView(dotsView);
        forgotView = new TextView(context);
        forgotView.setText(TEXT_FORGOT);
        forgotView.setPadding(0, (int) (16 * density), 0, 0);
        forgotView.setGravity(Gravity.CENTER);
        forgotView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onForgotPassword();
            }
        });
        header.addView(forgotView);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        keypad = new GridLayout(context);
        keypad.setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
        int keySize = (int) (64 * density);
        for (String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            button.setBackground(null);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(v -> onKey(key));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = keySize;
            params.height = keySize;
            keypad.addView(button, params);
        }
        addView(keypad, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        patternView = new PatternView(context, code -> check(code, savedPattern()));
        int patternSize = (int) (240 * density);
        addView(patternView, new LayoutParams(patternSize, patternSize));

        setLandscape(false);
        startEntry();
    }

    /** The private-space page that is told about unlocking and the forgot-password link. */
    public void setCallback(LockListener listener) {
        this.listener = listener;
        forgotView.setVisibility(VISIBLE);
    }

    /** The lock screen that is told about unlocking. */
    public void setCallback(LockCallback callback) {
        this.callback = callback;
        if (listener == null) {
            forgotView.setVisibility(GONE);
        }
    }

    /** Header beside the entry in landscape, above it in portrait. */
    public void setLandscape(boolean landscape) {
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
    }

    private static String savedPassword() {
        return AppSettings.getInstance().getPassword();
    }

    private static String savedPattern() {
        return AppSettings.getInstance().getPattern();
    }

    private boolean usesPattern() {
        return TextUtils.isEmpty(savedPassword()) && !TextUtils.isEmpty(savedPattern());
    }

    /** Clears the entry and shows the keypad or the pattern grid, ready for input. */
    public void startEntry() {
        input.setLength(0);
        boolean pattern = usesPattern();
        keypad.setVisibility(pattern ? GONE : VISIBLE);
        patternView.setVisibility(pattern ? VISIBLE : GONE);
        patternView.clear();
        if (!waiting) {
            messageView.setText(pattern ? TEXT_DRAW_PATTERN : TEXT_ENTER_PIN);
        }
        updateDots();
        listenForFingerprint();
    }

    /** Clears the entry, e.g. after the password was reset. */
    public void reset() {
        waiting = false;
        setEntryEnabled(true);
        startEntry();
    }

    /** Locks again: the code must be entered anew. */
    public void lockNow() {
        locked = true;
        setVisibility(VISIBLE);
        startEntry();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listenForFingerprint();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFingerprint();
        super.onDetachedFromWindow();
    }

    /**
     * While the lock is shown and fingerprint unlock is on, the sensor is read: an enrolled finger
     * unlocks as the right code does, another one is refused.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    private void listenForFingerprint() {
        if (fingerprintSignal != null || !locked || !isAttachedToWindow()
                || !FingerprintHelper.isUnlockEnabled(getContext())) {
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        fingerprintSignal = signal;
        try {
            getContext().getSystemService(FingerprintManager.class).authenticate(null, signal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            if (signal == fingerprintSignal) {
                                fingerprintSignal = null;
                                unlock();
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            if (signal == fingerprintSignal) {
                                messageView.setText(TEXT_FINGERPRINT_WRONG);
                            }
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            // Cancelled, or the sensor locked itself: the code is still asked.
                            if (signal == fingerprintSignal) {
                                fingerprintSignal = null;
                            }
                        }
                    }, null);
        } catch (SecurityException e) {
            fingerprintSignal = null;
        }
    }

    private void stopFingerprint() {
        if (fingerprintSignal != null) {
            CancellationSignal signal = fingerprintSignal;
            fingerprintSignal = null;
            signal.cancel();
        }
    }

    /** Drops a lock that has not been answered and clears the entry. */
    public void cancelLock() {
        input.setLength(0);
        patternView.clear();
        updateDots();
    }

    /** Marks the lock as opened without entry (e.g. after the password was reset elsewhere). */
    public void unlockNow() {
        locked = false;
        stopFingerprint();
        cancelLock();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Time left before the next try is allowed, in milliseconds; 0 or less allows entry again.
     */
    public void setTimeout(long millis) {
        waiting = millis > 0;
        setEntryEnabled(!waiting);
        if (waiting) {
            messageView.setText(String.format(java.util.Locale.getDefault(), TEXT_WAIT, (millis + 999) / 1000));
            cancelLock();
        } else {
            startEntry();
        }
    }

    public void updateTime(long millis) {
        setTimeout(millis);
    }

    /** Stops listening; the view is going away. */
    public void release() {
        listener = null;
        callback = null;
        stopFingerprint();
    }

    private void setEntryEnabled(boolean enabled) {
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View key = keypad.getChildAt(i);
            key.setEnabled(enabled && !TextUtils.isEmpty(((Button) key).getText()));
        }
        patternView.setEnabled(enabled);
    }

    private void onKey(String key) {
        if (waiting) {
            return;
        }
        if ("\u232B".equals(key)) {
            if (input.length() > 0) {
                input.setLength(input.length() - 1);
            }
        } else {
            input.append(key);
        }
        updateDots();
        String password = savedPassword();
        if (password != null && input.length() >= password.length()) {
            check(input.toString(), password);
        }
    }

    private void updateDots() {
        String password = savedPassword();
        int length = Math.max(input.length(), password == null ? 4 : password.length());
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < length; i++) {
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(usesPattern() ? "" : dots);
    }

    private void check(String code, String expected) {
        if (code.equals(expected)) {
            unlock();
        } else {
            messageView.setText(TEXT_WRONG);
            input.setLength(0);
            patternView.clear();
            updateDots();
        }
    }

    /** The right code or an enrolled finger: the lock opens and the page or screen is told. */
    private void unlock() {
        locked = false;
        stopFingerprint();
        input.setLength(0);
        updateDots();
        if (listener != null) {
            listener.resetLock();
            listener.lockAndExit();
        }
        if (callback != null) {
            callback.onUnlocked();
        }
    }

    /**
     * A 3 x 3 grid of dots joined by the finger; the code is the visited dot numbers (1 to 9),
     * handed to the listener when the finger lifts. The lock and the password setup both use it.
     */
    public static class PatternView extends View {

        /** Receives the code of a finished pattern. */
        public interface OnPatternListener {
            void onPattern(String code);
        }

        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<Integer> path = new ArrayList<>();
        private float fingerX;
        private float fingerY;
        private boolean drawing;
        private final OnPatternListener listener;

        public PatternView(Context context, OnPatternListener listener) {
            super(context);
            this.listener = listener;
            dotPaint.setColor(0xFF888888);
            linePaint.setColor(0xFF2196F3);
            linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        public void clear() {
            path.clear();
            drawing = false;
            invalidate();
        }

        private float cellSize() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int dot) {
            return cellSize() * (dot % 3 + 0.5f);
        }

        private float centerY(int dot) {
            return cellSize() * (dot / 3 + 0.5f);
        }

        private int dotAt(float x, float y) {
            float cell = cellSize();
            int column = (int) (x / cell);
            int row = (int) (y / cell);
            if (column < 0 || column > 2 || row < 0 || row > 2) {
                return -1;
            }
            int dot = row * 3 + column;
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            return dx * dx + dy * dy <= (cell / 3) * (cell / 3) ? dot : -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            fingerX = event.getX();
            fingerY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.clear();
                    drawing = true;
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    int dot = dotAt(fingerX, fingerY);
                    if (dot >= 0 && !path.contains(dot)) {
                        path.add(dot);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    drawing = false;
                    if (!path.isEmpty()) {
                        StringBuilder code = new StringBuilder();
                        for (int visited : path) {
                            code.append(visited + 1);
                        }
                        listener.onPattern(code.toString());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    clear();
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = cellSize() / 10;
            for (int i = 0; i < path.size() - 1; i++) {
                canvas.drawLine(centerX(path.get(i)), centerY(path.get(i)),
                        centerX(path.get(i + 1)), centerY(path.get(i + 1)), linePaint);
            }
            if (drawing && !path.isEmpty()) {
                int last = path.get(path.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
            }
            for (int dot = 0; dot < 9; dot++) {
                canvas.drawCircle(centerX(dot), centerY(dot), radius, path.contains(dot) ? linePaint : dotPaint);
            }
        }
    }
}
