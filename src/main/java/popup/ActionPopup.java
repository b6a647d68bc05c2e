/*
 * Adapts the generic menu popup to ActionItems: the caller's listener is wrapped so each chosen
 * entry reaches it as an ActionItem, and subclasses supply the entries.
 */
package popup;

import android.view.View;

import java.util.List;

import com.prisario.gallery.base.BaseActivity;

import menu.MenuItem;
import menu.TaskManager;

/**
 * A popup of ActionItems; the chosen one goes to the OnActionItemClickListener.
 */
public abstract class ActionPopup extends TaskManager {
    protected final BaseActivity baseActivity;

    public ActionPopup(BaseActivity activity, OnActionItemClickListener listener) {
        // Subclasses must return only ActionItems from getMenuItems, or this cast throws
        // ClassCastException.
        super(activity, (item, view) -> listener.onActionItemClick((ActionItem) item, view));
        this.baseActivity = activity;
    }

    @Override
    protected abstract List<MenuItem> getMenuItems();

    public interface OnActionItemClickListener {

        void onActionItemClick(ActionItem item, View itemView);
    }
}
