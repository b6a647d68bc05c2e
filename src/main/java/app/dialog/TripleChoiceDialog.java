/*
 * Lets the user pick one of three video overlay options and stores the pick in VideoSettings. The
 * constructor reads the stored index, and createContentView wires the clicks and highlights that
 * index. A tap on an option row only changes selectedIndex and redraws the checks. Nothing is
 * saved until OK, which writes the index, hands the option's display string to the callback and
 * dismisses. Cancel dismisses without saving, so the stored option stays as it was.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import settings.VideoSettings;

import resources.LayoutIds;
import app.resources.ResourceIds;

import base.BaseDialog;

public class TripleChoiceDialog extends BaseDialog implements View.OnClickListener {
    /**
     * May be null; OK then still saves the index but skips the callback.
     */
    private final ChoiceCallback listener;
    // Index into VideoOverlayView.OPTION_NAMES
    private int selectedIndex;
    private ColorImageView firstOption;
    private ColorImageView secondOption;
    private ColorImageView thirdOption;

    public interface ChoiceCallback {
        void onSelected(String text);
    }

    public TripleChoiceDialog(Context context, ChoiceCallback listener) {
        super(context);
        this.listener = listener;
        // The starting highlight comes from settings; a value other than 0, 1 or 2 leaves every
        // option unhighlighted until a row is tapped.
        this.selectedIndex = VideoSettings.getInstance().getOverlayOption();
    }

    /**
     * Clears all three before marking one, so at most one check is selected and highlighted; with
     * selectedIndex 1 only secondOption ends up marked.
     */
    private void updateSelection() {
        clearSelection();
        int index = this.selectedIndex;
        if (index == 0) {
            this.firstOption.setSelected(true);
            this.firstOption.setHighlighted(true);
        } else if (index == 1) {
            this.secondOption.setSelected(true);
            this.secondOption.setHighlighted(true);
        } else if (index == 2) {
            this.thirdOption.setSelected(true);
            this.thirdOption.setHighlighted(true);
        }
    }

    private void clearSelection() {
        this.firstOption.setSelected(false);
        this.secondOption.setSelected(false);
        this.thirdOption.setSelected(false);
        this.firstOption.setHighlighted(false);
        this.secondOption.setHighlighted(false);
        this.thirdOption.setHighlighted(false);
    }

    @Override
    protected View createContentView() {
        View dialogView = LayoutInflater.from(this.context).inflate(LayoutIds.dialog_triple_choice, null);
        dialogView.findViewById(ResourceIds.option_first_layout).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.option_second_layout).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.option_third_layout).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.triple_choice_ok).setOnClickListener(this);
        dialogView.findViewById(ResourceIds.triple_choice_cancel).setOnClickListener(this);
        // The click targets are the surrounding row layouts; these check views are only drawn, and
        // are cast to ColorImageView for setHighlighted.
        this.firstOption = (ColorImageView) dialogView.findViewById(ResourceIds.option_first_check);
        this.secondOption = (ColorImageView) dialogView.findViewById(ResourceIds.option_second_check);
        this.thirdOption = (ColorImageView) dialogView.findViewById(ResourceIds.option_third_check);
        // Runs after the three casts above, since updateSelection uses all of them.
        updateSelection();
        return dialogView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.option_first_layout) {
            this.selectedIndex = 0;
            updateSelection();
        } else if (id == ResourceIds.option_second_layout) {
            this.selectedIndex = 1;
            updateSelection();
        } else if (id == ResourceIds.option_third_layout) {
            this.selectedIndex = 2;
            updateSelection();
        } else if (id == ResourceIds.triple_choice_ok) {
            // Saved before the callback runs, so a listener that reads VideoSettings already sees
            // the new index.
            VideoSettings.getInstance().setOverlayOption(this.selectedIndex);
            ChoiceCallback callback = this.listener;
            if (callback != null) {
                // OPTION_NAMES maps the index to a string resource id, which getString turns into
                // text; index 2 sends the third entry's string.
                callback.onSelected(this.context.getString(VideoOverlayView.OPTION_NAMES[this.selectedIndex]));
            }
            dismiss();
        } else if (id == ResourceIds.triple_choice_cancel) {
            dismiss();
        }
    }
}
