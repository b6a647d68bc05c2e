/*
 * Builds a folder-creation dialog. createContentView inflates the layout, may show an
 * internal/external storage choice, and guards the name field with a length watcher and a
 * character filter. onClick turns a confirmed name into an absolute target path and checks on a
 * background executor whether that path already exists. Only when it does not exist are the dialog
 * and the path handed to the listener on the UI thread. The storage choice lives in
 * isInternalSelected, which the storage rows set and the confirm branch reads. The confirm branch
 * never dismisses the dialog itself, so the listener receives the dialog instance.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import app.R;

import util.FileUtils;

import util.KeyboardUtils;

import util.ToastUtils;

import permission.StoragePermission;

import java.io.File;
import java.util.List;

import base.BaseDialog;

import app.album.AlbumHelper;

import app.gallery.EntityTextHelper;
import app.gallery.StoragePaths;
import app.gallery.StringUtils;

import executor.AppExecutors;

import callback.FolderActionListener;

import ui.theme.ThemeManager;

/**
 * Dialog for creating a new folder.
 * <p>
 * It offers a folder name input with validation and, when a second storage
 * volume is available, a choice between internal and external storage.
 */
public class CreateFolderDialog extends BaseDialog implements View.OnClickListener {

  private final FolderActionListener listener;
  private ColorImageView internalCheck;
  private ColorImageView externalCheck;
  private EditText nameInput;
  /**
   * Defaults to internal, so the internal path is used whenever the storage choice is hidden.
   */
  private boolean isInternalSelected = true;
  /**
   * Set only when the storage choice is shown, and read only when external is selected, which
   * needs that choice to be visible.
   */
  private String externalPath;

  public CreateFolderDialog(Context context, FolderActionListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected View createContentView() {
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_create_folder, null);

    View storageLocationGroup = contentView.findViewById(R.id.group_storage_location);
    List<String> storagePaths = FileUtils.getStoragePaths(context);

    // The choice is hidden when there are fewer than two storage paths, or on API 30 and above
    // without all-files access; index 0 is treated as internal and index 1 as external.
    if (storagePaths.size() < 2 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.hasAllFilesAccess())) {
      storageLocationGroup.setVisibility(View.GONE);
    } else {
      externalPath = storagePaths.get(1);
      FileUtils.StorageVolume internalVolume = FileUtils.getStorageVolume(storagePaths.get(0));
      FileUtils.StorageVolume externalVolume = FileUtils.getStorageVolume(storagePaths.get(1));

      // The row listeners and the check views are set only in this branch, so the storage cases in
      // onClick never run with null check views.
      storageLocationGroup.findViewById(R.id.group_internal_storage).setOnClickListener(this);
      storageLocationGroup.findViewById(R.id.group_external_storage).setOnClickListener(this);

      TextView internalSize = storageLocationGroup.findViewById(R.id.text_internal_storage_size);
      internalCheck = storageLocationGroup.findViewById(R.id.check_internal_storage);
      internalSize.setText(context.getString(R.string.text_free_space,
          Formatter.formatFileSize(context, internalVolume.size)));
      internalCheck.setSelected(true);
      internalCheck.setHighlighted(true);

      TextView externalSize = storageLocationGroup.findViewById(R.id.text_external_storage_size);
      externalCheck = storageLocationGroup.findViewById(R.id.check_external_storage);
      externalCheck.setHighlighted(false);
      externalSize.setText(context.getString(R.string.text_sd_free_space,
          Formatter.formatFileSize(context, externalVolume.size)));
    }

