/*
 * Builds a numeric password field and an OK label in code. Tapping OK compares the text with the
 * stored password: on a match it dismisses and then runs the listener, otherwise it clears the
 * field. newInstance must store the listener before the view is made, since onCreateView reads it
 * back from the activity's ViewModel.
 */
package app.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;

import app.gallery.AppSettings;

import ui.theme.ThemeManager;

/**
 * Asks for the app password before a protected action; the action runs once the right password
 * is entered. The listener lives in an activity-scoped ViewModel, like the other dialog
 * fragments, so it survives recreation.
 */
public class PasswordDialog extends BaseDialogFragment<BActivity> {

    public static PasswordDialog newInstance(BActivity activity, View.OnClickListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // The activity's store holds one ListenerViewModel, so each call replaces the listener of
        // any earlier password dialog in that activity.
        new ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerViewModel.class).listener = listener;
        return new PasswordDialog();
    }

    public static class ListenerViewModel extends ViewModel {
        View.OnClickListener listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        View.OnClickListener listener = new ViewModelProvider(activity.getViewModelStore(), factory).get(ListenerViewModel.class).listener;
        // 24 dp in pixels; at density 2.0 this is 48 px on three sides and 24 px at the bottom.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        root.addView(input);
        TextView confirm = new TextView(activity);
        confirm.setText(android.R.string.ok);
        confirm.setTextColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        confirm.setPadding(padding, padding / 2, 0, padding / 2);
        confirm.setOnClickListener(v -> {
            String password = AppSettings.getInstance().getPassword();
            // When no password is stored, any input, even an empty one, passes.
            if (TextUtils.isEmpty(password) || password.equals(input.getText().toString())) {
                dismiss();
                // Null when newInstance never set a listener in this activity's store.
                if (listener != null) {
                    listener.onClick(v);
                }
            } else {
                // A non-null error puts the field in its error state with a blank message, and the
                // cleared text lets the user type again.
                input.setError(" ");
                input.setText("");
            }
        });
        root.addView(confirm);
        return root;
    }
}
