/*
 * Gathers static helpers that build and show the app's dialogs, plus shared styling values.
 * Alert-style helpers start from createBaseBuilder, which fills CommonDialog.Params from the
 * current theme. They then override a few fields such as the message, content view, listeners or
 * cancelability before showing. Other helpers either construct a specific dialog, pass
 * DialogActions through setActions and show it, or show a fragment dialog through the activity's
 * support fragment manager, tagged with the dialog's class name. Theme values are read when each
 * dialog is built, not cached here.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import app.album.AlbumHelper;
import app.album.ImageSelection;
import app.gallery.ImageOperations;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.StringIds;
import app.resources2.StringResourceIds;

import res.DrawableLoader;

import util.DensityUtil;
import util.DrawableUtils;
import util.ScreenUtils;
import util.ToastUtils;

import request.RequestManager;
import request.RequestType;

import base.BaseDialog;

import callback.GroupPickCallback;
import action.DialogAction;
import action.DialogCallback;
import action.WallpaperOptionListener;

import subtitle.SubtitleListener;

import app.option.OptionSelectListener;

import ui.theme.Theme;
import ui.theme.ThemeManager;

import alert.CommonDialog;
import alert.DialogManager;

import license.LicenseDialog;

import progress.BaseProgressDialog;
import progress.EntityDialog;
import progress.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract, so it cannot be instantiated; every member is static.
 */
public abstract class UiUtils {
    /**
     * Public and not final, so any code can reassign these shared values and later readers see the
     * change. The first four fields and the two text fields hold resource ids from DrawableIds.
     */
    public static int accentColor = DrawableIds.accent;
    public static int accentColorDark = DrawableIds.accent_dark;
    public static int buttonBackgroundNormal = DrawableIds.button_background_normal;
    public static int buttonBackgroundPressed = DrawableIds.button_background_pressed;
    public static float cornerRadius = 24.0f;
    public static int dimAlpha = 128;
    public static int maxHeight = 80;
    public static int maxWidth = 80;
    public static int textColorPrimary = DrawableIds.text_primary;
    public static int textColorSecondary = DrawableIds.text_secondary;
    public static int titleColor = -14408409;
    /**
     * Used by showConfirmDialog as the content colour.
     */
    public static int unsetColor = -1;

    /**
     * Eight density-independent pixels converted to pixels through DensityUtil, using the context
     * held by AppHolder.
     */
    public static int getMarginPx() {
        return DensityUtil.dp2px(com.lb.library.AppHolder.getInstance().getContext(), 8.0f);
    }

    /**
     * Takes 80 percent of the screen width from ScreenUtils and truncates toward zero; a
     * 1080-pixel-wide screen gives 864.
     */
    public static int getMaxDialogWidth() {
        return (int) (ScreenUtils.getScreenWidth(com.lb.library.AppHolder.getInstance().getContext().getApplicationContext()) * 0.8f);
    }

    // ViewGroup.LayoutParams.WRAP_CONTENT
    public static int getWrapContentWidth(Context context) {
        return -2;
    }

    // ViewGroup.LayoutParams.WRAP_CONTENT
    public static int getWrapContentHeight(Context context) {
        return -2;
    }

    /**
     * Picks the light or dark popup background from the current theme on each call, loaded with
     * the application context.
     */
    public static Drawable getDialogBackground() {
        if (ThemeManager.getInstance().getTheme().isLightMode()) {
            return DrawableLoader.getDrawable(com.lb.library.AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.popup_background_light);
        }
        return DrawableLoader.getDrawable(com.lb.library.AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.popup_background_dark);
    }

    /**
     * true returns the normal button background and false the pressed one.
     */
    public static Drawable getButtonBackground(boolean isLight) {
        if (isLight) {
            return DrawableLoader.getDrawable(com.lb.library.AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.button_background_normal);
        }
        return DrawableLoader.getDrawable(com.lb.library.AppHolder.getInstance().getContext().getApplicationContext(), DrawableIds.button_background_pressed);
    }

