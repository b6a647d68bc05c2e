package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.prisario.gallery.activity.DetailLabelActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import action.DialogAction;

import app.album.ImageSelection;

/**
 * The dialog factory the screens call. UiUtils holds most of it; the entry points below are the
 * names that other screens use for the same dialogs, plus the backgrounds the dialogs ask for.
 */
public abstract class DialogHelper extends UiUtils {
    /**
     * Height in dp of the menu bar that the post-move prompt leaves free over the preview.
     */
    public static float previewMenuHeight = 56.0f;

    /**
     * A rounded panel in the given colour, the shape of every dialog.
     */
    public static Drawable createDialogBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }

    public static Drawable getButtonBackground(int color) {
        return createDialogBackground(color);
    }

    public static Drawable createThemeBackground(int color) {
        return createDialogBackground(color);
    }

    /**
     * The see-through shade behind the prompt shown over the preview.
     */
    public static Drawable getPreviewBackground() {
        return new ColorDrawable(0x99000000);
    }

    /**
     * The tallest a dialog's list may grow: 60% of the screen height.
     */
    public static int getMaxListHeight() {
        return (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.6f);
    }

    /**
     * Column count (mode 1) or view mode (mode 0) of a grid.
     */
    public static void showColumnDialog(Context context, int mode, DialogAction dialogAction) {
        showQuietDialog(context, mode, dialogAction);
    }

    public static void showSortActionDialog(Context context, int mode, DialogAction dialogAction) {
        showQuietDialog(context, mode, dialogAction);
    }

    /**
     * The share sheet for the selected items of the list.
     */
    public static void showSendDialog(BaseActivity activity, List list, ImageSelection selection) {
        showSelectDialog(activity, list, selection);
    }

    public static void showShareDialog(BaseActivity activity, List list, ImageSelection selection) {
        showSelectDialog(activity, list, selection);
    }

    /**
     * The details of the previewed item, on the details screen.
     */
    public static void showDetailDialog(BaseActivity activity, List list, ImageSelection selection, ImageEntity entity) {
        if (entity.isPrivate()) {
            DetailPrivacyActivity.start(activity, entity);
        } else {
            DetailLabelActivity.start(activity, entity);
        }
    }

    /**
     * Opens the private album the items were just moved into.
     */
    public static void showActionMenu(BaseActivity activity, DialogAction dialogAction) {
        showDefaultMenu(activity);
    }

    public static void showDefaultMenu(BaseActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            openPrivacyPage(activity);
        }
    }
}
