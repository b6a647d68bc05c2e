/*
 * Builds a confirm dialog in code: a vertical layout with the item's name, its path in the theme's
 * icon color, and a right-aligned row of cancel and OK text buttons. Both buttons close the
 * dialog; OK then passes the entity given to the constructor to the listener, if one was set.
 */
package progress;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;

import base.BaseDialog;

import ui.theme.ThemeManager;

/**
 * Asks to go ahead with one item: shows its name and folder, and hands it to the listener when
 * confirmed.
 */
public class EntityDialog extends BaseDialog {
    private final ImageEntity entity;
    private final Listener listener;

    public EntityDialog(Context context, ImageEntity entity, Listener listener) {
        super(context);
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        // Sizes are given in dp and turned into pixels with the screen density, e.g. at density
        // 2.0 the 24 dp padding becomes 48 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        int textColor = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is half the others, 12 dp against 24 dp, since the buttons below carry
        // their own 16 dp padding.
        root.setPadding(padding, padding, padding, padding / 2);
        TextView name = new TextView(context);
        name.setTextColor(textColor);
        name.setTextSize(17);
        name.setText(entity.getName());
        root.addView(name);
        TextView path = new TextView(context);
        path.setTextColor(ThemeManager.getInstance().getCurrentTheme().getIconColor());
        path.setText(entity.getPath());
        root.addView(path);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        buttons.addView(button(android.R.string.cancel, v -> dismiss()));
        buttons.addView(button(android.R.string.ok, v -> {
            // The dialog is dismissed before the listener runs, so it is already closing when
            // onConfirm acts.
            dismiss();
            if (listener != null) {
                listener.onConfirm(entity);
            }
        }));
        root.addView(buttons);
        return root;
    }

    private TextView button(int text, View.OnClickListener onClick) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(onClick);
        return button;
    }

    public interface Listener {

        void onConfirm(ImageEntity entity);
    }
}