    /**
     * The dialog is already showing on return; the caller keeps the reference to dismiss it later.
     */
    public static Dialog createLoadingDialog(Activity activity) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Asks for storage access; the Cancel text comes from createBaseBuilder.
     */
    public static void showStoragePermissionDialog(final BaseActivity baseActivity) {
        CommonDialog.Params params = createBaseBuilder(baseActivity);
        params.message = baseActivity.getString(StringIds.request_message);
        params.positiveText = baseActivity.getString(StringIds.request_confirm);
        params.positiveListener = (dialogInterface, i) -> {
            // RequestManager gets request type 32. When handle returns true, every dialog tracked
            // by DialogManager is closed. Otherwise only a toast is shown and nothing here
            // dismisses the dialog.
            if (RequestManager.getInstance().handle(baseActivity, RequestType.of(32))) {
                DialogManager.dismissAll();
            } else {
                ToastUtils.show(baseActivity, StringIds.request_failed);
            }
        };
        params.negativeText = baseActivity.getString(StringIds.cancel);
        CommonDialog.showDialog(baseActivity, params);
    }

    public static void showEditDialog(BaseActivity activity, String text, int type, OptionSelectListener listener) {
        new SortOptionDialog(activity, text, type, listener).show();
    }

    public static void showOptionsDialog(BaseActivity activity, List list, BaseActivity.OnDoneListener callback, DialogAction[] dialogActionArr, GroupPickCallback pickCallback) {
        // The picker lists the shared AlbumHelper.pendingGroups and reports picks to pickCallback.
        BaseDialog dialog = new AlbumPickerDialog(activity, AlbumHelper.pendingGroups, pickCallback);
        dialog.setActions(dialogActionArr);
        dialog.show();
    }

