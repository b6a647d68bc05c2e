/* Stand-in for the photo-editor module's sticker canvas. */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Canvas holding the stickers placed on a picture; one of them may be selected.
 */
public class StickerView extends View {
    private Object selectedSticker;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedSticker(Object sticker) {
        this.selectedSticker = sticker;
    }

    public Object getSelectedSticker() {
        return selectedSticker;
    }
}
