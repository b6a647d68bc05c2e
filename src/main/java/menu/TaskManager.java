/*
 * Shows a scrollable popup of menu rows and reports a tap to a listener. Subclasses supply the
 * entries through getMenuItems, and createContentView turns each entry into a themed, tappable
 * row. show stores the anchor so that onItemSelected can close the popup and pass the entry,
 * together with that anchor, to the TaskListener.
 */
package menu;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import ui.PopupDialog;
import ui.theme.Theme;
import ui.theme.ThemeManager;

/**
 * A popup menu: it lists the entries of getMenuItems under the anchor and hands the chosen one,
 * with the anchor view, to the TaskListener after closing.
 */
public abstract class TaskManager extends PopupDialog {
    protected final TaskListener listener;
    /**
     * Set by show and passed with each chosen entry; it stays null until show runs.
     */
    private View anchor;

    public TaskManager(Activity activity, TaskListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * The entries to show; null or empty shows nothing.
     */
    protected abstract List<MenuItem> getMenuItems();

    @Override
    public void show(View anchor) {
        this.anchor = anchor;
        super.show(anchor);
    }

    public void showAt(View anchor) {
        show(anchor);
    }

    @Override
    protected View createContentView() {
        List<MenuItem> items = getMenuItems();
        // Without entries no view is built, and null goes back to PopupDialog.
        if (items == null || items.isEmpty()) {
            return null;
        }
        Theme theme = ThemeManager.getInstance().getTheme();
        float density = activity.getResources().getDisplayMetrics().density;
        // Text is white on a dark theme and black otherwise, both with alpha 0xDE; highlighted
        // entries use the theme's accent color instead.
        int textColor = theme.isDark() ? 0xDEFFFFFF : 0xDE000000;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
        for (MenuItem item : items) {
            TextView row = new TextView(activity);
            String title = activity.getString(item.getTitleId());
            // Expandable entries get a trailing chevron after two spaces.
            row.setText(item.isExpandable() ? title + "  \u203A" : title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(item.isHighlighted() ? theme.getAccentColor() : textColor);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are in dp scaled by density: at density 2, each row is at least 336 px wide
            // and 88 px tall.
            row.setMinWidth((int) (168 * density));
            row.setMinHeight((int) (44 * density));
            row.setPadding((int) (16 * density), 0, (int) (24 * density), 0);
            row.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22000000), null, new ColorDrawable(0xFFFFFFFF)));
            row.setOnClickListener(v -> onItemSelected(item));
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        return scrollView;
    }

    /**
     * Closes the popup, then hands the entry to the listener.
     */
    protected void onItemSelected(MenuItem item) {
        // Dismissing first means the listener runs with the popup already closed.
        dismiss();
        if (listener != null) {
            listener.onMenuItemClick(item, anchor);
        }
    }

    /**
     * Receives the entry chosen in a popup menu.
     */
    public interface TaskListener {

        void onMenuItemClick(MenuItem item, View view);
    }
}
