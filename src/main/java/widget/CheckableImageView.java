package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A square grid cell showing a thumbnail. While its check mark is visible (selection mode) the
 * mark in the top-right corner shows the selected state. Taps and long presses go to the
 * {@link CheckableListener}: a tap on the check mark asks to toggle it, a tap elsewhere (or any
 * tap outside selection mode) asks to open the item. It can also draw a duration or size text
 * at the bottom right, a label and a favourite mark at the bottom left.
 */
public class CheckableImageView extends AppCompatImageView {

    /**
     * Told about taps and long presses on the cell.
     */
    public interface CheckableListener {

        /**
         * A tap. open is false when it hit the visible check mark (toggle the selection) and true
         * otherwise (open the item).
         */
        void onItemClick(boolean open);

        /**
         * A long press; checked is the cell's selected state at that moment.
         */
        void onItemLongClick(boolean checked);
    }

    private static final float PRESSED_SCALE = 0.9f;

    private CheckableListener listener;
    private boolean checkVisible;
    private boolean showDetails = true;
    private boolean durationVisible = true;
    private boolean favorite;
    private boolean flagged;
    private String durationText;
    private String label;
    private String info;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    private final RectF checkRect = new RectF();
    private final float density;
    private final GestureDetector gestureDetector;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setShadowLayer(2 * density, 0, 0, 0x80000000);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onItemClick(!(checkVisible && isInCheckArea(e.getX(), e.getY())));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onItemLongClick(isSelected());
                }
            }
        });
        setClickable(true);
        setLongClickable(true);
    }

    public void setListener(CheckableListener listener) {
        this.listener = listener;
    }

    public void setCheckableListener(CheckableListener listener) {
        setListener(listener);
    }

    /** Shows or hides the check mark (selection mode). */
    public void setCheckVisible(boolean visible) {
        if (checkVisible != visible) {
            checkVisible = visible;
            invalidate();
        }
    }

    public boolean isCheckVisible() {
        return checkVisible;
    }

    public void setCheckEnabled(boolean enabled) {
        setCheckVisible(enabled);
    }

    public void setCheckMode(boolean checkMode) {
        setCheckVisible(checkMode);
    }

    public void setCheckable(boolean checkable) {
        setCheckVisible(checkable);
    }

    /** Whether the texts and marks are drawn (they are hidden in dense grids). */
    public void setShowDetails(boolean showDetails) {
        if (this.showDetails != showDetails) {
            this.showDetails = showDetails;
            invalidate();
        }
    }

    public void setLargeMode(boolean largeMode) {
        setShowDetails(largeMode);
    }

    public void setCompactMode(boolean compactMode) {
        setShowDetails(compactMode);
    }

    public void setBadgeVisible(boolean visible) {
        setShowDetails(visible);
    }

    /** Text at the bottom right, e.g. a video's duration; empty for none. */
    public void setDurationText(String text) {
        this.durationText = text;
        invalidate();
    }

    public void setDurationVisible(boolean visible) {
        this.durationVisible = visible;
        invalidate();
    }

    public void setTagText(String text) {
        setDurationText(text);
    }

    public void setShowTag(boolean show) {
        setDurationVisible(show);
    }

    /** Text at the bottom left, e.g. a type or size label; empty for none. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setTypeLabel(String label) {
        setLabel(label);
    }

    public void setTypeText(String text) {
        setLabel(text);
    }

    public void setBadge(String badge) {
        setLabel(badge);
    }

    /** Labels the cell "GIF" for an animated image. */
    public void setGif(boolean gif) {
        setLabel(gif ? "GIF" : "");
    }

    /** Extra text drawn at the top left, e.g. a resolution; empty for none. */
    public void setInfo(String info) {
        this.info = info;
        invalidate();
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
        invalidate();
    }

    /** Draws a flag mark, e.g. for an item already in the story. */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
        invalidate();
    }

    public void setMarked(boolean marked) {
        setFlagged(marked);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    /** Plays the press-and-release scale animation of a click. */
    public void animateClick() {
        animate().cancel();
        setScaleX(PRESSED_SCALE);
        setScaleY(PRESSED_SCALE);
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    public void playClickAnim() {
        animateClick();
    }

    public void playClickAnimation() {
        animateClick();
    }

    public void startClickAnim() {
        animateClick();
    }

    public void startClickAnimation() {
        animateClick();
    }

    public void playClickEffect() {
        animateClick();
    }

    /** Drops any press animation and shows the cell at full size. */
    public void cancelPress() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
    }

    public void resetPressState() {
        cancelPress();
    }

    /** A grid cell is square: as tall as the column is wide. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    private boolean isInCheckArea(float x, float y) {
        float size = Math.max(getWidth() / 3f, 40 * density);
        return x >= getWidth() - size && y <= size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 6 * density;
        if (isSelected() && checkVisible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x40000000);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (showDetails) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = getHeight() - pad - fm.descent;
            if (durationVisible && !TextUtils.isEmpty(durationText)) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(durationText, getWidth() - pad, baseline, textPaint);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = pad;
            if (favorite) {
                canvas.drawText("\u2665", x, baseline, textPaint);
                x += textPaint.measureText("\u2665 ");
            }
            if (flagged) {
                canvas.drawText("\u2691", x, baseline, textPaint);
                x += textPaint.measureText("\u2691 ");
            }
            if (!TextUtils.isEmpty(label)) {
                canvas.drawText(label, x, baseline, textPaint);
            }
            if (!TextUtils.isEmpty(info) && !checkVisible) {
                canvas.drawText(info, pad, pad - fm.ascent, textPaint);
            }
        }
        if (checkVisible) {
            drawCheck(canvas);
        }
    }

    private void drawCheck(Canvas canvas) {
        float radius = 10 * density;
        float cx = getWidth() - 6 * density - radius;
        float cy = 6 * density + radius;
        checkRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (isSelected()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF2196F3);
            canvas.drawOval(checkRect, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            checkPath.reset();
            checkPath.moveTo(cx - radius * 0.45f, cy);
            checkPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            checkPath.lineTo(cx + radius * 0.5f, cy - radius * 0.35f);
            canvas.drawPath(checkPath, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x33000000);
            canvas.drawOval(checkRect, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            paint.setColor(Color.WHITE);
            canvas.drawOval(checkRect, paint);
        }
    }
}
