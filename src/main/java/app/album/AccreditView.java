/*
 * Builds the authorization dialog's content view and sets up the window of the accredit activity,
 * reading the current ThemeManager theme at each call. createView inflates the layout, sets the
 * background of its dialogRoot for light or dark mode, gives the positive button a rounded accent
 * background and routes both buttons to the caller's runnables. setupWindow makes the system bars
 * translucent and picks their icon style from the same light-mode flag.
 */
package app.album;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

import filedialog.AccreditViewProvider;

import ui.theme.Theme;
import ui.theme.ThemeManager;

import util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.WindowUtils;

/**
 * 应用认证窗口视图,权限处理弹窗UI
 */
public class AccreditView implements AccreditViewProvider {
    @Override
    public View createView(final ActivityAccredit activityAccredit, final Runnable onPositive, final Runnable onNegative) {
        final View root = LayoutInflater.from(activityAccredit).inflate(LayoutIds.dialogAccredit, null);
        final Theme current = ThemeManager.getInstance().getTheme();
        root.findViewById(ResourceIds.dialogRoot).setBackgroundResource(current.isLightMode() ? DrawableIds.dialogBackgroundLight : DrawableIds.dialogBackgroundDark);
        // The accent color and the given constant go to DrawableUtils. The 100dp radius is
        // converted to pixels for this activity's density, so the corners look the same on any
        // screen.
        final Drawable background = DrawableUtils.createRoundedBackground(current.getAccentColor(), -1275068417, DensityUtil.dp2px(activityAccredit, 100.0f));
        final TextView positiveButton = root.findViewById(ResourceIds.accreditPositive);
        positiveButton.setBackground(background);
        positiveButton.setOnClickListener(v -> {
            onPositive.run();
        });
        root.findViewById(ResourceIds.accreditNegative).setOnClickListener(v -> {
            onNegative.run();
        });
        return root;
    }

    @Override
    public void setupWindow(final ActivityAccredit activityAccredit, final OperationParam operationParam) {
        StatusBarUtil.setup(activityAccredit);
        final Theme current = ThemeManager.getInstance().getTheme();
        WindowUtils.setupTranslucentBars(activityAccredit);
        WindowUtils.setSystemBarStyle(activityAccredit, false, 0, current.isLightMode(), 0);
    }

    @Override
    public void onOrientationChanged(final ActivityAccredit activityAccredit, final boolean landscape) {
    }

}
