package com.prisario.gallery.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line search field whose text is read as search keys: one text key per word.
 */
public class SpannableEditText extends AppCompatEditText {

    public SpannableEditText(Context context) {
        this(context, null);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * The words of the text (split at white space) as text search keys, in order.
     */
    public List<SearchKeyEntity> getSearchKeys() {
        List<SearchKeyEntity> keys = new ArrayList<>();
        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            return keys;
        }
        for (String word : text.toString().trim().split("\\s+")) {
            if (!word.isEmpty()) {
                keys.add(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, word));
            }
        }
        return keys;
    }
}
