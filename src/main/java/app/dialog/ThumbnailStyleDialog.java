/*
 * Shows a bottom sheet, drawn with the theme's dialog background colour, for choosing between two
 * date view styles. selectedStyle starts from AppConfig.currentDateView and follows the option
 * clicks, and updateIcons checks the matching icon. Only a confirmed change is saved, reloaded
 * into ToolSettings and announced with a DateViewChangeEvent on the main-thread event bus.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.model.MainThreadEventBus;
import app.model.DateViewChangeEvent;

import app.R;

import base.BaseDialog;

import app.album.ToolSettings;

import app.gallery.AppSettings;
import app.gallery.AppConfig;

import ui.theme.ThemeManager;

/**
 * Dialog for selecting the date view style.
 * <p>
 * When a different style is confirmed, it is saved and an event is posted
 * so that the UI refreshes.
 */
public class ThumbnailStyleDialog extends BaseDialog implements View.OnClickListener {

  private int selectedStyle;
  private ImageView firstOptionIcon;
  private ImageView secondOptionIcon;

  public ThumbnailStyleDialog(Context context) {
    super(context);
  }

  private void updateIcons() {
    // If currentDateView matches neither style, both icons start unchecked.
    firstOptionIcon.setSelected(selectedStyle == AppConfig.dateViewTypeFirst);
    secondOptionIcon.setSelected(selectedStyle == AppConfig.dateViewTypeSecond);
  }

  @Override
  protected boolean isBottomSheet() {
    return true;
  }

  @Override
  protected Drawable createBackground() {
    return DialogHelper.createDialogBackground(ThemeManager.getInstance().getCurrentTheme().getDialogBackgroundColor());
  }

  @Override
  protected View createContentView() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_date_style, null);
    contentView.findViewById(R.id.item_option_1).setOnClickListener(this);
    contentView.findViewById(R.id.item_option_2).setOnClickListener(this);
    contentView.findViewById(R.id.text_positive).setOnClickListener(this);
    contentView.findViewById(R.id.text_negative).setOnClickListener(this);
    firstOptionIcon = contentView.findViewById(R.id.check_option_1);
    secondOptionIcon = contentView.findViewById(R.id.check_option_2);
    selectedStyle = AppConfig.currentDateView;
    updateIcons();
    return contentView;
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.item_option_1) {
      selectedStyle = AppConfig.dateViewTypeFirst;
      updateIcons();
    } else if (viewId == R.id.item_option_2) {
      selectedStyle = AppConfig.dateViewTypeSecond;
      updateIcons();
    } else if (viewId == R.id.text_positive) {
      // The static value is updated first, so it already holds the new style when it is saved,
      // when ToolSettings reloads and when the event is posted. An unchanged style skips all of
      // this.
      if (selectedStyle != AppConfig.currentDateView) {
        AppConfig.currentDateView = selectedStyle;
        AppSettings.getInstance().setDateViewType(AppConfig.currentDateView);
        ToolSettings.getInstance().reload();
        MainThreadEventBus.getInstance().post(new DateViewChangeEvent());
      }
      dismiss();
    } else if (viewId == R.id.text_negative) {
      // Cancel discards selectedStyle, and AppConfig keeps its old value.
      dismiss();
    }
  }
}