    nameInput = contentView.findViewById(R.id.input_folder_name);
    if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
      nameInput.setHighlightColor(nameInput.getResources().getColor(R.color.text_select_dark));
    } else {
      nameInput.setHighlightColor(nameInput.getResources().getColor(R.color.text_select));
    }

    nameInput.addTextChangedListener(new TextWatcher() {
      private CharSequence sequence;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The new text is kept here so afterTextChanged can test its length.
        sequence = s;
      }

      @Override
      public void afterTextChanged(Editable s) {
        int selectionStart = nameInput.getSelectionStart();
        int selectionEnd = nameInput.getSelectionEnd();
        // The LengthFilter below lets a 121st character in, and this trims it: with 121 characters
        // and the cursor at 121, it deletes the range 120 to 121, leaving 120. setText re-enters
        // this watcher, but the length is then 120, so it stops. A cursor at 0 skips the trim.
        if (sequence.length() > 120 && selectionStart != 0) {
          ToastUtils.showText(context, context.getString(R.string.input_name_max_limit, 120));
          s.delete(selectionStart - 1, selectionEnd);
          nameInput.setText(s);
          nameInput.setSelection(s.length());
        }
      }
    });
    // Filters run in order, with the length cap first. The second filter returns null to keep the
    // inserted text, or an empty string to drop all of it when StringUtils.findIllegalChars
    // reports a character.
    nameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(121), (source, start, end, dest, dstart, dend) -> {
      String invalidChar = StringUtils.findIllegalChars(source.toString());
      if (invalidChar == null || invalidChar.isEmpty()) {
        return null;
      }
      ToastUtils.showText(context, String.format(context.getString(R.string.character_not_allow), invalidChar));
      return "";
    }});
    // Called unconditionally once the field is fully configured.
    listener.onEditTextCreated(nameInput);

    contentView.findViewById(R.id.text_positive).setOnClickListener(this);
    contentView.findViewById(R.id.text_negative).setOnClickListener(this);

    // Hides the keyboard however the dialog is dismissed.
    setOnDismissListener(dialog -> KeyboardUtils.hideKeyboard(nameInput, context));

    return contentView;
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    String targetPath;
    if (viewId == R.id.text_positive) {
      if (listener == null) {
        return;
      }
      String folderName = nameInput.getText().toString();
      // The dot check runs before the blank check, so a name of just "." gets the dot message.
      // Names are not trimmed, so spaces around a valid name are kept.
      if (folderName.startsWith(".")) {
        ToastUtils.showRes(context, R.string.can_not_start_point);
        return;
      }
      if (TextUtils.isEmpty(folderName.trim())) {
        ToastUtils.showRes(context, R.string.file_name_not_empty);
      } else {
        if (isInternalSelected) {
          targetPath = EntityTextHelper.getFolderFile(folderName).getAbsolutePath();
        } else {
          // For external path E and name N, this gives E + StoragePaths.getRelativeDir() +
          // File.separator + N.
          StringBuilder sb = new StringBuilder();
          sb.append(externalPath);
          sb.append(StoragePaths.getRelativeDir());
          sb.append(File.separator);
          sb.append(folderName);
          targetPath = sb.toString();
        }
        // The existence check runs on the executor. A free path is sent back to the UI thread,
        // which needs context to be a BaseActivity.
        AppExecutors.getExecutor().execute(() -> {
          if (AlbumHelper.isPathExists(targetPath)) {
            ToastUtils.showRes(context, R.string.file_exists);
          } else {
            ((BaseActivity) context).runOnUiThread(() -> listener.onCreateFolder(CreateFolderDialog.this, targetPath));
          }
        });
      }
    } else if (viewId == R.id.text_negative) {
      // Any exception thrown by dismiss is ignored.
      try {
        dismiss();
      } catch (Exception e) {}
    } else if (viewId == R.id.group_internal_storage) {
      internalCheck.setSelected(true);
      internalCheck.setHighlighted(true);
      externalCheck.setSelected(false);
      externalCheck.setHighlighted(false);
      isInternalSelected = true;
    } else if (viewId == R.id.group_external_storage) {
      internalCheck.setSelected(false);
      internalCheck.setHighlighted(false);
      externalCheck.setSelected(true);
      externalCheck.setHighlighted(true);
      isInternalSelected = false;
    }
  }

  @Override
  public void show() {
    super.show();
    if (nameInput != null) {
      // nameInput exists only after createContentView has run; the keyboard request is delayed 150
      // ms after showing.
      nameInput.postDelayed(() -> KeyboardUtils.showKeyboard(nameInput, context), 150L);
    }
  }

  @Override
  protected boolean isFullWidth() {
    return true;
  }
}
