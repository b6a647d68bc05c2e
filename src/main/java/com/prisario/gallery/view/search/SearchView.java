package com.prisario.gallery.view.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search bar of the search screen: the applied search keys as removable chips followed by a
 * text field. Submitting the text (the keyboard's search action) offers it as a new key; adding
 * or removing a key asks for a new search, and removing the last key with the field empty leaves
 * the search.
 */
public class SearchView extends LinearLayout {

    /**
     * The search screen's side of the bar.
     */
    public interface Listener {

        /** The typed text was submitted as a key; the listener applies it with addSearchKey. */
        void onSearchKeySubmit(SearchKeyEntity keyEntity);

        /** The keys changed: search again (keepResults: leave the old results until then). */
        void refreshSearch(boolean keepResults);

        /** No key and no text are left. */
        void onExitSearch();
    }

    private final LinearLayout chipContainer;
    private final SpannableEditText input;
    private final ArrayList<SearchKeyEntity> searchKeys = new ArrayList<>();
    private Listener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        HorizontalScrollView chipScroller = new HorizontalScrollView(context);
        chipScroller.setHorizontalScrollBarEnabled(false);
        chipContainer = new LinearLayout(context);
        chipContainer.setOrientation(HORIZONTAL);
        chipContainer.setGravity(Gravity.CENTER_VERTICAL);
        chipScroller.addView(chipContainer);
        addView(chipScroller, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        input = new SpannableEditText(context);
        input.setBackground(null);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submit();
                return true;
            }
            return false;
        });
        input.setOnKeyListener((v, keyCode, event) -> {
            // Backspace in an empty field removes the last key.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && TextUtils.isEmpty(input.getText()) && !searchKeys.isEmpty()) {
                removeSearchKey(searchKeys.get(searchKeys.size() - 1));
                return true;
            }
            return false;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 && searchKeys.isEmpty() && listener != null) {
                    listener.onExitSearch();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void submit() {
        String text = getInputText();
        if (!text.isEmpty() && listener != null) {
            listener.onSearchKeySubmit(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, text));
        }
    }

    /** The typed text, trimmed. */
    public String getInputText() {
        return input.getText() == null ? "" : input.getText().toString().trim();
    }

    /** Replaces the whole search text: the keys are dropped and the field holds text. */
    public void setText(String text) {
        searchKeys.clear();
        chipContainer.removeAllViews();
        input.setText(text);
        input.setSelection(input.length());
    }

    /** The applied keys, in order (an ArrayList, so it can be saved in a Bundle). */
    public List<SearchKeyEntity> getSearchKeys() {
        return searchKeys;
    }

    /** Applies a key: shows its chip, clears the field and asks for a new search. */
    public void addSearchKey(SearchKeyEntity key) {
        if (key == null || searchKeys.contains(key)) {
            return;
        }
        searchKeys.add(key);
        chipContainer.addView(createChip(key));
        input.setText("");
        if (listener != null) {
            listener.refreshSearch(false);
        }
    }

    /** Replaces all keys, e.g. when the screen is restored, and searches again. */
    public void setSearchKeys(List<SearchKeyEntity> keys) {
        searchKeys.clear();
        chipContainer.removeAllViews();
        for (SearchKeyEntity key : keys) {
            if (!searchKeys.contains(key)) {
                searchKeys.add(key);
                chipContainer.addView(createChip(key));
            }
        }
        if (listener != null && !searchKeys.isEmpty()) {
            listener.refreshSearch(false);
        }
    }

    private void removeSearchKey(SearchKeyEntity key) {
        int index = searchKeys.indexOf(key);
        if (index < 0) {
            return;
        }
        searchKeys.remove(index);
        chipContainer.removeViewAt(index);
        if (listener == null) {
            return;
        }
        if (searchKeys.isEmpty() && getInputText().isEmpty()) {
            listener.onExitSearch();
        } else if (!searchKeys.isEmpty()) {
            listener.refreshSearch(false);
        }
    }

    private View createChip(SearchKeyEntity key) {
        float density = getResources().getDisplayMetrics().density;
        TextView chip = new TextView(getContext());
        chip.setText(key.getKey() + "  \u00D7");
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int h = (int) (10 * density);
        int v = (int) (4 * density);
        chip.setPadding(h, v, h, v);
        chip.setBackgroundColor(0x1F888888);
        chip.setOnClickListener(view -> removeSearchKey(key));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (6 * density);
        chip.setLayoutParams(params);
        return chip;
    }

    /** Focuses the field and opens the keyboard. */
    public void requestInputFocus() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
