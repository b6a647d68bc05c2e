/*
 * Lets the user pick a value from 1 to 6 and saves it to ToolSettings on confirm. The
 * constructor's mode picks the setting: 0 reads the default mode and writes setToolMode, and any
 * other value reads the effective count, writes setToolCount and hides the C2 and R2 choices.
 * createContentView loads the stored value into selected and binds the views. onClick then updates
 * selected and redraws the marks through refreshSelection until the confirm or cancel view closes
 * the dialog.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseDialog;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import ui.theme.ThemeManager;

import app.album.ToolSettings;

public class GridChoiceDialog extends BaseDialog implements View.OnClickListener {

    private final int mode;
    /**
     * Current choice from 1 to 6, and any value outside that range leaves every option unmarked.
     */
    private int selected;
    /**
     * The selected state of these image views shows the choice, and they are assigned only in
     * createContentView, so refreshSelection cannot run before the content view exists.
     */
    private ImageView optionOne;
    private ImageView optionTwo;
    private ImageView optionThree;
    private ImageView optionFour;
    private ImageView optionFive;
    private ImageView optionSix;

    public GridChoiceDialog(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceIds.C2) {
            selected = 1;
            refreshSelection();
        } else if (id == ResourceIds.F2) {
            selected = 2;
            refreshSelection();
        } else if (id == ResourceIds.I2) {
            selected = 3;
            refreshSelection();
        } else if (id == ResourceIds.L2) {
            selected = 4;
            refreshSelection();
        } else if (id == ResourceIds.O2) {
            selected = 5;
            refreshSelection();
        } else if (id == ResourceIds.R2) {
            selected = 6;
            refreshSelection();
        } else if (id == ResourceIds.o4) {
            if (mode == 0) {
                // Writes only when the choice differs from the stored value, so confirming an
                // unchanged choice leaves the setting alone.
                if (selected != ToolSettings.getInstance().getDefaultMode()) {
                    ToolSettings.getInstance().setToolMode(selected);
                }
            } else if (selected != ToolSettings.getInstance().getEffectiveCount()) {
                ToolSettings.getInstance().setToolCount(selected);
            }
            dismiss();
        } else if (id == ResourceIds.n4) {
            dismiss();
        }
    }

    /**
     * Clears all six marks and then sets the one matching selected; for example, selected 4 leaves
     * only optionFour selected.
     */
    private void refreshSelection() {
        optionOne.setSelected(false);
        optionTwo.setSelected(false);
        optionThree.setSelected(false);
        optionFour.setSelected(false);
        optionFive.setSelected(false);
        optionSix.setSelected(false);
        switch (selected) {
            case 1:
                optionOne.setSelected(true);
                break;
            case 2:
                optionTwo.setSelected(true);
                break;
            case 3:
                optionThree.setSelected(true);
                break;
            case 4:
                optionFour.setSelected(true);
                break;
            case 5:
                optionFive.setSelected(true);
                break;
            case 6:
                optionSix.setSelected(true);
                break;
        }
    }

    @Override
    protected boolean hasCustomBackground() {
        return true;
    }

    @Override
    protected Drawable createBackground() {
        return DialogHelper.createDialogBackground(ThemeManager.getInstance().getCurrentTheme().getDialogBackgroundColor());
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(context).inflate(ResourceIdsGroupA.p0, null);
        // Mode 0 starts from the default mode. Other modes start from the effective count and hide
        // the C2 and R2 choices, so only values 2 to 5 can be clicked there.
        if (mode == 0) {
            selected = ToolSettings.getInstance().getDefaultMode();
        } else {
            selected = ToolSettings.getInstance().getEffectiveCount();
            rootView.findViewById(ResourceIds.C2).setVisibility(View.GONE);
            rootView.findViewById(ResourceIds.R2).setVisibility(View.GONE);
        }
        rootView.findViewById(ResourceIds.C2).setOnClickListener(this);
        rootView.findViewById(ResourceIds.F2).setOnClickListener(this);
        rootView.findViewById(ResourceIds.I2).setOnClickListener(this);
        rootView.findViewById(ResourceIds.L2).setOnClickListener(this);
        rootView.findViewById(ResourceIds.O2).setOnClickListener(this);
        rootView.findViewById(ResourceIds.R2).setOnClickListener(this);
        rootView.findViewById(ResourceIds.o4).setOnClickListener(this);
        rootView.findViewById(ResourceIds.n4).setOnClickListener(this);
        // The mark views are found here, before refreshSelection runs at the end. The labels after
        // them get the option's number through a format string: J0 for the first and K0 for the
        // other five.
        optionOne = rootView.findViewById(ResourceIds.B2);
        optionTwo = rootView.findViewById(ResourceIds.E2);
        optionThree = rootView.findViewById(ResourceIds.H2);
        optionFour = rootView.findViewById(ResourceIds.K2);
        optionFive = rootView.findViewById(ResourceIds.N2);
        optionSix = rootView.findViewById(ResourceIds.Q2);
        ((TextView) rootView.findViewById(ResourceIds.D2)).setText(context.getString(StringIds.J0, String.valueOf(1)));
        ((TextView) rootView.findViewById(ResourceIds.G2)).setText(context.getString(StringIds.K0, String.valueOf(2)));
        ((TextView) rootView.findViewById(ResourceIds.J2)).setText(context.getString(StringIds.K0, String.valueOf(3)));
        ((TextView) rootView.findViewById(ResourceIds.M2)).setText(context.getString(StringIds.K0, String.valueOf(4)));
        ((TextView) rootView.findViewById(ResourceIds.P2)).setText(context.getString(StringIds.K0, String.valueOf(5)));
        ((TextView) rootView.findViewById(ResourceIds.S2)).setText(context.getString(StringIds.K0, String.valueOf(6)));
        // Shows the stored value as the starting mark.
        refreshSelection();
        return rootView;
    }
}
