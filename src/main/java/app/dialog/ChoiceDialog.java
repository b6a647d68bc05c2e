/*
 * Shows a two-choice dialog whose first and second rows pass their clicks to a DialogCallback. The
 * callback's boolean result decides whether the dialog closes.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import resources.LayoutIds;
import app.resources.ResourceIds;

import base.BaseDialog;

import action.DialogCallback;

import ui.theme.ThemeManager;

public class ChoiceDialog extends BaseDialog implements View.OnClickListener {
    private final DialogCallback callback;

    public ChoiceDialog(Context context, DialogCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.dialog_choice, null);
        contentView.findViewById(ResourceIds.choice_second).setOnClickListener(this);
        contentView.findViewById(ResourceIds.choice_first).setOnClickListener(this);
        ColorLinearLayout btn_yes = contentView.findViewById(ResourceIds.choice_yes_layout);
        ColorLinearLayout btn_no = contentView.findViewById(ResourceIds.choice_no_layout);
        // In a dark theme the yes and no layouts have theme coloring turned off; in a light theme
        // they are left as inflated.
        if(ThemeManager.getInstance().getTheme().isDark()){
            btn_yes.setThemeColorEnabled(false);
            btn_no.setThemeColorEnabled(false);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // With a null callback, clicks do nothing and the dialog stays open. Any clicked view
        // other than the first choice counts as the second choice, and the dialog is dismissed
        // only when the chosen handler returns true.
        if(callback!=null){
            if (v.getId() == ResourceIds.choice_first ? callback.onFirstChoice() : callback.onSecondChoice()) {
                dismiss();
            }
        }
    }
}
