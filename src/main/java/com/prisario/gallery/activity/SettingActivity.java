/*
 * Builds the settings screen at run time: initViews reads each stored value from AppSettings,
 * turns it into display text, and appends one inflated row per setting to a container. Choice rows
 * hand their summary TextView to an action, so a dialog's callback can rewrite the shown value.
 * Switch rows pass the new state straight to an AppSettings setter. Before any dialog can open,
 * the slide and trash values are copied into AppConfig's static fields, and the trash dialog keeps
 * those fields in step when it saves.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseImageActivity;

import app.dialog.SizeDialog;
import app.dialog.StyleDialog;
import app.dialog.ThemeDialog;
import app.dialog.ThemeModeDialog;
import app.gallery.AppConfig;
import app.gallery.AppSettings;

import slide.SlideOptions;

/**
 * The settings screen: one row per stored setting. A row with a choice opens the dialog that edits
 * it (the dialog stores the change in AppSettings), an on/off row flips a switch.
 */
public class SettingActivity extends BaseImageActivity {
    /**
     * Days a deleted file stays in the trash, as offered by the keeping-time row.
     */
    private static final int[] TRASH_DAYS = {7, 15, 30, 60};

    /**
     * Parent of every row. It must be found in initViews before the first addRow call, because
     * addRow inflates into it and appends to it.
     */
    private ViewGroup container;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        // An Application or Service context has no task of its own, so the activity needs
        // FLAG_ACTIVITY_NEW_TASK to be started from it.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start.
     */
    public static void open(Context context) {
        start(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        container = rootView.findViewById(R.id.setting_container);
        final AppSettings settings = AppSettings.getInstance();
        // The dialogs start from the AppConfig copies, so those follow the stored values first.
        AppConfig.slideTime = settings.getSlideTime();
        AppConfig.autoSlideTime = settings.getAutoSlideTime();
        AppConfig.keepDays = settings.getTrashTime();
        // All three AppConfig day fields receive the stored trash time; showTrashTimeDialog
        // assigns them the same way when the choice changes.
        AppConfig.recycleDays = AppConfig.trashCount = AppConfig.keepDays;

        // Each choice row starts with text built from the stored value and passes its summary view
        // on, so the dialog's callback can replace that text once the value is saved.
        addChoiceRow(R.string.setting_theme_mode, themeModeName(settings.getThemeMode()),
                summary -> new ThemeModeDialog(this, summary::setText).show());

        // The boolean tells SizeDialog which time it edits: false here for the slide time, true
        // below for the auto-slide time. Either way the callback's value is shown as seconds.
        addChoiceRow(R.string.setting_slide_time, secondsText(settings.getSlideTime()),
                summary -> new SizeDialog(this, false,
                        value -> summary.setText(secondsText(value))).show());
        // The stored slide mode and animation type are used directly as indexes into SlideOptions'
        // name arrays, so they must stay within those arrays' bounds.
        addChoiceRow(R.string.setting_slide_mode, getString(SlideOptions.MODE_NAMES[settings.getSlideMode()]),
                summary -> new StyleDialog(this, summary::setText).show());
        addChoiceRow(R.string.setting_slide_anim,
                getString(SlideOptions.ANIMATION_NAMES[settings.getSlideAnimType()]),
                summary -> new ThemeDialog(this, summary::setText).show());
        // Switch rows get a method reference to the matching setter, which receives the new
        // checked state on each tap.
        addSwitchRow(R.string.setting_slide_exclude_gif, settings.isSlideExcludeGif(),
                settings::setSlideExcludeGif);
        addSwitchRow(R.string.setting_slide_exclude_video, settings.isSlideExcludeVideo(),
                settings::setSlideExcludeVideo);

        addSwitchRow(R.string.setting_auto_slide, settings.isAutoSlide(), settings::setAutoSlide);
        addChoiceRow(R.string.setting_auto_slide_time, secondsText(settings.getAutoSlideTime()),
                summary -> new SizeDialog(this, true,
                        value -> summary.setText(secondsText(value))).show());
        addSwitchRow(R.string.setting_auto_play_video, settings.isAutoPlayVideo(),
                settings::setAutoPlayVideo);
        addSwitchRow(R.string.setting_max_brightness, settings.isPreviewMaxBrightness(),
                settings::setPreviewMaxBrightness);
        addSwitchRow(R.string.setting_display_file_name, settings.isDisplayFileName(),
                settings::setDisplayFileName);
        addSwitchRow(R.string.setting_show_date, settings.isShowPicTime(), settings::setShowPicTime);
        addSwitchRow(R.string.setting_show_location, settings.isShowLocation(),
                settings::setShowLocation);

        // The keeping-time row opens showTrashTimeDialog, whose list is built here rather than in
        // a separate dialog class.
        addChoiceRow(R.string.setting_trash_time, daysText(settings.getTrashTime()),
                this::showTrashTimeDialog);
    }

    /**
     * Maps the stored theme mode to its label: 1 is day and 2 is night. Any other value, 0 or
     * unknown, shows the system option.
     */
    private String themeModeName(int mode) {
        switch (mode) {
            case 1:
                return getString(R.string.setting_theme_day);
            case 2:
                return getString(R.string.setting_theme_night);
            default:
                return getString(R.string.setting_theme_system);
        }
    }

    /**
     * Fills the number into the setting_seconds resource's placeholder; daysText does the same
     * with setting_days.
     */
    private String secondsText(int seconds) {
        return getString(R.string.setting_seconds, seconds);
    }

    private String daysText(int days) {
        return getString(R.string.setting_days, days);
    }

    /**
     * The keeping time is stored in AppSettings and takes effect at once through AppConfig.keepDays,
     * which the trash list reads.
     */
    private void showTrashTimeDialog(TextView summary) {
        // Builds the labels from TRASH_DAYS and looks for the stored value among them. If it is
        // not 7, 15, 30 or 60, checked stays -1 and the list opens with nothing selected.
        String[] items = new String[TRASH_DAYS.length];
        int checked = -1;
        int current = AppSettings.getInstance().getTrashTime();
        for (int i = 0; i < TRASH_DAYS.length; i++) {
            items[i] = daysText(TRASH_DAYS[i]);
            if (TRASH_DAYS[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_trash_time)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    // A tap saves at once. With which = 2 the keeping time becomes 30 days in
                    // AppSettings and in the AppConfig fields, the summary shows items[2], and the
                    // dialog closes. Cancel leaves everything unchanged.
                    AppSettings.getInstance().setTrashTime(TRASH_DAYS[which]);
                    AppConfig.keepDays = TRASH_DAYS[which];
                    AppConfig.recycleDays = AppConfig.trashCount = AppConfig.keepDays;
                    summary.setText(items[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private interface RowAction {
        void onClick(TextView summary);
    }

    private interface SwitchAction {
        void onChanged(boolean checked);
    }

    private View addRow(int titleId) {
        // Inflating with attachToRoot false gives the row the container's layout params without
        // adding it. addView then appends it, so rows appear in the order they are added.
        View row = getLayoutInflater().inflate(R.layout.item_setting, container, false);
        ((TextView) row.findViewById(R.id.setting_title)).setText(titleId);
        container.addView(row);
        return row;
    }

    private void addChoiceRow(int titleId, String value, RowAction action) {
        View row = addRow(titleId);
        TextView summary = row.findViewById(R.id.setting_summary);
        // The shared row layout holds both a summary and a switch; choice rows show only the
        // summary.
        summary.setVisibility(View.VISIBLE);
        summary.setText(value);
        row.setOnClickListener(v -> action.onClick(summary));
    }

    private void addSwitchRow(int titleId, boolean checked, SwitchAction action) {
        View row = addRow(titleId);
        SwitchCompat switchView = row.findViewById(R.id.setting_switch);
        switchView.setVisibility(View.VISIBLE);
        switchView.setChecked(checked);
        // A tap anywhere on the row flips the switch and then reports the state it now has, so the
        // setter always gets the value shown.
        row.setOnClickListener(v -> {
            switchView.setChecked(!switchView.isChecked());
            action.onChanged(switchView.isChecked());
        });
    }
}
