/*
 * Lets the user pick a timer value and reports it through OnTimerSetListener on confirm.
 * selectedMinutes holds the choice: 0 for off, 30, 60, -1 for unlimited, and any other value for
 * custom. updateSelection maps that value to one checked row. The custom row is chosen by clicking
 * it or by typing in the input, and its text is read only when the positive button is pressed.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.R;

import base.BaseDialog;

import app.gallery.AppConfig;

import util.ToastUtils;

import ui.theme.ThemeManager;

/**
 * Dialog for setting a timer value.
 * <p>
 * The options are off, 30, 60, unlimited or a custom value typed by the user.
 */
public class SleepTimerDialog extends BaseDialog implements View.OnClickListener, TextWatcher {

  private final OnTimerSetListener listener;
  private EditText valueInput;
  /**
   * Starts from AppConfig.sleepTimerMinutes. A custom row click leaves it unchanged, and confirm
   * overwrites it from the input.
   */
  private int selectedMinutes;
  private ColorImageView timerOff;
  private ColorImageView timer30Min;
  private ColorImageView timer60Min;
  private ColorImageView timerUnlimited;
  private ColorImageView timerCustom;

  /**
   * Callback interface for when timer is set
   */
  public interface OnTimerSetListener {
    void onTimerSet(int minutes);
  }

  public SleepTimerDialog(Context context, OnTimerSetListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Any edit to the input moves the check to custom, even after a fixed row was chosen.
    selectCustom();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  protected View createContentView() {
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_sleep_timer, null);
    view.findViewById(R.id.item_off).setOnClickListener(this);
    view.findViewById(R.id.item_30m).setOnClickListener(this);
    view.findViewById(R.id.item_60m).setOnClickListener(this);
    view.findViewById(R.id.item_unlimited).setOnClickListener(this);
    view.findViewById(R.id.item_custom).setOnClickListener(this);

    view.findViewById(R.id.text_positive).setOnClickListener(this);
    view.findViewById(R.id.text_negative).setOnClickListener(this);

    timerOff = view.findViewById(R.id.check_off);
    timer30Min = view.findViewById(R.id.check_30m);
    timer60Min = view.findViewById(R.id.check_60m);
    timerUnlimited = view.findViewById(R.id.check_unlimited);
    timerCustom = view.findViewById(R.id.check_custom_value);
    valueInput = view.findViewById(R.id.input_custom_value);

    // Set input highlight color based on theme
    if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
      valueInput.setHighlightColor(valueInput.getResources().getColor(R.color.text_select_dark));
    } else {
      valueInput.setHighlightColor(valueInput.getResources().getColor(R.color.text_select));
    }

    // The watcher is attached before the saved value is written, so that setText also runs
    // selectCustom, which keeps the custom row checked.
    valueInput.addTextChangedListener(this);
    selectedMinutes = AppConfig.sleepTimerMinutes;
    updateSelection();

    // Example: a saved 45 matches no fixed case, so the custom row is checked and the input shows
    // 45, fully selected on focus.
    if (timerCustom.isSelected()) {
      valueInput.setText(String.valueOf(selectedMinutes));
      valueInput.setSelectAllOnFocus(true);
    }
    return view;
  }

  /**
   * Update UI elements to reflect the selected timer duration
   */
  private void updateSelection() {
    clearSelection();
    switch (selectedMinutes) {
      case 0: timerOff.setSelected(true); break;
      case 30: timer30Min.setSelected(true); break;
      case 60: timer60Min.setSelected(true); break;
      case -1: timerUnlimited.setSelected(true); break;
      default: timerCustom.setSelected(true); break;
    }
  }

  /**
   * Clear all selection indicators
   */
  private void clearSelection() {
    timerOff.setSelected(false);
    timer30Min.setSelected(false);
    timer60Min.setSelected(false);
    timerCustom.setSelected(false);
    timerUnlimited.setSelected(false);
  }

  /**
   * Checks custom without changing selectedMinutes, so confirm takes the value from the input.
   */
  private void selectCustom() {
    clearSelection();
    timerCustom.setSelected(true);
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.item_off) {
      selectedMinutes = 0;
      updateSelection();
    } else if (viewId == R.id.item_30m) {
      selectedMinutes = 30;
      updateSelection();
    } else if (viewId == R.id.item_60m) {
      selectedMinutes = 60;
      updateSelection();
    } else if (viewId == R.id.item_unlimited) {
      selectedMinutes = -1;
      updateSelection();
    } else if (viewId == R.id.item_custom) {
      selectCustom();
    } else if (viewId == R.id.text_positive) {
      if (timerCustom.isSelected()) {
        int customMinutes = 0;
        try {
          // Empty or non-numeric text leaves 0, which is rejected with a toast and keeps the
          // dialog open; any other parsed integer becomes the result.
          customMinutes = Integer.parseInt(valueInput.getText().toString());
        } catch (Exception e) {}
        if (customMinutes == 0) {
          ToastUtils.showRes(context, R.string.plays_invalid_value);
          return;
        }
        selectedMinutes = customMinutes;
      }
      // Dismisses before notifying, and only a confirmed value reaches the listener; cancel just
      // dismisses.
      dismiss();
      if (listener != null) {
        listener.onTimerSet(selectedMinutes);
      }
    } else if (viewId == R.id.text_negative) {
      dismiss();
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
