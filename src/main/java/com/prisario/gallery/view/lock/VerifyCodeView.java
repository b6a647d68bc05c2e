/*
 * Shows a numeric code as a row of drawn boxes rather than as ordinary text. The edit text stores
 * the digits while its own text and cursor are hidden, and onDraw paints one rounded box per digit
 * with the digit centred inside. After each text change the listener is told whether all six
 * digits are present; a listener set later only hears about changes made after that.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of the emailed verification code: one box per digit. The listener learns whether the
 * code is complete, so the confirm button can follow.
 */
public class VerifyCodeView extends AppCompatEditText {

    /**
     * Told whether a complete code has been entered.
     */
    public interface InputListener {
        void setConfirmEnabled(boolean enable);
    }

    /** Digits in a code. */
    public static final int CODE_LENGTH = 6;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final float density;
    private InputListener listener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Input stops at CODE_LENGTH characters, so there are never more digits than boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        // A fully transparent text colour hides the edit text's own rendering, so the digits
        // appear only through onDraw.
        setTextColor(0x00000000);
        setMinHeight((int) (48 * density));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(0xFF888888);
        digitPaint.setTextSize(20 * density);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setColor(0xFF333333);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Only exactly six digits enable confirmation; any deletion, clear() included,
                    // reports false.
                    listener.setConfirmEnabled(s.length() == CODE_LENGTH);
                }
            }
        });
    }

    public void setListener(InputListener listener) {
        // Only told of later input: the screen sets its button's first state itself, after
        // this call.
        this.listener = listener;
    }

    /** The digits entered so far. */
    public String getCode() {
        // An empty string stands in for a null text, so callers and onDraw can always take its
        // length.
        return getText() == null ? "" : getText().toString();
    }

    /** Empties the boxes for a new try. */
    public void clear() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String code = getCode();
        float gap = 8 * density;
        // The box side is the smaller of the height less a stroke margin and an even share of the
        // width. At density 1, width 400 and height 48 it is min(46, (400 - 40) / 6 = 60) = 46,
        // and left becomes (400 - 276 - 40) / 2 = 42.
        float size = Math.min(getHeight() - 2 * density, (getWidth() - gap * (CODE_LENGTH - 1)) / CODE_LENGTH);
        float left = (getWidth() - size * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2f;
        float top = (getHeight() - size) / 2f;
        Paint.FontMetrics metrics = digitPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (size + gap);
            box.set(x, top, x + size, top + size);
            // While focused, the box for the next digit takes the accent colour; with all six
            // digits entered no index matches, so no box is highlighted.
            boxPaint.setColor(i == code.length() && isFocused() ? 0xFF2196F3 : 0xFF888888);
            canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint);
            if (i < code.length()) {
                // Shifting the centre by half of ascent plus descent (ascent is negative) puts the
                // middle of the glyph on the middle of the box.
                canvas.drawText(code.substring(i, i + 1), box.centerX(),
                        box.centerY() - (metrics.ascent + metrics.descent) / 2f, digitPaint);
            }
        }
    }
}
