/*
 * Dialog for picking one of six slide animation types, each shown as an option with a check mark.
 * selectedIndex starts at the animation type saved in AppSettings. Each of the six item taps sets
 * the index and repaints the six marks through applySelection. OK stores the index, sends its name
 * from SlideOptions.ANIMATION_NAMES to the listener and closes; cancel only closes.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import app.gallery.AppSettings;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import slide.SlideOptions;

public class ThemeDialog extends BaseDialog implements OnClickListener {
    public interface ThemeSelectedListener {
        void onSelected(String themeName);
    }

    private final ThemeSelectedListener listener;

    /**
     * Index 0-5 into SlideOptions.ANIMATION_NAMES; item view k and check view k both map to index
     * k.
     */
    private int selectedIndex;

    private ColorImageView colorOption5;

    private ColorImageView colorOption0;

    private ColorImageView colorOption1;

    private ColorImageView colorOption2;

    private ColorImageView colorOption3;

    private ColorImageView colorOption4;

    public ThemeDialog(Context context, ThemeSelectedListener themeSelectedListener) {
        super(context);
        listener = themeSelectedListener;
        // Read once, when the dialog object is constructed.
        selectedIndex = AppSettings.getInstance().getSlideAnimType();
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(LayoutIds.dialog_slide_anim, null);
        inflate.findViewById(ResourceIds.slide_anim_item_0).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_anim_item_1).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_anim_item_2).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_anim_item_3).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_anim_item_4).setOnClickListener(this);
        inflate.findViewById(ResourceIds.slide_anim_item_5).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_ok).setOnClickListener(this);
        inflate.findViewById(ResourceIds.dialog_cancel).setOnClickListener(this);
        colorOption0 = inflate.findViewById(ResourceIds.slide_anim_check_0);
        colorOption1 = inflate.findViewById(ResourceIds.slide_anim_check_1);
        colorOption2 = inflate.findViewById(ResourceIds.slide_anim_check_2);
        colorOption3 = inflate.findViewById(ResourceIds.slide_anim_check_3);
        colorOption4 = inflate.findViewById(ResourceIds.slide_anim_check_4);
        colorOption5 = inflate.findViewById(ResourceIds.slide_anim_check_5);
        applySelection();
        return inflate;
    }

    /**
     * Clears all six marks and sets the one for selectedIndex; an out-of-range index leaves none
     * marked.
     */
    private void applySelection() {
        clearSelection();
        switch (selectedIndex) {
            case 0:
                colorOption0.setSelected(true);
                break;
            case 1:
                colorOption1.setSelected(true);
                break;
            case 2:
                colorOption2.setSelected(true);
                break;
            case 3:
                colorOption3.setSelected(true);
                break;
            case 4:
                colorOption4.setSelected(true);
                break;
            case 5:
                colorOption5.setSelected(true);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Item taps only update the index and the marks; nothing is persisted until OK.
        if (viewId == ResourceIds.slide_anim_item_0) {
            selectedIndex = 0;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_anim_item_1) {
            selectedIndex = 1;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_anim_item_2) {
            selectedIndex = 2;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_anim_item_3) {
            selectedIndex = 3;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_anim_item_4) {
            selectedIndex = 4;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.slide_anim_item_5) {
            selectedIndex = 5;
            applySelection();
            return;
        }
        if (viewId == ResourceIds.dialog_ok) {
            // Persists the index, then looks up its display string. The listener receives text,
            // not the index; for example, index 4 sends the string of ANIMATION_NAMES[4].
            AppSettings.getInstance().setSlideAnimType(selectedIndex);
            if (listener != null) {
                listener.onSelected(context.getString(SlideOptions.ANIMATION_NAMES[selectedIndex]));
            }
            dismiss();
        } else if (viewId == ResourceIds.dialog_cancel) {
            dismiss();
        }
    }

    private void clearSelection() {
        colorOption0.setSelected(false);
        colorOption1.setSelected(false);
        colorOption2.setSelected(false);
        colorOption3.setSelected(false);
        colorOption4.setSelected(false);
        colorOption5.setSelected(false);
    }
}