    public static void showRemoveConfirmDialog(BActivity activity, RequestType requestType, View.OnClickListener onClickListener, DialogAction dialogAction) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.title = activity.getString(StringResourceIds.confirm_title);
        params.message = activity.getString(StringIds.confirm_message);
        params.positiveText = activity.getString(StringResourceIds.confirm);
        params.negativeText = activity.getString(StringIds.cancel);
        // OK calls the caller's listener with a null view, so that listener must not dereference
        // its argument, then closes every tracked dialog.
        params.positiveListener = (dialogInterface, i) -> {
            onClickListener.onClick(null);
            DialogManager.dismissAll();
        };
        CommonDialog.showDialog(activity, params);
    }

    /**
     * Overrides the themed defaults with the notice layout, a fixed title colour, the plain dialog
     * background and light mode, so these four ignore the theme. The OK and Cancel texts from
     * createBaseBuilder stay.
     */
    public static void showConfirmDialog(BActivity activity, View.OnClickListener onClickListener) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.layoutId = LayoutIds.dialog_notice;
        params.titleColor = -16777216;
        params.title = activity.getString(StringIds.notice_title);
        params.background = DrawableLoader.getDrawable(activity, DrawableIds.dialog_background);
        params.contentColor = unsetColor;
        params.lightMode = true;
        params.positiveListener = (dialogInterface, i) -> {
            onClickListener.onClick(null);
            DialogManager.dismissAll();
        };
        CommonDialog.showDialog(activity, params);
    }

    public static void showListDialog(BaseActivity activity, DialogAction dialogAction, View.OnClickListener onClickListener) {
        OptionDialog optionDialog = new OptionDialog(activity, onClickListener);
        optionDialog.setActions(dialogAction);
        optionDialog.show();
    }

    public static void showSelectionDialog(BaseActivity activity, DialogAction dialogAction, WallpaperOptionListener selectionCallback) {
        BaseDialog selectionDialog = new ActionPopup(activity, selectionCallback);
        selectionDialog.setActions(dialogAction);
        selectionDialog.show();
    }

    public static void showSortDialog(Context context, LanguageDialog.LanguageListener languageListener) {
        new LanguageDialog(context, languageListener).show();
    }

    /**
     * Passes a null entity, so the share dialog gets false for its last argument.
     */
    public static void showSelectDialog(BaseActivity baseActivity, List list, ImageSelection imageSelection) {
        showPhotoListDialog(baseActivity, list, imageSelection, null);
    }

    /**
     * With no selection given, builds a fresh ImageSelection from list and, when entity is
     * present, selects it with selectItemWithClear. More than 150 selected items shows a toast and
     * opens nothing; exactly 150 still opens the share dialog.
     */
    public static void showPhotoListDialog(BaseActivity activity, List list, ImageSelection imageSelection, ImageEntity entity) {
        boolean single = true;
        ImageSelection selected = imageSelection;
        if (selected == null) {
            selected = new ImageSelection();
            selected.retainSelected(list);
            if (entity != null) {
                selected.selectItemWithClear(entity, true);
            }
        }
        if (selected.getSelectedItems().size() > 150) {
            ToastUtils.show(activity, StringIds.select_limit_exceeded);
            return;
        }
        // The last argument is true only when entity is non-null.
        ShareDialog dialog = ShareDialog.newInstance(activity, list, selected, entity != null ? single : false);
        dialog.show(activity.getSupportFragmentManager(), ShareDialog.class.getName());
    }

    public static void showImageInfoDialog(BActivity activity, ImageEntity entity) {
        SubtitleSearchDialog instance = SubtitleSearchDialog.newInstance(activity, entity);
        instance.show(activity.getSupportFragmentManager(), SubtitleSearchDialog.class.getName());
    }

    public static BaseProgressDialog createProgressDialog(BActivity baseActivity) {
        SimpleProgressDialog progressDialog = new SimpleProgressDialog(baseActivity);
        progressDialog.show();
        return progressDialog;
    }

    public static void showEntityDialog(BActivity activity, ImageEntity entity, EntityDialog.Listener listener) {
        new EntityDialog(activity, entity, listener).show();
    }

    public static void showRunnableDialog(Context context, Runnable runnable) {
        // The listener ignores the clicked view and just runs runnable.
        new ConfirmDialog3(context, view -> runnable.run()).show();
    }

    /**
     * Shows a dialog that back press and outside taps cannot cancel, using the locked message
     * layout as content with 24 dp padding. Positive clicks go to onClickListener, and the Cancel
     * text from createBaseBuilder is cleared.
     */
    public static void showInflatedDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialog_message_locked, null);
        // Below API 33 the layout's message is replaced with the legacy string; from 33 on, the
        // layout's own text stays.
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) params.contentView.findViewById(ResourceIds.content_message)).setText(StringIds.legacy_message);
        }
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        params.positiveListener = onClickListener;
        params.negativeText = null;
        params.contentPadding = DensityUtil.dp2px(activity, 24.0f);
        CommonDialog.createDialog(activity, params).show();
    }

    public static void showStyledDialog(BaseActivity baseActivity, DialogAction dialogAction, DialogCallback dialogCallback) {
        BaseDialog choiceDialog = new ChoiceDialog(baseActivity, dialogCallback);
        choiceDialog.setActions(dialogAction);
        choiceDialog.show();
    }

    public static void showQuietDialog(Context context, int itemCount, DialogAction dialogAction) {
        BaseDialog quietSelectionDialog = new GridChoiceDialog(context, itemCount);
        // Exceptions from setActions or show are caught and dropped, so a failure leaves no dialog
        // and the caller is not told.
        try {
            quietSelectionDialog.setActions(dialogAction);
            quietSelectionDialog.show();
        } catch (Exception ignored) {
        }
    }

    public static void showTwoButtonDialog(BaseActivity baseActivity, String title, String message, boolean cancelable, boolean showCancel, View.OnClickListener onClickListener) {
        BaseDialog twoButtonDialog = new ConfirmDialog2(baseActivity, title, message, showCancel, onClickListener);
        // cancelable governs both back-press and outside-touch cancelling; showCancel is passed to
        // the dialog itself.
        twoButtonDialog.setCancelOnBack(cancelable);
        twoButtonDialog.setCancelOnTouchOutside(cancelable);
        try {
            // As in showQuietDialog, an exception from show is swallowed.
            twoButtonDialog.show();
        } catch (Exception e) {
        }
    }

    public static void showAlertDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        // Same non-cancelable, single-action setup as showInflatedDialog, but the content is the
        // alert message text from createBuilderWithCancel instead of a custom layout.
        CommonDialog.Params params = createBuilderWithCancel(activity);
        params.cancelable = false;
        params.canceledOnTouchOutside = false;
        params.positiveListener = onClickListener;
        params.negativeText = null;
        params.contentPadding = DensityUtil.dp2px(activity, 24.0f);
        CommonDialog.createDialog(activity, params).show();
    }

    public static void showPasswordDialog(BActivity baseActivity, View.OnClickListener onClickListener) {
        PasswordDialog.newInstance(baseActivity, onClickListener).show(baseActivity.getSupportFragmentManager(), PasswordDialog.class.getName());
    }

    public static void showMultiSelectDialog(BaseActivity baseActivity, List list, ImageOperations.ResultCallback resultCallback, DialogAction dialogAction, View.OnClickListener onClickListener) {
        BaseDialog itemCountDialog = new ItemCountDialog(baseActivity, list, onClickListener);
        itemCountDialog.setActions(dialogAction);
        itemCountDialog.show();
    }

    public static void showSubtitleDialog(Context context, SubtitleRequest subtitleRequest, ArrayList arrayList, SubtitleListener subtitleListener) {
        // context must be a BActivity; any other Context makes this cast throw ClassCastException.
        BActivity baseActivity = (BActivity) context;
        SubtitleDialog newInstance = SubtitleDialog.newInstance(baseActivity, subtitleRequest, arrayList, subtitleListener);
        newInstance.show(baseActivity.getSupportFragmentManager(), SubtitleDialog.class.getName());
    }

    public static void showMultiSelectAlt(BaseActivity baseActivity, List list, ImageOperations.ResultCallback resultCallback, DialogAction dialogAction, View.OnClickListener onClickListener) {
        // Forwards all arguments unchanged to showMultiSelectDialog.
        showMultiSelectDialog(baseActivity, list, resultCallback, dialogAction, onClickListener);
    }

    public static void showLicenseDialog(BActivity baseActivity, DialogAction dialogAction, LicenseDialog.Listener listener) {
        BaseDialog licenseDialog = new LicenseDialog(baseActivity, listener);
        licenseDialog.setActions(dialogAction);
        licenseDialog.show();
    }

    public static void showColorDialog(BaseActivity baseActivity, DialogAction dialogAction) {
        BaseDialog settingPopup = new SettingPopup(baseActivity);
        settingPopup.setActions(dialogAction);
        settingPopup.show();
    }

    /**
     * Swaps the plain message for the dialog_message layout with zero content margin, and fills
     * both its title and message views with the notice strings.
     */
    public static CommonDialog.Params createTitledBuilder(Activity activity) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.contentMargin = 0;
        params.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialog_message, null);
        ((TextView) params.contentView.findViewById(ResourceIds.content_title)).setText(StringIds.notice_headline);
        ((TextView) params.contentView.findViewById(ResourceIds.content_message)).setText(StringIds.notice_detail);
        return params;
    }

    public static CommonDialog.Params createBuilderWithTitle(Activity activity) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.message = activity.getString(StringIds.notice_message);
        return params;
    }

    /**
     * Same layout as createTitledBuilder, but only the message view is touched, and only below API
     * 33; on later versions the layout's default text shows.
     */
    public static CommonDialog.Params createSimpleBuilder(Activity activity) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.contentMargin = 0;
        params.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialog_message, null);
        if (Build.VERSION.SDK_INT < 33) {
            ((TextView) params.contentView.findViewById(ResourceIds.content_message)).setText(StringIds.legacy_message);
        }
        return params;
    }

    public static CommonDialog.Params createTitleOnlyBuilder(Activity activity) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.message = activity.getString(StringIds.warning);
        return params;
    }

    /**
     * Like createTitledBuilder, with the warning strings in the title and message views.
     */
    public static CommonDialog.Params createTwoLineBuilder(Activity activity) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.contentMargin = 0;
        params.contentView = activity.getLayoutInflater().inflate(LayoutIds.dialog_message, null);
        ((TextView) params.contentView.findViewById(ResourceIds.content_title)).setText(StringIds.warning);
        ((TextView) params.contentView.findViewById(ResourceIds.content_message)).setText(StringIds.warning_detail);
        return params;
    }

    /**
     * Shared starting point for every Params built here. It sets the common layout and title, a
     * theme-dependent background, title and message colours, a medium sans-serif title font, and
     * the OK and Cancel texts. It also gives an accent positive button over a transparent negative
     * one and turns off outside-touch cancelling. autoDismiss is off, and several positive
     * listeners above close dialogs themselves through DialogManager.dismissAll.
     */
    public static CommonDialog.Params createBaseBuilder(Activity activity) {
        Theme theme = ThemeManager.getInstance().getTheme();
        CommonDialog.Params params = CommonDialog.Params.create(activity, true);
        params.layoutId = LayoutIds.dialog_common;
        params.title = activity.getString(StringIds.dialog_title);
        params.background = DrawableLoader.getDrawable(activity, theme.isDark() ? DrawableIds.dialog_background_dark : DrawableIds.dialog_background);
        params.titleColor = theme.getDisabledColor();
        params.dividerVisible = false;
        params.titleTextSize = activity.getResources().getDimension(DimenIds.dialog_title_text_size);
        // Style 0 is Typeface.NORMAL, so the family's own medium weight is used without extra bold
        // or italic.
        params.typeface = Typeface.create("sans-serif-medium", 0);
        params.canceledOnTouchOutside = false;
        params.positiveTextColor = -1;
        params.negativeTextColor = -8552824;
        params.neutralTextColor = -8552824;
        params.messageColor = theme.getPressedColor();
        params.positiveText = activity.getString(StringIds.ok);
        params.negativeText = activity.getString(StringIds.cancel);
        // Only the positive button gets this accent-based drawable; ColorDrawable(0) leaves the
        // negative one fully transparent.
        Drawable buttonDrawable = DrawableUtils.createButtonDrawable(theme.getAccentColor(), -1275068417, DensityUtil.dp2px(activity, 100.0f));
        params.buttonMode = 1;
        params.positiveBackground = buttonDrawable;
        params.negativeBackground = new ColorDrawable(0);
        params.lightMode = theme.isLightMode();
        params.autoDismiss = false;
        return params;
    }

    /**
     * Base params whose message ends as the alert text; showAlertDialog builds on it.
     */
    public static CommonDialog.Params createBuilderWithCancel(Activity activity) {
        CommonDialog.Params params = createBaseBuilder(activity);
        params.message = activity.getString(StringIds.dialog_title);
        params.message = activity.getString(StringIds.alert_message);
        return params;
    }

    public static void openPrivacyPage(BaseActivity baseActivity) {
        try {
            // Any exception from startActivity, such as ActivityNotFoundException when the
            // activity is not declared, is printed and otherwise ignored, so the caller cannot
            // tell the page failed to open.
            baseActivity.startActivity(new Intent(baseActivity, PrivacyActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
