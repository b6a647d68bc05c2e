/*
 * Dialog for choosing a slide time from five presets or a typed value. The primary flag picks the
 * auto slide time, otherwise the plain slide time is edited. The working value lives in one int
 * field: a preset tap sets it and repaints the marks through selectPreset, while any text edit
 * moves the mark to the custom option. On OK, confirm reads the typed number when custom is
 * marked, writes the result into AppConfig and AppSettings, tells the listener and closes. The
 * primary flag also decides the title, the starting value, the hint and the input length.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.AppConfig;
import app.gallery.AppSettings;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;

import base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import ui.theme.ThemeManager;

import util.ToastUtils;

public class SizeDialog extends BaseDialog implements OnClickListener, TextWatcher {
    public interface ValueListener {
        void onValueSelected(int value);
    }

    /**
     * True edits AppConfig.autoSlideTime with 3-digit input; false edits AppConfig.slideTime with
     * 2-digit input.
     */
    private final boolean isPrimary;
    private final ValueListener listener;

    private ColorImageView presetThree;

    private ColorImageView presetFive;

    private ColorImageView presetEight;

    private ColorImageView presetTen;

    private ColorImageView presetFifteen;

    private ColorImageView customOption;

    private EditText valueInput;

    /**
     * Current choice; it starts from AppConfig and changes only through preset taps or in confirm.
     */
    private int value;

    public SizeDialog(Context context, boolean primary, ValueListener valueListener) {
        super(context);
        isPrimary = primary;
        listener = valueListener;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(LayoutIds.dialog_slide_time, null);
        ((TextView) root.findViewById(ResourceIds.dialog_title)).setText(isPrimary ? StringIds.auto_slide_time : StringIds.slide_time);
        root.findViewById(ResourceIds.slide_time_item_3).setOnClickListener(this);
        root.findViewById(ResourceIds.slide_time_item_5).setOnClickListener(this);
        root.findViewById(ResourceIds.slide_time_item_8).setOnClickListener(this);
        root.findViewById(ResourceIds.slide_time_item_10).setOnClickListener(this);
        root.findViewById(ResourceIds.slide_time_item_15).setOnClickListener(this);
        root.findViewById(ResourceIds.slide_time_item_custom).setOnClickListener(this);
        root.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        root.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        presetThree = root.findViewById(ResourceIds.slide_time_check_3);
        presetFive = root.findViewById(ResourceIds.slide_time_check_5);
        presetEight = root.findViewById(ResourceIds.slide_time_check_8);
        presetTen = root.findViewById(ResourceIds.slide_time_check_10);
        presetFifteen = root.findViewById(ResourceIds.slide_time_check_15);
        customOption = root.findViewById(ResourceIds.slide_time_check_custom);
        valueInput = root.findViewById(ResourceIds.slide_time_input);
        // The highlight color for selected text follows the dark or light theme.
        if (ThemeManager.getInstance().getTheme().isDark()) {
            valueInput.setHighlightColor(customOption.getResources().getColor(ColorIds.highlight_dark));
        } else {
            valueInput.setHighlightColor(customOption.getResources().getColor(ColorIds.highlight_light));
        }
        // Registered before the setText call below, so filling in a stored custom value also fires
        // afterTextChanged, which marks custom again.
        valueInput.addTextChangedListener(this);
        int maxLength;
        if (isPrimary) {
            value = AppConfig.autoSlideTime;
            valueInput.setHint("1-999");
            maxLength = 3;
        } else {
            value = AppConfig.slideTime;
            valueInput.setHint("1-99");
            maxLength = 2;
        }
        // Limits length only, so the largest value that can be typed is 999 for primary and 99
        // otherwise.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        valueInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueInput.setFilters(filters);
        // A stored value that matches no preset, such as 7, marks the custom option, and only then
        // is it copied into the input.
        selectPreset();
        if (customOption.isSelected()) {
            valueInput.setText(String.valueOf(value));
            valueInput.setSelectAllOnFocus(true);
        }
        return root;
    }

    /**
     * Marks the preset equal to value, or the custom option for any other number.
     */
    private void selectPreset() {
        clearSelection();
        switch (value) {
            case 3:
                presetThree.setSelected(true);
                presetThree.setHighlighted(true);
                break;
            case 5:
                presetFive.setSelected(true);
                presetFive.setHighlighted(true);
                break;
            case 8:
                presetEight.setSelected(true);
                presetEight.setHighlighted(true);
                break;
            case 10:
                presetTen.setSelected(true);
                presetTen.setHighlighted(true);
                break;
            case 15:
                presetFifteen.setSelected(true);
                presetFifteen.setHighlighted(true);
                break;
            default:
                customOption.setSelected(true);
                customOption.setHighlighted(true);
                break;
        }

    }

    private void selectCustom() {
        clearSelection();
        customOption.setSelected(true);
        customOption.setHighlighted(true);
    }

    /**
     * Resets both the selected and the highlighted state of all six options, so only the one the
     * caller then sets stays marked.
     */
    private void clearSelection() {
        presetThree.setSelected(false);
        presetFive.setSelected(false);
        presetEight.setSelected(false);
        presetTen.setSelected(false);
        presetFifteen.setSelected(false);
        customOption.setSelected(false);
        presetThree.setHighlighted(false);
        presetFive.setHighlighted(false);
        presetEight.setHighlighted(false);
        presetTen.setHighlighted(false);
        presetFifteen.setHighlighted(false);
        customOption.setHighlighted(false);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceIds.slide_time_item_3) {
            value = 3;
            selectPreset();
            return;
        }
        if (viewId == ResourceIds.slide_time_item_5) {
            value = 5;
            selectPreset();
            return;
        }
        if (viewId == ResourceIds.slide_time_item_8) {
            value = 8;
            selectPreset();
            return;
        }
        if (viewId == ResourceIds.slide_time_item_10) {
            value = 10;
            selectPreset();
            return;
        }
        if (viewId == ResourceIds.slide_time_item_15) {
            value = 15;
            selectPreset();
            return;
        }
        // Custom only moves the mark; value stays unchanged until confirm parses the input.
        if (viewId == ResourceIds.slide_time_item_custom) {
            selectCustom();
            return;
        }
        if (viewId == ResourceIds.dialog_ok) {
            confirm();
            return;
        }
        if (viewId == ResourceIds.dialog_cancel) {
            dismiss();
        }

    }

    private void confirm() {
        // When custom is marked, the typed text takes precedence over value, even if value still
        // holds an earlier preset.
        if (customOption.isSelected()) {
            int customValue = 0;
            try {
                // Empty or unparsable text throws and leaves 0. For example, "" and "00" both show
                // the invalid-input toast, while "12" gives 12.
                customValue = Integer.parseInt(valueInput.getText().toString());
            } catch (Exception e) {
            }
            if (customValue == 0) {
                ToastUtils.show(context, StringIds.input_invalid);
                // Returns without dismissing so the user can correct the input.
                return;
            }
            value = customValue;
        }
        if (isPrimary) {
            // Updates the in-memory config first, then persists the same value.
            AppConfig.autoSlideTime = value;
            AppSettings.getInstance().setAutoSlideTime(AppConfig.autoSlideTime);
        } else {
            AppConfig.slideTime = value;
            AppSettings.getInstance().setSlideTime(AppConfig.slideTime);
        }
        if (listener != null) {
            listener.onValueSelected(value);
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit, including clearing the field, marks custom; a later preset tap still takes
        // precedence because it clears this mark.
        selectCustom();
    }
}
