/*
 * Builds the scope-authorization dialog's view and sets up its window from the current theme. The
 * root background follows light or dark mode, and the positive and negative buttons call the
 * caller's runnables. setupWindow makes the system bars translucent, with icons styled by the same
 * light-mode flag. Orientation changes need no handling here.
 */
package app.album;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import filedialog.ScopeAccreditViewProvider;

import ui.theme.Theme;
import ui.theme.ThemeManager;

import util.StatusBarUtil;
import util.WindowUtils;

/**
 * 范围授权弹窗视图
 */
public class ScopeAccreditView implements ScopeAccreditViewProvider {
    @Override
    public View createView(final ActivityScopeAccredit activityScopeAccredit, final Runnable onPositive, final Runnable onNegative) {
        View root = LayoutInflater.from(activityScopeAccredit).inflate(LayoutIds.dialogScopeAccredit, null);
        final Theme theme = ThemeManager.getInstance().getTheme();
        // The theme is read at each call, so a theme switch shows on the next dialog built.
        root.findViewById(ResourceIds.dialogRoot).setBackgroundResource(theme.isLightMode() ? DrawableIds.dialogBackgroundLight : DrawableIds.dialogBackgroundDark);
        final TextView negativeButton = root.findViewById(ResourceIds.scopeNegative);
        // Clicks only forward to the caller's runnables, so the meaning of each choice stays with
        // the caller.
        root.findViewById(ResourceIds.scopePositive).setOnClickListener(view -> onPositive.run());
        negativeButton.setOnClickListener(view -> onNegative.run());
        return root;
    }

    @Override
    public void onOrientationChanged(final ActivityScopeAccredit activityScopeAccredit, final boolean landscape) {
    }

    @Override
    public void setupWindow(final ActivityScopeAccredit activityScopeAccredit, final OperationParam operationParam) {
        StatusBarUtil.setup(activityScopeAccredit);
        final Theme theme = ThemeManager.getInstance().getTheme();
        WindowUtils.setupTranslucentBars(activityScopeAccredit);
        WindowUtils.setSystemBarStyle(activityScopeAccredit, false, 0, theme.isLightMode(), 0);
    }
}
