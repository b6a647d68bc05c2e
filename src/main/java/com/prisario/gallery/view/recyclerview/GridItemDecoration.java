/*
 * Draws a bar over the list's children that carries the section label of the first row not hidden
 * under the app bar or header view. barTop works out where the covered area ends, in the list's
 * coordinates. onDrawOver finds the first row below that line, takes the bar height from a header
 * row among the children, and shifts the bar up by how far the next header row has entered it. The
 * bar's colour comes from the theme background, and the text is white or near-black depending on
 * that colour's brightness.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pins the label of the section at the top of a sectioned grid while it scrolls: the bar shows
 * the label of the first visible row and is pushed up by the next section's header row. When an
 * app bar is given, the bar stays below its visible bottom edge.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final SectionProvider sections;
    private final SelectionListener labels;
    private final View headerView;
    private final View appBarView;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int defaultHeight;
    private final int textPadding;

    public GridItemDecoration(Context context, SectionProvider sections, SelectionListener labels) {
        this(context, null, null, sections, labels);
    }

    public GridItemDecoration(Context context, View headerView, View appBarView, SectionProvider sections, SelectionListener labels) {
        this.sections = sections;
        this.labels = labels;
        this.headerView = headerView;
        this.appBarView = appBarView;
        float density = context.getResources().getDisplayMetrics().density;
        this.defaultHeight = Math.round(40 * density);
        this.textPadding = Math.round(16 * density);
        TypedValue value = new TypedValue();
        int background = 0xFFFFFFFF;
        // Only a plain colour value is used; any other resolved type leaves the white default.
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            background = value.data;
        }
        barPaint.setColor(background);
        // Brightness is taken from weighted red, green and blue; a 0x303030 background gives 48,
        // which is below 128, so the text is white.
        boolean dark = (0.299 * ((background >> 16) & 0xFF) + 0.587 * ((background >> 8) & 0xFF)
                + 0.114 * (background & 0xFF)) < 128;
        textPaint.setColor(dark ? 0xFFFFFFFF : 0xDE000000);
        textPaint.setTextSize(14 * density);
    }

    /**
     * The top edge of the bar in the list's coordinates: below the visible part of the app bar
     * (and of the header above the list, when there is one).
     */
    private int barTop(RecyclerView parent) {
        int top = 0;
        int[] listLocation = new int[2];
        parent.getLocationInWindow(listLocation);
        // Only covers that are shown count, and the lowest bottom edge wins; a list at window y
        // 200 under a 250px app bar at y 0 gives 50.
        for (View cover : new View[]{appBarView, headerView}) {
            if (cover != null && cover.getVisibility() == View.VISIBLE && cover.isShown()) {
                int[] location = new int[2];
                cover.getLocationInWindow(location);
                top = Math.max(top, location[1] + cover.getHeight() - listLocation[1]);
            }
        }
        // A cover that ends above the list gives a negative value, which is clamped to the list's
        // top.
        return Math.max(0, top);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        int top = barTop(parent);
        View first = null;
        int firstPosition = RecyclerView.NO_POSITION;
        int barHeight = defaultHeight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // The loop does not stop early, so the height of the last header row among the
            // children is used.
            if (sections.isSectionHeader(position) && child.getHeight() > 0) {
                barHeight = child.getHeight();
            }
            // The first row that reaches below the covered area decides which section label is
            // shown.
            if (child.getBottom() > top && first == null) {
                first = child;
                firstPosition = position;
            }
        }
        if (first == null) {
            return;
        }
        // The header row itself is on screen at the top: nothing to pin.
        if (sections.isSectionHeader(firstPosition) && first.getTop() >= top) {
            return;
        }
        String label = labels.getSectionLabel(firstPosition);
        if (TextUtils.isEmpty(label)) {
            return;
        }
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position > firstPosition && sections.isSectionHeader(position)
                    && child.getTop() > top && child.getTop() < top + barHeight) {
                // The offset is negative, so the bar slides up; a top of 50, a bar of 120 and a
                // header at 100 give -70, which draws the bar from -20 to 100.
                offset = child.getTop() - top - barHeight;
                break;
            }
        }
        int save = c.save();
        // The clip keeps a pushed-up bar from drawing over the covered area.
        c.clipRect(0, top, parent.getWidth(), parent.getHeight());
        float barTop = top + offset;
        c.drawRect(0, barTop, parent.getWidth(), barTop + barHeight, barPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the text vertically; with ascent -40 and descent 10 in a 120px bar, the baseline
        // lands 75px below the bar's top.
        float baseline = barTop + (barHeight - metrics.ascent - metrics.descent) / 2f;
        c.drawText(label, textPadding, baseline, textPaint);
        c.restoreToCount(save);
    }
}
