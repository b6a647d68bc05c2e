package dialogs;

import android.content.Context;
import android.view.View;

import app.dialog.ConfirmDialog2;
import app.resources.StringIds;

/**
 * Asks before an item is taken out of a memory; confirming runs the listener.
 */
public class StoryRemoveDialog extends ConfirmDialog2 {

    public StoryRemoveDialog(Context context, View.OnClickListener listener) {
        super(context, null, context.getString(StringIds.confirm_message), listener);
    }
}
