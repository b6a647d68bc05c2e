/*
 * Edits a name in a fullscreen dialog and hands the text to a FolderActionListener, which prepares
 * the field and decides what happens on confirm. The type selects the title, with types 2 and 4
 * having their own, and type 3 skips both the illegal-character filter and the leading-dot rule.
 * Length is held to 120 characters: a filter lets one extra character in, and a text watcher
 * removes it and shows a toast. The keyboard is shown shortly after show() and hidden when the
 * dialog is dismissed.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import base.BaseDialog;

import action.DialogAction;
import callback.FolderActionListener;

import app.gallery.StringUtils;

import ui.theme.ThemeManager;

import util.KeyboardUtils;
import util.ToastUtils;

public class RenameDialog extends BaseDialog {
    private final FolderActionListener callback;
    private final int maxLength = 120;
    private EditText input;
    private final int type;

    public RenameDialog(Context context, int type, FolderActionListener callback) {
        super(context);
        this.callback = callback;
        this.type = type;
    }

    public RenameDialog(Context context, FolderActionListener callback) {
        // Defaults to type 1, which keeps the layout's own title and all checks.
        this(context, 1, callback);
    }

    static EditText getInput(RenameDialog renameDialog) {
        return renameDialog.input;
    }

    @Override // base.BaseDialog
    public void setButtons(DialogAction... actions) {
        this.actions = actions;
        if (actions != null) {
            // Exactly four actions select the fourth one; five or more, like one to three, select
            // the first. With zero actions or null, this.action keeps its earlier value.
            if (actions.length >= 4) {
                this.action = actions.length == 4 ? actions[3] : actions[0];
            } else if (actions.length >= 1) {
                this.action = actions[0];
            }
        }
        DialogAction dialogAction = this.action;
        if (dialogAction != null && dialogAction.hideNavigation()) {
            Window window = getWindow();
            // The navigation flags are only applied if the window already exists when the buttons
            // are set.
            if (window != null) {
                // Hide the navigation bar in sticky immersive mode.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override // base.BaseDialog
    protected View createContentView() {
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsGroupA.dialogRename, null);
        TextView titleView = root.findViewById(ResourceIds.dialogTitle);
        int type = this.type;
        if (type == 2) {
            titleView.setText(StringIds.editTitleType2);
        } else if (type == 4) {
            titleView.setText(StringIds.editTitleType4);
        }
        this.input = root.findViewById(ResourceIds.dialogEdit);
        // The selection highlight color follows the current theme's dark flag.
        if (ThemeManager.getInstance().getTheme().isDark()) {
            EditText editText = this.input;
            editText.setHighlightColor(editText.getResources().getColor(ColorIds.highlightDark));
        } else {
            EditText editText = this.input;
            editText.setHighlightColor(editText.getResources().getColor(ColorIds.highlightLight));
        }
        this.input.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the most recent text is kept, so afterTextChanged can test its length.
                this.lastText = charSequence;
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable editable) {
                int selectionStart = RenameDialog.getInput(RenameDialog.this).getSelectionStart();
                int selectionEnd = RenameDialog.getInput(RenameDialog.this).getSelectionEnd();
                // The filter below admits 121 characters, so a length over 120 means the last edit
                // overflowed. The character before the cursor is removed: a cursor at 121 deletes
                // the range 120..121. The text is then reset and the cursor moved to the end. The
                // setText call re-enters this watcher, but the length is then 120, so nothing more
                // is removed. A cursor at 0 leaves the text unchanged.
                if (this.lastText.length() > 120 && selectionStart != 0) {
                    ToastUtils.showToast(RenameDialog.this.context, RenameDialog.this.context.getString(StringIds.nameLengthLimit, 120));
                    editable.delete(selectionStart - 1, selectionEnd);
                    RenameDialog.getInput(RenameDialog.this).setText(editable);
                    RenameDialog.getInput(RenameDialog.this).setSelection(editable.length());
                }
            }
        });
        // maxLength + 1 lets the watcher above see a one-character overflow and show its toast.
        this.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength + 1), (source, start, end, dest, dstart, dend) -> {
            String illegalChars = StringUtils.findIllegalChars(source.toString());
            // Returning null keeps the typed input. Returning an empty string drops the whole
            // inserted chunk, not only its illegal characters, and the toast lists the characters
            // found.
            if (this.type == 3 || illegalChars == null || "".equals(illegalChars)) {
                return null;
            }
            ToastUtils.showToast(this.context, String.format(this.context.getString(StringIds.nameIllegalChars), illegalChars));
            return "";
        }});
        // The callback gets the field after the filters are attached, so any text it sets passes
        // through them and through the watcher.
        this.callback.initEditText(this.input);
        root.findViewById(ResourceIds.dialogPositive).setOnClickListener(view -> {
            String name = this.input.getText().toString();
            // A leading dot is refused with a toast unless the type is 3. On success the dialog
            // stays open, and the callback, which receives the dialog, decides whether to dismiss
            // it.
            if (this.type == 3 || !name.startsWith(".")) {
                this.callback.onConfirm(this, name);
            } else {
                ToastUtils.showToastRes(this.context, StringIds.nameStartsWithDot);
            }
        });
        root.findViewById(ResourceIds.dialogNegative).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                RenameDialog.this.dismiss();
            }
        });
        // Hides the keyboard however the dialog is closed.
        setOnDismissListener(dialog -> KeyboardUtils.hideKeyboard(this.input, this.context));
        return root;
    }

    @Override
    public void show() {
        super.show();
        EditText editText = this.input;
        if (editText != null) {
            // input is only set by createContentView, so the delayed keyboard request is skipped
            // when show() runs before the content exists.
            editText.postDelayed(() -> KeyboardUtils.showKeyboard(this.input, this.context), 150);
        }
    }

    @Override // base.BaseDialog
    protected boolean isFullscreen() {
        return true;
    }
}
