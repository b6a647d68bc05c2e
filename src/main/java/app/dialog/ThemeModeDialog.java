/*
 * Lets the user choose among three theme modes, then saves and applies the choice on confirm.
 * Modes are 0 for system, 1 for day and 2 for night. selectedMode tracks clicks, and
 * updateSelection checks the matching icon. Confirming a changed mode stores it in AppSettings,
 * passes its title to the listener, and applies light or dark ThemeColors from the
 * GalleryThemeProvider.
 */
package app.dialog;

import skin.ThemeColors;
import appearance.ThemeModes;
import skin.GalleryThemeProvider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.R;

import base.BaseDialog;

import app.gallery.AppSettings;

import ui.theme.ThemeManager;

/**
 * Dialog for selecting app theme mode (Light, Dark, System).
 * <p>
 * The chosen mode is saved and applied when the selection is confirmed.
 */
public class ThemeModeDialog extends BaseDialog implements View.OnClickListener {

  private final OnThemeSelectedListener listener;
  /**
   * Holds the saved mode at construction, so confirming the same mode writes and applies nothing.
   */
  private int originalMode;
  private int selectedMode;
  private ColorImageView dayIcon;
  private ColorImageView nightIcon;
  private ColorImageView systemIcon;

  public interface OnThemeSelectedListener {
    void onThemeSelected(String themeName);
  }

  public ThemeModeDialog(Context context, OnThemeSelectedListener listener) {
    super(context);
    this.listener = listener;
    originalMode = selectedMode = AppSettings.getInstance().getThemeMode();
  }

  private void updateSelection() {
    clearSelection();
    // A stored mode outside 0 to 2 leaves every icon unchecked.
    switch (selectedMode) {
      case 0: systemIcon.setSelected(true); break;
      case 1: dayIcon.setSelected(true); break;
      case 2: nightIcon.setSelected(true); break;
    }
  }

  private void clearSelection() {
    dayIcon.setSelected(false);
    nightIcon.setSelected(false);
    systemIcon.setSelected(false);
  }

  @Override
  protected View createContentView() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_style_mode, null);
    contentView.findViewById(R.id.item_day).setOnClickListener(this);
    contentView.findViewById(R.id.item_night).setOnClickListener(this);
    contentView.findViewById(R.id.item_system).setOnClickListener(this);
    contentView.findViewById(R.id.text_positive).setOnClickListener(this);
    contentView.findViewById(R.id.text_negative).setOnClickListener(this);
    dayIcon = contentView.findViewById(R.id.check_day);
    nightIcon = contentView.findViewById(R.id.check_night);
    systemIcon = contentView.findViewById(R.id.check_system);
    updateSelection();
    return contentView;
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.item_day) {
      selectedMode = 1;
      updateSelection();
    } else if (viewId == R.id.item_night) {
      selectedMode = 2;
      updateSelection();
    } else if (viewId == R.id.item_system) {
      selectedMode = 0;
      updateSelection();
    } else if (viewId == R.id.text_positive) {
      if (originalMode != selectedMode) {
        AppSettings.getInstance().setThemeMode(selectedMode);
        if (listener != null) {
          listener.onThemeSelected(context.getString(ThemeModes.TITLES[selectedMode]));
        }
        // The theme provider must be a GalleryThemeProvider for this cast to succeed.
        GalleryThemeProvider provider = (GalleryThemeProvider) ThemeManager.getInstance().getThemeProvider();
        ThemeColors themeColors;
        // Mode 2 gives dark and mode 1 gives light. Mode 0 picks dark only when uiMode & 0x30
        // equals 32: 0x21 & 0x30 = 0x20 = 32 gives dark, while 0x11 & 0x30 = 0x10 = 16 gives
        // light.
        themeColors = selectedMode == 0 ?
            ((context.getResources().getConfiguration().uiMode & 0x30) == 32 ?
                provider.getDarkTheme() : provider.getLightTheme())
            : (selectedMode == 2 ? provider.getDarkTheme() : provider.getLightTheme());
        ThemeManager.getInstance().applyTheme(themeColors);
      }
      // Confirm dismisses whether or not the mode changed.
      dismiss();
    } else if (viewId == R.id.text_negative) {
      dismiss();
    }
  }
}
