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

    public ItemCountDialog(Context context, List list, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // The list must not be null here, even though shouldShowHint tolerates null. Count and
        // hint are fixed now, so later changes to the list do not reach the dialog.
        this.count = list.size();
        hint = shouldShowHint(list);
    }

    // Decides which of the two message variants is shown for the items.
    public boolean shouldShowHint(List list) {
        // && binds tighter than ||, so this is true if SDK 30+ lacks all-files access, or
        // the trash keeps nothing (recycleDays 0), or the first item is private or trashed. Only the first item is
        // inspected, and an empty list makes that last part false.
        return Build.VERSION.SDK_INT >= 30 && !SelectableAdapter.hasAllFilesAccess() || AppConfig.recycleDays == 0
                || list != null && !list.isEmpty()
                && (((ImageEntity) list.get(0)).isPrivate() || ((ImageEntity) list.get(0)).isTrashed());
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View inflate = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogConfirmMessage, null);
        TextView textView = (TextView) inflate.findViewById(ResourceIds.dialogMessage);
        int i = this.count;
        // Count 1, and also 0, use the single wording; 2 or more use the multiple one.
        boolean z = i > 1;
        if (this.hint) {
            textView.setText(this.context.getString(z ? StringIds.itemCountHintMultiple : StringIds.itemCountHintSingle, Integer.valueOf(i)));
        } else {
            textView.setText(this.context.getString(z ? StringIds.itemCountMultiple : StringIds.itemCountSingle, Integer.valueOf(i)));
        }
        inflate.findViewById(ResourceIds.dialogConfirm).setOnClickListener(new View.OnClickListener() {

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
        inflate.findViewById(ResourceIds.dialogCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ItemCountDialog.this.dismiss();
            }
        });
        return inflate;
    }
}
