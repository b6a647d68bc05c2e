/*
 * Shows a text-entry dialog titled for either a new folder or a rename, caps the entered name at
 * 15 characters, and passes the text to a FolderActionListener. The constructor reduces the
 * new-directory flag to hintType, which createContentView uses to pick the title.
 * createContentView then tints the selection highlight by theme, installs a length filter plus a
 * TextWatcher that trims overflow, and gives the EditText to the callback before wiring the
 * buttons. show needs inputField to have been assigned by createContentView before it can open the
 * soft keyboard, and any dismissal hides the keyboard again.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

import callback.FolderActionListener;

import ui.theme.ThemeManager;

import util.KeyboardUtils;
import util.ToastUtils;

public class InputNameDialog extends BaseDialog {
    private EditText inputField;
    private final int maxLength = 15;
    private final FolderActionListener callback;

    private final int hintType;


    public InputNameDialog(Context context, boolean isNewDirectory, FolderActionListener callback) {
        super(context);
        this.callback = callback;
        // 0 means new folder and 1 means rename; createContentView maps these to the two titles.
        this.hintType = isNewDirectory ? 0 : 1;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(ResourceIdsGroupA.dialog_input_name, null);
        TextView textView = view.findViewById(ResourceIds.dialog_title);

        if (hintType == 1)
            textView.setText(StringIds.rename_title);
        else if (hintType == 0)
            textView.setText(StringIds.new_folder_title);
        inputField = view.findViewById(ResourceIds.dialog_edit);

        if (ThemeManager.getInstance().getTheme().isDark())
            inputField.setHighlightColor(inputField.getResources().getColor(ColorIds.highlight_color_dark));
        else
            inputField.setHighlightColor(inputField.getResources().getColor(ColorIds.highlight_color_light));

        // 限制EditText的输入内容
        inputField.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the post-change text so afterTextChanged can measure its length.
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int selectionStart = inputField.getSelectionStart();
                int selectionEnd = inputField.getSelectionEnd();
                // Because the filter below lets through one character more than maxLength,
                // overflow is at most one character: typing a 16th character gives length 16 > 15,
                // so the character before the cursor is deleted and a toast shows the limit. With
                // the cursor at position 0 nothing is removed.
                if (lastText.length() > maxLength) {
                    if (selectionStart != 0) {
                        ToastUtils.showToast(context, context.getString(StringIds.name_length_limit, maxLength));
                        s.delete(selectionStart - 1, selectionEnd);
                        // Reassigns the trimmed text and moves the cursor to the end.
                        inputField.setText(s);
                        inputField.setSelection(s.length());
                    }
                }
            }
        });
        // 限制EditText的输入内容
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength + 1)});
        // The callback receives the field only after its filter and watcher are in place.
        callback.onInputCreated(inputField);

        view.findViewById(ResourceIds.dialog_ok).setOnClickListener(v -> {
            String inputText = inputField.getText().toString();
            // Rejects only non-empty, whitespace-only input such as "   "; an empty string still
            // reaches onConfirm. The dialog is not dismissed here, and onConfirm receives the
            // dialog itself.
            if (!inputText.isEmpty() && TextUtils.isEmpty(inputText.trim())) {
                ToastUtils.showToast(context, StringIds.name_blank_error);
            } else {
                callback.onConfirm(this, inputText);
            }
        });
        view.findViewById(ResourceIds.dialog_cancel).setOnClickListener(v -> dismiss());
        // Hides the keyboard on every dismissal, including cancel and back.
        setOnDismissListener(dialog -> KeyboardUtils.hideSoftInput(inputField, context));
        return view;
    }

    public void show() {
        super.show();
        if (this.inputField != null)
            this.inputField.postDelayed(() -> KeyboardUtils.showSoftInput(inputField, context), 150L);
    }

    @Override
    protected boolean shouldShowKeyboard() {
        return true;
    }

}
