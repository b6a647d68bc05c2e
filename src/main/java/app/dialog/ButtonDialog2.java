/*
 * A centered dialog with one themed button, which dismisses the dialog and then calls an optional
 * confirm listener. The button background is built from the current theme color each time the
 * content is created, so it follows theme changes made before the dialog is shown. The BaseDialog
 * hooks give it a fixed width inset from the screen edges and turn off its shadow and animation.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import util.DensityUtil;
import util.DrawableUtils;
import util.ScreenUtils;

import ui.theme.ThemeManager;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;

import base.BaseDialog;

public class ButtonDialog2 extends BaseDialog {
    private final View.OnClickListener confirmListener;

    public ButtonDialog2(Context context, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogSingleButton, null);
        TextView confirmButton = root.findViewById(ResourceIds.dialogPositive);
        // The selector is built from the theme color, a fixed color value and a corner size of
        // 100dp converted to pixels.
        confirmButton.setBackground(DrawableUtils.createSelector(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), -1275068417, DensityUtil.dp2px(this.context, 100.0f)));
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Dismiss comes first; with a null listener the button only closes the dialog.
                ButtonDialog2.this.dismiss();
                if (ButtonDialog2.this.confirmListener != null) {
                    ButtonDialog2.this.confirmListener.onClick(view);
                }
            }
        });
        return root;
    }

    @Override // base.BaseDialog
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override // base.BaseDialog
    protected int getDialogWidth() {
        // For example, if 88dp converts to 264px on a 1080px-wide screen, the dialog is 816px
        // wide.
        return ScreenUtils.getScreenWidth(this.context) - DensityUtil.dp2px(this.context, 88.0f);
    }

    @Override // base.BaseDialog
    protected boolean hasShadow() {
        return false;
    }

    @Override // base.BaseDialog
    protected boolean hasAnimation() {
        return false;
    }
}
