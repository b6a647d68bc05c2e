/*
 * Shows a confirmation dialog with an OK and a cancel button, and passes the OK action through an
 * activity-scoped ViewModel. show stores the caller's ActionListener in a ListenerViewModel kept
 * in the activity's ViewModelStore and returns a new fragment. onCreateView later fetches that
 * same ViewModel from the same store to wire the OK button. Because the listener sits in the
 * ViewModel rather than in a fragment field, a recreated fragment still finds it while the
 * activity's store is kept. The dialog ignores touches outside it and takes a dark or light
 * background from the current theme.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.prisario.base.activity.BaseDialogFragment;

import com.prisario.base.activity.BActivity;

import ui.theme.ThemeManager;

import util.DensityUtil;
import util.DrawableUtils;

public class ConfirmDialog extends BaseDialogFragment {
    @Override
    public boolean isCancelOnTouchOutside() {
        return false;
    }

    @Override
    protected Drawable getWindowBackground() {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, ThemeManager.getInstance().getTheme().isDark() ? DrawableIds.dialog_bg_dark : DrawableIds.dialog_bg_light);
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    /**
     * Stores the listener and returns a new instance. Both this method and onCreateView ask the
     * same store for ListenerViewModel.class, so they share one object, and a second call to show
     * replaces the first listener.
     */
    public static ConfirmDialog show(final BActivity activity, ActionListener actionListener) {
        final ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ListenerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerViewModel.class);
        viewModel.setListener(actionListener);
        return new ConfirmDialog();
    }

    public static class ListenerViewModel extends ViewModel {
        private ActionListener listener;

        public ActionListener getListener() {
            return listener;
        }

        public void setListener(ActionListener actionListener) {
            listener = actionListener;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Same factory and store as in show, so get returns the instance that holds the stored
        // listener.
        final ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ListenerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerViewModel.class);
        // Null when show never stored a listener; the OK handler checks for that before calling
        // it.
        final ActionListener listener = viewModel.getListener();
        View root = layoutInflater.inflate(LayoutIds.dialog_confirm, null);
        TextView deleteTextView = root.findViewById(ResourceIds.confirm_ok);
        // The OK button gets a rounded background built from the theme's accent color; the corner
        // radius is 100dp converted to pixels for this screen.
        deleteTextView.setBackground(DrawableUtils.createRoundDrawable(ThemeManager.getInstance().getTheme().getAccentColor(), -1275068417, DensityUtil.dp2px(activity, 100.0F)));
        deleteTextView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAction();
            }
            // Dismisses after the listener has run, whether or not a listener was set.
            dismiss();
        });
        root.findViewById(ResourceIds.confirm_cancel).setOnClickListener(view -> dismiss());
        return root;
    }

    public interface ActionListener {
        void onAction();
    }
}
