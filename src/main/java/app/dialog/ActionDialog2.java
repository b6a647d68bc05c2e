/*
 * Shows a confirm/cancel sheet with a fixed message and passes the confirm click to a listener
 * kept in an activity-scoped ViewModel rather than in a fragment argument. newInstance stores the
 * listener in the activity's ViewModelStore and returns a bare fragment. onCreateView reads the
 * listener back from the same store, so it is still there after the fragment is re-created.
 * newInstance must therefore receive the activity the dialog later attaches to; otherwise the
 * listener is null and confirm only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIdsGroupA;
import app.resources.StringIds;

import com.prisario.base.activity.BaseDialogFragment;

public class ActionDialog2 extends BaseDialogFragment {
    private View.OnClickListener listener;

    /**
     * Only one listener is kept per activity, so a later call replaces the one stored by an
     * earlier call.
     */
    public static ActionDialog2 newInstance(BActivity bActivity, View.OnClickListener onClickListener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(bActivity.getApplication());
        new ViewModelProvider(bActivity.getViewModelStore(), factory).get(ListenerViewModel.class).setListener(onClickListener);
        return new ActionDialog2();
    }

    @Override // base.BaseDialogFragment
    public int getBackgroundColor() {
        return -14868700;
    }

    // Keeps the click listener across re-creation of the dialog.
    public static class ListenerViewModel extends ViewModel {
        View.OnClickListener listener;

        public View.OnClickListener getListener() {
            return this.listener;
        }

        public void setListener(View.OnClickListener onClickListener) {
            this.listener = onClickListener;
        }
    }

    @Override // base.BaseDialogFragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.activity.getApplication());
        // The listener is read once each time the view is created. A null result is allowed,
        // because the confirm handler checks for it.
        this.listener = new ViewModelProvider(this.activity.getViewModelStore(), factory).get(ListenerViewModel.class).getListener();
        View root = layoutInflater.inflate(ResourceIdsGroupA.sheetAction, null);
        ((TextView) root.findViewById(ResourceIds.sheetMessage)).setText(this.activity.getString(StringIds.sheetActionMessage));
        root.findViewById(ResourceIds.sheetConfirm).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The listener runs while the sheet is still showing. The dismiss that follows
                // happens even when no listener was stored.
                if (ActionDialog2.this.listener != null) {
                    ActionDialog2.this.listener.onClick(view);
                }
                ActionDialog2.this.dismiss();
            }
        });
        root.findViewById(ResourceIds.sheetCancel).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ActionDialog2.this.dismiss();
            }
        });
        return root;
    }
}
