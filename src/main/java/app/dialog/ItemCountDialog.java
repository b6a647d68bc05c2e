package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import selection.SelectableAdapter;

import app.gallery.AppConfig;

import java.util.List;

import base.BaseDialog;

/**
 * Confirmation dialog that states how many items an action affects, in one of two wordings chosen
 * once at construction.
 */
public class ItemCountDialog extends BaseDialog {
    private final View.OnClickListener listener;
    private final int count;
    private final boolean hint;

    public ItemCountDialog(Context context, List items, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // The list must not be null here, even though shouldShowHint tolerates null. Count and
        // hint are fixed now, so later changes to the list do not reach the dialog.
        this.count = items.size();
        hint = shouldShowHint(items);
    }

    // Decides which of the two message variants is shown for the items.
    public boolean shouldShowHint(List items) {
        // && binds tighter than ||, so this is true if SDK 30+ lacks all-files access, or
        // the trash keeps nothing (recycleDays 0), or the first item is private or trashed. Only the first item is
        // inspected, and an empty list makes that last part false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !SelectableAdapter.hasAllFilesAccess() || AppConfig.recycleDays == 0
                || items != null && !items.isEmpty()
                && (((ImageEntity) items.get(0)).isPrivate() || ((ImageEntity) items.get(0)).isTrashed());
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogConfirmMessage, null);
        TextView messageView = root.findViewById(ResourceIds.dialogMessage);
        int count = this.count;
        // Count 1, and also 0, use the single wording; 2 or more use the multiple one.
        boolean multiple = count > 1;
        if (this.hint) {
            messageView.setText(this.context.getString(multiple ? StringIds.itemCountHintMultiple : StringIds.itemCountHintSingle, Integer.valueOf(count)));
        } else {
            messageView.setText(this.context.getString(multiple ? StringIds.itemCountMultiple : StringIds.itemCountSingle, Integer.valueOf(count)));
        }
        root.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Dismiss first, so the listener runs with the dialog already closed. A null
                // listener just closes it.
                ItemCountDialog.this.dismiss();
                View.OnClickListener onClickListener = ItemCountDialog.this.listener;
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
        root.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ItemCountDialog.this.dismiss();
            }
        });
        return root;
    }
}
