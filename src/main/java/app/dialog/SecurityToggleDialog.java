/*
 * Shows a two-option dialog for choosing how security gets set up, and acts on the choice when OK
 * is tapped. createContentView inflates the layout, caches each row's views, makes this dialog the
 * click listener for both rows and both buttons, and marks the second row as chosen. Tapping a row
 * only moves the choice through setSelection. OK dismisses, then opens an email verification
 * dialog when the second row is chosen or the security setup screen when the first is. Cancel just
 * dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.SetSecurityActivity;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import resources.LayoutIds;

import base.BaseDialog;

import ui.theme.Theme;
import ui.theme.ThemeManager;

public class SecurityToggleDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The choice OK acts on: true is the second row, false the first. It starts true and
     * createContentView sets it true again, so tapping OK straight away opens the email
     * verification dialog.
     */
    private boolean secondSelected = true;
    /**
     * Row container, label, icon and check for each option, assigned in createContentView.
     * setSelection touches all eight, so it can only run after inflation.
     */
    private View firstOption;
    private TextView firstLabel;
    private ImageView firstIcon;
    private ImageView firstCheck;
    private View secondOption;
    private TextView secondLabel;
    private ImageView secondIcon;
    private ImageView secondCheck;

    public SecurityToggleDialog(Context context) {
        super(context);
    }

    /**
     * Stores the choice, then restyles both rows so exactly one looks chosen. That row gets the
     * selected background, a visible check, and an accent-coloured icon and label. The other gets
     * the theme's light or dark plain background, a hidden check and the secondary tint. Colours
     * are read from the theme on every call.
     */
    private void setSelection(boolean second) {
        this.secondSelected = second;
        Theme theme = ThemeManager.getInstance().getTheme();
        int accentColor = theme.getAccentColor();
        int secondaryColor = theme.getSecondaryTint();
        if (second) {
            this.firstOption.setBackgroundResource(theme.isLightMode() ? DrawableIds.option_background_light : DrawableIds.option_background_dark);
            this.firstCheck.setVisibility(View.GONE);
            this.firstIcon.setColorFilter(new LightingColorFilter(secondaryColor, 1));
            this.firstLabel.setTextColor(secondaryColor);
            this.secondOption.setBackgroundResource(DrawableIds.option_background_selected);
            this.secondCheck.setVisibility(View.VISIBLE);
            this.secondIcon.setColorFilter(new LightingColorFilter(accentColor, 1));
            this.secondLabel.setTextColor(accentColor);
            // Returning here keeps the first-row styling below from overwriting what was just
            // applied.
            return;
        }
        this.firstOption.setBackgroundResource(DrawableIds.option_background_selected);
        this.firstCheck.setVisibility(View.VISIBLE);
        this.firstIcon.setColorFilter(new LightingColorFilter(accentColor, 1));
        this.firstLabel.setTextColor(accentColor);
        this.secondOption.setBackgroundResource(theme.isLightMode() ? DrawableIds.option_background_light : DrawableIds.option_background_dark);
        this.secondCheck.setVisibility(View.GONE);
        this.secondIcon.setColorFilter(new LightingColorFilter(secondaryColor, 1));
        this.secondLabel.setTextColor(secondaryColor);
    }

    @Override
    protected View createContentView() {
        View inflated = LayoutInflater.from(this.context).inflate(LayoutIds.dialog_security_toggle, null);
        this.firstOption = inflated.findViewById(ResourceIds.security_first_layout);
        this.firstOption.setOnClickListener(this);
        this.firstIcon = inflated.findViewById(ResourceIds.security_first_icon);
        this.firstLabel = inflated.findViewById(ResourceIds.security_first_label);
        this.firstCheck = inflated.findViewById(ResourceIds.security_first_check);
        this.secondOption = inflated.findViewById(ResourceIds.security_second_layout);
        this.secondOption.setOnClickListener(this);
        this.secondIcon = inflated.findViewById(ResourceIds.security_second_icon);
        this.secondLabel = inflated.findViewById(ResourceIds.security_second_label);
        this.secondCheck = inflated.findViewById(ResourceIds.security_second_check);
        // Must come after every findViewById above, because setSelection styles all the cached
        // views.
        setSelection(true);
        inflated.findViewById(ResourceIds.security_ok).setOnClickListener(this);
        inflated.findViewById(ResourceIds.security_cancel).setOnClickListener(this);
        return inflated;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.security_first_layout) {
            setSelection(false);
        } else if (v.getId() == ResourceIds.security_second_layout) {
            setSelection(true);
        } else if (v.getId() == ResourceIds.security_ok) {
            // Dismisses before opening the next screen; secondSelected is a plain field, so it
            // still holds the choice after dismiss.
            dismiss();
            if (this.secondSelected) {
                new VerifyEmailDialog(this.context).show();
            } else {
                SetSecurityActivity.open(this.getContext());
            }
        } else if (v.getId() == ResourceIds.security_cancel) {
            dismiss();
        }
    }
}
