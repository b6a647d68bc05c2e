/*
 * Builds a confirmation dialog whose message depends on a count, a name and whether a
 * checkbox-style ColorImageView is toggled. createContentView inflates the layout and fills the
 * title and message, then wires three clicks. The image toggles its selected state and swaps the
 * message between the unchecked and checked wording. Confirm dismisses and hands the image's
 * selected state to SelectionListener, and close only dismisses. Plural wording is chosen only
 * when count is above 1, so 0 and 1 both use the single form.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

public class ColorCountDialog extends BaseDialog {
    private final int count;
    private final String name;
    private final SelectionListener listener;

    public ColorCountDialog(Context context, int count, String name, SelectionListener listener) {
        super(context);
        this.count = count;
        this.name = name;
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(ResourceIdsGroupA.dialog_check_message, null);
        TextView textView = contentView.findViewById(ResourceIds.dialog_message);
        TextView titleView = contentView.findViewById(ResourceIds.dialog_check_text);
        titleView.setText(context.getString(StringIds.check_dialog_text));
        // count and name are passed as format arguments; e.g. count 3 selects
        // check_message_plural, while count 1 or 0 selects check_message_single.
        textView.setText(context.getString(count > 1 ? StringIds.check_message_plural
                : StringIds.check_message_single, count, name));
        ColorImageView colorImageView = contentView.findViewById(ResourceIds.dialog_check_box);
        // Starts unchecked so the look matches the unchecked message set just above.
        colorImageView.setColorSelected(false);
        colorImageView.setOnClickListener(v -> {
            // The view's own selected flag holds the toggle state; setColorSelected is kept in
            // step with it so appearance and state agree.
            boolean checked = !colorImageView.isSelected();
            colorImageView.setSelected(checked);
            colorImageView.setColorSelected(checked);
            if (checked) {
                textView.setText(context.getString(count > 1 ? StringIds.checked_message_plural
                        : StringIds.checked_message_single, count, name));
            } else {
                textView.setText(context.getString(count > 1 ? StringIds.check_message_plural
                        : StringIds.check_message_single, count, name));
            }

        });
        contentView.findViewById(ResourceIds.dialog_confirm).setOnClickListener(v -> {
            // Dismisses before notifying, so the listener runs with the dialog already closed;
            // with a null listener the button only closes it.
            dismiss();
            if (listener != null)
                listener.onChecked(colorImageView.isSelected());
        });
        contentView.findViewById(ResourceIds.dialog_close).setOnClickListener(v -> dismiss());
        return contentView;
    }

    /**
     * Receives the final toggle state when confirm is pressed; it is not called when the dialog is
     * closed.
     */
    public interface SelectionListener {
        void onChecked(boolean checked);
    }

}
