/*
 * Lets the user pick one of three theme modes and applies it on confirm. The constructor reads the
 * current mode from ThemeModeManager, and createContentView binds the three options and marks the
 * current one. onClick moves the mark until the confirm view saves the mode, reports its title to
 * the callback and closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.module.theme.view.ColorImageView;

import app.resources.ResourceIdsGroupA;
import app.resources.ResourceIds;

import base.BaseDialog;

import appearance.ThemeModeManager;
import appearance.ThemeModes;

public class ThemeChoiceDialog extends BaseDialog implements View.OnClickListener {

    private final ChoiceCallback callback;
    private int selected;

    private ColorImageView optionOne;
    private ColorImageView optionTwo;
    private ColorImageView optionThree;

    public ThemeChoiceDialog(Context context, ChoiceCallback callback) {
        super(context);
        this.callback = callback;
        // Read at construction, so the first mark reflects the mode at that moment rather than
        // when the dialog is shown.
        selected = ThemeModeManager.getInstance().getMode();
    }

    private void refreshSelection() {
        clearSelection();
        // Values 0, 1 and 2 map to the three options in order, and any other value leaves all
        // three cleared.
        switch (selected) {
            case 0:
                optionOne.setSelected(true);
                break;
            case 1:
                optionTwo.setSelected(true);
                break;
            case 2:
                optionThree.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        optionOne.setSelected(false);
        optionTwo.setSelected(false);
        optionThree.setSelected(false);
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(context).inflate(ResourceIdsGroupA.y0, null);
        rootView.findViewById(ResourceIds.H).setOnClickListener(this);
        rootView.findViewById(ResourceIds.Sd).setOnClickListener(this);
        rootView.findViewById(ResourceIds.Xg).setOnClickListener(this);
        rootView.findViewById(ResourceIds.o4).setOnClickListener(this);
        rootView.findViewById(ResourceIds.n4).setOnClickListener(this);
        optionOne = rootView.findViewById(ResourceIds.G);
        optionTwo = rootView.findViewById(ResourceIds.Rd);
        optionThree = rootView.findViewById(ResourceIds.Wg);
        refreshSelection();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceIds.H) {
            selected = 0;
            refreshSelection();
        } else if (id == ResourceIds.Sd) {
            selected = 1;
            refreshSelection();
        } else if (id == ResourceIds.Xg) {
            selected = 2;
            refreshSelection();
        } else if (id == ResourceIds.o4) {
            // Saves the mode even when it is unchanged. The title comes from ThemeModes.TITLES at
            // index selected, so selected must be a valid index there; clicks only ever set 0, 1
            // or 2.
            ThemeModeManager.getInstance().setMode(selected);
            if (callback != null) {
                callback.onChoiceSelected(context.getString(ThemeModes.TITLES[selected]));
            }
            dismiss();
        } else if (id == ResourceIds.n4) {
            dismiss();
        }
    }

    /**
     * Receives the display title of the confirmed mode, and onClick skips the call when the
     * callback is null.
     */
    public interface ChoiceCallback {
        void onChoiceSelected(String name);
    }
}
