/*
 * Lets the user choose a timeout of 5, 10, 15, 20, 30 or 60 minutes and saves it to AppPreferences
 * on confirm. Four index-aligned arrays describe the rows: the clickable item, its label, its
 * check mark and its minute value. The dialog is the click listener for every row and both
 * buttons. A row click only changes selectedMinutes and refreshes the checks, so nothing is stored
 * until confirm, and cancel drops the choice.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.gallery.module.theme.view.ColorImageView;

import prefs.AppPreferences;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

public class TimeoutDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Entry i of minuteIds, labelIds, checkIds and minuteValues describes the same row, so adding
     * an option means extending all four arrays and the onClick chain.
     */
    private static final int[] minuteIds = {ResourceIds.timeItem5, ResourceIds.timeItem10, ResourceIds.timeItem15, ResourceIds.timeItem20, ResourceIds.timeItem30, ResourceIds.timeItem60};
    private static final int[] labelIds = {ResourceIds.timeText5, ResourceIds.timeText10, ResourceIds.timeText15, ResourceIds.timeText20, ResourceIds.timeText30, ResourceIds.timeText60};
    private static final int[] checkIds = {ResourceIds.timeCheck5, ResourceIds.timeCheck10, ResourceIds.timeCheck15, ResourceIds.timeCheck20, ResourceIds.timeCheck30, ResourceIds.timeCheck60};
    private static final int[] minuteValues = {5, 10, 15, 20, 30, 60};
    private final OnTimeSelectedListener listener;
    private int selectedMinutes;

    public interface OnTimeSelectedListener {
        void onTimeSelected(int minutes);
    }

    public TimeoutDialog(Context context, OnTimeSelectedListener listener) {
        super(context);
        this.listener = listener;
        // Starts from the stored option. If it matches none of minuteValues, no row is checked
        // until one is tapped.
        this.selectedMinutes = AppPreferences.getInstance().getTimeOption();
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogTimeOption, null);
        for (int itemId : minuteIds) {
            root.findViewById(itemId).setOnClickListener(this);
        }
        // Labels are filled from minuteValues; for example, index 4 formats 30 into the
        // timeOptionFormat string.
        for (int index = 0; index < labelIds.length; index++) {
            ((TextView) root.findViewById(labelIds[index])).setText(this.context.getString(StringIds.timeOptionFormat, Integer.valueOf(minuteValues[index])));
        }
        root.findViewById(ResourceIds.dialogPositive).setOnClickListener(this);
        root.findViewById(ResourceIds.dialogNegative).setOnClickListener(this);
        updateChecks(root);
        return root;
    }

    /**
     * Exactly one check is selected when selectedMinutes is one of the values, and none otherwise.
     */
    private void updateChecks(View view) {
        int index = 0;
        while (true) {
            if (index < minuteValues.length) {
                ((ColorImageView) view.findViewById(checkIds[index])).setSelected(this.selectedMinutes == minuteValues[index]);
                index++;
            } else {
                return;
            }
        }
    }

    private void confirm() {
        // The value is saved before the listener is called, so the listener already reads the new
        // value from preferences.
        AppPreferences.getInstance().setTimeOption(this.selectedMinutes);
        OnTimeSelectedListener onTimeSelectedListener = this.listener;
        if (onTimeSelectedListener != null) {
            onTimeSelectedListener.onTimeSelected(this.selectedMinutes);
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.timeItem5) {
            this.selectedMinutes = 5;
            // The checks are refreshed through the base class's contentView field, which must hold
            // the inflated root for the check lookups to succeed.
            updateChecks(this.contentView);
        } else if (id == ResourceIds.timeItem10) {
            this.selectedMinutes = 10;
            updateChecks(this.contentView);
        } else if (id == ResourceIds.timeItem15) {
            this.selectedMinutes = 15;
            updateChecks(this.contentView);
        } else if (id == ResourceIds.timeItem20) {
            this.selectedMinutes = 20;
            updateChecks(this.contentView);
        } else if (id == ResourceIds.timeItem30) {
            this.selectedMinutes = 30;
            updateChecks(this.contentView);
        } else if (id == ResourceIds.timeItem60) {
            this.selectedMinutes = 60;
            updateChecks(this.contentView);
        } else if (id == ResourceIds.dialogPositive) {
            confirm();
        } else if (id == ResourceIds.dialogNegative) {
            dismiss();
        }
    }
}
